/*
 * Turns command-line arguments, and optionally an init file, into print settings, then either
 * processes at once or opens a small Swing dialog whose Start button triggers processing.
 * Processing loads the named layout definition and feeds it the input. The input is read line by
 * line from a single file or from each accepted file of a directory, parsed as one XML document,
 * or read as rows of a database query. The prepared layout then goes to one or more output
 * classes. Page range, first page number and mode flags are fields shared by the constructor, the
 * dialog listeners and the processing methods, so they must be final before verarbeiten runs.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.Access;
import de.ixnovo.javaPrint.output.Html;
import de.ixnovo.javaPrint.output.Pdf;
import de.ixnovo.javaPrint.output.Preview;
import de.ixnovo.javaPrint.output.Printer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.print.attribute.standard.MediaTray;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;

////////////////////////////////////////////////////////////////////////////////////////
// B2Print: bereitet eine Eingabedatei (Datei, Verzeichnis, XML oder JDBC-Quelle) über
// eine Layout-Definition auf und gibt sie auf Drucker, Vorschau, HTML oder PDF aus.
////////////////////////////////////////////////////////////////////////////////////////

public class B2Print implements WindowListener, FocusListener, ActionListener, B2Constants
{
/**
 * Entry point: any exception escaping the constructor or the processing it starts is logged, first
 * its message and then the full error, and an empty protocol line always closes the run.
 */
public static void main (String[] args) throws Exception {
   try { new B2Print(args); } catch (Exception e) {
      B2Protocol.protocol(e.getMessage());
      B2Protocol.getInstance().error(e); }
   B2Protocol.protocol("");
   }
   
private JButton      buttonCancel, buttonStart;
/**
 * Set by the "delete" argument; the input is then removed after server-mode processing, after
 * direct processing, or when the dialog is cancelled or closed.
 */
private boolean      deleteInputFile = false;
private String       fileName;
private JTextField   fldSeiteBis, fldSeiteStart, fldSeiteVon;
private JFrame       frame;
private String       htmlDir = "";
private boolean      isHtml = false;
private boolean      withPageNr = true;
private boolean      withPreview = false;
private String       pdfFile = null;
private String       jobName;
private B2LayoutDef  layoutDef;
private String       layoutName;
private String       optionWindow;
private int          pageFrom = 1;
/**
 * Large default upper bound so that, without a "seiten" argument, every page from pageFrom on is
 * included.
 */
private int          pageTo = 999999;
/**
 * Printer names for output: the "drucker" argument is stored under the key "drucker", and each
 * "tray.<name>" argument under the bare tray name.
 */
private HashMap      paramPrinterNames = new HashMap();
private Properties   properties = new Properties();
private String       propertyFileName = "";
/**
 * -1 means no "startseitennummer" was given; the constructor then replaces it with pageFrom.
 */
private int          startPageNum = -1;
private boolean      testMode;
/**
 * First character of the "workmode" value, or a blank if none or an empty value was given.
 */
private char         workMode = ' ';
private int          orientationMode = -1;     // -1: keine Vorgabe; 0: Landscape; 1: Portrait
/**
 * Lower-case names of the standard media trays, used to validate "tray.<name>" arguments and to
 * list them in the usage text.
 */
private static ArrayList  trayNames = new ArrayList();

/**
 * Filled once at class load, so validation in the constructor always sees the complete tray list.
 */
static
   {
   trayNames.add(MediaTray.TOP.toString()     .toLowerCase());
   trayNames.add(MediaTray.MIDDLE.toString()  .toLowerCase());
   trayNames.add(MediaTray.BOTTOM.toString()  .toLowerCase());
   trayNames.add(MediaTray.ENVELOPE.toString().toLowerCase());
   trayNames.add(MediaTray.MANUAL.toString()  .toLowerCase());
   trayNames.add(MediaTray.LARGE_CAPACITY.toString().toLowerCase());
   trayNames.add(MediaTray.MAIN.toString()    .toLowerCase());
   trayNames.add(MediaTray.SIDE.toString()    .toLowerCase());
   }


////////////////////////////////////////////////////////////////////////////////////////
public B2Print (String[] args) throws Exception
   {
   // Any non-empty "deljarcontent" value keeps this true; only an empty value turns it off before
   // the HTML resources are unpacked.
   boolean      delJarContent = true;
   String[]     sp;
   
   B2Protocol.protocol("");
 
   //------ Parameter abarbeiten ------------------------------------------------------

   for (int i=0; i<args.length; i++)
      {
      // Empty arguments are skipped; flag words are matched trimmed and case-insensitively, and
      // everything else must be a key=value pair.
      if (args[i].length() == 0) continue;
      else if (args[i].trim().toLowerCase().equals("test")) testMode = true;
      else if (args[i].trim().toLowerCase().equals("delete"))
         {
         // The system property retain=yes overrides the "delete" argument, so the input file is
         // kept.
         if (System.getProperty("retain", "").equals("yes")) ;
         else deleteInputFile = true;
         }
      else if (args[i].trim().toLowerCase().equals("portrait"))  orientationMode = PageFormat.PORTRAIT;
      else if (args[i].trim().toLowerCase().equals("landscape")) orientationMode = PageFormat.LANDSCAPE;
      else if (args[i].trim().toLowerCase().equals("nopagenr"))  withPageNr = false;
      else if (args[i].trim().toLowerCase().equals("preview"))   withPreview = true;

      //---------- key=value ---------------------------------------------------------
      else
         {
         sp = B2Convert.parseArgs(args[i], "=");
         // Every usage error prints the help text and leaves the constructor early, so nothing is
         // processed.
         if (sp.length != 2) { Belehrung("Parameter >" + args[i] + "< falsch."); return; }
         
         if (sp[0].trim().toLowerCase().equals("initfile"))
            {
            propertyFileName = sp[1].trim();
            }
         
         else if(sp[0].trim().toLowerCase().equals("deljarcontent"))  
            delJarContent = (sp[1].equals("") ? false:true);         
         
         else if (sp[0].trim().toLowerCase().equals("optionwindow")) optionWindow = sp[1].trim();
         else if (sp[0].trim().toLowerCase().equals("layout"))        layoutName = sp[1].trim();
         else if (sp[0].trim().toLowerCase().equals("datei"))         fileName = sp[1].trim();
         else if (sp[0].trim().toLowerCase().equals("drucker"))       paramPrinterNames.put(sp[0].trim().toLowerCase(), sp[1].trim().replace('#',' '));
         else if (sp[0].trim().toLowerCase().startsWith("tray."))
            {
            String key = sp[0].trim().toLowerCase();
            String name = key.substring(key.indexOf(".")+1);
            // Only tray names from the static list are accepted, e.g. "tray.top"; any other suffix
            // ends the run with the usage text.
            if (!trayNames.contains(name)) { Belehrung("Parameter >" + key + " falsch."); return; }
            paramPrinterNames.put(name, sp[1].trim().replace('#',' ')); // '#' steht für ein Leerzeichen
            }
         
         else if (sp[0].trim().toLowerCase().equals("jobname"))       jobName           = sp[1].trim().replace('#',' ');
         else if (sp[0].trim().toLowerCase().equals("seiten"))
            {
            // The value is split at '-', so "seiten=3-7" gives pageFrom 3 and pageTo 7; a missing
            // part or a non-number ends the run with the usage text.
            try   { sp = B2Convert.parseArgs(sp[1], "-"); pageFrom = Integer.parseInt(sp[0]); pageTo = Integer.parseInt(sp[1]); }
            catch (Exception e) { Belehrung("Seitenangabe von-bis falsch : " + args[i] + "."); return; }
            }
         else if (sp[0].trim().toLowerCase().equals("startseitennummer"))
            {
            try   { startPageNum = Integer.parseInt(sp[1]); }
            catch (Exception e) { Belehrung("Angabe Startseite falsch : " + args[i] + "."); return; }
            }
         else if (sp[0].trim().toLowerCase().equals("workmode"))   workMode   = (sp[1].trim() + " ").charAt(0);
         else if (sp[0].trim().toLowerCase().equals("htmldir"))
            {
            htmlDir = sp[1].trim();
            // A trailing separator is appended so that output file names can later be joined
            // straight onto the directory.
            if (!htmlDir.endsWith("\\") && !htmlDir.endsWith("/")) htmlDir += "/";
            if (htmlDir.length() == 0 || !B2Utils.checkOrCreateDirectory(htmlDir)) { Belehrung("HTML-Verzeichnis ungültig : " + args[i] + "."); return; }
            isHtml = true;
            }
         else if (sp[0].trim().toLowerCase().equals("pdffile"))
            {
            pdfFile = sp[1].trim();
            }
         
         //------ Angabe verwerfen ---------------------------------------------------
         else { Belehrung("Angabe unzulässig : " + args[i] + "."); return; }
         }
      }
   
   //------ HTML-Ressourcen bereitstellen ---------------------------------------------
   
   if (isHtml && !B2Utils.extractJarFile(System.getProperty("user.dir") + "/htmlout.jar", htmlDir, delJarContent))
      { Belehrung("htmlout.jar konnte nicht entpackt werden!"); return; }
   
   if (layoutName == null) { Belehrung("Layout-Angabe fehlt.");          return; }
   if (fileName   == null) { Belehrung("Datei-Angabe fehlt.");           return; }
   // Default numbering starts with the number of the first printed page: printing from page 3
   // numbers that page 3.
   if (startPageNum == -1) startPageNum = pageFrom;
   // Without a jobname argument, the job is named after the input file's name, without its
   // directory.
   if (jobName == null) jobName = "seriebtf: javaPrint - " + new File(fileName).getName();
   
   //------ Runmode klären, ansonsten wird OptionWindow geholt ------------------------

   B2Protocol.protocol("B2Print gestartet.");
   B2Protocol.protocol("InitFile ........ : " + propertyFileName);
   
   //------ Datei properties holen ----------------------------------------------------
   
   try       { if (!propertyFileName.equals("")) properties.load(new FileInputStream(new File(System.getProperty("user.dir") + "/properties/" + propertyFileName + ".ini"))); }
   catch (Exception e) { B2Protocol.protocol("*** InitFile >" + propertyFileName + "< nicht gefunden."); return; }
   // A pdffile entry in the init file overrides any pdfFile given on the command line.
   if(properties.containsKey("pdffile"))
      pdfFile = properties.getProperty("pdffile");
   
   //------- Bearbeitungsart ermitteln ------------------------------------------------ 
   
   if (properties.getProperty("Runmode") != null && 
       properties.getProperty("Runmode").trim().equalsIgnoreCase("server"))
     { 
      // Server mode never shows the dialog and processes at once.
      verarbeiten();
      
      if(deleteInputFile)
         new File(fileName).delete();
     }
   else
   {
      // Depending on the option-window argument, either the dialog opens and processing waits for
      // its Start button, or the else branch processes at once.
      if(optionWindow != null && optionWindow.equals(""))   // wenn optionWindow leer dann Optionenfenster anzeigen
         optionWindow();
      
      else if(optionWindow != null && optionWindow.equals(""))
         optionWindow();  // Starte Optionenfenster
      
      else if(optionWindow != null && optionWindow.equals("")) 
         optionWindow();
      
      else if(optionWindow != null && optionWindow.equals(""))
         optionWindow();
      
      else 
        { 
         // The input file is deleted only after processing returns normally; an exception from
         // verarbeiten leaves it in place.
         verarbeiten();
      
         if(deleteInputFile)
            new File(fileName).delete();
        }
   }
   }

////////////////////////////////////////////////////////////////////////////////////////
public void actionPerformed (ActionEvent e)
   {
   // Start runs the whole processing on the Swing event thread, so the dialog does not respond
   // until it finishes.
   if (e.getSource() == buttonStart)
      {
      try
         {
         buttonCancel.requestFocus();
         
         verarbeiten();
         
         // A second option-window character of "1" closes the dialog after one run; otherwise the
         // button is relabelled and the dialog stays open for another run with changed pages. The
         // length check keeps substring from failing on shorter values.
         if (optionWindow.length() >= 2 && optionWindow.substring(1,2).equals("1")) frame.dispose();
         else
            { buttonStart.setText("weitere ..."); }
         }
      catch (Exception e2) { B2Protocol.protocol(e2.getMessage()); B2Protocol.getInstance().error(e2); }
      }
   else if (e.getSource() == buttonCancel) 
      {
      // Cancel deletes the input only when the "delete" argument was given, and then closes the
      // dialog without processing.
      if (deleteInputFile) new File(fileName).delete();
      frame.dispose();
   }
   }
////////////////////////////////////////////////////////////////////////////////////////
private void Belehrung (String s)
   {
   // Prints the given error followed by the list of accepted parameters; the callers return right
   // after it.
   System.out.println("------------------------------------------------");
   System.out.println(s);
   System.out.println("------------------------------------------------");
   System.out.println("Parameter für B2Print:");
   System.out.println("------------------------------------------------");
   System.out.println("InitFile:          <Filename> oder leer");
   System.out.println("Layout:            <Layoutname>");
   System.out.println("Datei:             <Eingabedatei>");
   System.out.println("Drucker:           <Windows-Name des Druckers>");
   // Tray entries come from the same static list the constructor validates against, so the help
   // text always matches what is accepted.
   for (int i=0; i<trayNames.size(); i++)
   {
   System.out.println("tray." + trayNames.get(i).toString() + ":           <Windows-Name des Druckers>");
   }
   
   System.out.println("");
   System.out.println("Startseitennummer: <ab>");
   System.out.println("WorkMode:          A oder leer");
   System.out.println("HtmlDir:           <Verzeichnis für die HTML-Ausgabe>");
   System.out.println("Delete:            <Eingabedatei nach Verarbeitung löschen>");
   System.out.println("Portrait:          <Hochformat erzwingen>");
   System.out.println("Landscape:         <Querformat erzwingen>");
   System.out.println("NoPageNr:          <Keine Seitennummern ausgeben>");
   System.out.println("Preview:           <Druckvorschau anzeigen>");
   System.out.println("OptionWindow:      <Optionen-Dialog aufrufen>");
   System.out.println("JobName:           <Druck-Job-Name festlegen>");
   System.out.println("PdfFile:           <PDF-Ausgabe aktivieren / Name der PDF-Ausgabedatei>");
   System.out.println("ausserdem:         TEST oder leer");
   System.out.println("------------------------------------------------");
   }

//////////////////////////////////////////////////////////////////////
public void focusGained (FocusEvent e) {}
//////////////////////////////////////////////////////////////////////
public void focusLost (FocusEvent e)
   {
   // Values from the dialog fields are committed only when a field loses focus; on invalid input
   // focus returns to that field, so the user must correct it.
   if (e.getComponent() == fldSeiteVon)
      {
      try   { pageFrom = Integer.parseInt(fldSeiteVon.getText().trim());
      fldSeiteVon  .setText("" + pageFrom);
      // Changing "from" also rewrites the start-number field's text, but startPageNum itself
      // changes only when that field loses focus.
      fldSeiteStart.setText("" + pageFrom);
      }
      catch (Exception e2) { fldSeiteVon.requestFocus(); }
      }
   else if (e.getComponent() == fldSeiteBis)
      {
      try   { pageTo = Integer.parseInt(fldSeiteBis.getText().trim());
      fldSeiteBis.setText("" + pageTo);
      }
      catch (Exception e2) { fldSeiteBis.requestFocus(); }
      }
   else if (e.getComponent() == fldSeiteStart)
      {
      try   { startPageNum = Integer.parseInt(fldSeiteStart.getText().trim());
      fldSeiteStart.setText("" + startPageNum);
      }
      catch (Exception e2) { fldSeiteStart.requestFocus(); }
      }
   }

//////////////////////////////////////////////////////////////////////////////////////
private void optionWindow () throws Exception
   {
   Container    container;
   Font         fBold    = new Font("monospaced",Font.BOLD , 14);
   Font         fBoldBig = new Font("dialog",    Font.PLAIN, 15);
   int          ofsX = 50, ofsXV = 265, lineStand1 = 70,  lineStand2 = 150, lineStand3 = 220;
   int          headW = 200;
   int          height = 340, width = 500;
   JLabel       lbl;
   
   // The system look and feel is set before any component is created, so all dialog widgets use
   // it.
   UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
   // The fixed-size frame is centred on the default screen: on a 1920x1080 screen it lands at
   // (710, 370) for 500x340.
   Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
   frame = new JFrame("seriebtf: javaPrint - " + layoutName);
   frame.setSize    (width, height);
   frame.setLocation((r.width  - width ) / 2, (r.height - height) / 2);
   frame.setResizable(false);
   
   container = frame.getContentPane();
   // A null layout means every component below is placed with absolute coordinates and sizes.
   container.setLayout(null);
   
   //------ Druckbereich von bis ------------------------------------------------------
   
   lbl = new JLabel("Druck Seite von-bis :");
   lbl.setFont(fBoldBig); lbl.setForeground(Color.blue); lbl.setHorizontalTextPosition(SwingConstants.LEFT);
   lbl.setVerticalTextPosition(SwingConstants.TOP);
   lbl.setLocation(ofsX, lineStand1); lbl.setSize(headW, lbl.getPreferredSize().height);
   container.add(lbl);
   
   fldSeiteVon = new BJTextField(6);
   fldSeiteVon.setFont(fBold);
   fldSeiteVon.setLocation(ofsXV, lineStand1);
   fldSeiteVon.setSize(fldSeiteVon.getPreferredSize().width+3, fldSeiteVon.getPreferredSize().height);
   fldSeiteVon.setText("" + pageFrom);
   container.add(fldSeiteVon);
   fldSeiteVon.addFocusListener(this);
   
   fldSeiteBis = new BJTextField(6);
   fldSeiteBis.setFont(fBold);
   fldSeiteBis.setLocation(ofsXV+80, lineStand1);
   fldSeiteBis.setSize(fldSeiteBis.getPreferredSize().width+3, fldSeiteBis.getPreferredSize().height);
   fldSeiteBis.setText("" + pageTo);
   container.add(fldSeiteBis);
   fldSeiteBis.addFocusListener(this);
   
   lbl = new JLabel(" - ");
   lbl.setFont(fBoldBig); lbl.setForeground(Color.blue); lbl.setHorizontalTextPosition(SwingConstants.CENTER);
   lbl.setVerticalTextPosition(SwingConstants.TOP);
   lbl.setLocation(ofsXV+60, lineStand1); lbl.setSize(20, lbl.getPreferredSize().height);
   container.add(lbl);
   
   //------ startpage abfragen --------------------------------------------------------

   lbl = new JLabel("Seitennummer erste Seite :");
   lbl.setFont(fBoldBig); lbl.setForeground(Color.blue); lbl.setHorizontalTextPosition(SwingConstants.LEFT);
   lbl.setVerticalTextPosition(SwingConstants.TOP);
   lbl.setLocation(ofsX, lineStand2); lbl.setSize(headW, lbl.getPreferredSize().height);
   // Whether the start-number label and field are shown depends on the first character of the
   // option-window value; the field gets its focus listener either way.
   if (optionWindow.substring(0,1).equals(""))
      container.add(lbl);
   
   fldSeiteStart = new BJTextField(6);
   fldSeiteStart.setFont(fBold);
   fldSeiteStart.setLocation(ofsXV, lineStand2);
   fldSeiteStart.setSize(fldSeiteStart.getPreferredSize().width+3, fldSeiteStart.getPreferredSize().height);
   if (optionWindow.substring(0,1).equals(""))
      container.add(fldSeiteStart);
   fldSeiteStart.addFocusListener(this);
   
   //------ Button Start, Cancel ------------------------------------------------------
   
   buttonStart = new BJButton("Start");
   buttonStart.setFont(fBoldBig); buttonStart.setForeground(Color.blue);
   buttonStart.setBounds(ofsX, lineStand3, 100, 40);
   container.add(buttonStart);
   buttonStart.addActionListener(this);
   
   buttonCancel = new BJButton("Ende");
   buttonCancel.setFont(fBoldBig); buttonCancel.setForeground(Color.blue);
   buttonCancel.setBounds(ofsX + 300, lineStand3, 100, 40);
   container.add(buttonCancel);
   buttonCancel.addActionListener(this);
   
   //----------------------------------------------------------------------------------
   
   frame.addWindowListener(this);
   frame.setVisible(true);
   }

////////////////////////////////////////////////////////////////////////////////////////
private void verarbeiten () throws Exception
   {
   // Logs every effective setting first, so the protocol shows the parameters each run actually
   // used.
   B2Protocol.protocol("OptionWindow .... : " + optionWindow);
   B2Protocol.protocol("Layout .......... : " + layoutName);
   B2Protocol.protocol("Datei ........... : " + fileName);
   B2Protocol.protocol("DeleteInputFile.. : " + deleteInputFile);
   B2Protocol.protocol("Jobname ......... : " + jobName);
   B2Protocol.protocol("Seiten  ......... : " + pageFrom + "-" + pageTo);
   B2Protocol.protocol("Startseitennummer : " + startPageNum);
   B2Protocol.protocol("Testmodus ....... : " + testMode);
   B2Protocol.protocol("WorkMode ........ : " + workMode);
   B2Protocol.protocol("HTML ............ : " + isHtml);
   if (isHtml) B2Protocol.protocol("HTML Verzeichnis. : " + htmlDir);
   B2Protocol.protocol("");
   
   //------ Größenfaktor für die HTML-Ausgabe aus dem Init-File -----------------------
   
   try       { if (properties.getProperty("HtmlSizeFactor") != null) B2Draw.setHtmlSizeFactor(Double.parseDouble(properties.getProperty("HtmlSizeFactor").trim())); }
   catch (Exception e) { B2Protocol.protocol("*** Ungültiger Size-Faktor in Init-File: " + properties.getProperty("HtmlSizeFactor").trim()); return; }
   
   // A layout that cannot be loaded ends processing with a protocol entry and no output.
   try       { layoutDef = B2LayoutDef.getInstance(layoutName); }
   catch (Exception e) { B2Protocol.protocol("*** Layout-Definition >" + layoutName + "< nicht gefunden."); B2Protocol.getInstance().error(e); return; }
   
   B2Protocol.startTimer(50, "Analyse");
   
   boolean result = false;
   // Source selection: a name matching this prefix that does not exist as a file is treated as a
   // database source; otherwise a directory, a name ending in .xml (any case), or a plain text
   // file.
   if(fileName.startsWith("") && !new File(fileName).exists())
     result = verarbeitenJDBC(fileName);
   else             
   if(new File(fileName).isDirectory())
     result = verarbeitenDir(fileName);
   else 
   if(fileName.toUpperCase().endsWith(".XML"))
     result = verarbeitenXML(fileName);
   else
     result = verarbeitenFile(fileName);
   
   // A reader that reports failure has already logged why; no output is produced and the timer is
   // left running.
   if(result == false)
     return;
   
   B2Protocol.stopTimer(50, "Analyse");
   B2Protocol.startTimer(50, "Aufbereitung");
   
   
   // Preview replaces all other outputs; without it, HTML and PDF can both run in one pass, and
   // the printer is used only when neither was requested.
   if (withPreview) new Preview().execute(paramPrinterNames, jobName, startPageNum, pageFrom, pageTo, layoutDef);
   else
      {
      if (isHtml)  new Html   ().execute(htmlDir, jobName, startPageNum, pageFrom, pageTo, layoutDef);
      if(pdfFile != null) new Pdf().execute(pdfFile, jobName, startPageNum, pageFrom, pageTo, layoutDef);
      if (!isHtml && pdfFile == null) new Printer().execute(paramPrinterNames, jobName, startPageNum, pageFrom, pageTo, layoutDef);
      }
   
   B2Protocol.stopTimer(50, "Aufbereitung");
   }

//////////////////////////////////////////////////////////////////////////////////////
private String convertChars (String s)
   {
   // Replaces a fixed set of single characters with others in each input line before the layout
   // analyses it.
   s = s.replace('\ufffd', '\u00fc');
   s = s.replace('\u201e', '\u00e4');
   s = s.replace('\u201d', '\u00f6');
   s = s.replace('\u017d', '\u00c4');
   s = s.replace('\u2122', '\u00d6');
   s = s.replace('\u0161', '\u00dc');
   s = s.replace('\u00e1', '\u00df');
   s = s.replace('\u00f5', '\u00a7');
   s = s.replaceAll(new String(new char[]{}),"");

   return(s);
   }

/////////////////////////////////////////////////////////////////////////////////////////////////////////
public boolean verarbeitenFile (String file) throws Exception
  {
  // Each reader passes the first-page number minus the pages skipped, i.e. the number page 1 would
  // carry: startPageNum 10 with pageFrom 3 gives 10 - 2 = 8, so page 3 is numbered 10.
  layoutDef.setParms((startPageNum - (pageFrom - 1)), withPageNr, testMode, workMode, htmlDir,
                     orientationMode, this.properties, file);
  layoutDef.initialize();
  
  // An optional system property CodeSet picks the input charset; an unknown name aborts, and
  // without it the platform default is used.
  String codeSet = System.getProperties().getProperty("CodeSet");
  if (codeSet != null && !Charset.isSupported(codeSet)) 
    { B2Protocol.protocol("*** Falsches CodeSet  \"" + codeSet + "\""); return(false); }
  
  BufferedReader inputReader;
  try       
    {
    if (codeSet != null) inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), codeSet));
    else                 inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
    } 
  catch (Exception e) { B2Protocol.protocol("*** Datei >" + file + "< nicht gefunden."); return(false); }

  long  counter = 0;
  long  counter2 = 0;
  final long counter3 = 5000; // Anzahl Zeilen, nach denen ein Hinweis auf das Protokoll geschrieben wird
  // Reading continues while the reader reports buffered input available.
  while (inputReader.ready())
    {
    String zeile = inputReader.readLine();

    zeile = convertChars(zeile);

    counter++;
    counter2++;
    // The first line the layout rejects aborts the whole read, and verarbeiten then produces no
    // output.
    try {layoutDef.analyseLine(zeile);}
    catch(Exception e)
      {
      B2Protocol.protocol("Abbruchfehler >" + e + "< in Zeile : " + zeile);
      B2Protocol.getInstance().error(e);
      return (false);
      }
    // counter2 restarts every 5000 lines, so progress is logged at 5000, 10000, and so on, while
    // counter keeps the total.
    if (counter2 == counter3)
      {
      counter2 = 0;
      B2Protocol.protocol("  Zeilen gelesen .. " + counter);
      }
    }

  inputReader.close();
  B2Protocol.protocol("  Zeilen gelesen  : " + counter);
  return (true);
  }
public boolean verarbeitenDir (String dirName) throws Exception
  {
  layoutDef.setParms((startPageNum - (pageFrom - 1)), withPageNr, testMode, workMode, htmlDir,
                     orientationMode, this.properties, dirName);
  layoutDef.initialize();
  long  counter = 0;
  long  counter2 = 0;
  final long counter3 = 5000; // Anzahl Zeilen, nach denen ein Hinweis auf das Protokoll geschrieben wird
  File dir = new File(dirName);
  // The layout decides the order in which the directory's files are read, and isValidFile below
  // decides which of them are read at all.
  File[] files = layoutDef.sortFileList(dir.listFiles());
  
  String codeSet = System.getProperties().getProperty("CodeSet");
  if (codeSet != null && !Charset.isSupported(codeSet)) { B2Protocol.protocol("*** Falsches CodeSet  \"" + codeSet + "\""); return(false); }

  for (int j = 0; j < files.length; j++)
    {
      if(layoutDef.isValidFile(files[j].getName()))
        {
        BufferedReader inputReader;
        if (codeSet != null) inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(files[j]), codeSet));
        else                 inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(files[j])));
        B2Protocol.protocol("Datei >" + files[j].getName() + "< wird verarbeitet.");
        while (inputReader.ready())
          {
          String zeile = inputReader.readLine();
          zeile = convertChars(zeile);

          // The line counters run across all files, so progress and the final count cover the
          // whole directory.
          counter++;
          counter2++;
          // Each line is passed with the upper-cased name of its file, letting the layout treat
          // lines differently per source file.
          try {layoutDef.analyseLine(files[j].getName().toUpperCase(),zeile);}
          catch(Exception e)
            {
            B2Protocol.protocol("Abbruchfehler >" + e + "< in Zeile : " + zeile);
            B2Protocol.getInstance().error(e);
            return (false);
            }
          if (counter2 == counter3)
            {
            counter2 = 0;
            B2Protocol.protocol("  Zeilen gelesen .. " + counter);
            }
	  }

        inputReader.close();
        }
    }

  B2Protocol.protocol("  Zeilen gelesen  : " + counter);
  return (true);
  }
public boolean verarbeitenJDBC (String conName) throws Exception
  {
  layoutDef.setParms((startPageNum - (pageFrom - 1)), withPageNr, testMode, workMode, htmlDir,
                     orientationMode, this.properties, conName);
  layoutDef.initialize();
  long  counter = 0;

  // The connection name is cut at its last slash: characters from index 10 up to the slash name
  // the database, the text after it names what is selected in full.
  int idx = conName.lastIndexOf("/");
  String dbName = conName.substring(10, idx);
  String qryName = conName.substring(idx + 1);
  AbstractSql sql = Access.getInstance(dbName);
  ResultSet rs = sql.executeQuery("select * from " + qryName, null);

  while (rs.next())
    {
    layoutDef.analyseResultSet(rs);
    // The check uses the value before incrementing, so the first row is logged as 1, then 5001,
    // 10001 and so on.
    if (counter++ % 5000 == 0)
      {
      B2Protocol.protocol("  Zeilen gelesen  : " + counter);
      }
    }

  // Unlike the file readers, a failure here is not caught but propagates to the caller.
  B2Protocol.protocol("  Zeilen gelesen  : " + counter);
  return (true);
  }
public boolean verarbeitenXML (String xmlName) throws Exception
  {
  layoutDef.setParms((startPageNum - (pageFrom - 1)), withPageNr, testMode, workMode, htmlDir,
                     orientationMode, this.properties, xmlName);
  // The whole document is built in memory and handed to the layout in one call, not line by line.
  layoutDef.initialize();
  SAXBuilder builder = new SAXBuilder();
  // keine externen Entities oder DTDs nachladen
  builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
  builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  Document doc;
  try
    {
    doc = builder.build(new FileInputStream(xmlName));
    layoutDef.analyseXML(doc);
    }
  catch (Exception e)
    {
    // Parse or analysis errors are rethrown unchanged, so they reach the caller instead of being
    // reported by a false result.
    throw e;
    }
  return (true);
   }
   @Override
   public void windowActivated(WindowEvent e) {
   }
   
   @Override
   public void windowClosed(WindowEvent e) {
   }
   
   ////////////////////////////////////////////////////////////////////////////////////////
   
   @Override
   public void windowClosing(WindowEvent e) {
      // Closing the dialog window behaves like the cancel button: it deletes the input if
      // requested, then disposes the frame.
      if (deleteInputFile) new File(fileName).delete();
      
      frame.dispose();
   }
   
   @Override
   public void windowDeactivated(WindowEvent e) {
   }
   
   @Override
   public void windowDeiconified(WindowEvent e) {
   }
   
   @Override
   public void windowIconified(WindowEvent e) {
   }
   
   @Override
   public void windowOpened(WindowEvent e) {
   }
   
   }
