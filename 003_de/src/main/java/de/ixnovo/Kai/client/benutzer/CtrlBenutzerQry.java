/*
 * Drives a user list dialog: it works out the administering user, builds lookup maps of Mandant
 * and Buchungskreis entries, loads the users of the selected Mandant into a sorted table model and
 * derives button visibility and enabled flags from the mode, the selection and the row count.
 * Results from the child ContextBenutzer dialog come back through onUpdateContext and patch the
 * model in place instead of reloading it. Import, export and print run through file dialogs, the
 * user service and a progress bar. Nearly every entry point ends with initButtons, which reads the
 * model and selectedValue, so both must be current before it runs.
 */
package de.ixnovo.Kai.client.benutzer;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.fehler.ContextFehler;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutBenutzerListe;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.BenutzerComparator;
import de.ixnovo.Kai.shared.enumeration.ImportMode;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Office.excel.ExcelFormat;
import de.ixnovo.Office.excel.ExcelPojoExport;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.table.XmlTableDefaultRowSorter;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlBenutzerQry extends SubCtrl {

    @Autowired
    private ServiceProvider serviceProvider;

    public CtrlBenutzerQry()
    {
        super(ContextBenutzerQry.class);
    }

    /**
     * Acts only on ContextBenutzerQry. When the triggering action comes from a ContextSelect, the
     * admin user and context.mandant are taken from that selection; otherwise only adminUser is
     * set, from the logged-in user. The calls run in a fixed order: initDialog sets
     * selectedMandant and rowFilter, initModel needs selectedMandant, and initButtons reads the
     * model.
     */
    @Override
    public void onInitContext(B2Action action, B2DialogContext newContext) throws Throwable
    {
        if (newContext instanceof ContextBenutzerQry)
        {
            ContextBenutzerQry context = (ContextBenutzerQry)newContext;
            if (action.getContext() instanceof ContextSelect)
            {
                ContextSelect contextSelect = (ContextSelect)action.getContext();
                context.adminUser = contextSelect.user;
                context.mandant = serviceProvider.getMandantenService().getMandant(context.adminUser,contextSelect.dtaMan.getMandant());
            }
            else
            {
                context.adminUser = dc.user.getUser();
            }
            initDialog(context);
            initModel(context);
            initButtons(context);
        }
    }

    /**
     * Handles results from ContextBenutzer only, keyed by action code. Insert appends the edited
     * value. Update swaps the old row for the edited object and makes that object the new
     * selection, because the old reference no longer sits in the model. Delete moves the selection
     * to the row above, for example removing row 3 of 5 selects row 2, removing row 0 selects the
     * new row 0, and removing the only row clears the selection.
     */
    @Override
    public void onUpdateContext(B2Action action, B2DialogContext newContext) throws Throwable {
        if (newContext instanceof  ContextBenutzerQry && action.getContext() instanceof ContextBenutzer)
        {
            ContextBenutzerQry context = (ContextBenutzerQry) newContext;
            ContextBenutzer contextBenutzer = (ContextBenutzer) action.getContext();
            if (action.getActionCode().equals("!insert")){
                context.model.addRowValue(contextBenutzer.editValue);
            } else if (action.getActionCode().equals("!update")){
                context.model.updateRowValue(context.selectedValue,contextBenutzer.editValue);
                context.selectedValue = contextBenutzer.editValue;
            } else if (action.getActionCode().equals("!delete")){
                // The index must be looked up before removal, since the value cannot be found once
                // its row is gone.
                int selectedRow = context.model.getRowIndexFrom(context.selectedValue);
                context.model.removeRow(selectedRow);
                if (context.model.getRowCount() > 0) {
                    if (--selectedRow < 0)
                        selectedRow = 0;
                    context.selectedValue = context.model.getRowValue(selectedRow);
                } else
                    context.selectedValue = null;
            }
            // An inserted or edited user may no longer pass the row filter, in which case the
            // selection is dropped before the button flags are recomputed.
            initSelection(context);
            initButtons(context);
        }
    }

    /**
     * Sets the permission mode, the row filter, the Mandant and Buchungskreis maps, the
     * preselected Mandant and the LDAP flag. Each of these must exist before initModel and
     * initButtons run.
     */
    private void initDialog(ContextBenutzerQry context) throws ServiceException    {
        context.isGlobalAdmin = serviceProvider.getBerechtigungsService().isGlobalAdmin(context.adminUser);
        context.rowFilter = new BenutzerRowFilter(context);
        // Users allowed to manage users get update mode, which enables editing buttons; everyone
        // else gets read-only show mode.
        if ( serviceProvider.getBerechtigungsService().darfBenutzerVerwalten(context.adminUser))
            context.setModeUpdate();
        else context.setModeShow();

        // collect mandant and buchungskreise
        Mandant alleMandanten = new Mandant();
        // The empty key stands for "all". In the TreeMap an empty string sorts before every other
        // key, so the "all" entry always comes first.
        alleMandanten.setMandant("");
        alleMandanten.setBezeichnung("Alle Mandanten");
        Buchungskreis alleBuckr = new Buchungskreis();
        alleBuckr.setMandant(alleMandanten.getMandant());
        alleBuckr.setBuckr("");
        alleBuckr.setBezeichnung("Alle Buchungskreise");
        // Mandanten-Map erzeugen
        context.manMap = new TreeMap<>();
        context.manMap.put(alleMandanten.getMandant(), alleMandanten);
        // Mandanten holen
        context.manMap.putAll(
                serviceProvider.getMandantenService().
                        getAllMandanten(context.adminUser, ManBuckrMode.ADMIN).stream().
                        collect(Collectors.toMap(Mandant::getMandant,v->v,(k1,k2)->k2)));

        // BK-Map erzeugen
        context.bucKrMap = new TreeMap<>();
        // bucKrMap is keyed first by Mandant and then by Buchungskreis. The "all Mandanten" key
        // gets only the "all Buchungskreise" entry.
        Map<String,Buchungskreis> bkMap = new TreeMap<>();
        bkMap.put(alleBuckr.getBuckr(),alleBuckr);
        context.bucKrMap.put(alleMandanten.getMandant(),bkMap);
        List<Buchungskreis> buckrList =
                serviceProvider.getMandantenService().getAllBuchungskreiseWithParams(context.adminUser,ManBuckrMode.ADMIN);
        // The first Buchungskreis seen for a Mandant creates that Mandant's inner map and seeds it
        // with an "all" entry carrying that Mandant. The template is cloned so each inner map
        // holds its own object and earlier entries are never mutated. A later Buchungskreis with
        // the same key overwrites an earlier one.
        for(Buchungskreis buckr:buckrList){
            Map<String,Buchungskreis> buckrMap = context.bucKrMap.get(buckr.getMandant());
            if (buckrMap == null){
                context.bucKrMap.put(buckr.getMandant(),buckrMap = new TreeMap<>());
                alleBuckr = PojoHelper.createPojoClone(alleBuckr);
                alleBuckr.setMandant(buckr.getMandant());
                buckrMap.put(alleBuckr.getBuckr(),PojoHelper.createPojoClone(alleBuckr));
            }
            buckrMap.put(buckr.getBuckr(),buckr);
        }
        // Mandant aus Hauptmenu auswählen
        context.selectedMandant = dc.user.getMandant();

        // Only a case-insensitive "true" enables LDAP; a missing parameter defaults to "false".
        context.isLdapEnabled = B2Parameter.getInstance().get("LDAPEnabled", "false")
                .equalsIgnoreCase("true");
    }

    /**
     * Replaces both the model and its sorter on each call, so any view bound to the old instances
     * must pick up the new ones. Rows come from the user service for selectedMandant and are
     * ordered by BenutzerComparator.
     */
    private void initModel(ContextBenutzerQry context)
            throws ServiceException {
        context.model = new XmlTableModel<>(
                serviceProvider.getUserService().getAllUserPerMandant(context.adminUser,context.selectedMandant,false),
                BenutzerComparator.getInstance());
        context.rowSorter = new XmlTableDefaultRowSorter<>(context.model);
    }

    /**
     * A null selection stays null; a selection the row filter rejects is cleared so buttons do not
     * act on a hidden row.
     */
    private void initSelection(ContextBenutzerQry context)
    {
        if (context.selectedValue!=null)
            if (!context.rowFilter.matchesFilter(context, context.selectedValue))
                context.selectedValue = null;
    }

    /**
     * Show mode exposes only the show button; update mode exposes insert, update, delete and
     * import instead. Delete is disabled when the selection equals the admin user, so the admin
     * cannot delete their own account. Export and print are always visible but need at least one
     * model row; the count is taken from the whole model, not the filtered view.
     */
    private void initButtons(ContextBenutzerQry context)
    {
        // update benutzer buttons
        context.isBtnShowUserVisible = context.isModeShow();
        context.isBtnShowUserEnabled = context.isBtnShowUserVisible && context.selectedValue!=null;
        context.isBtnInsertUserVisible = !context.isModeShow();
        context.isBtnInsertUserEnabled = context.isBtnInsertUserVisible;
        context.isBtnUpdateUserVisible = !context.isModeShow();
        context.isBtnUpdateUserEnabled = context.isBtnUpdateUserVisible && context.selectedValue!=null;
        context.isBtnDeleteUserVisible = !context.isModeShow();
        context.isBtnDeleteUserEnabled = context.isBtnDeleteUserVisible
                && context.selectedValue!=null
                && !context.selectedValue.equals(context.adminUser);
        context.isBtnImportUserVisible = !context.isModeShow();
        context.isBtnImportUserEnabled = context.isBtnImportUserVisible;
        context.isBtnExportUserVisible = true;
        context.isBtnExportUserEnabled = context.model.getRowCount()>0;
        context.isBtnPrintUserVisible = true;
        context.isBtnPrintUserEnabled = context.model.getRowCount()>0;
    }

    /**
     * printUser passes this class, the name "printListe" and the params array to B2ProgressBar.
     * The array order must stay context at index 0 and serviceProvider at index 1. Each progress
     * callback resets the bar's range to the reported total before setting the value. The returned
     * text becomes the status message.
     */
    public static String printListe(B2ProgressBar sender, Object[] params) throws Exception
    {
        ContextBenutzerQry context = (ContextBenutzerQry)params[0];
        ServiceProvider serviceProvider = (ServiceProvider)params[1];

        DialogController dc = DialogController.getInstance();
        new Preview().
                execute(null, "Benutzerliste", 1, 1, -1,
                        new LayoutBenutzerListe(serviceProvider, dc.user.getUser(), context.selectedMandant, context.selectedValue,new ProgressListener() {
                            @Override
                            public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
                                sender.setProgressRange(0, totalRecordCount);
                                sender.setProgressValue(processedRecordCount);
                            }
                        }));
        return "Liste gedruckt.";
    }

    /**
     * Opens the user dialog without checking for a selection; its result is handled by
     * onUpdateContext.
     */
    public void showUser(ContextBenutzerQry context)
    {
        context.getWindow().pushContext(new ContextBenutzer());
    }

    public void insertUser(ContextBenutzerQry context)
    {
        context.getWindow().pushContext(new ContextBenutzer());
    }

    /**
     * Unlike the other openers, this one does nothing when no user is selected.
     */
    public void updateUser(ContextBenutzerQry context)
    {
        if (context.selectedValue != null)
            context.getWindow().pushContext(new ContextBenutzer());
    }

    public void deleteUser(ContextBenutzerQry context)
    {
        context.getWindow().pushContext(new ContextBenutzer());
    }

    /**
     * Asks for a spreadsheet file together with an ImportMode chosen in an accessory panel,
     * imports it for the selected Mandant and reloads the model. Cancelling the file dialog
     * returns null and ends the loop without importing. A ServiceException that is not empty opens
     * the error dialog; its message always goes to the status bar.
     */
    public void importUser(ContextBenutzerQry context) throws ServiceException, IOException {
        JPanel accessory = new JPanel();
        accessory.setLayout(new BoxLayout(accessory, BoxLayout.Y_AXIS));
        accessory.setBorder(new EmptyBorder(0, 10, 0, 0));
        accessory.add(new JLabel("<html><b>Import-Modus:</b></html>"));
        ButtonGroup btnGroup = new ButtonGroup();
        // One radio button per ImportMode, with the enum name as action command, so valueOf can
        // map the chosen button back to its mode.
        for (ImportMode mode: ImportMode.values()){
            JRadioButton rdb = new JRadioButton(mode.getCaption());
            rdb.setActionCommand(mode.name());
            btnGroup.add(rdb);
            accessory.add(rdb);
        }

        // The function receives the file chooser, disables its default button and lets any mode
        // radio button re-enable it, so a file cannot be confirmed before a mode is picked.
        accessory.putClientProperty(FileDialog.FILECHOOSER, new Function<JFileChooser, Void>() {
            @Override
            public Void apply(JFileChooser chooser) {
                // OK-Button der Chooser deaktivieren
                // enable, sobald ein Button gewählt wurde
                JButton defaultButton = chooser.getUI().getDefaultButton(chooser);
                defaultButton.setEnabled(false);
                Enumeration<AbstractButton> e = btnGroup.getElements();
                while(e.hasMoreElements())
                    e.nextElement().addActionListener((ae)->defaultButton.setEnabled(true));
                return null;
            }
        });


        try {
            String fileName = null;
            while ((fileName = Methods2.showImportFileOpenDialog(context, context.adminUser, context.getCaption(), "Import", "|xlsx|xls|", true, accessory)) != null) {
                // If no mode is selected, continue re-evaluates the loop condition, which reopens
                // the file dialog. The null assignment is overwritten at once by that call.
                if (btnGroup.getSelection() == null){
                    fileName = null; // soll direkt zurück zum File-Dialog führen
                    continue;
                }
                String mode = btnGroup.getSelection().getActionCommand();
                // import
                serviceProvider.getUserService().excelImport(context.adminUser, context.selectedMandant, Files.readAllBytes(new File(fileName).toPath()),ImportMode.valueOf(mode));
                // Reloading is needed because the import changes server-side data; the existing
                // selection is kept as is.
                initModel(context);
                initButtons(context);
                context.getWindow().setStatusText("Datei "+fileName+" importiert.");
                break;
            }
        } catch( ServiceException e)
        {
            if (!e.isEmpty())
            {
                context.exception = e;
                context.getWindow().pushContext(new ContextFehler());
            }
            context.getWindow().setStatusText(e.getMessage());
        }
    }

    /**
     * Exports the shown users, or only the selected one, to an Excel file with a users sheet and a
     * permissions sheet. The subtitle joins the Mandant key and the selected user id, for example
     * Mandant "01" and user "mm" give "01-mm"; with all Mandanten and no selection it stays null.
     * A cancelled file dialog only sets a status message.
     */
    public void exportUser(ContextBenutzerQry context) throws IOException
    {
        String title = "Benutzer";
        String subtitle = null;
        if (!context.selectedMandant.getMandant().isEmpty())
            subtitle = context.selectedMandant.getMandant();
        if (context.selectedValue != null)
            if( subtitle != null)
                subtitle = subtitle+"-"+context.selectedValue.getUserid();
            else subtitle = context.selectedValue.getUserid();
        String fileName = Methods2.showExportFileOpenDialog(context, context.adminUser, title, subtitle, "Export", "xlsx;xls", true, true, null);
        if (fileName !=null)
        {
            List<User> userList = new ArrayList<>();
            List<Permission> permList = new ArrayList<>();
            try (OutputStream os = new BufferedOutputStream(new FileOutputStream(fileName)))
            {
                for(User u: context.model.rowValues())
                {
                    // The selection is matched by object identity, so only the exact model row is
                    // exported when one is selected.
                    if (context.selectedValue == null || context.selectedValue == u)
                    {
                        // The clone lets the password be blanked in the file without touching the
                        // user object held in the model.
                        userList.add(u=PojoHelper.createPojoClone(u));
                        u.setPasswd(null);
                        // Users with a blank permission parent are the only ones whose permissions
                        // are fetched; a null parent counts as blank.
                        if (Optional.ofNullable(u.getPermissionparent()).orElse("").trim().isEmpty())
                        // nur die eigenständigen Permissions exportieren!
                            permList.addAll(serviceProvider.getUserService().getAllPermissions(context.adminUser, u));
                    }
                }
                // A file name ending in .xlsx in any case selects XLSX; every other name gets XLS.
                ExcelPojoExport<User> epe =  new ExcelPojoExport<User>(os, fileName.toUpperCase().endsWith(".XLSX")?ExcelFormat.XLSX:ExcelFormat.XLS);
                epe.run("Benutzer", userList);
            } catch (Exception e) {
                throw new RuntimeException("Datei \""+fileName+"\" konnte nicht erstellt werden.\n\n"+e.getMessage(),e);
            }
            //Excel dokument in zwei Schritten erstellen.
            File tmpFile = File.createTempFile("kai",null);
            try (InputStream is = new BufferedInputStream(new FileInputStream(fileName));
                 OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile)))
            {
                ExcelPojoExport<Permission> epe =
                        new ExcelPojoExport<Permission>(is, os, fileName.toUpperCase().endsWith(".XLSX")?ExcelFormat.XLSX:ExcelFormat.XLS);
                // When a single Mandant is selected, the Mandant column would repeat the same
                // value on every row, so it is suppressed.
                if (!context.selectedMandant.getMandant().isEmpty())
                    epe.addSuppressedColumns("Mandant");
                // An empty permission list gets one blank Permission so the sheet is still written
                // with at least one row.
                if (permList.isEmpty())
                    permList.add(new Permission());
                epe.run("Zugriffsrechte", permList);
            } catch (Exception e) {
                tmpFile.delete();
                throw new RuntimeException("Datei \""+fileName+"\" konnte nicht erstellt werden.\n\n"+e.getMessage(),e);
            }
            try
            {
                File newFile = new File(fileName);
                newFile.delete();
                B2Utils.copyFile(tmpFile.getAbsolutePath(), newFile.getAbsolutePath());
            }
            finally
            {
                tmpFile.delete();
            }
            context.getWindow().setStatusText("Datei "+fileName+" erstellt.");
            Methods.openDocument(fileName);
        }
        else
        {
            context.getWindow().setStatusText("Vorgang abgebrochen.");
        }
    }

    /**
     * Runs printListe under a progress bar and reads the outcome right after start. A result takes
     * precedence, then the last exception's message, then the cancelled note.
     */
    public void printUser(ContextBenutzerQry context){

        B2ProgressBar pbar = new B2ProgressBar("Drucken", CtrlBenutzerQry.class, "printListe",new Object[]{context,serviceProvider});
        pbar.start();

        if (pbar.getResult()!=null) {
            context.getWindow().setStatusText((String)pbar.getResult());
        }
        else if (pbar.getLastException()!=null)
            context.getWindow().setStatusText(pbar.getLastException().getMessage());
        else if (pbar.isCancelled()) {
            context.getWindow().setStatusText("Vorgang abgebrochen.");
        }
    }

    /**
     * A different Mandant loads different users, so the old selection is cleared before the model
     * is rebuilt.
     */
    public void selectedMandantChanged(ContextBenutzerQry context) throws ServiceException
    {
        context.selectedValue = null;
        initModel(context);
        initButtons(context);
    }

    /**
     * Selection changes affect only the enabled state of buttons.
     */
    public void selectedBenutzerChanged(ContextBenutzerQry context) throws ServiceException
    {
        initButtons(context);
    }

    /**
     * Reloads the rows, then drops a selection the filter now rejects, and finally updates the
     * buttons.
     */
    public void search(ContextBenutzerQry context) throws ServiceException
    {
        initModel(context);
        initSelection(context);
        initButtons(context);
    }

    /**
     * A double click on a row edits it when update is enabled and otherwise only shows it; with
     * nothing selected it returns the refresh code "REFR".
     */
    public String getDbClickAction(ContextBenutzerQry context)
    {
        if (context.selectedValue!=null)
            return context.isBtnUpdateUserEnabled?"!updateUser":"!showUser";
        else
            return "REFR";
    }

    /**
     * Users who have never logged in get an empty cell. Only an explicit false in lastloginok
     * yields "FEHLER"; a null value counts as "OK".
     */
    public String getLastLoginStatus(User user)
    {
        if (user.getLastlogindate()==null)
            return "";
        return user.getLastloginok()!=null && user.getLastloginok()==false?"FEHLER":"OK";
    }

    /**
     * Empty when there is no login date or the count is null or zero; otherwise the count as text,
     * for example 3 gives "3".
     */
    public String getFaultyLogin(User user)
    {
        if (user.getLastlogindate()==null)
            return "";
        if (user.getFaultylogin()==null || user.getFaultylogin()==0)
            return "";
        return ""+user.getFaultylogin();
    }

    /**
     * "X" only for Boolean true; both null and false give an empty cell.
     */
    public String isGesperrt(User user)
    {
        return user.getGesperrt()!=null && user.getGesperrt()==true?"X":"";
    }

    /**
     * Same rule as isGesperrt: "X" only when fromldap is true.
     */
    public String fromLdap(User user)
    {
        return user.getFromldap()!=null && user.getFromldap()==true?"X":"";
    }
}
