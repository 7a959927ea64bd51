/*
 * Turns a line-oriented print stream into dunning letters, optionally writes a CSV summary, and
 * lays out the printed pages. analyseLine is called once per input line: it starts a new IeMahnung
 * at each //XSAPWIN or //XSAPGOF line and files the following ST values, either on that notice or
 * on an IePosition, according to the field name mapped from the preceding MT line. preparePrint
 * then sorts the notices and writes one CSV record per notice. It then renders each notice through
 * placeholder substitution, the address block, paged position tables from collectPositionen, and
 * page texts read from properties. The table elements, the page counter, lastPage and
 * druckSeitenInfo are fields shared across notices, so each notice must finish before the next
 * begins. initialize must run first, because it sets the trace stream, sort mode and tray set.
 */
package BradeVex.MAHNMAGS;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.print.PageFormat;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.AttributedString;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaTray;

public class LayoutDef extends B2LayoutDef implements B2Constants {
  /**
   * Notices in input order, one per start marker; preparePrint skips any notice that ends up
   * without positions.
   */
  private Vector<IeMahnung> mahnungen = new Vector<IeMahnung>();
  private IeMahnung currentIeMahnung = null;
  private IePosition currentIePosition = null;
  /**
   * Property value looked up for the current MT key; while it is null, ST lines are not stored,
   * but their text is kept in vorString.
   */
  private String currentFieldName = null;
  private String currentMT = null;
  /**
   * Only marks trace output: set after the first traced ST line under an MT key, so later ones
   * print " dup. ".
   */
  private boolean duplicate = false;
  /**
   * Text of the last ST line under an unmapped MT key; a mapped field name starting with "*"
   * stores this text instead of its own line.
   */
  private String vorString = "";
  /**
   * True while consecutive MT keys map to posText, so only the first of them opens a new
   * IePosition.
   */
  private boolean inPostext = false;
  /**
   * Indexed by month number minus one in datum, so "03" gives index 2, "März".
   */
  private String[] monate = {"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember"};

  /**
   * getFont maps font numbers 31 to 93 to index fontNum - 31, so font 31 is index 0 and font 93 is
   * the barcode font at index 62. Each group of ten steps through point sizes multiplied by
   * getScale() and truncated to int, for example font 58 is plain Arial 8.5.
   */
  private Font[] FONTX = {
    //31-40 Arial kursiv
    new Font("Arial", Font.ITALIC, (int)(1f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(2f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(3f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(4f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(5f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(6f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(7f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(8f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(9f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(10f * getScale()))
    //41-50 Arial kursiv
  , new Font("Arial", Font.ITALIC, (int)(11f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(12f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(13f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(14f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(15f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(16f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(17f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(18f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(19f * getScale()))
  , new Font("Arial", Font.ITALIC, (int)(20f * getScale()))
    //51-60 Arial
  , new Font("Arial", Font.PLAIN, (int)(1f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(2f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(3f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(4f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(5f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(6.5 * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(7.5 * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(8.5 * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(9f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(10f * getScale()))
    //61-70 Arial
  , new Font("Arial", Font.PLAIN, (int)(11f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(12f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(13f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(14f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(15f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(16f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(17f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(18f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(19f * getScale()))
  , new Font("Arial", Font.PLAIN, (int)(20f * getScale()))
  //71-80 Arial fett
  , new Font("Arial", Font.BOLD, (int)(1f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(2f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(3f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(4f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(5f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(6.5 * getScale()))
  , new Font("Arial", Font.BOLD, (int)(7.5 * getScale()))
  , new Font("Arial", Font.BOLD, (int)(8.5 * getScale()))
  , new Font("Arial", Font.BOLD, (int)(9f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(10f * getScale()))
  //81-90 Arial fett
  , new Font("Arial", Font.BOLD, (int)(11f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(12f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(13f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(14f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(15f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(16f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(17f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(18f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(19f * getScale()))
  , new Font("Arial", Font.BOLD, (int)(20f * getScale()))
  // 91-92 Century Gothic
  , new Font("Century Gothic", Font.PLAIN, (int)(15f * getScale()))
  , new Font("Century Gothic", Font.PLAIN, (int)(12f * getScale()))
  // 93 Barcode 39
  , loadBarcodeFont()
  };

  /**
   * The try-with-resources closes the resource stream. Unlike the other entries, the size of 108
   * points is not multiplied by getScale().
   */
  private Font loadBarcodeFont() throws Exception {
    try (InputStream in = getClass().getResourceAsStream("/res/font/FRE3OF9X.TTF")) {
      return Font.createFont(Font.PLAIN, in).deriveFont(Font.PLAIN, 108.0f);
    }
  }
  
  /**
   * Chosen in initialize from the property "sortierung"; it decides the key preparePrint sorts
   * notices by.
   */
  private final int SORT_MODE_NONE = 0;
  private final int SORT_MODE_PLZ = 1;
  private final int SORT_MODE_KASSZEI = 2;
  
  private int sortMode = SORT_MODE_NONE;
  
  /**
   * Tray set passed to collectPage only for the first page of each notice; later pages use the
   * default.
   */
  private PrintRequestAttributeSet pSet1;
  
  /**
   * Whole page with four column widths; the assembled page content goes into column 3, the 1653
   * wide one.
   */
  private B2PaperElement peSeite = new B2PaperElement(this, new int[] {75, 10, 135, 1653});                             //Gesamtseite
  private B2PaperElement peSeitenInhalt = new B2PaperElement(this, new int[] {1653});
  private B2PaperElement peSteuerKastenA = new B2PaperElement(this, new int[] {1});   //Kastentext für A
  private B2PaperElement peSteuerKastenB = new B2PaperElement(this, new int[] {1});   //Kastentext für B (Sendungsbeginn)
  private B2PaperElement peSteuerKastenC = new B2PaperElement(this, new int[] {1});   //Kastentext für C (duplex und dazu)
  private B2PaperElement peSteuerKastenD = new B2PaperElement(this, new int[] {1});   //Kastentext für D (white)  
  /**
   * The same three columns are used for the header, carry-over, total and body rows, so their
   * cells line up: text, due date and amount.
   */
  private int[] columnsTabelle = new int[] {1150, 210, 240};                          //Spaltendefinition für Rechnungstabelle
  public B2PaperElement peTabelleKopf = new B2PaperElement(this, columnsTabelle);     //Rechnungstabellenkopf
  public B2PaperElement peTabelleUebertrag = new B2PaperElement(this, columnsTabelle);//Rechnungstabellenübertrag
  public B2PaperElement peTabelleSumme = new B2PaperElement(this, columnsTabelle);    //Rechnungstabellensumme (Gesamtbetrag)
  public B2PaperElement peTabelleInhalt = new B2PaperElement(this, columnsTabelle);   //Rechnungstabelleninhalt
  /**
   * Reset to 0 at the start of each notice; page numbers count within a notice.
   */
  private int seite = 0;                                    //Seitenzähler
  /**
   * Shared by every "Seite n von" container of a notice and set to the current page number after
   * each page, so it ends up holding the notice's page count.
   */
  private B2InfoContainer lastPage;                         //Seitenzahlmax  
  private B2DataElementIntegerItem kleineSeitenNummer = new B2DataElementIntegerItem(8, 0, true, true);  //kleine Seitennummer
  /**
   * One entry per collected page, the trimmed kassenzeichen plus "-A"; getDruckSeitenInfo reads it
   * by page index.
   */
  private Vector druckSeitenInfo = new Vector();

  public PrintStream out = null;

  /**
   * A system property takes precedence; initialize falls back to the properties file and then to
   * "0".
   */
  public String schaechte = System.getProperties().getProperty("Schaechte");

  /**
   * Control box texts use font 58, plain Arial 8.5; preparePrint places box A and one of B, C or D
   * on each page.
   */
  public LayoutDef() throws Exception {
    super();

    peSteuerKastenA.put(0, 1, 1200, getAtString("<#F58>Diese Steuerzeichen werden vor dem Druck gelöscht."), 4, 0);  //Kastentext für A
    peSteuerKastenB.put(0, 1, 1200, getAtString("<#F58>Sendungsbeginn duplex Kopfbogen"), 4, 0);                     //Kastentext für B (Sendungsbeginn)
    peSteuerKastenC.put(0, 1, 1200, getAtString("<#F58>duplex Kopfbogen"), 4, 0);                                    //Kastentext für C (duplex und dazu)
    peSteuerKastenD.put(0, 1, 1200, getAtString("<#F58>duplex white"), 4, 0);                                       //Kastentext für D (white)  
  }

  @Override
  public void initialize() throws Exception {
    // The timestamp suffix gives each run its own trace file; without traceFile, out stays null
    // and all tracing is skipped.
    String traceFileName = properties.getProperty("traceFile");
    if (traceFileName != null) {
      out = new PrintStream(traceFileName + "-" + new SimpleDateFormat("'D'yyyyMMdd.HHmmss.SSS").format(new Date()) + ".txt");
    }
    if (schaechte == null)
      schaechte = properties.getProperty("Schaechte", "0");

    // A Schaechte value of "0", which is also the default when the value is set nowhere, switches
    // page attributes off.
    hasPageAttribs = !schaechte.equals("0");

    // Any other value, or no value, keeps the input order.
    if (properties.getProperty("sortierung", "").equals("kassenzeichen")) sortMode = SORT_MODE_KASSZEI;
    else if (properties.getProperty("sortierung", "").equals("postleitzahl")) sortMode = SORT_MODE_PLZ;
    else sortMode = SORT_MODE_NONE;

    // Requests the top media tray; used only for page 1 of each notice.
    pSet1 = new HashPrintRequestAttributeSet();
    pSet1.add(MediaTray.TOP);
  }
  
  @Override
  public void analyseLine(String zeile) throws Exception {
    // Start of a notice: parse state is reset so that vorString and an open position do not carry
    // over from the previous notice.
    if (zeile.startsWith("//XSAPWIN") || zeile.startsWith("//XSAPGOF")) {
      currentIeMahnung = new IeMahnung(this);
      mahnungen.add(currentIeMahnung);
      vorString = "";
      inPostext = false;
      currentIePosition = null;
      if (out != null) {
        out.println("");
        out.println("Neue Mahnung");
      }
      return;
    }

    // Lines before the first start marker are ignored.
    if (currentIeMahnung == null)
      return;
    
    // The first 12 characters are tried as a property key, then the first 7 as a broader fallback.
    // Any mapped key also ends a posText run and resets the trace marker.
    if (zeile.startsWith("MT")) {
      currentMT = zeile.substring(0, 12);
      currentFieldName = properties.getProperty(zeile.substring(0, 12));
      if (currentFieldName == null) 
        currentFieldName = properties.getProperty(zeile.substring(0, 7));
      duplicate = false;
      inPostext = false;
    }

    if (out != null && zeile.startsWith("ST")) {
      out.println(
        currentMT 
      + "/" + zeile.substring(0, 9) + (duplicate ? " dup. " : "      ") + ": " 
      +       ((currentFieldName==null ? "" : currentFieldName) + "                    ").substring(0, 20) + ": " + zeile.substring(9)
      );
      duplicate = true;
    }

    // Unmapped key: the text from column 10 on is remembered for a later "*" field, and nothing is
    // stored.
    if (currentFieldName == null) {
      if (zeile.startsWith("ST"))
        vorString = zeile.substring(9);
      inPostext = false;
      return;
    }
    
    // A run of posText keys opens a fresh position only at its start, so consecutive text lines go
    // into the same position.
    if (currentFieldName.equals("posText")) {
      if (!inPostext) {
        currentIePosition = new IePosition(this);
      }
      inPostext = true;
    } else
      inPostext = false;

    // A due date arriving while no position is open starts one as well.
    if (currentIePosition == null && currentFieldName.equals("faellDat")) {
      currentIePosition = new IePosition(this);
    }

    // With a position open, the value goes to that position untrimmed, and leistung is also copied
    // to the notice. Otherwise it goes to the notice, trimmed.
    if (zeile.startsWith("ST")) {
      if (currentIePosition != null) {
        if (currentFieldName.startsWith("*"))
          currentIePosition.addContent(currentFieldName.substring(1), vorString);
        else
          currentIePosition.addContent(currentFieldName, zeile.substring(9));

        if (currentFieldName.equals("leistung"))
          currentIeMahnung.addContent(currentFieldName, zeile.substring(9).trim());

      } else {
        if (currentFieldName.startsWith("*"))
          currentIeMahnung.addContent(currentFieldName.substring(1), vorString.trim());
        else
          currentIeMahnung.addContent(currentFieldName, zeile.substring(9).trim());
      }

      // "*offBetrag" closes the position: it is attached to the notice, and later values go to the
      // notice until posText or faellDat opens another.
      if (currentFieldName.equals("*offBetrag") && currentIePosition != null) {
        currentIeMahnung.addPosition(currentIePosition);
        currentIePosition = null;
      }
    }
    
  }
  
  @Override
  public void preparePrint() throws Exception {
    // Sorted by key; the running counter appended below keeps notices with the same sort value
    // apart and makes SORT_MODE_NONE follow input order.
    TreeMap<String, IeMahnung> tm = new TreeMap<String, IeMahnung>();

    String csvFileName = properties.getProperty("outCsvFile");
    BufferedWriter csvWriter = null;
    String csvTren = "|";
    int csvCount = 0;

    int ix1 = 0;
    for (IeMahnung iem : mahnungen) {
      // Notices without positions are neither printed nor written to the CSV.
      if (iem.positionen.size() == 0) continue;
      String s;
      if (sortMode == SORT_MODE_KASSZEI) s = iem.content("kassenzeichen", true);
      else if (sortMode == SORT_MODE_PLZ) {
        String plzZeile = "";
        for (int ix=1; ix<=10; ix++) {
          String s2 = iem.content("adresszeile-00" + ix, false).trim();
          if (s2.length() > 0 && s2.substring(0,1).compareTo("0") >= 0 && s2.substring(0,1).compareTo("9") <= 0)
            plzZeile = s2;
        }
        s = plzZeile + "-" + iem.content("kassenzeichen", true);
      }
      else s = "";
      s = s + "-" + new String(B2Convert.toChars(ix1++, 8));
      tm.put(s, iem);
    }

    try {
      if (csvFileName != null) {
        String filenameout="";
        int dotPos = csvFileName.lastIndexOf('.');
        // Only a dot after the last slash or backslash counts as an extension; a name such as
        // "dir.v1/out" is used unchanged, without a timestamp.
        if (dotPos > Math.max(csvFileName.lastIndexOf('/'), csvFileName.lastIndexOf('\\')))
        {
            // The timestamp is inserted before the extension of the file name. Example:
            // "out.csv" becomes "out_<timestamp>.csv".
            filenameout=csvFileName.substring(0, dotPos) + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+ csvFileName.substring(dotPos);
        }
        else
        {
            filenameout=csvFileName;
        }
        csvWriter = new BufferedWriter(new FileWriter(filenameout));
      }
    } catch (Exception ex) {
      B2Protocol.protocol("Fehler beim Erstellen der CSV-Ausgabedatei! (" + ex + ")");
      throw ex;
    }

    try {
    for (Map.Entry<String, IeMahnung> me : tm.entrySet()) {
      B2Protocol.protocol("Druckaufbereitung für >" + me.getKey() + "<");
      if (out != null) {
        out.println("");
        out.println("Druckaufbereitung für >" + me.getKey() + "<");
      }
      // Fees are summed here from the unmerged positions: each position whose posText mentions
      // Mahngebühr, Mahnkosten or Säumniszuschl adds its offBetrag to the CSV's Nebenforderung
      // column.
      B2DataElementDecimalItem offBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
      B2DataElementDecimalItem nebenforderung = new B2DataElementDecimalItem(14, 2, 1, true, false);
      for (IePosition iepos : me.getValue().positionen) {
        offBetrag.fromExternalString(iepos.content("offBetrag", true));
        if (   iepos.content("posText", true).contains("Mahngebühr")
            || iepos.content("posText", true).contains("Mahnkosten")
            || iepos.content("posText", true).contains("Säumniszuschl")
        )
          nebenforderung.setContentUnscaled(nebenforderung.getContentUnscaled() + offBetrag.getContentUnscaled());
      }
      preparePrint(me.getValue());

      if (csvWriter != null) {
        IeMahnung iemahn = me.getValue();
        String adresse = "";
        // All ten address lines are joined with "|", blank ones included, so each record keeps the
        // same field layout.
        for (int ix = 1; ix <= 10; ix++) {
          String adr = iemahn.content("adresszeile-00" + ix, true);
          if (adresse.length() == 0) adresse = adr;
          else adresse = adresse + csvTren + adr;
        }

        // Record layout: kassenzeichen, mahnDat, sumBetrag, fees, due date, leistung, then the ten
        // address fields.
        csvWriter.write(iemahn.content("kassenzeichen", true)
                      + csvTren + iemahn.content("mahnDat", true)
                      + csvTren + iemahn.content("sumBetrag", true)
                      + csvTren + nebenforderung
                      + csvTren + faelligkeit(iemahn)
                      + csvTren + iemahn.content("leistung", false)
                      + csvTren + adresse);
        csvWriter.newLine();
        csvCount ++;
      }

    }

    // Trailer line with the record count; no newline follows it.
    if (csvWriter != null) {
      csvWriter.write("***Ende der Mahndatei vom "
                      + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date())
                      + " mit " + Integer.toString(csvCount) + " Sätzen");
    }
    } finally {
      // Closes the writer even when a notice fails to prepare.
      if (csvWriter != null) csvWriter.close();
    }

  }

  /**
   * Lays out one notice: placeholder values, address and extra elements, table sheets, then one
   * page per text block and table sheet.
   */
  private void preparePrint(IeMahnung ie) throws Exception {
    seite = 0;

    //1. Tabellenverwaltungselemente
    Vector<B2PaperElement> tabBlaetter = new Vector<B2PaperElement>(); //Folgeseiten für Tabelle
    Hashtable<String, B2PaperElement> pElements = new Hashtable<String, B2PaperElement>();   //Platzhalterelemente
    Hashtable<String, String> namen = new Hashtable<String, String>();       //Platzhalternamen
    
    //2. Tabellen-Subelemente bauen
    kleineSeitenNummer.setContent(pageNumber);
    // Starts at "0" and is raised after each collected page.
    lastPage = new B2InfoContainer("" + seite);

    B2DataElementDecimalItem offBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
    B2DataElementDecimalItem hauptforderung = new B2DataElementDecimalItem(14, 2, 1, true, false);
    B2DataElementDecimalItem nebenforderung = new B2DataElementDecimalItem(14, 2, 1, true, false);
    for (IePosition iepos : ie.positionen) {
      offBetrag.fromExternalString(iepos.content("offBetrag", true));
        if (   iepos.content("posText", true).contains("Mahngebühr")
            || iepos.content("posText", true).contains("Mahnkosten")
            || iepos.content("posText", true).contains("Säumniszuschl")   
)  
          nebenforderung.setContentUnscaled(nebenforderung.getContentUnscaled() + offBetrag.getContentUnscaled());
    }
    // Main claim is the total minus fees; for example, a sumBetrag of 120.00 with 5.00 in fees
    // gives 115.00.
    hauptforderung.fromExternalString(ie.content("sumBetrag", true));
    hauptforderung.setContentUnscaled(hauptforderung.getContentUnscaled() - nebenforderung.getContentUnscaled());

    // Keys are regular expressions, so "$" is escaped. Their values are quoted for replaceAll, so a
    // "$" or "\" in the data is taken literally.
    namen.put("\\$Sachbearbeiter", ie.content("sachbea", true));
    namen.put("\\$Telefon", ie.content("sachbeaTel", true));
    namen.put("\\$Telefax", ie.content("sachbeaFax", true));
    namen.put("\\$Zimmer", ie.content("sachbeaZimmer", true));
    namen.put("\\$Betrag", ie.content("sumBetrag", true).trim());
    namen.put("\\$Hauptforderung", hauptforderung.toString().trim());
    namen.put("\\$Nebenforderung", nebenforderung.toString().trim()); 
    namen.put("\\$Datum", datum(ie.content("mahnDat", true)));
    namen.put("\\$Kassenzeichen", ie.content("kassenzeichen", true));
    // Keeps only the first run of digits of the business partner value.
    namen.put("\\$Geschaeftspartner", gepanum(ie.content("gepanum", true)));
    // Wrapped in parentheses only when present, so an empty leistung leaves no "()" in the text.
    namen.put("\\$Leistung", ie.content("leistung", false).length() > 0 ? "(" + ie.content("leistung", false) + ")" : "");
    namen.put("\\$Faelligkeit", faelligkeit(ie));

    //Zudentext je Mandant (erste 4 Stellen des Kassenzeichens), sonst Standard
    String zudenText = properties.getProperty("ZUTXT" + ie.content("kassenzeichen", true).substring(0,4));
    if (zudenText == null) zudenText = properties.getProperty("ZUTXT" + "0000");
    namen.put("\\$Zudentext", zudenText);

    //Mailtext je Mandant, sonst Standard
    String mailText = properties.getProperty("MAIL" + ie.content("kassenzeichen", true).substring(0,4));
    if (mailText == null) mailText = properties.getProperty("MAIL" + "0000");
    namen.put("\\$mail", mailText);

    
    // Address block and salutation. Only non-blank lines are printed and counted. The first
    // non-blank line picks the form: Herr gives 1, Frau 2, Eheleute 3. A second match, or Herren
    // or Frauen, gives 99, the general salutation. For example, "Herr und Frau" matches Herr, then
    // Frau, and so gives 99.
    B2PaperElement peA = new B2PaperElement(this, new int[] {1});
    pElements.put("Anschrift", peA);
    int anrForm = 0;
    int einsZwei = 0;
    String nachName = null;
    for (int ix = 1; ix <= 10; ix++) {
      String s = ie.content("adresszeile-00" + ix, true);
      if (s.trim().length() == 0) continue;
      einsZwei++;
      if (einsZwei == 1) {
        if (s.contains("Herr")) {
          if (anrForm == 0)
            anrForm = 1;
          else
            anrForm = 99;
        }
        if (s.contains("Frau")) {
          if (anrForm == 0)
            anrForm = 2;
          else
            anrForm = 99;
        }
        if (s.contains("Eheleute")) {
          if (anrForm == 0)
            anrForm = 3;
          else
            anrForm = 99;
        }
        if (s.contains("Herren"))
          anrForm = 99;
        if (s.contains("Frauen"))
          anrForm = 99;
      } else if (einsZwei == 2) {
        // The second non-blank line is used as the surname only if it is letters and hyphens:
        // "Müller" gives "Sehr geehrter Herr Müller", while "Hans Müller" contains a space and
        // resets to the general salutation.
        if (nameGueltig(s))
          nachName = s;
        else
          anrForm = 0;
      }
      peA.put(0, 1, 61, s, 0);
      peA.newLine();
    }
    namen.put("\\$Anrede", 
      anrForm == 1 ? "Sehr geehrter Herr " + nachName : 
      anrForm == 2 ? "Sehr geehrte Frau " + nachName  :
      anrForm == 3 ? "Sehr geehrte Frau und Herr " + nachName  :
      "Sehr geehrte Damen und Herren" 
    );

    B2PaperElement peSk = new B2PaperElement(this, new int[] {1});
    pElements.put("KleineSeitenNummer", peSk);
    peSk.put(0, 1, 56, kleineSeitenNummer, 0, 0);

    B2PaperElement peZp = new B2PaperElement(this, new int[] {1});
    pElements.put("ZPerson", peZp);
    // The payer line appears only when zahlPersAnschrift is non-blank, with both label phrases
    // removed and "Für " put in front.
    if (ie.content("zahlPersAnschrift", false).trim().length() > 0) {
      peZp.put(0, 1, 12, "Für " + ie.content("zahlPersAnschrift", true)
                          .replace("Abweichender Mahnempfänger für:", "")
                          .replace("Zusätzlicher Mahnempfänger für:", "")
                          .trim()
               , 0);
    }

    //2. Tabellenkopf und Summen-/Folgeseitendefinition
    buildTabelleSumme(ie);
    buildTabelleKopf(ie);

    //3. Tabelle aufbauen
    collectPositionen(ie, tabBlaetter, getNutzHoehe() - 750, getNutzHoehe() - 750);

    //4. render Seitenblätter
    while (true) {
      peSeite.initialize();       //Seite vorbereiten
      seite ++;

      B2PaperElement peS = new B2PaperElement(this, new int[] {1});
      pElements.put("Seitenzahl", peS);
      // The container points at lastPage, so it shows the notice's total page count once lastPage
      // holds the last page number.
      peS.put(0, 1, 56, new B2InfoContainer("Seite " + seite + " von ", lastPage), 0, 0);

      if (seite >= 2) {
        if (tabBlaetter.size() < seite - 1)  //kein Folgeblatt mehr
          break;  //ENDE
        pElements.put("TabBlatt", tabBlaetter.get(seite - 2));
      }

      String text;
      if (seite == 1) text = "textA";
      else if (seite == 2) text = "textB";
      else text = "textC";

      String prop;

      //Seiteninhalt /Papier aufbauen
      peSeitenInhalt.initialize();
      int ix1 = 1;
      // Reads text1, text2 and so on until one is missing. For textA, numbering then continues
      // under textAX or textAY and then textAZ. For example, with textA1 to textA3 present, the
      // next lookups are textAX5, textAX6, and so on.
      while (true) {
        prop = properties.getProperty(text + ix1);
        if (prop == null) {
          if (text.equals("textA")) {
            // A single sheet no taller than 400 fits on page 1: it becomes TabBlatt for textAX,
            // and clearing the list means no page 2 follows.
            if (tabBlaetter.size() <= 1 && tabBlaetter.get(0).getTomsHeight() <= 400) {
              pElements.put("TabBlatt", tabBlaetter.get(0));
              text = "textAX";
              tabBlaetter.clear();
            } else
              text = "textAY";
          } else if (text.equals("textAX") || text.equals("textAY"))
            text = "textAZ";
          else
            break;  //Ende
        } else {
          // Each property text has every placeholder key replaced by its value before it is split
          // into paragraphs.
          for (String s : namen.keySet()) {
            prop = prop.replaceAll(s, namen.get(s) == null ? null : Matcher.quoteReplacement(namen.get(s)));
          }

          // Paragraphs starting with "<#F" become styled text. "<#E:name>" places the named
          // element and moves down by its height. Other paragraphs only advance the position.
          for (TextAbsatz ta : getAbsaetze(prop)) {
            if (ta.punkt) peSeitenInhalt.setPosition(0);
            peSeitenInhalt.down(ta.vorschub);
            if (ta.text.startsWith("<#F")) {
              peSeitenInhalt.put(0, 1, ta.width, getAtString(ta.text), 3, ta.indent);
            } else if (ta.text.startsWith("<#E:")) {
              // Extracts the element name, for example "<#E:Anschrift>" gives "Anschrift".
              B2PaperElement pe = pElements.get(ta.text.split("<#E:", 2)[1].split(">", 2)[0]);
              peSeitenInhalt.put(0, pe, ta.indent);
              peSeitenInhalt.down(pe.getTomsHeight());
            }
          }
        }

        ix1 ++;
      }

      peSeite.put(3, peSeitenInhalt);     //Seiteninhalt in Spalte 3 packen

      // Every page carries box A plus B on page 1, C on page 2 and D afterwards. Only page 1 is
      // collected with the top-tray set.
      if (seite == 1) {
        peSeite.setPosition(1800);
        peSeite.put(0, peSteuerKastenA, 50);
        peSeite.put(0, peSteuerKastenB, 90);
        collectPage(peSeite, pSet1);
        druckSeitenInfo.add(ie.content("kassenzeichen", true).trim() + "-A");
      } else if (seite == 2) {
        peSeite.setPosition(1800);
        peSeite.put(0, peSteuerKastenA, 50);
        peSeite.put(0, peSteuerKastenC, 90);
        collectPage(peSeite);
        druckSeitenInfo.add(ie.content("kassenzeichen", true).trim() + "-A");
      } else {
        peSeite.setPosition(1800);
        peSeite.put(0, peSteuerKastenA, 50);
        peSeite.put(0, peSteuerKastenD, 90);
        collectPage(peSeite);
        druckSeitenInfo.add(ie.content("kassenzeichen", true).trim() + "-A");
      }
      // Updated after each page, so the shared "von" value ends at the last page number.
      lastPage.setString("" + seite);
    }
  }

  /**
   * Due date is mahnDat plus mahnDiff days, 10 by default; GregorianCalendar.add carries over, so
   * day 25 plus 10 moves into the next month. The date is rebuilt from the calendar's year, month
   * and day, converted with B2Convert.toChars, and read back into a date item for formatting.
   */
  private String faelligkeit(IeMahnung ie) {
    B2DataElementDateItem faeDat = new B2DataElementDateItem(4);
    B2DataElementDateItem mahnDat = new B2DataElementDateItem(4);
    mahnDat.fromExternalString(ie.content("mahnDat", true));
    String intString = mahnDat.toInternalString();
    GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(intString.substring(0, 4)), Integer.parseInt(intString.substring(4, 6)) - 1, Integer.parseInt(intString.substring(6, 8)));
    cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(properties.getProperty("mahnDiff", "10")));
    faeDat.fromInternalString(
            new String(B2Convert.toChars(cal.get(Calendar.YEAR), 4))
            + new String(B2Convert.toChars(cal.get(Calendar.MONTH) + 1, 2))
            + new String(B2Convert.toChars(cal.get(Calendar.DAY_OF_MONTH), 2)));
    return faeDat.toString();
  }

  /**
   * Expects day, separator, two-digit month and year, as in "05.03.yyyy", which gives "05. März
   * yyyy". Any failure, including a string that is too short or empty, returns the input
   * unchanged.
   */
  private String datum(String datum) {
    try {
      return datum.substring(0, 3) + " " + monate[Integer.parseInt(datum.substring(3, 5)) - 1] + " " + datum.substring(6);
    } catch (Exception e) {
      return datum;
    }
  }

  /**
   * Collects digits until the first non-digit after them: "GP 00123/4" gives "00123", and input
   * without digits gives "".
   */
  private String gepanum(String gepaString) {
    boolean hasNum = false;
    StringBuffer sb = new StringBuffer();
    for (char c : gepaString.toCharArray()) {
      if (c >= '0' && c <= '9') {
        hasNum = true;
        sb.append(c);
      } else if (hasNum) {
        break;
      }
    }
    return sb.toString();
  }
  
  @SuppressWarnings("unchecked")
  private void collectPositionen(IeMahnung ie, Vector v, int maxHeightFirst, int maxHeightSecond) throws Exception {
    B2PaperElement pet = new B2PaperElement(this, columnsTabelle);
    // Marks points of the "STRICH" box that paintBox draws when the sheet is closed.
    pet.setVPoint("STRICH", 0, 1, 2, 0, 0);
    pet.setVPoint("STRICH", 1, 1, 2, 0, 0);
    pet.setVPoint("STRICH", 2, 1, 2, 0, 0);
    pet.setVPoint("STRICH", 2, 1, 2, 1, 0);
    long uebertrag = 0;

    TreeMap<String, IePosition> tm = new TreeMap<String, IePosition>();
    
    int ix1 = 0;
    pet.put(0, peTabelleKopf);
    pet.down(peTabelleKopf.getTomsHeight());
    peTabelleInhalt.initialize();
    for (IePosition iepos : ie.positionen) {
      B2DataElementDateItem faellDat = new B2DataElementDateItem(4);
      // A due date that fails to parse is ignored, so the key is built from whatever the date item
      // holds.
      try { faellDat.fromExternalString(iepos.content("faellDat", true)); } catch (Exception xc) {}
      String key = faellDat.toInternalString() + iepos.content("posText", true);
      if (   iepos.content("posText", true).contains("Mahngebühr")
          || iepos.content("posText", true).contains("Mahnkosten")) {
        key = "Z" + key;
      } else if (iepos.content("posText", true).contains("Säumniszuschl")) {
        key = "Y" + key;
      } else if (iepos.content("posText", true).contains("Zahlung") && iepos.content("posText", true).contains("Gutschrift")) {
        key = "B" + key;
      } else {
        key = "A" + key;
      }
      
      IePosition thatPos = tm.get(key);
      if (thatPos == null) {
        tm.put(key, iepos);
        continue;
      }
      
      B2DataElementDecimalItem posBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
      B2DataElementDecimalItem thatBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
      posBetrag.fromExternalString(iepos.content("offBetrag", true));
      thatBetrag.fromExternalString(thatPos.content("offBetrag", true));
      thatBetrag.setContentUnscaled(thatBetrag.getContentUnscaled() + posBetrag.getContentUnscaled());
      
      // The merged total is written back into the first position with this key, so the IeMahnung's
      // data is changed. The CSV totals are therefore computed before preparePrint(IeMahnung) runs.
      thatPos.putContent("offBetrag", thatBetrag.toString());
    }
    
    for (Iterator<String> it = tm.keySet().iterator(); it.hasNext(); ) {
      IePosition iepos = tm.get(it.next());
      B2DataElementDecimalItem offBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
      offBetrag.fromExternalString(iepos.content("offBetrag", true));
      // Running total of the rows emitted so far, including the current one; it becomes the
      // carry-over at a sheet break.
      uebertrag += offBetrag.getContentUnscaled();
      peTabelleInhalt.putHLine(0, 3, 3);
      peTabelleInhalt.newLine(1.3);
      // Fee and payment rows take one line, posText and amount. Other rows show leistung, due date
      // and amount, then posText on a second line.
      if (   iepos.content("posText", true).contains("Mahngebühr")
          || iepos.content("posText", true).contains("Mahnkosten")
          || iepos.content("posText", true).contains("Säumniszuschl")
          || (iepos.content("posText", true).contains("Zahlung") && iepos.content("posText", true).contains("Gutschrift"))
      ) {
        peTabelleInhalt.put(0, 1, 60, iepos.content("posText", true), 0, 10);
        peTabelleInhalt.put(2, 1, 60, offBetrag, 1, -10);
      } else {
        peTabelleInhalt.put(0, 1, 60, ie.content("leistung", true), 0, 10);
        peTabelleInhalt.put(1, 1, 60, iepos.content("faellDat", true).trim(), 0, 10);
        peTabelleInhalt.put(2, 1, 60, offBetrag, 1, -10);
        peTabelleInhalt.newLine(1.0);
        peTabelleInhalt.put(0, 1, 60, iepos.content("posText", true), 0, 10);
      }
      peTabelleInhalt.newLine(0.4);
      // The first sheet and later sheets use separate limits, chosen by whether v is still empty.
      if (peTabelleKopf.getHeight() + peTabelleInhalt.getTomsHeight() + peTabelleSumme.getTomsHeight() >= (v.size() == 0 ? maxHeightFirst : maxHeightSecond)) {   //Blatt voll: mit Übertrag abschließen, neues Blatt beginnen
        pet.put(0, peTabelleInhalt);
        pet.down(peTabelleInhalt.getTomsHeight());
        // When the running total is zero, the carry-over element is left empty.
        buildTabelleUebertrag(ie, uebertrag);
        pet.put(0, peTabelleUebertrag);
        pet.down(peTabelleUebertrag.getTomsHeight());
        pet.paintBox("STRICH");
        pet.putHLine(0, 3, 3);
        v.add(pet);
        // A new sheet repeats the same box points and header as the first one.
        pet = new B2PaperElement(this, columnsTabelle);
        pet.setVPoint("STRICH", 0, 1, 2, 0, 0);
        pet.setVPoint("STRICH", 1, 1, 2, 0, 0);
        pet.setVPoint("STRICH", 2, 1, 2, 0, 0);
        pet.setVPoint("STRICH", 2, 1, 2, 1, 0);
        pet.put(0, peTabelleKopf);
        pet.down(peTabelleKopf.getTomsHeight());
        peTabelleInhalt.initialize();
      }
    }
    // The last sheet ends with the total row instead of a carry-over.
    pet.put(0, peTabelleInhalt);
    pet.down(peTabelleInhalt.getTomsHeight());
    pet.put(0, peTabelleSumme);
    pet.down(peTabelleSumme.getTomsHeight());
    pet.paintBox("STRICH");
    v.add(pet);
  }
  
  /**
   * Column headings for each sheet, on a filled background drawn from the "FILL" points.
   */
  private void buildTabelleKopf(IeMahnung ie) throws Exception {
    peTabelleKopf.initialize();
    peTabelleKopf.putHLine(0, 3, 3);
    peTabelleKopf.setVPoint("FILL", 0, 1, 2, 0, 0);
    peTabelleKopf.setVPoint("FILL", 2, 1, 2, 1, 0);
    peTabelleKopf.newLine(1.3);
    peTabelleKopf.put(0, 1, 80, "Herkunft", 0, 10);
    peTabelleKopf.put(1, 1, 80, "Fälligkeit", 0, 10);
    peTabelleKopf.put(2, 1, 80, "Betrag", 1, -10);
    peTabelleKopf.newLine(0.4);
    peTabelleKopf.fillBox("FILL");
  }

  /**
   * The total row shows sumBetrag as delivered, not the sum of the rows.
   */
  private void buildTabelleSumme(IeMahnung ie) throws Exception {
    peTabelleSumme.initialize();
    peTabelleSumme.putHLine(0, 3, 3);
    peTabelleSumme.setVPoint("FILL", 0, 1, 2, 0, 0);
    peTabelleSumme.setVPoint("FILL", 2, 1, 2, 1, 0);
    peTabelleSumme.newLine(1.3);
    B2DataElementDecimalItem sumBetrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
    sumBetrag.fromExternalString(ie.content("sumBetrag", true));
    peTabelleSumme.put(0, 1, 80, "Gesamtbetrag", 0, 10);
    peTabelleSumme.put(2, 1, 80, sumBetrag, 1, -10);
    peTabelleSumme.newLine(0.4);
    peTabelleSumme.fillBox("FILL");
  }
  
  /**
   * Row showing the running total at a sheet break; it stays empty when the total is zero.
   */
  private void buildTabelleUebertrag(IeMahnung ie, long uebertrag) throws Exception {
    B2DataElementDecimalItem b2Betrag = new B2DataElementDecimalItem(14, 2, 1, true, false);
    peTabelleUebertrag.initialize();
    if (uebertrag == 0) return;
    peTabelleUebertrag.putHLine(0, 3, 3);
    peTabelleUebertrag.setVPoint("FILL", 0, 1, 2, 0, 0);
    peTabelleUebertrag.setVPoint("FILL", 2, 1, 2, 1, 0);
    peTabelleUebertrag.newLine(1.3);
    peTabelleUebertrag.put(0, 1, 80, "Übertrag", 0, 10);
    b2Betrag.setContentUnscaled(uebertrag);
    peTabelleUebertrag.put(2, 1, 80, b2Betrag.toString(), 1, -10);
    peTabelleUebertrag.newLine(0.4);
    peTabelleUebertrag.fillBox("FILL");
  }
  
  /**
   * Allows only letters and hyphens: "Müller-Lüdenscheidt" passes, "von Bülow" fails on the space,
   * and an empty string passes.
   */
  private boolean nameGueltig(String s) {
    for (char c : s.toCharArray()) {
      if (Character.isLetter(c))
        continue;
      if (c == '-')
        continue;
      return false;
    }
    return true;
  }
  
  @Override
  public Font getFont(int fontNum) {
    if (fontNum > 100) 
      fontNum -= 100;
    if (fontNum >= 31) return FONTX[fontNum - 31];
    return super.getFont(fontNum);
  }
  
  /**
   * An optional leading "<indent;width>" sets the base values. Each "<#A" segment reads
   * "field;korr>text", where korr is optional and added to the indent. For example,
   * "<100;1200><#A2;50>X" builds a paragraph with text "X", field "2", and values 150 and 1350.
   */
  private Vector<TextAbsatz> getAbsaetze(String atbTxt) {
    int indent = 0;
    int width = 0;
    Vector<TextAbsatz> v = new Vector<TextAbsatz>();
    if (atbTxt.startsWith("<")) {
      String[] sa = atbTxt.substring(1).split(">", 2);
      atbTxt = sa[1];
      sa = sa[0].split(";", 2);
      indent = Integer.parseInt(sa[0].trim());
      width = Integer.parseInt(sa[1].trim());
    }
    for (String s : atbTxt.split("<#A", -1)) {
      if (s.length() == 0)
        continue;
      String[] sa = s.split(">", 2);
      String[] sa2 = sa[0].split(";", 2);
      int korr = sa2.length >= 2 ? Integer.parseInt(sa2[1].trim()) : 0;
      v.add(new TextAbsatz(sa[1], sa2[0], indent + korr, indent + korr + width));
    }
    return v;
  }
  
  /**
   * Keeps only "<#F" segments: "<#F58>Sehr <#F178>geehrt" gives "Sehr geehrt", with the first five
   * characters in font 58 and the rest in bold Arial 8.5, underlined. Other tags are dropped along
   * with their text.
   */
  private AttributedString getAtString(String atbTxt) {
    Vector<TextElement> v = new Vector<TextElement>();
    StringBuffer sb = new StringBuffer();
    for (String s : atbTxt.split("<#", -1)) {
      if (s.length() == 0 || !s.startsWith("F"))
        continue;
      String[] sa = s.substring(1).split(">", 2);
      v.add(new TextElement(sa[1], Integer.parseInt(sa[0].trim())));
      sb.append(sa[1]);
    }

    AttributedString atString = new AttributedString(new String(sb));
    int count = 0;
    for (TextElement te : v) {
      atString.addAttribute(TextAttribute.FONT, getFont(te.fontNum), count, count + te.text.length());
      if (te.fontNum > 100)
        atString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_TWO_PIXEL, count, count + te.text.length());
      count += te.text.length();
    }
    return atString;
  }
  
  @Override
  public int getOrientation() {
    return PageFormat.PORTRAIT;
  }
  
  @Override
  public int getRandRechts() {
    return 0;
  }
  
  @Override
  public int getRandLinks() {
    return 0;
  }

  @Override
  public String getDruckSeitenInfo(int ix) {
    // An index out of range gives ""; otherwise the entry is returned with a leading "-".
    if (ix < 0 || ix >= druckSeitenInfo.size()) return "";
    return "-" + druckSeitenInfo.get(ix);
  }

}
