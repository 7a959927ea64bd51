/*
 * Drives table imports, exports, assignments and undo deletes on a worker thread, reporting
 * through a Swing ProgressMonitor and a protocol list. getFilterList builds DtaFilter entries from
 * a fixed table of semicolon-separated class names, filtered by data type, work mode, user rights
 * and AnlBuProxy features. createFilterCtrl instantiates the controller, filter, reader, writer
 * and error writer that such an entry names. process stores the dialog, mode and params and starts
 * run, which dispatches to processImport, processExport or processUndo and finally queues an ENDE
 * or CANCL action for the dialog. During an import the reader calls getRow for each row, which
 * hands it to the subclass's processImportRecord or processImportValidationRecord and writes
 * failed rows to the error writer, while protocol keeps the OK, failure and processed counters and
 * the monitor note in step.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.DataItems.IFormatter;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.filter.IFilter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.Translator.IFormatReaderWriter;
import de.ixnovo.Translator.IReader;
import de.ixnovo.Translator.IRowListener;
import de.ixnovo.Translator.IWriter;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.awt.Component;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

/**
 * Steuerklasse zur Realisierung eines Filters.
 * <br><br>Jeder konkrete Filter muss eine FilterCtrl-Klasse unter de.ixnovo.Kai.filterCtrl besitzen.
 * @param <T> Typ der Zeile, die geparst werden soll; entweder Map<String, Object> für Massenimport oder B3MessageQryResponse für Massenupdate
 * 
 */
public abstract class FilterCtrl<T> implements Runnable, IRowListener {
    /**
     * Every protocol call with a non-null type appends one DtaProto here; run clears it at the
     * start of each run, and processImport clears it again between the validation pass and the
     * writing pass.
     */
    public ArrayList<DtaProto> protocolList = new ArrayList<DtaProto>();
    /**
     * Items to delete in Undo mode. Every other mode empties it at the start of run, while Undo
     * reads it through processUndo first and empties it only afterwards.
     */
    public ArrayList<B3DataGroupItem> undoList = new ArrayList<B3DataGroupItem>();
    /**
     * Summary text for the dialog, built at the end of run from an abort message, the cancel state
     * and the last monitor note.
     */
    public String status;
    
    /** Monitor fuer die Statusanzeigen (Bar-Graph) */
    protected ProgressMonitor progressMonitor;
    /** zu verwendender Reader */
    protected IReader reader;
    /** zu verwendender Writer */
    protected IWriter writer;
    /** zu verwendender Writer fuer fehlerhafte Saetze */
    protected IWriter error;
    /** zu verwendender Filter */
    protected IFilter filter;
    /** Arbeitsweise */
    protected String workMode;
    /** Parameter */
    protected Object params;
    /** Liste aller verfuegbaren Sheetnamen in einer Exceldatei */
    protected List<String> importSheetNames;
    /** Name des aktuell eingelesenen Sheets */
    protected String activeSheetName;
    
    /**
     * Worker thread started by process; run and everything it calls execute on it, not on the
     * Swing event thread.
     */
    private Thread thread;
    /**
     * Expected number of records; it is the monitor maximum and the limit that protocol compares
     * recordProcessedCount against.
     */
    private int recordCount;
    /**
     * Counts protocol entries other than INF; protocol resets it to 1 when it reaches recordCount.
     */
    private int recordProcessedCount;
    /**
     * Successful records only, meaning entries whose type is not ***, INF, ZUO or IGN.
     */
    private int recordOKCount;
    /**
     * Entries of type ***, including the aborts that processImport protocols.
     */
    private int recordFailedCount;
    /**
     * Verb shown in the monitor note, chosen by run from the work mode, for example Importiert for
     * Import.
     */
    private String noteCaption;
    /** gewaehlte Arbeitsweise Ueberpruefen aktiv? */
    private boolean isUeberpruefenAktive = false;
    /**
     * Dialog that started the run; its desktop pane parents every monitor and message box, and run
     * sends the final action to its context.
     */
    private B2DialogWindow parentWindow;
    /** Formatierer der Inventarnummern, wird an den Arbeitsthread uebergeben */
    private IFormatter invNumFormatter;
    
    // **********************************
    // * Erzeugung
    // **********************************
    
    /**
     * Erzeugen eines Steuerprozesses
     * @param dtaFilter Beschreibung des Filters
     * @return Steuerklasse
     */
    @SuppressWarnings("unchecked")
    public static FilterCtrl<?> createFilterCtrl(DtaFilter dtaFilter)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
        
        // Controller classes are resolved by simple name inside this package and filter classes
        // inside de.ixnovo.Kai.filter, while reader, writer and error classes must be fully
        // qualified. Each class needs a public no-argument constructor.
        @SuppressWarnings("rawtypes")
        FilterCtrl filterCtrl = (FilterCtrl) Class.forName("de.ixnovo.Kai.filterCtrl." + dtaFilter.ctrlClassName.toString().trim()).getDeclaredConstructor().newInstance(); 
        // An empty slot leaves the field null. getFilterList emits Import entries only when they
        // have a reader and Export entries only when they have a writer, so entries built there
        // always set the class their mode needs.
        if (!dtaFilter.filterClassName.isContentEmpty())
            filterCtrl.filter = (IFilter) Class.forName("de.ixnovo.Kai.filter." + dtaFilter.filterClassName.toString().trim()).getDeclaredConstructor().newInstance();
        if (!dtaFilter.readerClassName.isContentEmpty())
            filterCtrl.reader = (IReader) Class.forName(dtaFilter.readerClassName.toString().trim()).getDeclaredConstructor().newInstance();
        if (!dtaFilter.writerClassName.isContentEmpty())
            filterCtrl.writer = (IWriter) Class.forName(dtaFilter.writerClassName.toString().trim()).getDeclaredConstructor().newInstance();
        if (!dtaFilter.errorClassName.isContentEmpty())
            filterCtrl.error = (IWriter) Class.forName(dtaFilter.errorClassName.toString().trim()).getDeclaredConstructor().newInstance();
        
        // workMode, params and the window stay unset on the new controller until process is
        // called.
        return filterCtrl;
    }

    /**
     * Ermittlung einer Liste von Filtern auf Grundlage der Typen
     * @param types durch ";" getrennte Typen
     * @param workMode Arbeitsweise
     * @param options Suchart und Zuordnung
     * @return Liste
     */
    public static ArrayList<DtaFilter> getFilterList(String types, String workMode, String ... options) {
        // Used for the user-rights check and the licensed movement feature flag below.
        DialogController dc = DialogController.getInstance();
        
        ArrayList<String> filterEntry = new ArrayList<String>();

        // types is split on ';' with limit -1, so "Inventar;Muster" gives two types, and a
        // trailing ';' adds an empty type that matches no controller.
        List <String> typeList = Arrays.asList(types.split(";", -1));
      
        // Each entry has five ';'-separated slots: the controller class in this package, the
        // filter class below de.ixnovo.Kai.filter, then the fully qualified reader, writer and
        // error-writer classes. Most kinds come as an XLS and a CSV variant, and entry order is
        // the order of the result within each type.
        filterEntry.add("InventarCtrl;standard.Inventar;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("InventarCtrl;standard.Inventar;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");

        // Update and InsertUpdate entries leave the writer slot empty, so they are offered only
        // for Import.
        filterEntry.add("InventarCtrl;standard.InventarUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("InventarCtrl;standard.InventarUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");

        filterEntry.add("InventarCtrl;standard.InventarInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("InventarCtrl;standard.InventarInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        // These entries have no reader, so they are offered only for Export; there is one XLS and
        // one CSV writer variant.
        filterEntry.add("InventarIgnoredNewCtrl;standard.Inventar;;de.ixnovo.Translator.XLSWriter;");
        filterEntry.add("InventarIgnoredNewCtrl;standard.Inventar;;de.ixnovo.Translator.CSVWriter;");
        
        filterEntry.add("MusterCtrl;standard.Muster;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("MusterCtrl;standard.Muster;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");

        filterEntry.add("MusterCtrl;standard.MusterUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("MusterCtrl;standard.MusterUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");

        filterEntry.add("MusterCtrl;standard.MusterInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("MusterCtrl;standard.MusterInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");

        //Inventar-Umschluesselung-**********************************
        if (dc.user.granted(UserSession.MANDANT, UserSession.ADMIN)) { //Umschluesseln
            // Re-keying and rollback are added only when the user holds the rights checked by
            // granted. The rollback entry has no reader, so it is export-only.
            filterEntry.add("InventarCtrl;standard.InventarUmschluesselung;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
            filterEntry.add("InventarCtrl;standard.InventarUmschluesselung;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
            filterEntry.add("InventarCtrl;standard.InventarRollback;;de.ixnovo.Translator.XLSWriter;");
        }
        
        // Bewegung-Images-*******************************************
        if (!DialogController.abgekoppelt && typeList.contains("Inventar") && dc.isFeatureBewegLicensed) {
            // Movement entries need three conditions: a connected client (abgekoppelt false), the
            // type Inventar in the requested list, and the licensed movement feature. Only XLS
            // variants exist.
            filterEntry.add("InventarCtrl;standard.Bewegung;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
            filterEntry.add("InventarCtrl;standard.BewegungUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
            filterEntry.add("InventarCtrl;standard.BewegungUpdateInsert;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        }

        //AnlBu-Direktueberleitung********************************
        if (AnlBuProxy.getInstance().isInitialized() && AnlBuProxy.getInstance().canDirektUeberleitung()
              && options.length == 2 && SuchArt.A.getCaption().equals(options[0])
              && Zuordnung.F.getCaption().equals(options[1])) {
        	 // Offered only when AnlBuProxy is initialised and supports direct transfer, and
        	 // exactly two options were passed that equal the captions of SuchArt.A and
        	 // Zuordnung.F. It has no reader, so it is export-only.
        	 filterEntry.add("InventarCtrl;standard.InventarAnlbu;;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        }
        
        // The Standort, Typen, FreeItems, OrgEinheit, AnlTab, Rubrik, Tabellen, Connection and
        // Etiketten entries from here on are added with no condition. The Info controllers share a
        // type with their base controller through the mapping below.
        filterEntry.add("StandortCtrl;standard.Standort;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("StandortCtrl;standard.Standort;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");

        filterEntry.add("StandortCtrl;standard.StandortUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("StandortCtrl;standard.StandortUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        filterEntry.add("StandortCtrl;standard.StandortInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("StandortCtrl;standard.StandortInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        // Delete entries exist only for Standort and OrgEinheit; they have a reader and no writer,
        // so they are import-only.
        filterEntry.add("StandortCtrl;standard.StandortDelete;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("StandortCtrl;standard.StandortDelete;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        
        filterEntry.add("StandortInfoCtrl;standard.StandortInfo;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("StandortInfoCtrl;standard.StandortInfo;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");

        filterEntry.add("StandortInfoCtrl;standard.StandortInfoUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("StandortInfoCtrl;standard.StandortInfoUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");

        filterEntry.add("StandortInfoCtrl;standard.StandortInfoInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("StandortInfoCtrl;standard.StandortInfoInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        
        filterEntry.add("TypenCtrl;standard.Typen;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("TypenCtrl;standard.Typen;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");

        filterEntry.add("TypenCtrl;standard.TypenUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("TypenCtrl;standard.TypenUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        filterEntry.add("TypenCtrl;standard.TypenInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("TypenCtrl;standard.TypenInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        
        filterEntry.add("TypenInfoCtrl;standard.TypenInfo;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("TypenInfoCtrl;standard.TypenInfo;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");

        filterEntry.add("TypenInfoCtrl;standard.TypenInfoUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("TypenInfoCtrl;standard.TypenInfoUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        filterEntry.add("TypenInfoCtrl;standard.TypenInfoInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("TypenInfoCtrl;standard.TypenInfoInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        
        filterEntry.add("FreeItemsCtrl;standard.FreeItems;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("FreeItemsCtrl;standard.FreeItems;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");

        filterEntry.add("FreeItemsCtrl;standard.FreeItemsUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("FreeItemsCtrl;standard.FreeItemsUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        filterEntry.add("FreeItemsCtrl;standard.FreeItemsInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("FreeItemsCtrl;standard.FreeItemsInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        
        filterEntry.add("OrgEinheitCtrl;standard.OrgEinheit;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("OrgEinheitCtrl;standard.OrgEinheit;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");

        filterEntry.add("OrgEinheitCtrl;standard.OrgEinheitUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("OrgEinheitCtrl;standard.OrgEinheitUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        filterEntry.add("OrgEinheitCtrl;standard.OrgEinheitInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("OrgEinheitCtrl;standard.OrgEinheitInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        filterEntry.add("OrgEinheitCtrl;standard.OrgEinheitDelete;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("OrgEinheitCtrl;standard.OrgEinheitDelete;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");

        filterEntry.add("OrgEinheitInfoCtrl;standard.OrgEinheitInfo;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("OrgEinheitInfoCtrl;standard.OrgEinheitInfo;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");

        filterEntry.add("OrgEinheitInfoCtrl;standard.OrgEinheitInfoUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("OrgEinheitInfoCtrl;standard.OrgEinheitInfoUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        filterEntry.add("OrgEinheitInfoCtrl;standard.OrgEinheitInfoInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("OrgEinheitInfoCtrl;standard.OrgEinheitInfoInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");

        // AnlTab has no plain import: its base entry is export-only, and only InsertUpdate reads a
        // file.
        filterEntry.add("AnlTabCtrl;standard.AnlTab;;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("AnlTabCtrl;standard.AnlTab;;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");
        filterEntry.add("AnlTabCtrl;standard.AnlTabInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("AnlTabCtrl;standard.AnlTabInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        
        filterEntry.add("RubrikCtrl;standard.Rubrik;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("RubrikCtrl;standard.Rubrik;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");

        filterEntry.add("RubrikCtrl;standard.RubrikUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("RubrikCtrl;standard.RubrikUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        filterEntry.add("RubrikCtrl;standard.RubrikInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("RubrikCtrl;standard.RubrikInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        
        filterEntry.add("TabellenCtrl;standard.Tabellen;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("TabellenCtrl;standard.Tabellen;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");

        filterEntry.add("TabellenCtrl;standard.TabellenUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("TabellenCtrl;standard.TabellenUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        
        filterEntry.add("TabellenCtrl;standard.TabellenInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("TabellenCtrl;standard.TabellenInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");

        filterEntry.add("ConnectionCtrl;standard.Connection;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("ConnectionCtrl;standard.Connection;de.ixnovo.Translator.CSVReader;de.ixnovo.Translator.CSVWriter;de.ixnovo.Translator.CSVError");
        
        filterEntry.add("ConnectionCtrl;standard.ConnectionUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("ConnectionCtrl;standard.ConnectionUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");
        filterEntry.add("ConnectionCtrl;standard.ConnectionInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("ConnectionCtrl;standard.ConnectionInsertUpdate;de.ixnovo.Translator.CSVReader;;de.ixnovo.Translator.CSVError");

        filterEntry.add("EtikettenCtrl;standard.Etiketten;de.ixnovo.Translator.XLSReader;de.ixnovo.Translator.XLSWriter;de.ixnovo.Translator.XLSError");
        filterEntry.add("EtikettenCtrl;standard.EtikettenUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");
        filterEntry.add("EtikettenCtrl;standard.EtikettenInsertUpdate;de.ixnovo.Translator.XLSReader;;de.ixnovo.Translator.XLSError");

        // Every Anlagenbuch controller below depends on AnlBuProxy being initialised, and each
        // capability check adds its own group.
        if (AnlBuProxy.getInstance().isInitialized()) {
            if (AnlBuProxy.getInstance().canDateiUeberleitung()) {
                // The writer class name comes from AnlBuProxy at call time, so this entry
                // qualifies for Export only if that name is non-empty; the reader slot lets it
                // qualify for Import as well.
                filterEntry.add("AnlBuCtrl;standard.AnlBu;de.ixnovo.Kai.filterCtrl.reader.AnlBuReader;"+AnlBuProxy.getInstance().getFileWriterClassName()+";");
            }
            
            if (AnlBuProxy.getInstance().canDirektUeberleitung()) {
                filterEntry.add("AnlBuDateiCtrl;standard.AnlbuDatei;de.ixnovo.Translator.XLSReader;de.ixnovo.Kai.filterCtrl.writer.AnlBuWriter;de.ixnovo.Translator.XLSError");    
            }
            
            if (AnlBuProxy.getInstance().canReimport()) {
                // Reimport and its test variant share a reader and have neither writer nor error
                // writer, so they appear only for Import.
                filterEntry.add("AnlBuReimportCtrl;standard.AnlBuReimport;de.ixnovo.Kai.filterCtrl.reader.AnlBuReimportReader;;");
                filterEntry.add("AnlBuReimportCtrl;standard.AnlBuReimportTest;de.ixnovo.Kai.filterCtrl.reader.AnlBuReimportReader;;");
            }
            
            if (AnlBuProxy.getInstance().canAnlagenImport()) {
                filterEntry.add("AnlagenImportCtrl;standard.AnlagenImport;de.ixnovo.Kai.filterCtrl.reader.AnlagenReader;;");
                filterEntry.add("AnlagenImportCtrl;standard.AnlagenImportTest;de.ixnovo.Kai.filterCtrl.reader.AnlagenReader;;");
            }
            
            if (AnlBuProxy.getInstance().canGDPdUImport()) {
                filterEntry.add("GDPdUImportCtrl;standard.GDPdUImport;de.ixnovo.Kai.filterCtrl.reader.GDPdUReader;de.ixnovo.Kai.filterCtrl.writer.GDPdUWriter;");
            }

            if (AnlBuProxy.getInstance().canFileImport()) { // Anlagenbuchdateiüberleitung
            
                // The two entries share the AnlBuDateiCtrl controller and filter and differ only
                // in the CSV reader class.
                filterEntry.add("AnlBuDateiCtrl;standard.AnlbuDateiImport;de.ixnovo.Translator.CSVReader;;");
                filterEntry.add("AnlBuDateiCtrl;standard.AnlbuDateiImport;de.ixnovo.Kai.filterCtrl.reader.CSVReaderOhneKopfzeile;;");
            }
        }

        // kompilieren
        ArrayList<DtaFilter> filterList = new ArrayList<DtaFilter>();
 
        // fuer jeden Type -->
        for (String type : typeList)
            // kompiliere aus der Filterliste nur passende
            for(int i = 0; i < filterEntry.size(); i++) {
                
                // The limit -1 keeps trailing empty fields, so an entry ending in ";" still yields
                // five slots and an empty slot means "no class of this kind". For example,
                // "InventarIgnoredNewCtrl;standard.Inventar;;de.ixnovo.Translator.XLSWriter;"
                // splits into ctrl, filter, empty reader, writer and empty error.
                String[] s = filterEntry.get(i).toString().split(";", -1);
                // ctrlClassName is recomputed for every entry from the type alone, and it may hold
                // several controller names joined by ';'.
                String ctrlClassName = "";
                
                //Inventar
                if (type.equals("Inventar")) {
                    // Inventar, Muster and InventarIgnoredNew are tested by separate ifs, and the
                    // else-if chain that follows is attached only to the InventarIgnoredNew test.
                    // None of the chain's strings equals Inventar or Muster, so the values set for
                    // those two are kept.
                    ctrlClassName = "InventarCtrl";
                } 
                if (type.equals("Muster")) {
                    ctrlClassName = "MusterCtrl";
                } 
                if (type.equals("InventarIgnoredNew")) {
                    ctrlClassName = "InventarIgnoredNewCtrl";
                } 
                //Standort
                else  if (type.equals("Standorte")) { 
                    // Standorte selects both StandortCtrl and StandortInfoCtrl, so every matching
                    // entry of either controller becomes a filter.
                    ctrlClassName = "StandortCtrl;StandortInfoCtrl";
                }
                //Typen
                else  if (type.equals("Typen")) { 
                    ctrlClassName = "TypenCtrl;TypenInfoCtrl";
                }
                //FreeItems
                else  if (type.equals("Freifelder")) { 
                    ctrlClassName = "FreeItemsCtrl";
                }
                //OrgEinheit
                else  if (type.equals("Org.-Einheiten")) { 
                    ctrlClassName = "OrgEinheitCtrl;OrgEinheitInfoCtrl";
                }
                //Rubrik
                else  if (type.equals("Rubriken")) { 
                    ctrlClassName = "RubrikCtrl";
                }
                //Mengeneinheiten
                else  if (type.equals("Mengeneinheiten")) { 
                    // An empty name matches no entry, so Mengeneinheiten yields no filters.
                    ctrlClassName = "";
                }
                //AnlTab
                else  if (type.equals("Anlagen-Tableaus")) { 
                    ctrlClassName = "AnlTabCtrl";
                }
                //Anlagenbuch
                else  if (type.equals("Anlagenbuch")) { 
                    ctrlClassName = "AnlBuCtrl";
                }
                //AnlagenbuchDatei
                else  if (type.equals("Anlagenbuch-Datei")) { 
                    ctrlClassName = "AnlBuDateiCtrl";
                }
                //AnlagenbuchReimport
                else  if (type.equals("Anlagenbuch-Reimport")) { 
                    ctrlClassName = "AnlBuReimportCtrl";
                }
                //Tabellen
                else  if (type.equals("Tabellen")) { 
                    ctrlClassName = "TabellenCtrl";
                }
                //GDPdU-Import
                else  if (type.equals("GDPdU-Import")) { 
                    ctrlClassName = "GDPdUImportCtrl";
                }
                //Anlagen-Import
                else  if (type.equals("Anlagen-Import")) { 
                    ctrlClassName = "AnlagenImportCtrl";
                }

                //Connection
                else  if (type.equals("Verbindungen")) { 
                    ctrlClassName = "ConnectionCtrl";
                }
                //Etiketten
                else  if (type.equals("Etiketten")) { 
                    ctrlClassName = "EtikettenCtrl";
                }
                //Benutzer
                else  if (type.equals("Benutzer")) { 
                    // No entry in the table names BenutzerCtrl or MandantenCtrl, so these types
                    // yield no filters.
                    ctrlClassName = "BenutzerCtrl";
                }
                //Mandanten
                else  if (type.equals("Mandanten")) { 
                    ctrlClassName = "MandantenCtrl";
                }
                // Example: the type Typen gives sc = [TypenCtrl, TypenInfoCtrl]. The entry
                // "TypenCtrl;standard.TypenUpdate;...XLSReader;;...XLSError" matches the first
                // name; it qualifies for Import because slot 2 is set and is skipped for Export
                // because slot 3 is empty.
                String[] sc = ctrlClassName.split(";", -1);
                for (String actCtrlClassName : sc)
                    if (actCtrlClassName.equals(s[0])) 
                        if ((workMode.equals("Import")&&(s.length > 2)&&(s[2].length() != 0)) ||
                                (workMode.equals("Export")&&(s.length > 3)&&(s[3].length() != 0))) {
                            // Any workMode other than Import or Export qualifies no entry, so the
                            // list comes back empty. The length checks below keep a shorter entry
                            // from indexing past its end.
                            DtaFilter dtaFilter = new DtaFilter();
                            dtaFilter.ctrlClassName.fromExternalString(actCtrlClassName);
                            if (s.length > 1)
                                dtaFilter.filterClassName.fromExternalString(s[1]);
                            if (s.length > 2)
                                dtaFilter.readerClassName.fromExternalString(s[2]);
                            if (s.length > 3)
                                dtaFilter.writerClassName.fromExternalString(s[3]);
                            if (s.length > 4)
                                dtaFilter.errorClassName.fromExternalString(s[4]);
                            // A type listed twice in types adds its filters twice, because nothing
                            // removes duplicates.
                            filterList.add(dtaFilter);
                        }
            }

        // The result is ordered by position in types first, then by table order.
        return filterList;
    }

    // **********************************
    // * Threadsteuerung
    // **********************************

    /**
     * Startet die Verarbeitung in einem eigenen Thread.
     * 
     * @param parentWindow betroffenes Maskenfenster
     * @param workMode Prozess-Modus
     * @param params Parameter (wird in der Abarbeitung bei dem Filter verwendet)
     */
    public void process(B2DialogWindow parentWindow, String workMode, Object params) {
        // run and its helpers read these fields on the new thread. Each call starts a new thread,
        // and nothing here waits for an earlier run to finish.
        this.workMode = workMode;
        this.params = params;
        this.parentWindow = parentWindow;
        // The inventory number formatter is read on the calling thread, and run reinstalls one of
        // the same class through the factory on the worker thread.
        invNumFormatter = InvNumFormatterFactory.getInstance().getFormatter();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Thread body that resets counters, status and the protocol list, then dispatches on workMode.
     * After normal completion or any Exception it queues one action for the dialog's context: ENDE
     * when a monitor exists, CANCL otherwise.
     */
    @Override
    public void run() {
        // Reinstalls the formatter captured in process, by its class name, before any record is
        // handled.
        InvNumFormatterFactory.getInstance().setFormatter(invNumFormatter.getClass().getName());
        String opCode;
        recordCount = 0;
        recordProcessedCount = 0;
        recordOKCount = 0;
        recordFailedCount = 0;
        status = "";
        protocolList.clear();
        opCode = "";
        try {
            // Any other workMode runs nothing and goes straight to the final status handling.
            if (workMode.equals("Import")) {
                noteCaption = "Importiert";
                undoList.clear();
                processImport();
            } else  if (workMode.equals("Export")) {
                noteCaption = "Exportiert";
                undoList.clear();
                processExport();
            } else  if (workMode.equals("Zuordnung")) {
                // Zuordnung runs as an import for AnlBuDateiCtrl and as an export for every other
                // controller.
                noteCaption = "Zugeordnet";
                undoList.clear();
                if( this instanceof AnlBuDateiCtrl)
                    processImport();
                else
                    processExport();
            } else if (workMode.equals("Reimport")) {
                // Reimport takes the same import path as Import and differs only in the note verb.
                noteCaption = "Reimportiert";
                undoList.clear();
                processImport();
            } else if (workMode.equals("Undo")) {
                // After a cancelled undo the list is still emptied, but an exception from
                // processUndo skips the clear below.
                noteCaption = "Gelöscht";
                processUndo();
                undoList.clear();
            }
        } catch (Exception e) {
            // The message box and the *** protocol entry are produced only when a monitor exists;
            // an ImportAbortException gets the protocol entry but no box.
            if (progressMonitor != null) {
                if (!(e instanceof ImportAbortException))
                    JOptionPane.showConfirmDialog(
                            parentWindow.getDesktopPane(),
                            e.getMessage(),
                            noteCaption,
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                protocol("***", null, e.getMessage());
                opCode = "ENDE";
            }
            // Every exception is logged and turned into the status text, whether or not a monitor
            // exists.
            B2Protocol.getInstance().severe(e.toString());
            B2Protocol.getInstance().error(e);
            status = "Operation abgebrochen: " + e.getMessage(); 
        }
        
        // Status trace: a normal import of 3 records leaves status empty and appends the note, for
        // example " Importiert: 3 / Fehler: 0". On cancel the status is replaced by the abort text
        // before the note is appended.
        if (progressMonitor != null) {
            if (progressMonitor.isCanceled())
                status = "Operation abgebrochen. ";
            status += progressMonitor.getNote();
            progressMonitor.close();
            opCode = "ENDE";
        } else {
            // Without a monitor, for example after the sheet choice was cancelled (which sets the
            // monitor to null), an empty status becomes the abort text and the dialog gets CANCL.
            if (status.trim().length() == 0)
                status = "Operation abgebrochen. ";
            opCode = "CANCL";
        }
        B2ActionQueue.getInstance().addAndExecute(
                new B2Action(parentWindow.peekContext(), opCode, null));
    }

    /**
     * Steuerlogik für den Import.
     */
    private void processImport() throws Exception {
        // When the reader cannot be opened, nothing is read and no monitor is created here.
        // Registering this controller as listener routes every parsed row to getRow.
        if (reader.open(parentWindow.getDesktopPane(), null)) {
            reader.addRowListener(this);
            try {
                // Alle Sheets lesen und Datensaetze zaehlen
                importSheetNames = reader.getSheetNames();
                // The subclass counts the records after the sheet names are known, and the count
                // sizes the monitor and the end check in protocol.
                recordCount = getImportRecordCount();
                
                // Monitor mit passendem Titel anlegen
                if (withValidation())
                    progressMonitor = new ProgressMonitor(
                            parentWindow.getDesktopPane(),
                            filter.getImportName() + " (Validierung)", "", 0, recordCount);
                else    
                    progressMonitor = new ProgressMonitor(
                            parentWindow.getDesktopPane(),
                            filter.getImportName(), "", 0, recordCount);
                // Zero delays make the monitor pop up at once instead of after Swing's default
                // wait.
                progressMonitor.setMillisToDecideToPopup(0);
                progressMonitor.setMillisToPopup(0);
                progressMonitor.setProgress(1);
                // The return still runs the finally block below, so afterImportProcessing runs and
                // the reader is closed even for an empty source; run then appends this note to the
                // status.
                if (recordCount <= 0) {
                    progressMonitor.setNote("Keine Datensätze vorhanden.");
                    return;
                }
                
                // Controls ausschalten
                parentWindow.disableControls(null);
                
                // Test ob mehr als ein Arbeitsblatt in der Importdatei vorhanden
                List<String> selectedImportSheetList = getSelectedImportSheetList();
                
                // Feldnamen fuer alle Sheets ueberpruefen
                // Jedes Sheet  parsen
                // Falls "Überprüfen" gewählt, dann erst Sheet parsen, für alle Sheets
                if( withValidation()) {
                    // Switches getRow to processImportValidationRecord for the whole first pass,
                    // so no data is written in it.
                    isUeberpruefenAktive = true;
                    try { 
                        // Every selected sheet is column-checked and parsed before any sheet is
                        // written, and an abort from either step skips the remaining sheets of
                        // this pass.
                        for( String sheetName : selectedImportSheetList) {
                            checkColumns(sheetName);
                            reader.parse(sheetName);
                        } 
                    //Fehlerbehandlung checkColumns
                    } catch (ImportAbortException e)  {
                        // The error writer is open only if some row has already failed, because
                        // getRow opens it on the first failure.
                        if (error != null && error.isOpen())
                            error.write(reader.getAktiveSheet(), reader.getRecord(reader.getAktiveSheet()), e.getMessage());
                        if (e.getKey() == null && e.getMessage() == null)
                            protocol("***", "ABBRUCH", "Operation abgebrochen.");
                        else
                            protocol("***", e.getKey(), e.getMessage());
                    // Fehlerbehandlung reader.parse    
                    } catch (Exception e) {
                        // Other exceptions from parsing are logged and protocolled as ABBRUCH, but
                        // they do not end the import here.
                        B2Protocol.getInstance().error(e);
                        protocol("***", "ABBRUCH", e.getMessage());
                    }
                    
                    try { 
                        // afterImportValidation runs only when no row failed into the error writer
                        // and the user did not cancel. Its boolean result is ignored; only an
                        // ImportException stops the import here.
                        if (!(error != null && error.isOpen()) && !progressMonitor.isCanceled())
                            afterImportValidation();
                    } catch (ImportException e) { 
                        protocol("***", e.getKey(), e.getMessage());
                        return;
                    }
                        
                    // A failed row in the error writer blocks the writing pass completely. Without
                    // an error writer, a validation failure is only protocolled and the second
                    // pass still runs.
                    if( error != null && error.isOpen()) 
                        return;
                    
                    // The reader is closed and reopened on the same source so parsing starts again
                    // from the beginning, and the listener is added anew for the reopened reader.
                    reader.close();
                    reader.open(
                            parentWindow.getDesktopPane(),
                            reader.getSource());
                    reader.addRowListener(this);
                    
                    // A fresh monitor, zeroed counters and an empty protocol list make the writing
                    // pass report its own numbers, so the validation results are dropped;
                    // recordCount is kept.
                    progressMonitor.close();
                    progressMonitor = new ProgressMonitor(parentWindow.getDesktopPane(), filter.getImportName(), "", 0, recordCount);
                    recordProcessedCount = 0;
                    recordFailedCount = 0;
                    recordOKCount = 0;
                    protocolList.clear();
                }
                
                // Werte eintragen: schreibe
                isUeberpruefenAktive = false;
                
                // Column formats reach the reader only before the writing pass, not during
                // validation.
                if( reader instanceof IFormatReaderWriter) {
                    IFormatReaderWriter formatReader = (IFormatReaderWriter)reader;        
                    formatReader.setColumnFormate(getColumnFormate());
                }
                
                // With validation the columns were already checked in the first pass, so the check
                // runs here only when there is no validation.
                for( String sheetName : selectedImportSheetList) {
                    if( !withValidation())
                        checkColumns(sheetName);
                    reader.parse(sheetName);
                }
            } catch (ImportAbortException e) {
                // A cancelled monitor ends the import quietly, and the finally block still runs.
                if (progressMonitor != null && progressMonitor.isCanceled())
                    return;
                if (error != null && error.isOpen())
                    error.write(reader.getAktiveSheet(), reader.getRecord(reader.getAktiveSheet()), e.getMessage());
                if (e.getKey() == null && e.getMessage() == null)
                    protocol("***", "ABBRUCH", "Operation abgebrochen.");
                else
                    protocol("***", e.getKey(), e.getMessage());
                
            } finally {
                // afterImportProcessing runs after every outcome of the try, including zero
                // records, cancel and aborts; only its ImportAbortException is handled here.
                try {
                    afterImportProcessing();
                } catch (ImportAbortException e) {
                    if (error != null && error.isOpen())
                        error.write(reader.getAktiveSheet(), reader.getRecord(reader.getAktiveSheet()), e.getMessage());
                    if (e.getKey() == null && e.getMessage() == null)
                        protocol("***", "ABBRUCH", "Operation abgebrochen.");
                    else
                        protocol("***", e.getKey(), e.getMessage());
                }
                
                // The nested finally closes the reader even if closing the error writer throws.
                try {    
                    if (error != null && error.isOpen())
                        error.close();
                } finally {
                    reader.close();
                }
            }
        }
    }

    /**
     * Steuerlogik für den Export.
     */
    protected void processExport() throws Exception {
        // run is on a worker thread, so the Swing controls are changed through the event queue.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                parentWindow.disableControls(null);
            }
        });
        // The default name comes from createExportFileName: optional prefix, export name, mandant
        // string, BucKreis string, user ID and timestamp.
        writer.setDefaultFileName(createExportFileName());
        
        // Ermitteln, wie viele Datensaetze exportiert werden sollen
        B2ProgressBar pb = new B2ProgressBar(filter.getExportName());
        // The busy bar is started through the event queue while the records are counted, and the
        // finally stops it even if counting throws.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {pb.start();}
         });
        try {
            recordCount = getExportRecordCount();
        } finally {
            pb.stop();
        }
        // With zero or fewer records no file is opened: a monitor shows the note, an INF entry is
        // protocolled and the dialog is refreshed through REFR.
        if (recordCount <= 0) {
            progressMonitor = new ProgressMonitor(
                    parentWindow.getDesktopPane(),
                    filter.getExportName(),
                    "Keine Datensätze vorhanden.", 0, recordCount);

            // INF is not counted, yet with recordCount 0 protocol's end check 0 >= 0 holds.
            // protocol therefore replaces this monitor with a fresh one titled with the import
            // name and the note " Exportiert: 0 / Fehler: 0".
            protocol("INF", "Keine Datensätze vorhanden.", null);
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {B2ActionQueue.getInstance().addAndExecute(
                        new B2Action(parentWindow.peekContext(), "REFR", null));}
             });
            return;
        }
        
        // schliesslich das Schreiben anstossen
        if (writer.open(
                parentWindow.getDesktopPane(),
                null,
                filter.createRecordDescriptorList(params),
                false)) {

            // Formats are handed to the writer after it is opened and before any record is
            // written.
            if( writer instanceof IFormatReaderWriter) {
                IFormatReaderWriter formatWriter = (IFormatReaderWriter)writer;        
                formatWriter.setColumnFormate(getColumnFormate());
            }

            try {
                // The monitor is sized to the counted records, and protocol advances it as
                // processExportRecord reports records.
                progressMonitor = new ProgressMonitor(
                        parentWindow.getDesktopPane(),
                        filter.getExportName(), "", 0, recordCount);
                // Datensaetze holen und in Zieldatei schreiben; fehlerhafte Saetze protokollieren und weitermachen
                while (!progressMonitor.isCanceled()) {
                    try {
                        // A false result ends the export. An ImportException only skips that
                        // record after protocolling it, while any other exception leaves the loop
                        // and reaches run.
                        if (!processExportRecord())
                            break;
                    } catch (ImportException e) {
                        protocol("***", e.getKey(), e.getMessage());
                    }
                }
            } finally {
                // The writer is closed on every exit from the loop, including cancel and
                // exceptions.
                writer.close();
            }
        }
    }

    /**
     * Steuerlogik für das Löschen auf Grundlage einer Liste.
     */
    private void processUndo() throws Exception {
        // One step per undoList item, and the loop stops early on cancel.
        recordCount = undoList.size();
        progressMonitor = new ProgressMonitor(parentWindow.getDesktopPane(), "Löschen", "", 0, recordCount);
        for (int i = 0; i < undoList.size() && !progressMonitor.isCanceled(); i++) {
            try {
                // An ImportException, such as the one undoDelete throws, is protocolled as a
                // failure and the next item follows; any other exception ends the undo.
                processUndoRecord(undoList.get(i));
            } catch (ImportException e) {
                protocol("***", e.getKey(), e.getMessage());
            }
        }
    }

    /**
     * Auschreiben des aktuellen Saetzen-Status.
     * <br>Aufgerufen von der Reader- oder Writer-Routine.
     * @param type Protokoll-Typ
     * @param key Schluessel
     * @param data Satz (quasi)
     */
    protected void protocol(String type, String key, String data) {
        // A null type adds no entry and changes no counter, but the end check and the monitor
        // update below still run.
        if (type != null) {
            DtaProto dtaProto = new DtaProto(type, key, data);
            protocolList.add(dtaProto);
            // Counting rules: *** counts as failed and processed, INF counts as neither, ZUO and
            // IGN count as processed but not OK, and any other type counts as OK and processed.
            if (type.equals("***")) {
                recordFailedCount++;
                recordProcessedCount++;
            } else if (!type.equals("INF")) {
               if( !(type.equals("ZUO") || type.equals("IGN")))
                   recordOKCount++;
               recordProcessedCount++;
            }
        }       
        // Ende erreicht: Monitor neu aufsetzen
        if (recordProcessedCount >= recordCount) {
            recordProcessedCount = 1;
            
            if (progressMonitor != null)
                progressMonitor.close();
            
            // The new monitor is titled with the import name whatever the mode.
            progressMonitor = new ProgressMonitor(
                    parentWindow.getDesktopPane(),
                    filter.getImportName(), "", 0, recordCount);
                    
            progressMonitor.setMillisToDecideToPopup(0);
            progressMonitor.setMillisToPopup(0);
            progressMonitor.setProgress(1);
        }
    
        if (progressMonitor != null) {
            progressMonitor.setProgress(recordProcessedCount);
            // During validation the note shows the checked-OK count instead of the mode verb.
            if (isUeberpruefenAktive)
                progressMonitor.setNote(" In Ordnung: " + recordOKCount + " / Fehler: " + recordFailedCount);
            else
                progressMonitor.setNote(" " + noteCaption + ": " + recordOKCount + " / Fehler: " + recordFailedCount);
        }
        
        // Clears the dialog's status line on every call.
        parentWindow.setStatusText("");
    }

    // *************************************************
    // * Lese- und Schreibfunktionen
    // *************************************************

    /**
     * Datensatz lesen, filtern und schreiben.
     * @return true falls es einen weiteren Satz gibt
     */
    protected abstract boolean processExportRecord() throws Exception;
    
    /**
     * Datensatz importieren, verarbeiten
     * @param record aktueller Satz
     */
    protected abstract boolean processImportRecord(Object record) throws Exception;
    
    /**
     * Kontrolle des Datensatzes für den Import
     * @param record aktueller Satz
     */
    protected boolean processImportValidationRecord(Object record) throws Exception {
        // The default accepts every row; getRow calls this instead of processImportRecord while
        // validation is on. An ImportException marks the row as failed, and an
        // ImportAbortException stops the pass.
        return true;
    }
    
    /**
     * Called by processUndo once per undoList item in list order; its boolean result is not read
     * there.
     */
    protected abstract boolean processUndoRecord(Object record) throws Exception;

    /**
     * Sends the IDEL of an undo record. A rejected delete is thrown as an ImportException for key
     * with the server's message, so processUndo protocols it and the caller writes no DEL line.
     */
    protected void undoDelete(String tran, B3MessagePutRequest req, String key) throws ImportException {
        // Any nonzero return from anfragen3 counts as a rejected delete.
        DialogController dc = DialogController.getInstance();
        if (dc.con.anfragen3(tran, "IDEL", req, null) != 0)
            throw new ImportException(key, dc.con.getMessage());
    }

    /**
     * Nachbereitung bzw. Prüfungen nach der Validierung.
     */
    protected boolean afterImportValidation() throws Exception {
        // The default allows the import; processImport calls this between the passes only when
        // withValidation returns true.
        return true;
    }
    
    /**
     * Nachbereitung bzw. Prüfungen beim Import.
     */
    protected void afterImportProcessing() throws Exception {
    }
    
    /**
     * Spalten und ihr Format für Reader bzw. Writer
     * @return Zuordnung Spaltenname zu Format
     */
    protected Map<String, Format> getColumnFormate() throws Exception {
        // The default null is passed unchanged to setColumnFormate of every reader, writer or
        // error writer that implements IFormatReaderWriter.
        return null;
    }
    
    /**
     * Type identifier of the concrete controller; nothing in this class calls it.
     */
    public abstract String getType();

    
    /**
     * Entscheidung ob vor dem Import eine Validierung durchgeführt wird.
     * @return true wenn validiert werden soll
     */
    protected boolean withValidation() {
        // The default false gives one pass in which getRow calls processImportRecord directly.
        // Returning true adds a validation pass and titles the first monitor with "(Validierung)".
        return false;
    }

    /**
     * Called by processImport after the sheet names are read; a result of 0 or less ends the
     * import with a note.
     */
    protected abstract int getImportRecordCount() throws Exception;

    /**
     * Called by processExport while the busy bar runs; a result of 0 or less writes no file.
     */
    protected abstract int getExportRecordCount() throws Exception;

    /**
     * Expected count of the current or last run, set by the count methods or by processUndo.
     */
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * Can read 1 after protocol's end reset even though more records were done.
     */
    public int getRecordProcessedCount() {
        return recordProcessedCount;
    }
    
    /**
     * null means no prefix; createExportFileName appends a dash to a non-null prefix.
     */
    public String getFileNamePrefix() {
        return null;
    }    
 
    public IReader getReader() {
        return reader;
    }
    
    public IWriter getWriter() {
        return writer;
    }
    
    public IFilter getFilter() {
        return filter;
    }
    
    public String getWorkMode() {
        return workMode;
    }
    
    /**
     * null until process has set the window.
     */
    protected Component getDesktopPane() {
        if( parentWindow != null)
            return parentWindow.getDesktopPane();
        return null;
    }

    protected B2DialogWindow getParentWindow() {
        return parentWindow;
    }

    protected String createExportFileName() {
        // Example with prefix null: the name is export name + "-" + mandant string + "-" +
        // BucKreis string + "-" + trimmed user ID + "-" + a timestamp in the form yyyyMMdd-HHmmss.
        // With prefix P the name starts with "P-".
        UserSession user = DialogController.getInstance().user;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String fileNamePrefix = getFileNamePrefix();
        if( fileNamePrefix != null)
            fileNamePrefix += "-";
        else
            fileNamePrefix = "";
        return fileNamePrefix + filter.getExportName()
                    + "-" + user.getMandantString()
                    + "-" + user.getBucKreisString()
                    + "-" + user.getID().toExternalString().trim()
                    + "-" + format.format(new Date());
    }

    //Erkennen, ob Satz leer
    public boolean isRowEmpty( Object row) {
        // Starts as empty, so an empty map, or one holding only blank strings, empty data elements
        // and nulls, stays empty.
        boolean result = true;

        if(row instanceof Map) {
            // The first non-blank value sets false and breaks, so values after it are never
            // type-checked. Example: values "  ", null, "x" give false, while a value of another
            // type met before any non-blank value throws.
            for( Object o : ((Map<?,?>)row).values()) {
                if( o instanceof String) {
                    if(((String)o).trim().isEmpty())
                        continue;
                    result = false;
                } else if (o instanceof B2DataElementItem) {
                    if(((B2DataElementItem)o).isContentEmpty())
                        continue;
                    result = false;
                } else if (o == null)
                    continue;
                else
                    throw new RuntimeException("unexpected Cell-Type: " + o.getClass().getName());

                break;
            }
        } else if (row instanceof B3MessageQryResponse) {
            // Abfrage-Antworten gelten nie als leer
            result = false;
        } else
            throw new RuntimeException("unexpected Row-Type: " + row.getClass().getName());

        return result;
    }

    /**
     * Row callback from reader.parse, running on the worker thread. Empty rows return at once
     * without a protocol entry, so they do not advance the counters.
     */
    @Override
    public boolean getRow(String sheetName, int rowIdx, Object row) throws Exception {
        activeSheetName = sheetName;
        // Cancel is checked once per row; the thrown ImportAbortException stops parsing and is
        // handled in processImport.
        if( progressMonitor.isCanceled())
            throw new ImportAbortException();
        
        if( isRowEmpty( row))
            return true;

        try {
            if (isUeberpruefenAktive) 
                processImportValidationRecord(row);
            else 
                processImportRecord(row);
        } catch (ImportAbortException e) {
            // Rethrown so it leaves the parse and reaches the abort handling in processImport.
            throw e;
        } catch (ImportException e) {
            if (error != null) {
                // The error writer is opened on the first failed row only, with the reader's
                // source and column names, and then receives the formats. processImport treats its
                // open state as a sign that some row failed.
                if (!error.isOpen()) {
                    error.open(parentWindow.getDesktopPane(), reader.getSource(), reader.getColumnNamesList(), true);
                    if( error instanceof IFormatReaderWriter) {
                        IFormatReaderWriter formatWriter = (IFormatReaderWriter)error;        
                        formatWriter.setColumnFormate(getColumnFormate());
                    }
                }    
                // The raw record of the active sheet is written together with the message.
                String activeSheet = reader.getAktiveSheet();
                error.write(activeSheet, reader.getRecord( activeSheet), e.getMessage());
            }
            // An empty key is replaced by the 1-based row number, for example rowIdx 4 gives
            // "Zeile 5"; a null key stays null.
            protocol("***", "".equals(e.getKey()) ? "Zeile " + (rowIdx+1) : e.getKey(), e.getMessage());
        }
        // Returns true for every row it handles, including empty and failed ones.
        return true;
    } 

    public List<String> getSelectedImportSheetList() {
        // Stays empty when no sheet names are known, in which case processImport parses nothing. A
        // single sheet is taken without asking, while several sheets lead to a modal choice and
        // only the chosen one is returned.
        List<String> result = new ArrayList<String>();
        
        if( importSheetNames != null && !importSheetNames.isEmpty()) {
            if( importSheetNames.size() > 1) {
                // Auswahl
                JLabel label = new JLabel("Arbeitsblatt:");
                JComboBox<String> comboBox = new JComboBox<String>();
                for( String actSheetName : importSheetNames)
                    comboBox.addItem(actSheetName);
                int rc = JOptionPane.showConfirmDialog(
                        null,
                        new Object[]{label, comboBox},
                        "Import Arbeitsblatt",
                        JOptionPane.OK_CANCEL_OPTION);
                // Cancelling closes and drops the monitor and throws a RuntimeException.
                // processImport's finally still runs, and run then sees no monitor and reports
                // CANCL.
                if (rc != JOptionPane.OK_OPTION) {
                    progressMonitor.close();
                    progressMonitor = null;
                    throw new RuntimeException();
                }
                // The result never holds more than one sheet name.
                result.add(comboBox.getSelectedItem().toString());
            } else
                result.add(importSheetNames.get(0));
        }
        return result;
    }
 
    /**
     * The default does nothing. It runs once per sheet before that sheet is parsed, and an
     * ImportAbortException thrown from it stops the pass.
     */
    public void checkColumns( String sheetName) throws ImportAbortException {
    }
}
