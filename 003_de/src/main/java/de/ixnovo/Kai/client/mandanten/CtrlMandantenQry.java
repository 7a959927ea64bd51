/*
 * Runs the query dialog that lists Mandanten and their Buchungskreise in one mixed table model and
 * enables its buttons from the user's rights and the current selection. onInitContext copies the
 * user and rights from a calling ContextSelect, loads the license, builds the model and sets the
 * buttons. The button handlers push child contexts (ContextMandant, ContextBuchungskreis,
 * ContextMandantCopy, ContextMandantSperre). When a child returns, onUpdateContext patches the
 * model and selection from that child's action code. Rows are expanded per Mandant by the keys in
 * openMandantLines, which MandantRowFilter reads through the shared context.
 */
package de.ixnovo.Kai.client.mandanten;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Images;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.print.layouts.LayoutStammMandanten;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.MandantBuckrComparator;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Office.excel.ExcelFormat;
import de.ixnovo.Office.excel.ExcelPojoExport;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.table.XmlTableSettings;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import de.ixnovo.javaPrint.output.Preview;
import de.ixnovo.spring.PojoHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlMandantenQry extends SubCtrl {

    @Autowired
    private ServiceProvider serviceProvider;

    /**
     * Hands ContextMandantenQry.class to SubCtrl as the context type this controller serves.
     */
    public CtrlMandantenQry() {
        super(ContextMandantenQry.class);
    }

    @Override
    public void onInitContext(B2Action action, B2DialogContext newContext) throws Throwable {
        // Only this controller's own context type is set up, and the steps run in a fixed order.
        // initButtons calls context.model.isEmpty(), so initModel must run before it or that call
        // fails on a null model.
        if (newContext instanceof ContextMandantenQry context) {

            // Rights and user come only from a calling ContextSelect. Opened from any other
            // context, the flags keep their default values, and the manage buttons stay hidden if
            // those defaults are false.
            if (action.getContext() instanceof ContextSelect) {
                ContextSelect contextSelect = (ContextSelect) action.getContext();
                context.user = contextSelect.user;
                context.darfMandantenVerwalten = contextSelect.darfMandantenVerwalten;
                context.darfBuchungskreiseVerwalten = contextSelect.darfBuchungskreiseVerwalten;
            }

            initDialog(context);

            initModel(context);

            initButtons(context);
        }
    }

    @Override
    public void onUpdateContext(B2Action action, B2DialogContext newContext) throws Throwable {
        // Reacts to a child dialog closing. The kind of child context and the action code
        // ("!insert", "!update", "!delete", "!copy") decide how the rows and the selection are
        // patched without reloading from the service.
        if (newContext instanceof ContextMandantenQry) {
            ContextMandantenQry context = (ContextMandantenQry) newContext;

            if (action.getContext() instanceof ContextMandant) {
                ContextMandant contextMandant = (ContextMandant) action.getContext();
                if (action.getActionCode().equals("!insert")) {
                    context.model.addRowValue(contextMandant.editValue);
                    // A new Mandant may already own a Buchungskreis "0000". It is looked up and
                    // added as a row only when the service returns one.
                    Buchungskreis bk0000 = serviceProvider.getMandantenService().getBuchungskreis(context.user, contextMandant.editValue.getMandant(), "0000");
                    if(bk0000 != null) {
                        context.model.addRowValue(bk0000);
                    }
                    // After each row change, the saved table settings under the key "tblMandanten"
                    // are cleared.
                    XmlTableSettings.clear("tblMandanten");
                } else if (action.getActionCode().equals("!update")) {
                    context.model.updateRowValue(context.selectedValue, contextMandant.editValue);
                    context.selectedValue = contextMandant.editValue;
                    XmlTableSettings.clear("tblMandanten");
                } else if (action.getActionCode().equals("!delete")) {
                    // For a deleted Mandant, its Buchungskreise rows below it are removed first.
                    // The loop runs from the last row down to selectedRow + 1, so each removal
                    // leaves the indices of rows not yet visited unchanged.
                    int selectedRow = context.model.getRowIndexFrom(context.selectedValue);
                    // remove Buchungskreise from selected mandant
                    for (int i = context.model.getRowCount(); i-- > selectedRow + 1 ; ) {
                        Object o = context.model.getRowValue(i);
                        if (o instanceof Buchungskreis && ((Buchungskreis) o).getMandant().equals(((Mandant) context.selectedValue).getMandant()))
                            context.model.removeRow(i);
                    }
                    // Only rows after selectedRow were removed, so selectedRow still points at the
                    // Mandant itself.
                    context.model.removeRow(selectedRow);
                    if (context.model.getRowCount() > 0) {
                        while (--selectedRow >= 0 && !(context.model.getRowValue(selectedRow) instanceof Mandant));
                        if (selectedRow < 0)
                            selectedRow = 0;
                        context.selectedValue = context.model.getRowValue(selectedRow);
                    } else
                        context.selectedValue = null;
                    XmlTableSettings.clear("tblMandanten");
                }
            } else if (action.getContext() instanceof ContextBuchungskreis) {
                ContextBuchungskreis contextBuckr = (ContextBuchungskreis) action.getContext();
                if (action.getActionCode().equals("!insert")) {
                    context.model.addRowValue(contextBuckr.editValue);
                    XmlTableSettings.clear("tblMandanten");
                } else if (action.getActionCode().equals("!update")) {
                    context.model.updateRowValue(context.selectedValue, contextBuckr.editValue);
                    context.selectedValue = contextBuckr.editValue;
                    XmlTableSettings.clear("tblMandanten");
                    // When the edited Buchungskreis equals the user's current one from dc.user,
                    // setMandant is called again with its Mandant and Buchungskreis, so the active
                    // values follow the edit.
                    if(contextBuckr.editValue.equals(dc.user.getBuckr())) {
                        dc.user.setMandant(serviceProvider, contextBuckr.editValue.getMandant(), contextBuckr.editValue.getBuckr(),true);
                    }
                } else if (action.getActionCode().equals("!delete")) {
                    // After deleting a Buchungskreis, the row just above it becomes the selection.
                    // If the first row was deleted, row 0 is used. If the table is now empty, the
                    // selection is cleared.
                    int selectedRow = context.model.getRowIndexFrom(context.selectedValue);
                    context.model.removeRow(selectedRow);
                    if (context.model.getRowCount() > 0) {
                        if (--selectedRow < 0)
                            selectedRow = 0;
                        context.selectedValue = context.model.getRowValue(selectedRow);
                    } else
                        context.selectedValue = null;
                    XmlTableSettings.clear("tblMandanten");
                }
            } else if (action.getContext() instanceof ContextMandantCopy) {
                ContextMandantCopy contextMandantCopy = (ContextMandantCopy) action.getContext();
                if (action.getActionCode().equals("!copy")) {
                    // A copy adds only the target Mandant row. Any Buchungskreise created with it
                    // appear only after the next search reloads the model.
                    context.model.addRowValue(contextMandantCopy.targetMandant);
                    XmlTableSettings.clear("tblMandanten");
                }
            }

            initButtons(context);
        }
    }

    /**
     * Resets the filter, collapses every Mandant, and clears the selection. It then loads the
     * license for getStatusText.
     */
    private void initDialog(ContextMandantenQry context) throws DatabaseException {
        // set rowfilter
        context.rowFilter = new MandantRowFilter(context);
        // prepare list with mandant rows expanded
        context.openMandantLines = new ArrayList<>();
        context.selectedValue = null;

        try {
            // Any failure while reading or deserializing the license is shown in the status line
            // and replaced by an empty Lizenz. getStatusText can then still call getMandant and
            // shows "nicht lizenziert" when it finds nothing.
            context.lizenz = PojoHelper.deserializeJSON2Object(Lizenz.class, serviceProvider.getLizenzService().getEncryptedLizenz(), Methods.convertLicenseToJSON);
        } catch (Exception e) {
            context.getWindow().setStatusText(e.getMessage());
            context.lizenz = new Lizenz();
        }
    }

    private void initModel(ContextMandantenQry context) throws ServiceException {
        // Mandanten and Buchungskreise are both fetched in ADMIN mode and placed in one
        // Serializable list. The table therefore holds both types, and callers tell them apart
        // with instanceof.
        List<Serializable> modelData = new ArrayList<>();
        modelData.addAll(serviceProvider.getMandantenService().getAllMandanten(context.user, ManBuckrMode.ADMIN));
        modelData.addAll(serviceProvider.getMandantenService().getAllBuchungskreise(context.user, ManBuckrMode.ADMIN));
        context.model = new XmlTableModel<>(modelData, MandantBuckrComparator.getInstance());
    }

    /**
     * Drops a selection that the row filter would hide, for example a Buchungskreis whose Mandant
     * was just collapsed. Buttons are then not enabled for a row the user cannot see.
     */
    private void initSelection(ContextMandantenQry context) {
        if(context.selectedValue != null) {
            if(!context.rowFilter.matchesFilter(context, context.selectedValue))
                context.selectedValue = null;
        }
    }

    /**
     * Visibility comes from the two rights flags, and enabling also depends on the type of the
     * selected row.
     */
    private void initButtons(ContextMandantenQry context) {
        context.isBtnInsertMandantVisible = context.darfMandantenVerwalten;
        context.isBtnInsertMandantEnabled = context.isBtnInsertMandantVisible;
        context.isBtnUpdateMandantVisible = context.darfMandantenVerwalten;
        context.isBtnUpdateMandantEnabled = context.isBtnUpdateMandantVisible && context.selectedValue instanceof Mandant;
        context.isBtnDeleteMandantVisible = context.darfMandantenVerwalten;
        context.isBtnDeleteMandantEnabled = context.isBtnDeleteMandantVisible && context.selectedValue instanceof Mandant;
        context.isBtnCopyMandantVisible = context.darfMandantenVerwalten;
        context.isBtnCopyMandantEnabled = context.isBtnCopyMandantVisible && context.selectedValue instanceof Mandant;
        context.isBtnInsertBuckrVisible = context.darfBuchungskreiseVerwalten;
        // Inserting a Buchungskreis needs some selection, but not the Buchungskreis "0000".
        // Selecting a Mandant, or Buchungskreis "0010", enables it; selecting "0000" disables it.
        context.isBtnInsertBuckrEnabled = context.isBtnInsertBuckrVisible && context.selectedValue != null && (!(context.selectedValue instanceof Buchungskreis) || !((Buchungskreis)context.selectedValue).getBuckr().equals("0000"));
        context.isBtnUpdateBuckrVisible = context.darfBuchungskreiseVerwalten;
        context.isBtnUpdateBuckrEnabled = context.isBtnUpdateBuckrVisible && context.selectedValue instanceof Buchungskreis;
        context.isBtnDeleteBuckrVisible = context.darfBuchungskreiseVerwalten;
        context.isBtnDeleteBuckrEnabled = context.isBtnDeleteBuckrVisible && context.selectedValue instanceof Buchungskreis && !((Buchungskreis)context.selectedValue).getBuckr().equals("0000");
        // && binds tighter than ||, so printing is enabled when the model has rows and nothing is
        // selected, or whenever a Mandant is selected.
        context.isBtnPrintEnabled = !context.model.isEmpty() && context.selectedValue == null || context.selectedValue instanceof Mandant;
        context.isBtnImportVisible = false;
        context.isBtnImportEnabled = context.isBtnImportVisible;
        context.isBtnExportEnabled = !context.model.isEmpty() && context.selectedValue == null || context.selectedValue instanceof Mandant;
        // Sperren and Entsperren are shown in turn. With the right to manage Buchungskreise,
        // Sperren is hidden only when the selection is a Mandant whose getSperruser() is not null.
        // Entsperren is then visible instead.
        context.isBtnSperrenVisible = context.darfBuchungskreiseVerwalten && (context.selectedValue == null || context.selectedValue instanceof Buchungskreis || context.selectedValue instanceof Mandant && ((Mandant)context.selectedValue).getSperruser() == null);
        context.isBtnSperrenEnabled = context.isBtnSperrenVisible && context.selectedValue instanceof Mandant;
        context.isBtnEntsperrenVisible = context.darfBuchungskreiseVerwalten && !context.isBtnSperrenVisible;
        // Unlocking needs the right to manage Mandanten. Without it, only the user whose id equals
        // the Mandant's getSperruser() may unlock.
        context.isBtnEntsperrenEnabled = context.isBtnEntsperrenVisible && context.selectedValue instanceof Mandant && (context.darfMandantenVerwalten || (context.darfBuchungskreiseVerwalten && context.user.getUserid().equals(((Mandant)context.selectedValue).getSperruser())));
    }

    public void insertMandant(ContextMandantenQry context) {
        context.getWindow().pushContext(new ContextMandant());
    }

    public void updateMandant(ContextMandantenQry context) {
        if (context.selectedValue instanceof Mandant)
            context.getWindow().pushContext(new ContextMandant());
    }

    /**
     * The Mandant the user is currently working in is refused with a status message. Only other
     * Mandanten open the child dialog for deletion.
     */
    public void deleteMandant(ContextMandantenQry context) {
        if (context.selectedValue instanceof Mandant) {
            if (((Mandant) context.selectedValue).getMandant().equals(dc.user.getMandantString()))
                context.getWindow().setStatusText("Der aktive Mandant kann nicht gelöscht werden.");
            else
                context.getWindow().pushContext(new ContextMandant());
        }
    }

    public void copyMandant(ContextMandantenQry context) {
        if (context.selectedValue instanceof Mandant)
            context.getWindow().pushContext(new ContextMandantCopy());
    }

    public void insertBuckr(ContextMandantenQry context) {
        context.getWindow().pushContext(new ContextBuchungskreis());
    }

    /**
     * Refusal needs both Mandant and Buchungskreis to match the user's active pair. The same
     * Buchungskreis number under another Mandant may still be deleted.
     */
    public void deleteBuckr(ContextMandantenQry context) {
        if (context.selectedValue instanceof Buchungskreis) {
            if (((Buchungskreis) context.selectedValue).getMandant().equals(dc.user.getMandantString()) &&
                    ((Buchungskreis) context.selectedValue).getBuckr().equals(dc.user.getBucKreisString()))
                context.getWindow().setStatusText("Der aktive Buchungskreis kann nicht gelöscht werden.");
            else
                context.getWindow().pushContext(new ContextBuchungskreis());
        }
    }

    public void updateBuckr(ContextMandantenQry context) {
        if (context.selectedValue instanceof Buchungskreis)
            context.getWindow().pushContext(new ContextBuchungskreis());
    }

    /**
     * With no selection, the layout receives null as its selected value. With a Mandant selected,
     * it receives that Mandant. A selected Buchungskreis prints nothing.
     */
    public void print(ContextMandantenQry context) throws ServiceException {
        if (context.selectedValue == null || context.selectedValue instanceof Mandant)
            new Preview().execute(
                    null,
                    "Mandanten",
                    1,
                    1,
                    -1,
                    new LayoutStammMandanten(
                            serviceProvider,
                            dc.user.getUser(),
                            context.selectedValue,
                            null)
            );
    }

    public void sperren(ContextMandantenQry context) {
        if (context.selectedValue instanceof Mandant)
            context.getWindow().pushContext(new ContextMandantSperre());
    }

    public void entsperren(ContextMandantenQry context) {
        if (context.selectedValue instanceof Mandant)
            context.getWindow().pushContext(new ContextMandantSperre());
    }

    public void importMandanten(ContextMandantenQry context) throws ServiceException, IOException {
        throw new RuntimeException("NOT IMPLEMENTED!!!");
    }

    public void exportMandanten(ContextMandantenQry context) throws ServiceException, IOException {
        // The file dialog's title depends on the selection: no selection gives
        // "Mandanten-Buchungskreise", and a selected Mandant gives "Buchungskreise" with its
        // number as subtitle. A selected Buchungskreis ends in ServiceException.
        String title;
        String subtitle;
        if(context.selectedValue == null) {
            title = "Mandanten-Buchungskreise";
            subtitle = null;
        } else if(context.selectedValue instanceof Mandant) {
            title = "Buchungskreise";
            subtitle = ((Mandant)context.selectedValue).getMandant();
        } else {
            throw new ServiceException("Ungültige Auswahl");
        }
        String fileName = Methods2.showExportFileOpenDialog(context, context.user, title, subtitle, "Export", "xlsx;xls", true, true, null);
        if (fileName != null) {
            List<Mandant> manList = new ArrayList<>();
            List<Buchungskreis> bkList = new ArrayList<>();
            try (OutputStream os = new BufferedOutputStream(new FileOutputStream(fileName))) {
                // The rows are split into two typed lists by the same selection rule. For example,
                // with Mandant "0001" selected, only that Mandant object (compared by identity)
                // and the Buchungskreise whose getMandant() equals "0001" are kept.
                context.model.rowValues().forEach(o -> {
                    if(o instanceof Mandant && (context.selectedValue == null || context.selectedValue == o))
                        manList.add((Mandant) o);
                    else if(o instanceof Buchungskreis && (context.selectedValue == null || (context.selectedValue instanceof Mandant && ((Mandant) context.selectedValue).getMandant().equals(((Buchungskreis) o).getMandant()))))
                        bkList.add((Buchungskreis) o);
                });
                // The format is picked by extension, ignoring case. "liste.XLSX" and "liste.xlsx"
                // give XLSX; every other name, such as "liste.xls", gives XLS.
                ExcelPojoExport<Mandant> epe = new ExcelPojoExport<Mandant>(os, fileName.toUpperCase().endsWith(".XLSX") ? ExcelFormat.XLSX : ExcelFormat.XLS);
                epe.run("Mandanten", manList);
            } catch (Exception e) {
                throw new RuntimeException("Datei \"" + fileName + "\" konnte nicht erstellt werden.\n\n" + e.getMessage(), e);
            }
            // The Buchungskreise sheet is added by reading the file just written and writing the
            // result to a temp file. Input and output are therefore never the same file.
            File tmpFile = File.createTempFile("kai",null);
            try (InputStream is = new BufferedInputStream(new FileInputStream(fileName)); OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile))) {
                ExcelPojoExport<Buchungskreis> epe = new ExcelPojoExport<Buchungskreis>(is, os, fileName.toUpperCase().endsWith(".XLSX") ? ExcelFormat.XLSX : ExcelFormat.XLS);
                epe.run("Buchungskreise", bkList);
            } catch (Exception e) {
                // On failure the temp file is removed before rethrowing. The half-written export
                // under fileName stays on disk.
                tmpFile.delete();
                throw new RuntimeException("Datei \"" + fileName + "\" konnte nicht erstellt werden.\n\n" + e.getMessage(), e);
            }
            try {
                File newFile = new File(fileName);
                // The original file is deleted and replaced by a copy of the temp file. The
                // finally block removes the temp file whether or not the copy succeeds.
                newFile.delete();
                B2Utils.copyFile(tmpFile.getAbsolutePath(), newFile.getAbsolutePath());
            } finally {
                tmpFile.delete();
            }
            context.getWindow().setStatusText("Datei " + fileName + " erstellt.");
            Methods.openDocument(fileName);
        } else
            context.getWindow().setStatusText("Vorgang abgebrochen.");
    }

    public void selectionChanged(ContextMandantenQry context) {
        initButtons(context);
    }

    /**
     * A search reloads the full model from the service, then drops a selection the filter now
     * hides, then recomputes the buttons.
     */
    public void search(ContextMandantenQry context) throws ServiceException {
        initModel(context);
        initSelection(context);
        initButtons(context);
    }

    public void toggleAll(ContextMandantenQry context) {
        // Acts as a toggle: if no Mandant is expanded, the numbers of all Mandanten in the model
        // are added; otherwise every expanded line is collapsed.
        if (context.openMandantLines.isEmpty()) {
            for (int i = 0; i < context.model.getRowCount(); i++) {
                Object o = context.model.getRowValue(i);
                if (o instanceof Mandant)
                    context.openMandantLines.add(((Mandant) o).getMandant());
            }
        } else
            context.openMandantLines.clear();
        initSelection(context);
        initButtons(context);
    }

    public void toggleDetail(ContextMandantenQry context) {
        // The clicked Mandant comes from the action object. Its number is added to
        // openMandantLines or removed from it; any other object leaves the lines as they are.
        Object o = context.getAction().getActionObject();
        if (o instanceof Mandant) {
            Mandant m = (Mandant) o;
            if (context.openMandantLines.contains(m.getMandant()))
                context.openMandantLines.remove(m.getMandant());
            else
                context.openMandantLines.add(m.getMandant());
        }
        initSelection(context);
        initButtons(context);
    }

    /**
     * A double click opens the matching update only when its button is enabled. Otherwise "REFR"
     * is returned.
     */
    public String getDbClickAction(ContextMandantenQry context) {
        if (context.selectedValue instanceof Mandant) {
            if (context.isBtnUpdateMandantEnabled)
                return "!updateMandant";
        } else if (context.selectedValue instanceof Buchungskreis) {
            if (context.isBtnUpdateBuckrEnabled)
                return "!updateBuckr";
        }
        return "REFR";
    }

    public Icon getButtonIconAll(ContextMandantenQry context) {
        // Shows minus while at least one Mandant is expanded, matching what toggleAll would do
        // next.
        return context.openMandantLines.isEmpty() ? Images.IMG_PLUS_8x8 : Images.IMG_MINUS_8x8;
    }

    public Icon getButtonIcon(ContextMandantenQry context, Mandant value) {
        return context.openMandantLines.contains(value.getMandant()) ? Images.IMG_MINUS_8x8 : Images.IMG_PLUS_8x8;
    }

    public String getButtonName(Mandant mandant) {
       // The button name is built from the Mandant's hashCode, so each Mandant row gets its own
       // name only as far as hash codes differ.
       return "btn" + mandant.hashCode();
    }

    public boolean isMandant(Object value) {
        return value instanceof Mandant;
    }

    public boolean isBuckr(Object value) {
        return value instanceof Buchungskreis;
    }

    /**
     * Combines the license status of the MAIN feature, or "nicht lizenziert" when the license has
     * no entry for this Mandant, with the Mandant's Sperrtext after a comma. A null Mandant gives
     * an empty string.
     */
    public String getStatusText(ContextMandantenQry context, Mandant mandant) {
        if(mandant != null) {
            StringBuilder sb = new StringBuilder();
            LizenzMandant lv2m = context.lizenz.getMandant(mandant);
            if(lv2m != null) {
                sb.append(Lizenz.getStatusText(lv2m.getFeature(LizenzFeature.MAIN)));
            } else {
                sb.append("nicht lizenziert");
            }
            if(mandant.getSperrtext() != null)
                sb.append(", ").append(mandant.getSperrtext());
            return sb.toString();
        }
        return "";
    }
}
