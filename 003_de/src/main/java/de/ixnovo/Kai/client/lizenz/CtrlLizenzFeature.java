/*
 * Drives a Swing sub-dialog that shows, adds, changes or deletes one licence component (feature)
 * for a licence entry. onInitContext copies the user, rights, mode and selected feature from the
 * parent ContextLizenz, then fills the screen state through initInclude, initModel and
 * initButtons, which must run in that order because initButtons reads the droid ID model that
 * initModel builds. The screen edits only fields of ContextLizenzFeature; doSave writes them back
 * to the feature object, either on "uebernehmen" or when leaving with unsaved changes. For
 * Kaidroid features, a list model of droid IDs can be edited, imported from and exported to text
 * files.
 */
package de.ixnovo.Kai.client.lizenz;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.LizenzFeatureKaidroid;
import de.ixnovo.Kai.pojo.LizenzFeatureMain;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.Kai.pojo.LizenzVersion;
import de.ixnovo.Kai.shared.enumeration.ImportMode;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.spring.PojoHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Optional;
import java.util.Stack;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import org.springframework.stereotype.Component;

@Component
public class CtrlLizenzFeature extends B2SubCtrl {

    public CtrlLizenzFeature() {
        // Registers ContextLizenzFeature as the context class this controller serves.
        super(ContextLizenzFeature.class);
    }

    @Override
    public void onInitContext(B2Action action, B2DialogContext newContext) throws DatabaseException {
        // Only acts on its own context type; any other context passed here is left untouched.
        if (newContext instanceof ContextLizenzFeature) {
            ContextLizenzFeature context = (ContextLizenzFeature) newContext;

            //<editor-fold desc="Parameter zuweisen" defaultstate="collapsed">
            if (action.getContext() instanceof ContextLizenz) {
                ContextLizenz contextLizenz = (ContextLizenz) action.getContext();

                // User and creation right come from the parent licence context, so this dialog can
                // only be opened from ContextLizenz with its values set.
                context.user = contextLizenz.user;
                context.darfLizenzErstellen = contextLizenz.darfLizenzErstellen;

                // The parent's action code picks caption and mode; an unknown code leaves both
                // unset.
                if (action.getActionCode().equals("!showFeature")) {
                    context.setCaption("Komponente anzeigen");
                    context.setModeShow();
                } else if (action.getActionCode().equals("!addFeature")) {
                    context.setCaption("Komponente hinzufügen");
                    context.setModeInsert();
                } else if (action.getActionCode().equals("!updateFeature")) {
                    context.setCaption("Komponente ändern");
                    context.setModeUpdate();
                } else if (action.getActionCode().equals("!deleteFeature")) {
                    context.setCaption("Komponente löschen");
                    context.setModeDelete();
                }

                if (contextLizenz.selectedValue instanceof LizenzFeature) {
                    // A selected feature is worked on through createPojoClone with its parent
                    // cleared, so screen edits reach the feature only through doSave.
                    context.feature = PojoHelper.createPojoClone((LizenzFeature) contextLizenz.selectedValue);
                    context.feature.setParent(null);
                } else if (contextLizenz.selectedValue instanceof LizenzMandant) {
                    // A selected client instead offers a list of every feature from all versions
                    // that this client does not yet have, and preselects the first one.
                    LizenzMandant lm = (LizenzMandant) contextLizenz.selectedValue;
                    context.featureList = new ArrayList<>();
                    for (LizenzVersion lv : LizenzVersion.VERSIONEN) {
                        for (LizenzFeature lf : lv.getFeatureList()) {
                            // nur die hinzufügen, die der Mandant noch nicht hat
                            if (lm.getFeature(lf) == null) {
                                lf = PojoHelper.createPojoClone(lf);
                                lf.setParent(null);
                                // prüfen wg. kai und kaidroid, die mehrfach vorkommen
                                if (!context.featureList.contains(lf)) {
                                    context.featureList.add(lf);
                                }
                            }
                        }
                    }
                    context.feature = context.featureList.get(0);
                }

            }
            //</editor-fold>

            //<editor-fold desc="Status setzen" defaultstate="collapsed">
            if (context.isModeInsert()) {
                // A new component starts as licensed with no end date, which doSave stores as
                // unlimited.
                context.isLicensed = true;
            } else {
                // Long.MAX_VALUE is the stored marker for "never expires"; it is shown as an empty
                // date, and doSave turns an empty date back into Long.MAX_VALUE.
                context.gueltigBis = context.feature.getGueltigBis();
                context.isLicensed = context.gueltigBis != null;
                // hört die Lizenz nie auf?
                if (context.isLicensed && context.gueltigBis.equals(Long.MAX_VALUE)) {
                    context.gueltigBis = null;
                }
            }

            initInclude(context);
            initModel(context);
            initButtons(context);
            //</editor-fold>
        }
    }

    @Override
    public boolean beforeRemoveContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
        // Only the "UP" operation on a feature context asks about unsaved changes; returning false
        // keeps the context open.
        if (opecod.equals("UP") && contextStack.peek() instanceof ContextLizenzFeature) {
            return confirmChanges((ContextLizenzFeature) contextStack.peek());
        } else {
            return true;
        }
    }

    private boolean confirmChanges(ContextLizenzFeature context) throws Exception {
        if (hasChanges(context)) {
            // Yes saves and closes, No closes without saving, and Cancel or closing the dialog
            // keeps the context. OK_OPTION has the same value as YES_OPTION, so the first case
            // handles Yes.
            int rc = JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Sollen die geänderten Daten übernommen werden?", "Daten übernehmen?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            switch (rc) {
                case JOptionPane.OK_OPTION:
                    doSave(context);
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default:
                    context.getWindow().setStatusText("Vorgang abgebrochen.");
                    return false;
            }
        }
        return true;
    }

    /**
     * Compares the screen fields with the feature's current values and returns true at the first
     * difference found.
     */
    private boolean hasChanges(ContextLizenzFeature context) {
        // lizenz geändert
        if (context.isLicensed == (context.feature.getGueltigBis() == null)) {
            return true;
        }

        // Wenn original keins war oder unlimited war
        Long compareDate = context.isLicensed ? context.gueltigBis == null ? Long.MAX_VALUE : context.gueltigBis.longValue() : null;

        // Gültigkeitsdatum geändert
        if (compareDate != null && context.feature.getGueltigBis() != null && !compareDate.equals(context.feature.getGueltigBis())) {
            return true;
        }

        // Wenn LizenzFeatureMain dann auf MaxInvAnz & AdminConsole prüfen
        if (context.feature instanceof LizenzFeatureMain) {
            LizenzFeatureMain featureMain = (LizenzFeatureMain) context.feature;

            // maxInventarAnzahl geändert
            if (context.isMaxInventarAnzahl == (featureMain.getMaxInventarAnzahl() == null)) {
                return true;
            }
            if (!Objects.equals(context.maxInventarAnzahl, featureMain.getMaxInventarAnzahl())) {
                return true;
            }

            // AdminConsole geändert
            if (!Objects.equals(context.isAdminConsole, Optional.ofNullable(featureMain.getAdminConsole()).orElse(false))) {
                return true;
            }
        }

        // Wenn LizenzFeatureKaidroid, dann auf IDs prüfen
        else if (context.feature instanceof LizenzFeatureKaidroid) {
            LizenzFeatureKaidroid featureKaidroid = (LizenzFeatureKaidroid) context.feature;

            // IdList geändert
            if (!new ArrayList<>(featureKaidroid.getIdList()).equals(new ArrayList<>(context.droidIdListModel.getElements()))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Derives the optional XML include for the feature's class, e.g. LizenzFeatureMain gives
     * "lizenzFeatureMainInclude.xml". It is looked up next to the context class; if no resource is
     * found, includeFile is null.
     */
    private void initInclude(ContextLizenzFeature context) {
        String includeFileName = context.feature.getClass().getSimpleName();
        includeFileName = includeFileName.substring(0, 1).toLowerCase() + includeFileName.substring(1) + "Include.xml";
        if (context.getClass().getResource(includeFileName) != null) {
            context.includeFile = includeFileName;
        } else {
            context.includeFile = null;
        }
    }

    private void initModel(ContextLizenzFeature context) {
        // Rebuilds the droid ID list model from the feature; other feature types keep whatever
        // model the context already has.
        if (context.feature instanceof LizenzFeatureKaidroid) {
            context.droidIdListModel = new KaiDroidIdListModel();
            context.droidIdListModel.addAll(((LizenzFeatureKaidroid) context.feature).getIdList());
        }
    }

    /**
     * Derives checkbox values and enabled or visible flags from the feature type and the mode;
     * fields are editable only in insert or update mode.
     */
    private void initButtons(ContextLizenzFeature context) {
        context.isLicensedEnabled = context.isModeInsert() || context.isModeUpdate();

        // LizenzFeatureMain
        if (context.feature instanceof LizenzFeatureMain) {
            // The inventory count and admin flag are read back from the feature here, so calling
            // this again, as selectedFeatureChanged does, resets them to the feature's values.
            context.maxInventarAnzahl = ((LizenzFeatureMain) context.feature).getMaxInventarAnzahl();

            context.isMaxInventarAnzahlEnabled = context.feature instanceof LizenzFeatureMain && (context.isModeInsert() || context.isModeUpdate());
            context.isMaxInventarAnzahl = context.maxInventarAnzahl != null;

            context.isAdminConsole = Optional.ofNullable(((LizenzFeatureMain) context.feature).getAdminConsole()).orElse(false);
            context.isAdminConsoleEnabled = context.feature instanceof LizenzFeatureMain && (context.isModeInsert() || context.isModeUpdate());
        }

        // LizenzFeatureKaidroid
        else if (context.feature instanceof LizenzFeatureKaidroid) {
            context.isLstDroidIdsEnabled = context.isModeInsert() || context.isModeUpdate();
            context.isEdtCodeEnabled = context.isLstDroidIdsEnabled;

            context.isBtnSaveDroidIDVisible = context.isModeInsert() || context.isModeUpdate();
            context.isBtnDelDroidIDVisible = context.isModeInsert() || context.isModeUpdate();
            context.isBtnImpDroidIDVisible = context.isModeInsert() || context.isModeUpdate();
            context.isBtnExpDroidIDVisible = context.isModeInsert() || context.isModeUpdate();

            context.isBtnSaveDroidIDEnabled = context.isLstDroidIdsEnabled;
            context.isBtnImpDroidIDEnabled = context.isLstDroidIdsEnabled;
            // Export depends only on the list holding entries, so it is enabled in show and delete
            // mode too.
            context.isBtnExpDroidIDEnabled = context.droidIdListModel.getSize() > 0;
            // Deleting needs both an editable mode and a selected ID.
            context.isBtnDelDroidIDEnabled = context.isLstDroidIdsEnabled && context.selectedDroidId != null;
        }
    }

    /**
     * Writes the screen state into context.feature; for a feature that came from a client's list,
     * this is the object chosen in that list.
     */
    private void doSave(ContextLizenzFeature context) {
        if (context.isLicensed) {
            context.feature.setGueltigBis(context.gueltigBis == null ? Long.MAX_VALUE : context.gueltigBis);
        } else {
            context.feature.setGueltigBis(null);
        }

        // LizenzFeatureMain
        if (context.feature instanceof LizenzFeatureMain) {
            LizenzFeatureMain featureMain = (LizenzFeatureMain) context.feature;
            // A count is kept only if the limit is ticked and the value is above zero; zero, a
            // negative number or no value store null, which means no limit.
            if (context.isMaxInventarAnzahl && context.maxInventarAnzahl != null && context.maxInventarAnzahl > 0) {
                featureMain.setMaxInventarAnzahl(context.maxInventarAnzahl);
            } else {
                featureMain.setMaxInventarAnzahl(null);
            }

            featureMain.setAdminConsole(context.isAdminConsole);
        }

        // LizenzFeatureKaidroid
        else if (context.feature instanceof LizenzFeatureKaidroid) {
            LizenzFeatureKaidroid featureKaidroid = (LizenzFeatureKaidroid) context.feature;
            // Replaces the feature's IDs with the elements of the edited list model.
            featureKaidroid.setIdList(context.droidIdListModel.getElements());
        }
    }

    //<editor-fold desc="Aktionen" defaultstate="collapsed">
    @SuppressWarnings("unused")
    public void uebernehmen(ContextLizenzFeature context) {
        //<editor-fold desc="Prüfungen und Datenübernahme" defaultstate="collapsed">
        if (hasChanges(context)) {
            // Saves only when hasChanges finds a difference, then closes the dialog without
            // asking.
            doSave(context);
        }
        //</editor-fold>

        context.getWindow().popContext();
    }

    @SuppressWarnings("unused")
    public void selectedFeatureChanged(ContextLizenzFeature context) {
        // A different feature picked from the list needs its own include file, ID model and button
        // states.
        initInclude(context);
        initModel(context);
        initButtons(context);
    }

    @SuppressWarnings("unused")
    public void selectedDroidIdChanged(ContextLizenzFeature context) {
        // Splits the selected ID at hyphens into the four code fields; the -1 limit keeps empty
        // trailing parts, e.g. "AB12-CD34--" gives four parts with the last two empty. Only the
        // fields that have a matching part are assigned.
        if (context.selectedDroidId != null) {
            String[] s = context.selectedDroidId.split("-", -1);
            if (s.length > 0) context.code1 = s[0];
            if (s.length > 1) context.code2 = s[1];
            if (s.length > 2) context.code3 = s[2];
            if (s.length > 3) context.code4 = s[3];
        } else {
            context.code1 = null;
            context.code2 = null;
            context.code3 = null;
            context.code4 = null;
        }
        // Selection decides whether delete is enabled, so the button state is recomputed.
        initButtons(context);
    }

    @SuppressWarnings("unused")
    public void saveDroidId(ContextLizenzFeature context) {
        // Joins the four code fields, each passed through B2Convert.fill with width 4, separated
        // by hyphens.
        StringBuilder code = new StringBuilder();
        code.append(B2Convert.fill(context.code1, 4)).append("-");
        code.append(B2Convert.fill(context.code2, 4)).append("-");
        code.append(B2Convert.fill(context.code3, 4)).append("-");
        code.append(B2Convert.fill(context.code4, 4));

        // remove & insert bedeutet, dass es nicht geordnete ist
        if (context.selectedDroidId != null) {
            // With a selection, the old ID is removed and the new one becomes the selection;
            // without one, the new ID is only appended and nothing is selected.
            context.droidIdListModel.removeElement(context.selectedDroidId);
            context.selectedDroidId = code.toString();
        }

        context.droidIdListModel.addElement(code.toString());

        // Re-splits the current selection into the code fields and refreshes the buttons.
        selectedDroidIdChanged(context);
    }

    @SuppressWarnings("unused")
    public void delDroidId(ContextLizenzFeature context) {
        if (context.selectedDroidId != null) {
            // After removal the entry before the deleted one is selected, e.g. deleting index 2
            // selects index 1, and deleting index 0 selects the new first entry.
            int idx = context.droidIdListModel.indexOf(context.selectedDroidId);
            context.droidIdListModel.removeElement(context.selectedDroidId);
            if (context.droidIdListModel.getSize() > 0) {
                idx--;
                if (idx < 0) idx = 0;
                context.selectedDroidId = context.droidIdListModel.getElementAt(idx);
            } else {
                context.selectedDroidId = null;
            }
        }
        selectedDroidIdChanged(context);
    }

    @SuppressWarnings("unused")
    public void impDroidId(ContextLizenzFeature context) {
        // Side panel for the file chooser holding radio buttons for the INSERT and EXCHANGE import
        // modes.
        JPanel accessory = new JPanel();
        accessory.setLayout(new BoxLayout(accessory, BoxLayout.Y_AXIS));
        accessory.setBorder(new EmptyBorder(0, 10, 0, 0));
        accessory.add(new JLabel("<html><b>Import-Modus:</b></html>"));

        ButtonGroup btnGroup = new ButtonGroup();
        for (ImportMode mode : new ImportMode[]{ImportMode.INSERT, ImportMode.EXCHANGE}) {
            JRadioButton rdb = new JRadioButton(mode.getCaption());
            rdb.setActionCommand(mode.name());
            btnGroup.add(rdb);
            accessory.add(rdb);
        }
        // FileDialog calls this function with the chooser; it disables the open button until one
        // of the mode buttons is clicked.
        accessory.putClientProperty(FileDialog.FILECHOOSER, new Function<JFileChooser, Void>() {
            @Override
            public Void apply(JFileChooser chooser) {
                JButton defaultButton = chooser.getUI().getDefaultButton(chooser);
                defaultButton.setEnabled(false);
                Enumeration<AbstractButton> e = btnGroup.getElements();
                while (e.hasMoreElements()) {
                    e.nextElement()
                            .addActionListener(ae -> defaultButton.setEnabled(true));
                }
                return null;
            }
        });
        String fileName;
        // Shows the dialog again while no mode is selected; after the first file with a mode, the
        // loop ends through the break, whether reading worked or not. Cancelling returns null and
        // ends it without importing.
        while ((fileName = Methods2.showImportFileOpenDialog(context, context.user, context.getCaption(), "Import", "txt", true, accessory)) != null) {
            // wir benötigen den Import-Modus
            if (btnGroup.getSelection() == null) {
                fileName = null;
                continue;
            }
            String mode = btnGroup.getSelection().getActionCommand();
            // EXCHANGE starts from an empty model, so the file replaces the list; INSERT adds to
            // the existing IDs.
            if (ImportMode.valueOf(mode) == ImportMode.EXCHANGE) {
                context.droidIdListModel = new KaiDroidIdListModel();
            }
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // Zeilenumbrüche sind diverse Zeichen
                    line = line.trim();
                    // Each trimmed line is added only if it is not already in the model, so
                    // duplicates within the file or against existing IDs are skipped.
                    if (context.droidIdListModel.indexOf(line) == -1) {
                        context.droidIdListModel.addElement(line);
                    }
                }
                initButtons(context);
                context.getWindow().setStatusText("Datei " + fileName + " importiert.");
            } catch (Exception e) {
                context.getWindow().setStatusText(e.getMessage());
            }
            break;
        }
    }

    @SuppressWarnings("unused")
    public void expDroidId(ContextLizenzFeature context) {
        String fileName = Methods2.showExportFileOpenDialog(context, context.user, "KaiDroidID", null, "Export", "txt", true, true, null);
        if (fileName != null) {
            // Writes one ID per line in model order; an I/O error is shown in the status line.
            try (PrintWriter pr = new PrintWriter(new FileWriter(fileName))) {
                context.droidIdListModel.getElements().forEach(e -> pr.println(e));
            } catch (IOException e) {
                context.getWindow().setStatusText(e.getMessage());
            }
        } else {
            // A cancelled export dialog is reported in the status line.
            context.getWindow().setStatusText("Vorgang abgebrochen.");
        }
    }
    //</editor-fold>

    //<editor-fold desc="Getter/Setter" defaultstate="collapsed">
    @SuppressWarnings("unused")
    public void setGueltigBis(ContextLizenzFeature context, String value) {
        try {
            // Parses the entered text with Const.SDF_ddMMyyyy into epoch milliseconds; null clears
            // the date, which means unlimited while the feature is licensed.
            context.gueltigBis = value != null ? Const.SDF_ddMMyyyy.parse(value).getTime() : null;
        } catch (ParseException e) {
            // A parse error is rethrown unchecked with a German "invalid date" message.
            throw new RuntimeException("Datum ungültig.");
        }
    }

    @SuppressWarnings("unused")
    public String getGueltigBis(ContextLizenzFeature context) {
        // Formats the stored milliseconds for display; an unlimited licence has null here and
        // shows as empty.
        return context.gueltigBis != null ? Const.SDF_ddMMyyyy.format(context.gueltigBis) : null;
    }
    //</editor-fold>

}
