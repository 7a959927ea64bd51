/*
 * Builds a tree of B2InfoNode objects under the inherited root and fills it with values keyed by a
 * two-digit line number plus a column name. initialize reads a $-separated record file once, sorts
 * the records and creates product areas, groups, products and their text and figure sections;
 * analyseI then routes each line of the configured plan sources, by source ID, to one of three
 * analyse methods. Those methods find the nodes that processRecord made by using the same ID
 * schemes. The ANZFOL value that a Gesamtplan AA-1 line puts on root steers later column layouts,
 * and the teilplan fields carry context from line to line.
 */
package BradeVex.PRHH;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.AbstractDefNDS;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineNDS;
import de.ixnovo.javaPrint.NDSNodeID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Source IDs, the has-flags, the lookup tables and the computer are static and so shared by every
 * instance. The Teilplan cursor fields, the value templates and muIdx belong to each instance.
 * Subclasses inherit the whole line analysis and record loading.
 */
public abstract class AnalyseDef extends AbstractDefNDS
{
  // Node-Typen
  protected static final int ROOT = 0;
  /**
   * Node types used in NDSNodeID. GESAMTPLAENE nodes hang directly under root, and the hierarchy
   * PRODUKTBEREICH, PRODUKTGRUPPE, PRODUKT follows the three 3-digit levels of a record.
   * initialize registers each value under its own name in nodeTypeNames.
   */
  protected static final int GESAMTPLAENE = 1;
  protected static final int PRODUKTBEREICH = 2;
  protected static final int PRODUKTGRUPPE = 3;
  protected static final int PRODUKT = 4;

  /**
   * PRODUKTDATEN is used for data pages under products, for Teilplan value nodes and for TE/TF
   * sections. PRODUKTDATENABSCHNITT is used for sections and for investment measures, and
   * PRODUKTDATENZEILE for single record lines.
   */
  protected static final int PRODUKTDATEN = 5;
  protected static final int PRODUKTDATENABSCHNITT = 6;
  protected static final int PRODUKTDATENZEILE = 7;

  // Muster einer investrecord zeile
  protected static Pattern investPattern = Pattern.compile("^\\d{10}+", Pattern.DOTALL);

  // Muster einer record zeile
  protected static Pattern recordPattern = Pattern.compile("^(\\d{1,3}+\\$){3}.*", Pattern.DOTALL);
  /**
   * Describes names of the form $NNN$..., the shape that processRecord gives MU amount items
   * through muIdxNumberFormatter.
   */
  protected static Pattern muPattern = Pattern.compile("^(\\$\\d{2,3}\\$).*", Pattern.DOTALL);

  /**
   * Pads to three digits, e.g. 7 becomes "007". It normalises the level fields of each record and
   * the BO/GO entry numbers, so IDs such as C001002003 always have fixed-width blocks.
   */
  protected static DecimalFormat productNumberFormatter = new DecimalFormat("000");
  /**
   * Pads to two digits, e.g. 3 becomes "03", while 123 stays "123" and -1 becomes "-01". It
   * prefixes every value key and createID result, and in ABA09A-1 it also parses the first two
   * characters of existing names back to numbers.
   */
  protected static DecimalFormat lineNumberFormatter = new DecimalFormat("00");
  /**
   * Three-digit counter format for the MU item names, e.g. muIdx 12 gives "012".
   */
  protected static DecimalFormat muIdxNumberFormatter = new DecimalFormat("000");

  /**
   * Stay null until initialize sets them to the upper-cased property values, or to an empty string
   * when a property is absent. analyseI compares them exactly, while isValidFile and sortFileList
   * ignore case.
   */
  protected static String SOURCEID_GESAMTFINANZPLAN = null;
  protected static String SOURCEID_GESAMTERGEBNISPLAN = null;
  protected static String SOURCEID_TEILFINANZPLANBEREICH = null;
  protected static String SOURCEID_TEILFINANZPLANPRODUKT = null;
  protected static String SOURCEID_TEILERGEBNISPLANPRODUKT = null;
  protected static String SOURCEID_TEILINVESTPLANPRODUKT = null;
  /**
   * Set to true by analyseI when a line of the matching source is recognised. Nothing in this
   * class clears them again.
   */
  protected static boolean hasGesamtFinanzPlan = false;
  protected static boolean hasGesamtErgebnisPlan = false;
  protected static boolean hasTeilFinanzPlanBereich = false;
  protected static boolean hasTeilErgebnisPlanBereich = false;
  protected static boolean hasTeilFinanzPlanProdukt = false;
  protected static boolean hasTeilErgebnisPlanProdukt = false;
  protected static boolean hasTeilInvestPlanProdukt = false;
  /**
   * Value templates passed to addItem. They differ only in the second constructor argument, 2
   * versus 0. The 2 variant is used for every SPALTE01 value, the 0 variant for all other columns
   * and for MU amounts.
   */
  private B2DataElementDecimalItem templateEuroWithCent =
      new B2DataElementDecimalItem(14, 2, 1, true, false, false);
  private B2DataElementDecimalItem templateEuroWithoutCent =
      new B2DataElementDecimalItem(14, 0, 1, true, false, false);

  /**
   * Prefix ("+ ", "- " or "") for BEZ texts of numbered ABA10A-1 rows of the Teilfinanzplan
   * Produkt, taken from the last numberless ABA10A-1 heading row. AB-1 resets it to null.
   */
  private String teilplanvz = null;
  /**
   * LISTBEZ text from the last AB-1 line. Each product header line writes it onto the product's
   * Teilplan node.
   */
  private String teilplantitel = null;
  /**
   * Target for Teilfinanzplan Bereich value lines. It is set by an ABA-1 line and is null when
   * that area was not found, so that later value lines are not stored.
   */
  private B2InfoNode teilplanbereichnode = null;
  /**
   * Product node of the current Teilplan, set by the product header line. It is null before any
   * header, after AB-1 and when the product is missing.
   */
  private B2InfoNode teilplannode = null;
  /**
   * Current investment measure node under teilplannode, created by an investment ABAA-1 line.
   * ABA08AB-1 and ABA09AB-1 rows are stored only while it is set.
   */
  private B2InfoNode teilplaninvestnode = null;
  /**
   * Running counter for MU items, bumped before each use, so the first item is numbered 001. It is
   * never reset, so numbers keep rising across all products of one instance.
   */
  private int muIdx = 0;

  /**
   * Set in initialize and attached in processRecord to each PRODUKTBEREICH node that receives a
   * new TE/TF group node.
   */
  private static AbstractComputer computer;

  /**
   * Record type (two letters) to data page title. Some titles are the source IDs themselves.
   * createProduktDatenNode turns the title into the page node ID through createID.
   */
  private static LinkedHashMap pdSeitenTitel = new LinkedHashMap();
  /**
   * Record type to section title. Together with the type's pdOrder index it forms section node
   * IDs, e.g. "05Leistungsmengen" for PM.
   */
  private static LinkedHashMap pdAbschnittTitel = new LinkedHashMap();
  /**
   * Order list whose indexes createID turns into two-digit prefixes. Position matters: moving an
   * entry changes every ID built from it and so the matching between processRecord and the analyse
   * methods.
   */
  private static ArrayList pdOrder = new ArrayList();
  private static ArrayList pdMandatory = new ArrayList();

  static
  {
    computer = null;
  }

  @Override
  public boolean isValidFile(String fileName) throws Exception
  {
    // Matching is case-insensitive, so a file name in any case matches the upper-cased source IDs.
    return fileName.equalsIgnoreCase(SOURCEID_GESAMTFINANZPLAN) ||
           fileName.equalsIgnoreCase(SOURCEID_GESAMTERGEBNISPLAN) ||
           fileName.equalsIgnoreCase(SOURCEID_TEILFINANZPLANBEREICH) ||
           fileName.equalsIgnoreCase(SOURCEID_TEILFINANZPLANPRODUKT) ||
           fileName.equalsIgnoreCase(SOURCEID_TEILERGEBNISPLANPRODUKT) ||
           fileName.equalsIgnoreCase(SOURCEID_TEILINVESTPLANPRODUKT);
  }

  /**
   * Returns a fixed array of six slots in this order: Gesamtfinanzplan, Gesamtergebnisplan,
   * Teilfinanzplan Bereich, Teilfinanzplan Produkt, Teilergebnisplan Produkt and Teilinvestplan
   * Produkt. Files that match no ID are dropped, slots without a file stay null, and a later file
   * with the same ID replaces an earlier one. The Gesamtplan files take the first slots; the
   * ANZFOL value that every later value branch reads from root is set only by their AA-1 line.
   */
  @Override
  protected File[] sortFileList(File[] fileList) throws Exception
  {
    // Filedefinitionen sortieren
    File[] sortedFileList = new File[6];
    for (File f : fileList)
    {
      String fileName = f.getName();
      // The first matching ID wins. If two properties hold the same name, the file lands only in
      // the earlier slot.
      if (fileName.equalsIgnoreCase(SOURCEID_GESAMTFINANZPLAN))
      {
        sortedFileList[0] = f;
      }
      else if (fileName.equalsIgnoreCase(SOURCEID_GESAMTERGEBNISPLAN))
      {
        sortedFileList[1] = f;
      }
      else if (fileName.equalsIgnoreCase(SOURCEID_TEILFINANZPLANBEREICH))
      {
        sortedFileList[2] = f;
      }
      else if (fileName.equalsIgnoreCase(SOURCEID_TEILFINANZPLANPRODUKT))
      {
        sortedFileList[3] = f;
      }
      else if (fileName.equalsIgnoreCase(SOURCEID_TEILERGEBNISPLANPRODUKT))
      {
        sortedFileList[4] = f;
      }
      else if (fileName.equalsIgnoreCase(SOURCEID_TEILINVESTPLANPRODUKT))
      {
        sortedFileList[5] = f;
      }
    }
    return sortedFileList;
  }

  /**
   * Sends each line to the analyse method of its source and sets the related has-flag when the
   * line was recognised. Lines that no branch accepts are written to the protocol at level 200 and
   * otherwise ignored.
   */
  @Override
  public void analyseI(B2LineNDS lin) throws Exception
  {
    try
    {
      boolean result = false;
      // Uses exact equals, unlike isValidFile, so the source ID of the line must match the
      // upper-cased property value exactly.
      if (lin.getSourceID().equals(SOURCEID_GESAMTFINANZPLAN))
      {
        result = analyseGesamtPlan(lin);
        if (result)
        {
          hasGesamtFinanzPlan = true;
        }
      }
      else if (lin.getSourceID().equals(SOURCEID_GESAMTERGEBNISPLAN))
      {
        result = analyseGesamtPlan(lin);
        if (result)
        {
          hasGesamtErgebnisPlan = true;
        }
      }
      else if (lin.getSourceID().equals(SOURCEID_TEILFINANZPLANBEREICH))
      {
        result = analyseTeilBereichPlan(lin);
        if (result)
        {
          hasTeilFinanzPlanBereich = true;
        }
      }
      else if (lin.getSourceID().equals(SOURCEID_TEILFINANZPLANPRODUKT))
      {
        result = analyseTeilProduktPlan(lin);
        if (result)
        {
          hasTeilFinanzPlanProdukt = true;
        }
      }
      else if (lin.getSourceID().equals(SOURCEID_TEILERGEBNISPLANPRODUKT))
      {
        // A recognised Teilergebnisplan Produkt line sets the Bereich flag too, since no separate
        // Teilergebnisplan Bereich source exists.
        result = analyseTeilProduktPlan(lin);
        if (result)
        {
          hasTeilErgebnisPlanProdukt = true;
          hasTeilErgebnisPlanBereich = true;
        }
      }
      else if (lin.getSourceID().equals(SOURCEID_TEILINVESTPLANPRODUKT))
      {
        result = analyseTeilProduktPlan(lin);
        if (result)
        {
          hasTeilInvestPlanProdukt = true;
        }
      }

      // result stays false both for a source that matches no ID and for a line the chosen method
      // did not handle.
      if (!result)
      {
        B2Protocol.protocol(200, "==>" + lin.toString());
      }
    }
    catch (Exception e)
    {
      // The failing source and line are written at level 0 and the exception is rethrown, so one
      // bad line stops the run.
      B2Protocol.protocol(0, "----------------------------------");
      B2Protocol.protocol(0, "Fehler in " + lin.getSourceID() + ", Zeile:\n" + lin.toString() + "\n");
      B2Protocol.protocol(0, "----------------------------------");
      throw e;
    }
  }

  /**
   * Handles both Gesamtplan sources. AA-1 sets the year count and plan name, AB-1 sets the list
   * title, ABA-1/ABAA-1 set the column headers on root, and ABA04A-1 to ABA09A-1 add one value row
   * each. It returns false for any other line ID.
   */
  private boolean analyseGesamtPlan(B2LineNDS lin) throws Exception
  {
    String docID = lin.getSourceID();
    String lineID = lin.getID();

    // The A/B prefix yields the same GESAMTPLAENE IDs that processRecord builds for GE and GF
    // records, so file values and record remarks share one node.
    if (docID.equals(SOURCEID_GESAMTERGEBNISPLAN))
    {
      docID = "A" + docID;
    }
    else if (docID.equals(SOURCEID_GESAMTFINANZPLAN))
    {
      docID = "B" + docID;
    }

    NDSNodeID nodeID = new NDSNodeID(GESAMTPLAENE, docID);
    // The node is created once per source, with a caption chosen by the prefix, and is reused for
    // all later lines.
    B2InfoNode node = root.findChildNodeExpensive(nodeID);
    if (node == null)
    {
      node = root.addNode(nodeID, null);
      if (docID.equals("A" + SOURCEID_GESAMTERGEBNISPLAN))
      {
        node.addItem("Caption", "Ertrags- und Aufwandsarten");
      }
      else
      {
        node.addItem("Caption", "Ein- und Auszahlungsarten");
      }
    }
    // AA-1 has to come before any value or header line, since all of them read ANZFOL from root.
    if (lineID.equals("AA-1"))
    {
      root.addItem(lin, "ABR-ANZFOL", "ANZFOL");
      if (root.getData("ANZFOL").equals("3"))
      {
        root.addItem(lin, "ABR-PLANBEZ", "PLANBEZ");
      }
      else
      {
        // When ANZFOL is not "3", the plan name is widened to a double year: the last four
        // characters are read as a number and that number plus one is appended. A name ending in
        // "0042" gains "/43". A name shorter than four characters, or one whose last four are not
        // digits, throws.
        String planBez = lin.getDataItem("ABR-PLANBEZ").toString().trim();
        String jahr = planBez.substring(planBez.length() - 4);
        planBez = planBez + "/" + (Integer.valueOf(jahr) + 1);
        root.addItem("PLANBEZ", planBez);
      }
      return true;
    }

    // The title goes on the plan's own node, not on root.
    if (lineID.equals("AB-1"))
    {
      node.addItem(lin, "LDB-KOBEZ2", "LISTBEZ");
      return true;
    }

    // Headers are shared by all plans because they sit on root; each header line overwrites the
    // previous values. SPALTE05 and SPALTE06 repeat the sources of SPALTE03 and SPALTE04.
    if (lineID.equals("ABA-1") || lineID.equals("ABAA-1"))
    {
      root.addItem(lin, "KOP-GJ2RECH", "SPALTE01");
      root.addItem(lin, "KOP-GJ1HHAN", "SPALTE02");
      root.addItem(lin, "KOP-GJHHAN", "SPALTE03");
      root.addItem(lin, "KOP-GJFINP1", "SPALTE04");
      root.addItem(lin, "KOP-GJHHAN", "SPALTE05");
      root.addItem(lin, "KOP-GJFINP1", "SPALTE06");
      // With ANZFOL "3", SPALTE07 repeats GJFINP1, which SPALTE04 already holds; otherwise the
      // three columns take the second to fourth follow-up years.
      if (root.getData("ANZFOL").equals("3"))
      {
        root.addItem(lin, "KOP-GJFINP1", "SPALTE07");
        root.addItem(lin, "KOP-GJFINP2", "SPALTE08");
        root.addItem(lin, "KOP-GJFINP3", "SPALTE09");
      }
      else
      {
        root.addItem(lin, "KOP-GJFINP2", "SPALTE07");
        root.addItem(lin, "KOP-GJFINP3", "SPALTE08");
        root.addItem(lin, "KOP-GJFINP4", "SPALTE09");
      }
      return true;
    }
    // ABA04A-1 to ABA08A-1 differ only in the field prefix, which counts down from SS6 for
    // ABA04A-1 to SS2 for ABA08A-1. Each stores one row under its own line number.
    if (lineID.equals("ABA04A-1"))
    {
      // The line number field must hold an integer; a blank or non-numeric value throws
      // NumberFormatException. Example: " 7 " becomes "07", so the keys are "07BEZ", "07SPALTE01"
      // and so on.
      String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS6-ZEITEX-1-001").trim()).intValue());
      String bez = lin.getFieldContent("SS6-ZEITEX-3-001").trim();
      int idx = bez.indexOf("(");
      String bez2 = lin.getFieldContent("SS6-ZEITEX-3-002").trim();
      // When no second label is given, the text from the first "(" on moves into BEZ2. "Steuern
      // (netto)" gives BEZ "Steuern " with its trailing space and BEZ2 "(netto)".
      if ((bez2.length() == 0) && (idx > -1))
      {
        bez2 = bez.substring(idx);
        bez = bez.substring(0, idx);
      }
      node.addItem(lineNr + "BEZ", bez);
      node.addItem(lineNr + "BEZ2", bez2);
      // SPALTE01 uses the cent template, SPALTE02 and SPALTE03 the whole-euro one.
      node.addItem(lin, "SS6-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
      node.addItem(lin, "SS6-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
      node.addItem(lin, "SS6-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
      // With three follow-up years the values go to SPALTE07 to 09 and SPALTE04 is not set for
      // this row; otherwise the first follow-up year goes to SPALTE04 and the next three go to
      // SPALTE07 to 09.
      if (root.getData("ANZFOL").equals("3"))
      {
        node.addItem(lin, "SS6-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS6-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS6-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      else
      {
        node.addItem(lin, "SS6-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
        node.addItem(lin, "SS6-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS6-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS6-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      return true;
    }
    // Same layout as ABA04A-1, read from the SS5 fields.
    if (lineID.equals("ABA05A-1"))
    {
      String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS5-ZEITEX-1-001").trim()).intValue());
      String bez = lin.getFieldContent("SS5-ZEITEX-3-001").trim();
      int idx = bez.indexOf("(");
      String bez2 = lin.getFieldContent("SS5-ZEITEX-3-002").trim();
      if ((bez2.length() == 0) && (idx > -1))
      {
        bez2 = bez.substring(idx);
        bez = bez.substring(0, idx);
      }
      node.addItem(lineNr + "BEZ", bez);
      node.addItem(lineNr + "BEZ2", bez2);
      node.addItem(lin, "SS5-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
      node.addItem(lin, "SS5-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
      node.addItem(lin, "SS5-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
      if (root.getData("ANZFOL").equals("3"))
      {
        node.addItem(lin, "SS5-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS5-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS5-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      else
      {
        node.addItem(lin, "SS5-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
        node.addItem(lin, "SS5-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS5-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS5-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      return true;
    }
    // Same layout as ABA04A-1, read from the SS4 fields.
    if (lineID.equals("ABA06A-1"))
    {
      String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS4-ZEITEX-1-001").trim()).intValue());
      String bez = lin.getFieldContent("SS4-ZEITEX-3-001").trim();
      int idx = bez.indexOf("(");
      String bez2 = lin.getFieldContent("SS4-ZEITEX-3-002").trim();
      if ((bez2.length() == 0) && (idx > -1))
      {
        bez2 = bez.substring(idx);
        bez = bez.substring(0, idx);
      }
      node.addItem(lineNr + "BEZ", bez);
      node.addItem(lineNr + "BEZ2", bez2);
      node.addItem(lin, "SS4-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
      node.addItem(lin, "SS4-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
      node.addItem(lin, "SS4-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
      if (root.getData("ANZFOL").equals("3"))
      {
        node.addItem(lin, "SS4-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS4-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS4-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      else
      {
        node.addItem(lin, "SS4-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
        node.addItem(lin, "SS4-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS4-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS4-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      return true;
    }
    // Same layout as ABA04A-1, read from the SS3 fields.
    if (lineID.equals("ABA07A-1"))
    {
      String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS3-ZEITEX-1-001").trim()).intValue());
      String bez = lin.getFieldContent("SS3-ZEITEX-3-001").trim();
      int idx = bez.indexOf("(");
      String bez2 = lin.getFieldContent("SS3-ZEITEX-3-002").trim();
      if ((bez2.length() == 0) && (idx > -1))
      {
        bez2 = bez.substring(idx);
        bez = bez.substring(0, idx);
      }
      node.addItem(lineNr + "BEZ", bez);
      node.addItem(lineNr + "BEZ2", bez2);
      node.addItem(lin, "SS3-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
      node.addItem(lin, "SS3-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
      node.addItem(lin, "SS3-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
      if (root.getData("ANZFOL").equals("3"))
      {
        node.addItem(lin, "SS3-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS3-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS3-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      else
      {
        node.addItem(lin, "SS3-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
        node.addItem(lin, "SS3-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS3-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS3-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      return true;
    }
    // Same layout as ABA04A-1, read from the SS2 fields.
    if (lineID.equals("ABA08A-1"))
    {
      String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS2-ZEITEX-1-001").trim()).intValue());
      String bez = lin.getFieldContent("SS2-ZEITEX-3-001").trim();
      int idx = bez.indexOf("(");
      String bez2 = lin.getFieldContent("SS2-ZEITEX-3-002").trim();
      if ((bez2.length() == 0) && (idx > -1))
      {
        bez2 = bez.substring(idx);
        bez = bez.substring(0, idx);
      }
      node.addItem(lineNr + "BEZ", bez);
      node.addItem(lineNr + "BEZ2", bez2);
      node.addItem(lin, "SS2-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
      node.addItem(lin, "SS2-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
      node.addItem(lin, "SS2-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
      if (root.getData("ANZFOL").equals("3"))
      {
        node.addItem(lin, "SS2-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS2-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS2-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      else
      {
        node.addItem(lin, "SS2-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
        node.addItem(lin, "SS2-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS2-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS2-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      return true;
    }
    // Unlike the other rows, ABA09A-1 may come without a line number, and it also stores a third
    // label, BEZ3.
    if (lineID.equals("ABA09A-1"))
    {
      String lineNr = lin.getFieldContent("SS1-ZEITEX-1-001").trim();
      // A blank number makes the row follow the highest line number stored so far. Keys "07BEZ"
      // and "12SPALTE03" give 12, so the row is stored under "12-N-BEZ", "12-N-SPALTE01" and so
      // on.
      if (lineNr.length() == 0)
      {
        int maxLineNr = -1;
        Enumeration e = node.dataNames();
        while (e.hasMoreElements())
        {
          String name = e.nextElement().toString();
          try
          {
            // Only the first two characters of each name are parsed. Names such as "Caption" or
            // "LISTBEZ" fail and are only logged at level 200.
            int lnr = lineNumberFormatter.parse(name.substring(0, 2)).intValue();
            if (lnr > maxLineNr)
            {
              maxLineNr = lnr;
            }
          }
          catch (ParseException pe)
          {
            B2Protocol.protocol(200, "Unparsable: " + name);
          }
        }
        // If no name starts with a number, lineNr stays empty and the keys become plain "BEZ",
        // "SPALTE01" and so on.
        if (maxLineNr > -1)
        {
          lineNr = lineNumberFormatter.format(maxLineNr) + "-N-";
        }
      }
      else
      {
        lineNr = lineNumberFormatter.format(Integer.valueOf(lineNr).intValue());
      }
      String bez = lin.getFieldContent("SS1-ZEITEX-3-001").trim();
      int idx = bez.indexOf("(");
      String bez2 = lin.getFieldContent("SS1-ZEITEX-3-002").trim();
      if ((bez2.length() == 0) && (idx > -1))
      {
        bez2 = bez.substring(idx);
        bez = bez.substring(0, idx);
      }
      // BEZ3 is taken as is, without the "(" split.
      String bez3 = lin.getFieldContent("SS1-ZEITEX-3-003").trim();
      node.addItem(lineNr + "BEZ", bez);
      node.addItem(lineNr + "BEZ2", bez2);
      node.addItem(lineNr + "BEZ3", bez3);
      node.addItem(lin, "SS1-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
      node.addItem(lin, "SS1-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
      node.addItem(lin, "SS1-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
      if (root.getData("ANZFOL").equals("3"))
      {
        node.addItem(lin, "SS1-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS1-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS1-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      else
      {
        node.addItem(lin, "SS1-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
        node.addItem(lin, "SS1-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
        node.addItem(lin, "SS1-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
        node.addItem(lin, "SS1-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
      }
      return true;
    }
    // Unknown line IDs are reported back to analyseI as not handled.
    return false;
  }

  /**
   * ABA-1 selects the target node by area number; the ABA08A-1, ABA09A-1 and ABA10A-1 rows that
   * follow store values there. It returns true for ABA-1 even when the area is missing, and false
   * for value rows while no target is set.
   */
  private boolean analyseTeilBereichPlan(B2LineNDS lin) throws Exception
  {
    String docID = lin.getSourceID();
    String lineID = lin.getID();

    if (lineID.equals("ABA-1"))
    {
      // The area number is not trimmed and must already be the three-digit form that processRecord
      // uses in "C" IDs, e.g. "001".
      String prostu1 = lin.getFieldContent("PS1-PROSTU1");
      NDSNodeID nodeID = new NDSNodeID(PRODUKTBEREICH, "C" + prostu1);
      B2InfoNode node = root.findChildNodeExpensive(nodeID);

      // A missing area is logged and clears the target, so the value rows up to the next ABA-1 are
      // not stored.
      if (node == null)
      {
        B2Protocol.protocol(200, "Produktbereich nicht vorhanden: " + prostu1);
        teilplanbereichnode = null;
        return true;
      }

      // createID of the source ID gives the same PRODUKTGRUPPE ID that processRecord builds for TF
      // records, so file values and record remarks share one node.
      nodeID = new NDSNodeID(PRODUKTGRUPPE, createID(docID));
      teilplanbereichnode = node.findChildNode(nodeID);
      if (teilplanbereichnode == null)
      {
        teilplanbereichnode = node.addNode(nodeID, null);
      }
      // The caption is written again on every ABA-1, even when the node already existed.
      teilplanbereichnode.addItem("Caption", "Ein- und Auszahlungsarten");
      return true;
    }

    // Value rows are stored only while an ABA-1 has set a target; otherwise they fall through to
    // false.
    if (teilplanbereichnode != null)
    {
      // Unlike the Gesamtplan rows, these rows also carry ERMWER into SPALTE05 in both layouts.
      // The field names have no dash before the year index (FINWER1, not FINWER-1).
      if (lineID.equals("ABA08A-1"))
      {
        String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS3-TEXT1-001").trim()).intValue());
        teilplanbereichnode.addItem(lin, "SS3-TEXT3-001", lineNr + "BEZ");
        teilplanbereichnode.addItem(lin, "SS3-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
        teilplanbereichnode.addItem(lin, "SS3-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
        teilplanbereichnode.addItem(lin, "SS3-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
        if (root.getData("ANZFOL").equals("3"))
        {
          teilplanbereichnode.addItem(lin, "SS3-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS3-FINWER1", lineNr + "SPALTE07", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS3-FINWER2", lineNr + "SPALTE08", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS3-FINWER3", lineNr + "SPALTE09", templateEuroWithoutCent);
        }
        else
        {
          teilplanbereichnode.addItem(lin, "SS3-FINWER1", lineNr + "SPALTE04", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS3-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS3-FINWER2", lineNr + "SPALTE07", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS3-FINWER3", lineNr + "SPALTE08", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS3-FINWER4", lineNr + "SPALTE09", templateEuroWithoutCent);
        }
        return true;
      }
      // Same layout as ABA08A-1, read from the SS2 fields.
      if (lineID.equals("ABA09A-1"))
      {
        String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS2-TEXT1-001").trim()).intValue());
        teilplanbereichnode.addItem(lin, "SS2-TEXT3-001", lineNr + "BEZ");
        teilplanbereichnode.addItem(lin, "SS2-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
        teilplanbereichnode.addItem(lin, "SS2-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
        teilplanbereichnode.addItem(lin, "SS2-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
        if (root.getData("ANZFOL").equals("3"))
        {
          teilplanbereichnode.addItem(lin, "SS2-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS2-FINWER1", lineNr + "SPALTE07", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS2-FINWER2", lineNr + "SPALTE08", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS2-FINWER3", lineNr + "SPALTE09", templateEuroWithoutCent);
        }
        else
        {
          teilplanbereichnode.addItem(lin, "SS2-FINWER1", lineNr + "SPALTE04", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS2-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS2-FINWER2", lineNr + "SPALTE07", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS2-FINWER3", lineNr + "SPALTE08", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS2-FINWER4", lineNr + "SPALTE09", templateEuroWithoutCent);
        }
        return true;
      }
      // A blank number marks a row with nothing to store; it ends up at the final return false and
      // is logged by analyseI.
      if (lineID.equals("ABA10A-1"))
      {
        String s = lin.getFieldContent("SS1-TEXT1-001").trim();
        if (s.length() != 0)
        {
          String lineNr = lineNumberFormatter.format(Integer.valueOf(s).intValue());
          // Unlike the other rows, BEZ is taken untrimmed straight from the field.
          teilplanbereichnode.addItem(lineNr + "BEZ", lin.getFieldContent("SS1-TEXT3-001"));
          teilplanbereichnode.addItem(lin, "SS1-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
          teilplanbereichnode.addItem(lin, "SS1-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
          teilplanbereichnode.addItem(lin, "SS1-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
          if (root.getData("ANZFOL").equals("3"))
          {
            teilplanbereichnode.addItem(lin, "SS1-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
            teilplanbereichnode.addItem(lin, "SS1-FINWER1", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplanbereichnode.addItem(lin, "SS1-FINWER2", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplanbereichnode.addItem(lin, "SS1-FINWER3", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          else
          {
            teilplanbereichnode.addItem(lin, "SS1-FINWER1", lineNr + "SPALTE04", templateEuroWithoutCent);
            teilplanbereichnode.addItem(lin, "SS1-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
            teilplanbereichnode.addItem(lin, "SS1-FINWER2", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplanbereichnode.addItem(lin, "SS1-FINWER3", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplanbereichnode.addItem(lin, "SS1-FINWER4", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          return true;
        }
      }
    }

    // Reached for any other line ID and for value rows without a target.
    return false;
  }

  /**
   * Shared by the Teilfinanzplan, Teilergebnisplan and Teilinvestplan Produkt sources. AB-1 starts
   * a new block, a header line selects the product node, and value rows follow; for investment
   * plans an ABAA-1 line opens a measure node in between. The instance fields carry this state
   * from line to line, so lines must arrive in file order.
   */
  private boolean analyseTeilProduktPlan(B2LineNDS lin) throws Exception
  {
    String docID = lin.getSourceID();
    String lineID = lin.getID();

    // A new block clears all product context, so value rows before the next header line are
    // dropped.
    if (lineID.equals("AB-1"))
    {
      teilplantitel = lin.getFieldContent("LDB-KOBEZ2");
      teilplannode = null;
      teilplaninvestnode = null;
      teilplanvz = null;
      return true;
    }

    // The header line is ABAA-1 for the Finanz and Ergebnis sources but ABA-1 for the investment
    // source; && binds tighter than ||, so each pair is tested together.
    if (lineID.equals("ABAA-1") && !lin.getSourceID().equals(SOURCEID_TEILINVESTPLANPRODUKT) ||
        lineID.equals("ABA-1") && lin.getSourceID().equals(SOURCEID_TEILINVESTPLANPRODUKT))
    {
      String prostu1;
      String prostu2;
      String prostu3;
      // The three product levels come from differently named fields per source and must be the
      // three-digit values that processRecord used in "C" IDs.
      if (lin.getSourceID().equals(SOURCEID_TEILINVESTPLANPRODUKT))
      {
        prostu1 = lin.getFieldContent("PS1-PROSTU1");
        prostu2 = lin.getFieldContent("PS1-PROSTU2");
        prostu3 = lin.getFieldContent("PS1-PROSTU3");
      }
      else
      {
        prostu1 = lin.getFieldContent("PSL-PRODSTUF-001");
        prostu2 = lin.getFieldContent("PSL-PRODSTUF-002");
        prostu3 = lin.getFieldContent("PSL-PRODSTUF-003");
      }
      // Example: levels "001", "002" and "003" look up node C001002003, created by a PR record or
      // a product-level record in initialize.
      NDSNodeID nodeID = new NDSNodeID(PRODUKT, "C" + prostu1 + prostu2 + prostu3);
      B2InfoNode node = root.findChildNodeExpensive(nodeID);
      // A missing product is logged and both nodes are cleared, so the lines up to the next header
      // are swallowed by the return true near the end.
      if (node == null)
      {
        B2Protocol.protocol(200, "Produkt nicht vorhanden: " + prostu1 + "-" + prostu2 + "-" + prostu3);
        teilplannode = null;
        teilplaninvestnode = null;
        return true;
      }

      // Each source gets its own child under the product, with ID createID(source ID), so the
      // three Teilplans stay apart.
      nodeID = new NDSNodeID(PRODUKTDATEN, createID(docID));
      teilplannode = node.findChildNode(nodeID);
      if (teilplannode == null)
      {
        teilplannode = node.addNode(nodeID, null);
      }
      // Takes the title of the last AB-1 line, which is null if no AB-1 came first.
      teilplannode.addItem("LISTBEZ", teilplantitel);
      // For the Teilergebnisplan the caption is written only when root holds no PRODUKTBEREICH
      // node for the first product level.
      if (docID.equals(SOURCEID_TEILERGEBNISPLANPRODUKT))
      {
        nodeID = new NDSNodeID(PRODUKTBEREICH, "C" + prostu1);
        node = root.findChildNodeExpensive(nodeID);
        if (node == null)
        {
          nodeID = new NDSNodeID(PRODUKTGRUPPE, createID(docID));
          teilplannode.addItem("Caption", "Ertrags- und Aufwandsarten");
        }
      }
      else
      {
        // Finanz and investment sources always get this caption.
        teilplannode.addItem("Caption", "Ein- und Auszahlungsarten");
      }
      return true;
    }
    // This check has to follow the header test above, which already took ABAA-1 for the other
    // sources. The line counts as handled even without a current product.
    if (lineID.equals("ABAA-1") && lin.getSourceID().equals(SOURCEID_TEILINVESTPLANPRODUKT))
    {
      if (teilplannode != null)
      {
        String aufnum = lin.getFieldContent("KOP-AUFNUM");
        // A blank order number is replaced by "99999999", so such measures get the ID
        // "0099999999".
        if (aufnum.trim().length() == 0)
        {
          aufnum = "99999999";
        }
        // The "00" prefix goes before the order number. Each ABAA-1 line adds a new node, and
        // later rows are stored there until the next ABAA-1 or AB-1.
        NDSNodeID nodeID = new NDSNodeID(PRODUKTDATENABSCHNITT, "00" + aufnum);
        teilplaninvestnode = teilplannode.addNode(nodeID, null);
        teilplaninvestnode.addItem(lin, "KOP-ASL", "ASL");
        teilplaninvestnode.addItem(lin, "KOP-AUFNUM", "AUFNUM");
        teilplaninvestnode.addItem(lin, "KOP-BEZEIC", "BEZ");
      }
      return true;
    }
    // Value rows are stored only below a selected product; otherwise the else branch accepts them
    // silently.
    if (teilplannode != null)
    {
      // The Teilergebnisplan uses ABA05A-1 to ABA10A-1, with prefixes SS6 down to SS1 and the
      // Gesamtplan column layout without ERMWER.
      if (lin.getSourceID().equals(SOURCEID_TEILERGEBNISPLANPRODUKT))
      {
        // The line number field must be numeric, e.g. " 4" gives "04BEZ".
        if (lineID.equals("ABA05A-1"))
        {
          String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS6-TEXT1-001").trim()).intValue());
          teilplannode.addItem(lin, "SS6-TEXT3-001", lineNr + "BEZ");
          teilplannode.addItem(lin, "SS6-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
          teilplannode.addItem(lin, "SS6-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
          teilplannode.addItem(lin, "SS6-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
          if (root.getData("ANZFOL").equals("3"))
          {
            teilplannode.addItem(lin, "SS6-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS6-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS6-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          else
          {
            teilplannode.addItem(lin, "SS6-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS6-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS6-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS6-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          return true;
        }
        // Same layout as ABA05A-1, read from the SS5 fields.
        if (lineID.equals("ABA06A-1"))
        {
          String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS5-TEXT1-001").trim()).intValue());
          teilplannode.addItem(lin, "SS5-TEXT3-001", lineNr + "BEZ");
          teilplannode.addItem(lin, "SS5-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
          teilplannode.addItem(lin, "SS5-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
          teilplannode.addItem(lin, "SS5-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
          if (root.getData("ANZFOL").equals("3"))
          {
            teilplannode.addItem(lin, "SS5-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS5-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS5-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          else
          {
            teilplannode.addItem(lin, "SS5-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS5-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS5-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS5-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          return true;
        }
        // Same layout as ABA05A-1, read from the SS4 fields.
        if (lineID.equals("ABA07A-1"))
        {
          String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS4-TEXT1-001").trim()).intValue());
          teilplannode.addItem(lin, "SS4-TEXT3-001", lineNr + "BEZ");
          teilplannode.addItem(lin, "SS4-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
          teilplannode.addItem(lin, "SS4-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
          teilplannode.addItem(lin, "SS4-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
          if (root.getData("ANZFOL").equals("3"))
          {
            teilplannode.addItem(lin, "SS4-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS4-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS4-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          else
          {
            teilplannode.addItem(lin, "SS4-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS4-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS4-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS4-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          return true;
        }
        // Same layout as ABA05A-1, read from the SS3 fields.
        if (lineID.equals("ABA08A-1"))
        {
          String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS3-TEXT1-001").trim()).intValue());
          teilplannode.addItem(lin, "SS3-TEXT3-001", lineNr + "BEZ");
          teilplannode.addItem(lin, "SS3-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
          teilplannode.addItem(lin, "SS3-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
          teilplannode.addItem(lin, "SS3-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
          if (root.getData("ANZFOL").equals("3"))
          {
            teilplannode.addItem(lin, "SS3-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          else
          {
            teilplannode.addItem(lin, "SS3-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          return true;
        }
        // Same layout as ABA05A-1, read from the SS2 fields.
        if (lineID.equals("ABA09A-1"))
        {
          String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS2-TEXT1-001").trim()).intValue());
          teilplannode.addItem(lin, "SS2-TEXT3-001", lineNr + "BEZ");
          teilplannode.addItem(lin, "SS2-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
          teilplannode.addItem(lin, "SS2-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
          teilplannode.addItem(lin, "SS2-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
          if (root.getData("ANZFOL").equals("3"))
          {
            teilplannode.addItem(lin, "SS2-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          else
          {
            teilplannode.addItem(lin, "SS2-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          return true;
        }
        // Same layout as ABA05A-1, read from the SS1 fields. The number must not be blank.
        if (lineID.equals("ABA10A-1"))
        {
          String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS1-TEXT1-001").trim()).intValue());
          teilplannode.addItem(lin, "SS1-TEXT3-001", lineNr + "BEZ");
          teilplannode.addItem(lin, "SS1-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
          teilplannode.addItem(lin, "SS1-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
          teilplannode.addItem(lin, "SS1-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
          if (root.getData("ANZFOL").equals("3"))
          {
            teilplannode.addItem(lin, "SS1-FINWER-1", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS1-FINWER-2", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS1-FINWER-3", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          else
          {
            teilplannode.addItem(lin, "SS1-FINWER-1", lineNr + "SPALTE04", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS1-FINWER-2", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS1-FINWER-3", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS1-FINWER-4", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          return true;
        }
      }
      else if (lin.getSourceID().equals(SOURCEID_TEILFINANZPLANPRODUKT))
      {
        // The Teilfinanzplan Produkt uses the Bereich layout, with ERMWER in SPALTE05 in both
        // modes.
        if (lineID.equals("ABA08A-1"))
        {
          String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS3-TEXT1-001").trim()).intValue());
          teilplannode.addItem(lin, "SS3-TEXT3-001", lineNr + "BEZ");
          teilplannode.addItem(lin, "SS3-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
          teilplannode.addItem(lin, "SS3-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
          teilplannode.addItem(lin, "SS3-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
          if (root.getData("ANZFOL").equals("3"))
          {
            teilplannode.addItem(lin, "SS3-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-FINWER1", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-FINWER2", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-FINWER3", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          else
          {
            teilplannode.addItem(lin, "SS3-FINWER1", lineNr + "SPALTE04", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-FINWER2", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-FINWER3", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS3-FINWER4", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          return true;
        }
        // Like ABA08A-1, but the label is stored with a leading "= ", e.g. "= Saldo".
        if (lineID.equals("ABA09A-1"))
        {
          String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS2-TEXT1-001").trim()).intValue());
          teilplannode.addItem(lineNr + "BEZ", "= " + lin.getFieldContent("SS2-TEXT3-001"));
          teilplannode.addItem(lin, "SS2-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
          teilplannode.addItem(lin, "SS2-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
          teilplannode.addItem(lin, "SS2-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
          if (root.getData("ANZFOL").equals("3"))
          {
            teilplannode.addItem(lin, "SS2-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-FINWER1", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-FINWER2", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-FINWER3", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          else
          {
            teilplannode.addItem(lin, "SS2-FINWER1", lineNr + "SPALTE04", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-FINWER2", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-FINWER3", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS2-FINWER4", lineNr + "SPALTE09", templateEuroWithoutCent);
          }
          return true;
        }
        // A numbered ABA10A-1 row stores values; a numberless one only sets the sign prefix for
        // the numbered rows after it.
        if (lineID.equals("ABA10A-1"))
        {
          String s = lin.getFieldContent("SS1-TEXT1-001").trim();
          if (s.length() != 0)
          {
            String lineNr = lineNumberFormatter.format(Integer.valueOf(s).intValue());
            // teilplanvz is set by the numberless row that comes before. Until such a row appears
            // it is null, and no prefix is used.
            teilplannode.addItem(lineNr + "BEZ", (teilplanvz == null ? "" : teilplanvz) + lin.getFieldContent("SS1-TEXT3-001"));
            teilplannode.addItem(lin, "SS1-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
            teilplannode.addItem(lin, "SS1-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
            teilplannode.addItem(lin, "SS1-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
            if (root.getData("ANZFOL").equals("3"))
            {
              teilplannode.addItem(lin, "SS1-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
              teilplannode.addItem(lin, "SS1-FINWER1", lineNr + "SPALTE07", templateEuroWithoutCent);
              teilplannode.addItem(lin, "SS1-FINWER2", lineNr + "SPALTE08", templateEuroWithoutCent);
              teilplannode.addItem(lin, "SS1-FINWER3", lineNr + "SPALTE09", templateEuroWithoutCent);
            }
            else
            {
              teilplannode.addItem(lin, "SS1-FINWER1", lineNr + "SPALTE04", templateEuroWithoutCent);
              teilplannode.addItem(lin, "SS1-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
              teilplannode.addItem(lin, "SS1-FINWER2", lineNr + "SPALTE07", templateEuroWithoutCent);
              teilplannode.addItem(lin, "SS1-FINWER3", lineNr + "SPALTE08", templateEuroWithoutCent);
              teilplannode.addItem(lin, "SS1-FINWER4", lineNr + "SPALTE09", templateEuroWithoutCent);
            }
            return true;
          }
          // Spaces are removed before the test, so "Ein zahlungen aus..." still counts as
          // EINZAHLUNGEN and gives "+ ". After setting the prefix the heading row falls through to
          // false and is logged by analyseI.
          s = lin.getFieldContent("SS1-TEXT3-001").trim();
          s = s.replaceAll("\\s", "").toUpperCase();
          if (s.startsWith("EINZAHLUNGEN"))
          {
            teilplanvz = "+ ";
          }
          else if (s.startsWith("AUSZAHLUNGEN"))
          {
            teilplanvz = "- ";
          }
          else
          {
            teilplanvz = "";
          }
        }
      }
      else if (lin.getSourceID().equals(SOURCEID_TEILINVESTPLANPRODUKT) && teilplaninvestnode != null)
      {
        // Investment rows need an open measure node and store into it, with two more columns,
        // SPALTE10 (BISBER) and SPALTE11 (BEDGES), in both layouts.
        if (lineID.equals("ABA08AB-1"))
        {
          // The first three characters hold the line number, e.g. "012 +" gives "12". A field
          // shorter than four characters makes the substrings throw.
          String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS2-TEXT1-001").substring(0, 3).trim()).intValue());
          // From the fifth character on, the field holds the sign text; "012 +" gives "+ " as the
          // label prefix.
          String vz = lin.getFieldContent("SS2-TEXT1-001").substring(4).trim() + " ";
          teilplaninvestnode.addItem(lineNr + "BEZ", vz + lin.getFieldContent("SS2-TEXT3-001"));
          teilplaninvestnode.addItem(lin, "SS2-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
          teilplaninvestnode.addItem(lin, "SS2-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
          teilplaninvestnode.addItem(lin, "SS2-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
          if (root.getData("ANZFOL").equals("3"))
          {
            teilplaninvestnode.addItem(lin, "SS2-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS2-FINWER1", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS2-FINWER2", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS2-FINWER3", lineNr + "SPALTE09", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS2-BISBER", lineNr + "SPALTE10", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS2-BEDGES", lineNr + "SPALTE11", templateEuroWithoutCent);
          }
          else
          {
            teilplaninvestnode.addItem(lin, "SS2-FINWER1", lineNr + "SPALTE04", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS2-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS2-FINWER2", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS2-FINWER3", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS2-FINWER4", lineNr + "SPALTE09", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS2-BISBER", lineNr + "SPALTE10", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS2-BEDGES", lineNr + "SPALTE11", templateEuroWithoutCent);
          }
          return true;
        }
        // Same layout as ABA08AB-1, read from the SS1 fields.
        if (lineID.equals("ABA09AB-1"))
        {
          String lineNr = lineNumberFormatter.format(Integer.valueOf(lin.getFieldContent("SS1-TEXT1-001").substring(0, 3).trim()).intValue());
          String vz = lin.getFieldContent("SS1-TEXT1-001").substring(4).trim() + " ";
          teilplaninvestnode.addItem(lineNr + "BEZ", vz + lin.getFieldContent("SS1-TEXT3-001"));
          teilplaninvestnode.addItem(lin, "SS1-2AKTREC", lineNr + "SPALTE01", templateEuroWithCent);
          teilplaninvestnode.addItem(lin, "SS1-1PLAWER", lineNr + "SPALTE02", templateEuroWithoutCent);
          teilplaninvestnode.addItem(lin, "SS1-PLAWER", lineNr + "SPALTE03", templateEuroWithoutCent);
          if (root.getData("ANZFOL").equals("3"))
          {
            teilplaninvestnode.addItem(lin, "SS1-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS1-FINWER1", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS1-FINWER2", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS1-FINWER3", lineNr + "SPALTE09", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS1-BISBER", lineNr + "SPALTE10", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS1-BEDGES", lineNr + "SPALTE11", templateEuroWithoutCent);
          }
          else
          {
            teilplaninvestnode.addItem(lin, "SS1-FINWER1", lineNr + "SPALTE04", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS1-ERMWER", lineNr + "SPALTE05", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS1-FINWER2", lineNr + "SPALTE07", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS1-FINWER3", lineNr + "SPALTE08", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS1-FINWER4", lineNr + "SPALTE09", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS1-BISBER", lineNr + "SPALTE10", templateEuroWithoutCent);
            teilplaninvestnode.addItem(lin, "SS1-BEDGES", lineNr + "SPALTE11", templateEuroWithoutCent);
          }
          return true;
        }
      }
    }
    else if (teilplannode == null)
    {
      // Without a current product, every remaining line of the block is accepted, so missing
      // products do not flood the protocol.
      return true;
    }

    // Reached for unknown line IDs, for heading rows and for investment rows without a measure
    // node.
    return false;
  }

  /**
   * Has to run before any line analysis: it sets the source IDs, fills the lookup tables that
   * createID depends on, and builds the product skeleton from the data source. The lists and maps
   * are static and are appended to on each call.
   */
  @Override
  public void initialize() throws Exception
  {
    // properties and dataSource are inherited fields, read only after the base setup.
    super.initialize();

    // Missing properties yield an empty ID. processRecord then skips GE, GF, TE and TF records for
    // that source, because it checks the length.
    SOURCEID_GESAMTERGEBNISPLAN = properties.getProperty("gesamtergebnisplan", "").toUpperCase();
    SOURCEID_GESAMTFINANZPLAN = properties.getProperty("gesamtfinanzplan", "").toUpperCase();
    SOURCEID_TEILFINANZPLANBEREICH = properties.getProperty("teilfinanzplanbereich", "").toUpperCase();
    SOURCEID_TEILFINANZPLANPRODUKT = properties.getProperty("teilfinanzplanprodukt", "").toUpperCase();
    SOURCEID_TEILERGEBNISPLANPRODUKT = properties.getProperty("teilergebnisplanprodukt", "").toUpperCase();
    SOURCEID_TEILINVESTPLANPRODUKT = properties.getProperty("teilinvestplanprodukt", "").toUpperCase();

    // Registers a display name per node type, at the index equal to its constant.
    nodeTypeNames.add(ROOT, "ROOT");
    nodeTypeNames.add(GESAMTPLAENE, "GESAMTPLAENE");
    nodeTypeNames.add(PRODUKTBEREICH, "PRODUKTBEREICH");
    nodeTypeNames.add(PRODUKTGRUPPE, "PRODUKTGRUPPE");
    nodeTypeNames.add(PRODUKT, "PRODUKT");

    nodeTypeNames.add(PRODUKTDATEN, "PRODUKTDATEN");
    nodeTypeNames.add(PRODUKTDATENABSCHNITT, "PRODUKTDATENABSCHNITT");
    nodeTypeNames.add(PRODUKTDATENZEILE, "PRODUKTDATENZEILE");

    // Data pages: PM, PK and PE share "Produktdaten", and the four S types share
    // "Stellenübersicht". Plan types point at the source IDs, so createID of the title matches the
    // Teilplan node IDs made in the analyse methods.
    pdSeitenTitel.put("PM", "Produktdaten");
    pdSeitenTitel.put("PK", "Produktdaten");
    pdSeitenTitel.put("PE", "Produktdaten");
    pdSeitenTitel.put("SB", "Stellenübersicht");
    pdSeitenTitel.put("ST", "Stellenübersicht");
    pdSeitenTitel.put("SS", "Stellenübersicht");
    pdSeitenTitel.put("SE", "Stellenübersicht");
    // These entries need the source IDs above, so they must come after the properties are read.
    pdSeitenTitel.put("GE", SOURCEID_GESAMTERGEBNISPLAN);
    pdSeitenTitel.put("GF", SOURCEID_GESAMTFINANZPLAN);
    pdSeitenTitel.put("TE", SOURCEID_TEILERGEBNISPLANPRODUKT);
    pdSeitenTitel.put("TF", SOURCEID_TEILFINANZPLANBEREICH);
    pdSeitenTitel.put("BE", SOURCEID_TEILERGEBNISPLANPRODUKT);
    pdSeitenTitel.put("EE", SOURCEID_TEILERGEBNISPLANPRODUKT);
    pdSeitenTitel.put("BF", SOURCEID_TEILFINANZPLANPRODUKT);
    pdSeitenTitel.put("EF", SOURCEID_TEILFINANZPLANPRODUKT);
    pdSeitenTitel.put("MU", SOURCEID_TEILINVESTPLANPRODUKT);
    pdSeitenTitel.put("BI", SOURCEID_TEILINVESTPLANPRODUKT);
    pdSeitenTitel.put("EI", SOURCEID_TEILINVESTPLANPRODUKT);

    // Section titles. Several types share a title, but their pdOrder prefix keeps section IDs
    // distinct, e.g. "01Erläuterungen" for GE and "03Erläuterungen" for GF.
    pdAbschnittTitel.put("GE", "Erläuterungen");
    pdAbschnittTitel.put("GF", "Erläuterungen");
    pdAbschnittTitel.put("TE", "Erläuterungen");
    pdAbschnittTitel.put("TF", "Erläuterungen");
    pdAbschnittTitel.put("PM", "Leistungsmengen");
    pdAbschnittTitel.put("PK", "Kennzahlen");
    pdAbschnittTitel.put("PE", "Erläuterungen");
    pdAbschnittTitel.put("SB", "Stellen Beamte");
    pdAbschnittTitel.put("ST", "Stellen tariflich Beschäftigte");
    pdAbschnittTitel.put("SS", "Stellen Sonstige");
    pdAbschnittTitel.put("SE", "Erläuterungen");
    pdAbschnittTitel.put("BE", "Bewirtschaftungsregeln");
    pdAbschnittTitel.put("EE", "Erläuterungen");
    pdAbschnittTitel.put("BF", "Bewirtschaftungsregeln");
    pdAbschnittTitel.put("EF", "Erläuterungen");
    pdAbschnittTitel.put("MU", "Erläuterungen zu Maßnahmen unterhalb der Wertgrenze");
    pdAbschnittTitel.put("BI", "Bewirtschaftungsregeln");
    pdAbschnittTitel.put("EI", "Erläuterungen");

    // Index order as added: GE is 1, PM 5, PK 6, TE 14, TF 19 and MU 23, so createID("PM") gives
    // "05PM". Source IDs hold slots 0, 2, 13, 17, 18 and 22.
    pdOrder.add(SOURCEID_GESAMTERGEBNISPLAN);
    pdOrder.add("GE");
    pdOrder.add(SOURCEID_GESAMTFINANZPLAN);
    pdOrder.add("GF");
    pdOrder.add("Produktdaten");
    pdOrder.add("PM");
    pdOrder.add("PK");
    pdOrder.add("PE");
    pdOrder.add("Stellenübersicht");
    pdOrder.add("SB");
    pdOrder.add("ST");
    pdOrder.add("SS");
    pdOrder.add("SE");
    pdOrder.add(SOURCEID_TEILERGEBNISPLANPRODUKT);
    pdOrder.add("TE");
    pdOrder.add("BE");
    pdOrder.add("EE");
    pdOrder.add(SOURCEID_TEILFINANZPLANBEREICH);
    pdOrder.add(SOURCEID_TEILFINANZPLANPRODUKT);
    pdOrder.add("TF");
    pdOrder.add("BF");
    pdOrder.add("EF");
    pdOrder.add(SOURCEID_TEILINVESTPLANPRODUKT);
    pdOrder.add("MU");
    pdOrder.add("BI");
    pdOrder.add("EI");

    // Only PM and PK are pre-created for every new product.
    pdMandatory.add("PM");
    pdMandatory.add("PK");

    // Computer is created here, after the tables are filled, and attached to nodes later while the
    // records are processed.
    computer = new Computer();

    // The data source name is resolved against the inherited dataSource directory; a missing
    // property stops initialisation.
    String fileName = properties.getProperty("datasource");
    if (fileName == null)
    {
      throw new Exception("Keine Datenquelle angegeben");
    }

    // The reader is closed once all lines have been read.
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dataSource + "/" + fileName.toString()))));
    String line = null;
    StringBuffer record = null;
    // The TreeSet orders the records by RecordComparator and keeps only one of any records that
    // the comparator finds equal. Records are thus processed in that order, not in file order.
    TreeSet recordSet = new TreeSet(new RecordComparator());
    try
    {
    while ((line = in.readLine()) != null)
    {
      // A header starts with three groups of one to three digits, each followed by "$". The first
      // line of the file must be such a header, as other lines are appended to the current record.
      // The reader uses the platform default charset.
      if (recordPattern.matcher(line).matches())
      {
        // The pending record is only stored when the next record header arrives. The last record
        // of the file is added after the loop ends.
        if (record != null)
        {
          recordSet.add(toFields(record));
        }
        record = new StringBuffer();
      }
      else
      {
        // Continuation lines keep their line break inside the record and so end up inside the
        // field text.
        record.append("\n");
      }
      record.append(line);
    }
    if (record != null)
    {
      recordSet.add(toFields(record));
    }
    }
    finally
    {
      in.close();
    }
    // All records are processed only after the file has been read and closed.
    Iterator it = recordSet.iterator();
    while (it.hasNext())
    {
      processRecord((String[]) it.next());
    }
  }

  /**
   * Applies one split record: fields 0 to 2 are the three-digit area, group and product levels,
   * field 3 is the two-letter type, and the rest is payload. It first finds or creates the nodes
   * for the levels, then stores the payload according to the type. Records whose type matches none
   * are logged in full.
   */
  private void processRecord(String[] fields) throws Exception
  {
    B2InfoNode gplan = null;
    B2InfoNode tplan = null;
    B2InfoNode prostu1 = null;
    B2InfoNode prostu2 = null;
    B2InfoNode prostu3 = null;
    NDSNodeID nodeID = null;

    // Area level 000 marks Gesamtplan records. Only GE and GF get a node, and only when the
    // matching source ID is configured.
    if (fields[0].equals("000"))
    {
      String docID = null;
      // The A/B prefixes match analyseGesamtPlan, so file values and record remarks share one
      // node.
      if (fields[3].equals("GE") && (SOURCEID_GESAMTERGEBNISPLAN.length() > 0))
      {
        docID = "A" + SOURCEID_GESAMTERGEBNISPLAN;
      }
      else if (fields[3].equals("GF") && (SOURCEID_GESAMTFINANZPLAN.length() > 0))
      {
        docID = "B" + SOURCEID_GESAMTFINANZPLAN;
      }
      if (docID != null)
      {
        nodeID = new NDSNodeID(GESAMTPLAENE, docID);
        gplan = root.findChildNode(nodeID);
        if (gplan == null)
        {
          gplan = root.addNode(nodeID, null);
          if (fields[3].equals("GE"))
          {
            gplan.addItem("Caption", "Ertrags- und Aufwandsarten");
          }
          else if (fields[3].equals("GF"))
          {
            gplan.addItem("Caption", "Ein- und Auszahlungsarten");
          }
        }
      }
    }
    else
    {
      // Any area level other than 000 finds or creates the area node "C"+level anywhere under
      // root, e.g. C001.
      nodeID = new NDSNodeID(PRODUKTBEREICH, "C" + fields[0]);
      prostu1 = root.findChildNodeExpensive(nodeID);
      if (prostu1 == null)
      {
        prostu1 = root.addNode(nodeID, null);
      }

      // Records at area level only: TE and TF get a Teilplan group under the area, with the ID
      // that the analyse methods derive from the source ID.
      if (fields[1].equals("000"))
      {
        String docID = null;
        if (fields[3].equals("TE") && (SOURCEID_TEILERGEBNISPLANPRODUKT.length() > 0))
        {
          docID = createID(SOURCEID_TEILERGEBNISPLANPRODUKT);
        }
        else if (fields[3].equals("TF") && (SOURCEID_TEILFINANZPLANBEREICH.length() > 0))
        {
          docID = createID(SOURCEID_TEILFINANZPLANBEREICH);
        }

        if (docID != null)
        {
          nodeID = new NDSNodeID(PRODUKTGRUPPE, docID);
          tplan = prostu1.findChildNodeExpensive(nodeID);
          if (tplan == null)
          {
            tplan = prostu1.addNode(nodeID, null);
            // The computer goes onto the parent of the new group, that is the area node, and only
            // when the group is first created.
            tplan.getParent().setComputer(computer);
            if (fields[3].equals("TE"))
            {
              tplan.addItem("Caption", "Ertrags- und Aufwandsarten");
            }
            else if (fields[3].equals("TF"))
            {
              tplan.addItem("Caption", "Ein- und Auszahlungsarten");
            }
          }
        }
      }
    }

    // A group level other than 000 needs an area level other than 000: prostu1 is null otherwise,
    // and creating the group would fail.
    if (!fields[1].equals("000"))
    {
      nodeID = new NDSNodeID(PRODUKTGRUPPE, "C" + fields[0] + fields[1]);
      prostu2 = root.findChildNodeExpensive(nodeID);
      if (prostu2 == null)
      {
        // New groups are attached to the area; the lookup searches the whole tree, so an existing
        // group is reused wherever it sits.
        prostu2 = prostu1.addNode(nodeID, null);
      }
    }

    // In the same way, a new product needs its group node, which the group level provides.
    if (!fields[2].equals("000"))
    {
      nodeID = new NDSNodeID(PRODUKT, "C" + fields[0] + fields[1] + fields[2]);
      prostu3 = root.findChildNodeExpensive(nodeID);
      if (prostu3 == null)
      {
        prostu3 = prostu2.addNode(nodeID, null);
        // The record is copied because the loop overwrites type and line number and
        // createProduktDatenNode reformats field 4. The original record is still needed for the
        // type dispatch below.
        String[] tempFields = new String[fields.length];
        System.arraycopy(fields, 0, tempFields, 0, fields.length);
        for (int i = 0; i < pdMandatory.size(); i++)
        {
          tempFields[3] = pdMandatory.get(i).toString();
          tempFields[4] = "01";
          createProduktDatenNode(prostu3, tempFields);
        }
      }
    }

    // The NR values come from the last NDSNodeID built above. For a PB record with group and
    // product levels 000 that is the area ID.
    if (fields[3].equals("PB"))
    {
      // If the string form is the ID text, e.g. C001, dropping the first character gives the level
      // "001".
      prostu1.addItem("NR", nodeID.toString().substring(1));
      prostu1.addItem("Produktbereich", fields[4]);
      prostu1.addItem("Kurzbeschreibung", fields[5]);
      prostu1.addItem("Verantwortlich", fields[6]);
    }
    else if (fields[3].equals("BO"))
    {
      // BO and GO attach numbered extras. Field 4 must be an integer; "7" gives the keys
      // "007_Kurzbeschreibung" and "007_Zuständig".
      String nr = productNumberFormatter.format(Integer.valueOf(fields[4]).intValue());
      prostu1.addItem(nr + "_Kurzbeschreibung", fields[5]);
      prostu1.addItem(nr + "_Zuständig", fields[6]);
    }
    else if (fields[3].equals("PG"))
    {
      // With ID text C001002, the characters 4 to 6 are the group level "002".
      prostu2.addItem("NR", nodeID.toString().substring(4, 7));
      prostu2.addItem("Produktbereich", fields[4]);
      prostu2.addItem("Produktgruppe", fields[5]);
      prostu2.addItem("Kurzbeschreibung", fields[6]);
      prostu2.addItem("Verantwortlich", fields[7]);
    }
    else if (fields[3].equals("GO"))
    {
      String nr = productNumberFormatter.format(Integer.valueOf(fields[4]).intValue());
      prostu2.addItem(nr + "_Kurzbeschreibung", fields[5]);
      prostu2.addItem(nr + "_Zuständig", fields[6]);
    }
    else if (fields[3].equals("PR"))
    {
      // With ID text C001002003, the characters 7 to 9 are the product level "003". PR records
      // need at least 14 fields.
      prostu3.addItem("NR", nodeID.toString().substring(7, 10));
      prostu3.addItem("Produktbereich", fields[4]);
      prostu3.addItem("Produktgruppe", fields[5]);
      prostu3.addItem("Produkt", fields[6]);
      prostu3.addItem("Organisationseinheit", fields[7]);
      prostu3.addItem("Verantwortlich", fields[8]);
      prostu3.addItem("Kurzbeschreibung", fields[9]);
      prostu3.addItem("Auftragsgrundlage", fields[10]);
      prostu3.addItem("Zielgruppe", fields[11]);
      prostu3.addItem("Ziele", fields[12]);
      prostu3.addItem("Leistungen", fields[13]);
    }
    else if (fields[3].equals("PM"))
    {
      B2InfoNode node = createProduktDatenNode(prostu3, fields);
      if (node != null)
      {
        node.addItem("Text", fields[5]);
        // PM stores its first figure as a decimal and the plan years as integers; PK below stores
        // all figures as decimals.
        node.addItem("ErgVorvorjahr", asDecimalItem(fields[6]));
        node.addItem("PlanVorjahr", asIntItem(fields[7]));
        node.addItem("PlanAktJahr", asIntItem(fields[8]));
        node.addItem("PlanFolgeJahr1", asIntItem(fields[9]));
        node.addItem("PlanFolgeJahr2", asIntItem(fields[10]));
        node.addItem("PlanFolgeJahr3", asIntItem(fields[11]));
        node.addItem("PlanFolgeJahr4", asIntItem(fields[12]));
      }
    }
    else if (fields[3].equals("PK"))
    {
      B2InfoNode node = createProduktDatenNode(prostu3, fields);
      if (node != null)
      {
        node.addItem("Text", fields[5]);
        node.addItem("ErgVorvorjahr", asDecimalItem(fields[6]));
        node.addItem("PlanVorjahr", asDecimalItem(fields[7]));
        node.addItem("PlanAktJahr", asDecimalItem(fields[8]));
        node.addItem("PlanFolgeJahr1", asDecimalItem(fields[9]));
        node.addItem("PlanFolgeJahr2", asDecimalItem(fields[10]));
        node.addItem("PlanFolgeJahr3", asDecimalItem(fields[11]));
        node.addItem("PlanFolgeJahr4", asDecimalItem(fields[12]));
      }
    }
    else if (fields[3].equals("SB") || fields[3].equals("ST") || fields[3].equals("SS"))
    {
      B2InfoNode node = createProduktDatenNode(prostu3, fields);
      if (node != null)
      {
        // Staff records have their text in field 6 and keep the figures as raw strings.
        node.addItem("Text", fields[6]);
        node.addItem("ErgVorvorjahr", fields[7]);
        node.addItem("PlanVorjahr", fields[8]);
        node.addItem("PlanAktJahr", fields[9]);
        node.addItem("PlanFolgeJahr1", fields[10]);
        node.addItem("PlanFolgeJahr2", fields[11]);
        node.addItem("PlanFolgeJahr3", fields[12]);
        node.addItem("PlanFolgeJahr4", fields[13]);
      }
    }
    else if (fields[3].equals("GE") || fields[3].equals("GF"))
    {
      // GE/GF remarks are dropped when the matching Gesamtplan source is not configured.
      if (gplan != null)
      {
        B2InfoNode node = createProduktDatenNode(gplan, fields);
        if (node != null)
        {
          node.addItem("Zusatz", fields[5]);
          node.addItem("Bemerkung", fields[6]);
        }
      }
    }
    else if (fields[3].equals("TE") || fields[3].equals("TF"))
    {
      if (tplan != null)
      {
        // TE/TF use the two-level variant, with no page node under the group. A non-numeric line
        // number throws here instead of being logged.
        B2InfoNode node = createProduktDatenNode2(tplan, fields);

        node.addItem("Zusatz", fields[5]);
        node.addItem("Bemerkung", fields[6]);
      }
    }
    else if (fields[3].equals("PE") || fields[3].equals("SE") ||
             fields[3].equals("BI") || fields[3].equals("BF") || fields[3].equals("EF") || fields[3].equals("EI") ||
             fields[3].equals("BE") || fields[3].equals("EE"))
    {
      B2InfoNode node = createProduktDatenNode(prostu3, fields);
      if (node != null)
      {
        node.addItem("Zusatz", fields[5]);
        node.addItem("Bemerkung", fields[6]);
      }
    }
    else if (fields[3].equals("MU"))
    {
      B2InfoNode node = createProduktDatenNode(prostu3, fields);
      if (node != null)
      {
        node.addItem("Maßnahme", fields[5]);
        // An amount item is added only when field 6 is not blank. Its name starts with the next
        // counter value, e.g. "$001$" plus field 6, so names stay unique and in order; field 7 is
        // stored as its value.
        if (fields[6].trim().length() > 0)
        {
          node.addItem("$" + muIdxNumberFormatter.format(++muIdx) + "$" + fields[6], fields[7], templateEuroWithoutCent);
        }
      }
    }
    else
    {
      // Unknown types are logged in full, with a "$" after each field.
      StringBuffer record = new StringBuffer();
      for (int i = 0; i < fields.length; i++)
      {
        record.append(fields[i]).append("$");
      }
      B2Protocol.protocol(0, "===> " + record.toString());
    }
  }

  /**
   * Builds section and line nodes directly under a TE/TF group. Example: TE, line "3" gives
   * section "14Erläuterungen" and line "14TE03". Both lookups search the whole parent, while new
   * line nodes are added to the section.
   */
  private B2InfoNode createProduktDatenNode2(B2InfoNode parent, String[] fields) throws Exception
  {
    // Writes the two-digit line number back into the caller's array.
    fields[4] = lineNumberFormatter.format(Integer.valueOf(fields[4]).intValue());

    NDSNodeID nodeID = new NDSNodeID(PRODUKTDATEN, lineNumberFormatter.format(pdOrder.indexOf(fields[3])) + (String) pdAbschnittTitel.get(fields[3]));
    B2InfoNode abschnittNode = parent.findChildNodeExpensive(nodeID);
    if (abschnittNode == null)
    {
      abschnittNode = parent.addNode(nodeID, null);
    }

    nodeID = new NDSNodeID(PRODUKTDATENZEILE, createID(fields[3]) + fields[4]);
    B2InfoNode zeilenNode = parent.findChildNodeExpensive(nodeID);
    if (zeilenNode == null)
    {
      zeilenNode = abschnittNode.addNode(nodeID, null);
    }
    return zeilenNode;
  }

  /**
   * Builds page, section and line nodes under a product or Gesamtplan node and returns the line
   * node. Example: PK, line "2" gives page "04Produktdaten", section "06Kennzahlen" and line
   * "06PK02". Lookups search the whole parent, so an existing node is reused; new nodes are added
   * one level below the next.
   */
  private B2InfoNode createProduktDatenNode(B2InfoNode parent, String[] fields) throws Exception
  {
    try
    {
      // A non-numeric line number is logged with the whole record and null is returned, which
      // every caller checks before storing.
      fields[4] = lineNumberFormatter.format(Integer.valueOf(fields[4]).intValue());
    }
    catch (NumberFormatException nfe)
    {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < fields.length; i++)
      {
        sb.append(fields[i]).append("$");
      }
      B2Protocol.protocol(0, "ACHTUNG: ungültige Daten in der CSV-Datei: " + sb.toString());
      return null;
    }

    // A type without a page title passes null to createID; indexOf(null) gives -1, so the ID
    // becomes "-01null".
    NDSNodeID nodeID = new NDSNodeID(PRODUKTDATEN, createID((String) pdSeitenTitel.get(fields[3])));
    B2InfoNode datenNode = parent.findChildNodeExpensive(nodeID);
    if (datenNode == null)
    {
      datenNode = parent.addNode(nodeID, null);
    }

    nodeID = new NDSNodeID(PRODUKTDATENABSCHNITT, lineNumberFormatter.format(pdOrder.indexOf(fields[3])) + (String) pdAbschnittTitel.get(fields[3]));
    B2InfoNode abschnittNode = parent.findChildNodeExpensive(nodeID);
    if (abschnittNode == null)
    {
      abschnittNode = datenNode.addNode(nodeID, null);
    }

    nodeID = new NDSNodeID(PRODUKTDATENZEILE, createID(fields[3]) + fields[4]);
    B2InfoNode zeilenNode = parent.findChildNodeExpensive(nodeID);
    if (zeilenNode == null)
    {
      zeilenNode = abschnittNode.addNode(nodeID, null);
    }
    return zeilenNode;
  }

  /**
   * Turns a comma decimal into a decimal item with two places, e.g. "1,5" becomes 1.5. Input must
   * not carry grouping separators: "1.234,5" becomes "1.234.5", which BigDecimal rejects.
   */
  private B2DataElementItem asDecimalItem(String value) throws Exception
  {
    value = value.replaceAll(",", ".");
    // The width is the text length plus two, which leaves room for the decimal places.
    B2DataElementDecimalItem result = new B2DataElementDecimalItem(value.length() + 2, 2, 1, true, false);
    // Blank input yields an empty item instead of a parse error.
    if (value.trim().length() > 0)
    {
      BigDecimal bd = new BigDecimal(value);
      result.setContent(bd);
    }
    else
    {
      result.fromExternalString("");
    }
    return result;
  }

  /**
   * Parses an integer item as wide as the text. A decimal value is logged and cut toward zero,
   * e.g. "2,7" becomes 2. Text that BigDecimal also rejects throws.
   */
  private B2DataElementItem asIntItem(String value) throws Exception
  {
    B2DataElementIntegerItem result = new B2DataElementIntegerItem(value.length(), 1, true, false);
    try
    {
      result.fromExternalString(value);
    }
    catch (NumberFormatException nfe)
    {
      // The warning shows the raw value between > and <, so blanks stay visible.
      B2Protocol.protocol(0, "ACHTUNG: Dezimal-Wert im Integer-Feld - >" + value + "<");
      value = value.replaceAll(",", ".");
      BigDecimal bd = new BigDecimal(value);
      result.setContent(bd.intValue());
    }
    return result;
  }

  /**
   * Splits a raw record into fields and normalises it: the three levels become three-digit
   * strings, the type keeps two characters, and payload fields lose one surrounding pair of
   * quotes.
   */
  private static String[] toFields(StringBuffer record)
  {
    // The limit -1 keeps trailing empty fields, so "1$2$0$PRX$a$" gives six fields, the last one
    // empty.
    String[] fields = record.toString().split("\\$", -1);
    // The header pattern ensures that the first three fields are one to three digits, so these
    // conversions do not fail; "1" becomes "001".
    fields[0] = productNumberFormatter.format(Integer.valueOf(fields[0]).intValue());
    fields[1] = productNumberFormatter.format(Integer.valueOf(fields[1]).intValue());
    fields[2] = productNumberFormatter.format(Integer.valueOf(fields[2]).intValue());
    // A type field shorter than two characters throws here. "PRX" becomes "PR".
    fields[3] = fields[3].substring(0, 2);
    for (int i = 4; i < fields.length; i++)
    {
      // Only one leading and one trailing quote are removed; inner quotes stay.
      fields[i] = fields[i].replaceAll("^\"", "").replaceAll("\"$", "");
    }
    return fields;
  }

  /**
   * Prefixes s with its two-digit pdOrder index, e.g. "Produktdaten" gives "04Produktdaten".
   * indexOf takes the first match, so of two equal source IDs only the earlier slot counts, and an
   * unknown s gives "-01"+s.
   */
  public static String createID(String s)
  {
    return lineNumberFormatter.format(pdOrder.indexOf(s)) + s;
  }
}
