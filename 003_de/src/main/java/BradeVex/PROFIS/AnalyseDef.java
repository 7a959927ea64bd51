/*
 * Turns the lines of a fixed-format budget report, each picked by its line identifier, into a tree
 * of B2InfoNodes typed HAUSHALT, EPLAN, ABSNT, UNTERAB, GLIDER, MASNAM, EINAUS, POSTEN and TEXT;
 * analyseResultSet builds the same kind of tree from database rows. analyseI sends each line to
 * one analyse method. Left-page lines find or create a node under the right outer node and
 * register it with addToNodeList. Right-page lines fetch their node with getNodeAtCurrentLine and
 * add more fields to it. Line counters, the current text node and the last HAUSHALT id carry state
 * from one call to the next, so lines must arrive in report order.
 */
package BradeVex.PROFIS;

import BradeVex.CommonComputers.SaldoComputer;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.AbstractDefEDA;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineDefEDA;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.B2RSLGroupEDA;
import de.ixnovo.javaPrint.BaseNodeID;
import de.ixnovo.javaPrint.EDANodeID;
import de.ixnovo.javaPrint.SummenComputer;

import java.sql.ResultSet;
import java.util.ArrayList;

public abstract class AnalyseDef extends AbstractDefEDA {
  
  /**
   * Node type codes, used as the EDANodeID type, compared with getType(), and used as list indices
   * in the constructor.
   */
  protected final static int ROOT    = 0;
  protected final static int HAUSHALT= 1;
  protected final static int EPLAN   = 2;
  protected final static int ABSNT   = 3;
  protected final static int UNTERAB = 4;
  protected final static int GLIDER  = 5;
  protected final static int MASNAM  = 6;
  protected final static int EINAUS  = 7;
  protected final static int POSTEN  = 8;
  protected final static int TEXT    = 9;
  

  /**
   * Position (1, 2 or 3) of the current line inside a multi-line POSTEN record; it is reset when a
   * line starts a new record.
   */
  private int postenLineCount = 0;
  /**
   * Position of the current line inside a multi-line MASNAM record; it is reset whenever the
   * MASNUM field of a line is non-blank.
   */
  private int masNamLineCount = 0;
  /**
   * Caption read from a 1SK0501 line and held until the next 1SK0502 line stores it as KOBEZ1 on
   * the HAUSHALT node.
   */
  private B2DataElementStringItem koBez1 = null;
  
  /**
   * Attached to EINAUS nodes; it works on the plain value names.
   */
  private AbstractComputer einausComputer;
  /**
   * The only SaldoComputer here, attached to the lowest grouping level (UNTERAB, GLIDER, MASNAM)
   * until a child grouping node replaces it with summenComputer.
   */
  private AbstractComputer gliderComputer;
  /**
   * Unlike the other two computers, this one works on EIN_, AUS_ and SALDO_ prefixed names, so it
   * sits on levels above the saldo level.
   */
  private AbstractComputer summenComputer;
  
  /**
   * Format template for AKTREC values; all other amounts use tempDecimalItem, which differs only
   * in the second constructor argument.
   */
  private B2DataElementDecimalItem tempDecimalItemWithCent = new B2DataElementDecimalItem(14,2, 1, true, false);
  private B2DataElementDecimalItem tempDecimalItem = new B2DataElementDecimalItem(14,0, 1, true, false);

  /**
   * Id of the HAUSHALT node from the latest left-page 1SK0502 line; later 1SK0515 to 1SK0521
   * left-page lines look their node up with it.
   */
  private BaseNodeID vxhhID = null;
  
  /**
   * Last TEXT node created; a text line with a blank group field is chained beneath it as a
   * continuation.
   */
  protected B2InfoNode currentTextNode = null;
  
  /**
   * Indexed by node type; each entry names the key item and the description item that the matching
   * analyse method stores, or is null for types without such a pair.
   */
  protected ArrayList htmlDataFields = new ArrayList();
  
  /**
   * Set once a left-page UNTERAB or GLIDER line is handled and never reset here.
   */
  protected boolean hasUNTERAB = false;
  protected boolean hasGLIDER  = false;
  
  
  /**
   * Konstruktor
   */
  public AnalyseDef() {
    
    // Each add inserts at the next free index, so the names line up with the type codes.
    nodeTypeNames.add(ROOT,    "ROOT");
    nodeTypeNames.add(HAUSHALT,"HAUSHALT");
    nodeTypeNames.add(EPLAN,   "EPLAN");
    nodeTypeNames.add(ABSNT,   "ABSNT");
    nodeTypeNames.add(UNTERAB, "UNTERAB");
    nodeTypeNames.add(GLIDER,  "GLIDER");
    nodeTypeNames.add(MASNAM,  "MASNAM");
    nodeTypeNames.add(EINAUS,  "EINAUS");
    nodeTypeNames.add(POSTEN,  "POSTEN");
    nodeTypeNames.add(TEXT,    "TEXT");
    
    // ArrayList.add(index, value) throws when index is greater than the size, so these calls must
    // stay in ascending order starting at 0.
    htmlDataFields.add(ROOT, null);
    htmlDataFields.add(HAUSHALT, null);
    htmlDataFields.add(EPLAN,    "EPLAN;EPBEZ");
    htmlDataFields.add(ABSNT,    "ABSNT;ABBEZ");
    htmlDataFields.add(UNTERAB,  "UABSNT;UABBEZ");
    htmlDataFields.add(GLIDER,   "GLIDER;GLIBEZ");
    htmlDataFields.add(MASNAM,   null);
    htmlDataFields.add(EINAUS,   null);
    htmlDataFields.add(POSTEN,   null);
    htmlDataFields.add(TEXT,     null);

    
    // All three computers are built once and shared by every node they are attached to.
    einausComputer = new SummenComputer(
      new String[]{
        "AKTREC","PLAWER1", "PLAWER2", "PLAWER3", "ERMWER1", "ERMWER2", "BEDGES", "BISBER", "SPAETJJ",
        "FINWER1", "FINWER2", "FINWER3", "FINWER4", "FINWER5", 
        "FINWER1_VE","FINWER2_VE","FINWER3_VE","FINWER4_VE","FINWER5_VE"
      }
    );
    gliderComputer = new SaldoComputer(
      new String[]{
        "AKTREC","PLAWER1", "PLAWER2", "PLAWER3", "ERMWER1", "ERMWER2", "BEDGES", "BISBER", "SPAETJJ",
        "FINWER1", "FINWER2", "FINWER3", "FINWER4", "FINWER5", 
        "FINWER1_VE","FINWER2_VE","FINWER3_VE","FINWER4_VE","FINWER5_VE"
      }
    );
    summenComputer = new SummenComputer(
      new String[]{
        "EIN_AKTREC","EIN_PLAWER1", "EIN_PLAWER2", "EIN_PLAWER3", "EIN_ERMWER1", "EIN_ERMWER2", "EIN_BEDGES", "EIN_BISBER", "EIN_SPAETJJ",
        "EIN_FINWER1", "EIN_FINWER2", "EIN_FINWER3", "EIN_FINWER4", "EIN_FINWER5", 
        "EIN_FINWER1_VE","EIN_FINWER2_VE","EIN_FINWER3_VE","EIN_FINWER4_VE","EIN_FINWER5_VE",

        "AUS_AKTREC","AUS_PLAWER1", "AUS_PLAWER2", "AUS_PLAWER3", "AUS_ERMWER1", "AUS_ERMWER2", "AUS_BEDGES", "AUS_BISBER", "AUS_SPAETJJ",
        "AUS_FINWER1", "AUS_FINWER2", "AUS_FINWER3", "AUS_FINWER4", "AUS_FINWER5", 
        "AUS_FINWER1_VE","AUS_FINWER2_VE","AUS_FINWER3_VE","AUS_FINWER4_VE","AUS_FINWER5_VE",

        "SALDO_AKTREC","SALDO_PLAWER1", "SALDO_PLAWER2", "SALDO_PLAWER3", "SALDO_ERMWER1", "SALDO_ERMWER2", "SALDO_BEDGES", "SALDO_BISBER", "SALDO_SPAETJJ",
        "SALDO_FINWER1", "SALDO_FINWER2", "SALDO_FINWER3", "SALDO_FINWER4", "SALDO_FINWER5", 
        "SALDO_FINWER1_VE","SALDO_FINWER2_VE","SALDO_FINWER3_VE","SALDO_FINWER4_VE","SALDO_FINWER5_VE"
      }
    );
  }
  
  /**
   * Runs one report line through the analyser for its identifier; a false result logs the raw line
   * with level 200 in the protocol, and identifiers no branch knows are logged the same way.
   */
  public void analyseI(B2LineEDA lin) throws Exception {
    try {
      // Called first for every line, even one whose identifier no branch handles.
      nextLine();
      String id = lin.linedef.identifier;
      boolean result = false;
      if(id.equals("1SK1101") || id.equals("2SK1101"))
        result = analyseSeite(lin);
      else if(id.equals("1SK0501") 
           || id.equals("1SK0502")
           || id.equals("1SK0515")
           || id.equals("1SK0516")
           || id.equals("1SK0517")
           || id.equals("1SK0520")
           || id.equals("1SK0521")) 
         result = analyseVXHHEDA(lin);
      else if(id.equals("1SK0504")
           || id.equals("1SK0505")
           || id.equals("1SK0506") 
           || id.equals("1SK0507")) 
         result = analyseGliederung(lin);
      else if(id.equals("1SK0401") || id.equals("1GK0401")) 
         result = analyseMASNAM(lin);
      else if(id.equals("1SK0301") || id.equals("1GK0301")) 
         result = analyseEinnahmeAusgabe(lin);
      else if(id.equals("1PO0101")) 
         result = analysePosten(lin);
      else if(id.equals("2PO0101")) 
         result = analyseText(lin);
      // Lines no branch handles and lines an analyser rejected end up here alike.
      if(result == false)
        B2Protocol.protocol(200, "==>" + lin.zeile);
    }
    catch(Exception e) {
      B2Protocol.protocol("----------------------------------");
      B2Protocol.protocol("Fehler in Zeile:\n" + lin.zeile + "\n");
      B2Protocol.getInstance().error(e);
      B2Protocol.protocol("----------------------------------");
      // The line and the stack trace are logged before the exception is passed on unchanged.
      throw e;
    }
  }
  
  /**
   * Handles the header lines of a budget block. On a left page, 1SK0501 only keeps a caption, and
   * 1SK0502 finds or creates the HAUSHALT node. The remaining identifiers reuse the node found
   * through vxhhID, so a 1SK0502 line must come first. The field-to-alias mapping below runs for
   * both pages and returns true only when one of its field checks matched.
   */
  private boolean analyseVXHHEDA(B2LineEDA lin) throws Exception {
    
    B2InfoNode node=null;
    String lineID = lin.linedef.identifier;
    
    if(isLeftPage()) {
      if(lineID.equals("1SK0501")) {
        // Item length equals the content length, so the whole caption is kept.
        String content = lin.getFieldContent("991");
        koBez1 = new B2DataElementStringItem(content.length());
        koBez1.fromExternalString(content);
        return true;
      }
      else if(lineID.equals("1SK0502")) {
        // The HAUSHALT node is keyed by field 992; root.findChildNode lets a repeated header reuse
        // the node instead of adding a second one.
        vxhhID = new EDANodeID(HAUSHALT,lin,new String[]{"992"});
        node = root.findChildNode(vxhhID);
        if(node == null) {
          node = getRightOuterNode().addNode(vxhhID,summenComputer);
          // Uses koBez1 from the preceding 1SK0501 line, which is still null if no such line came
          // before.
          node.putItem("KOBEZ1",koBez1);
          node.addItem(lin,"992","KOBEZ2");
          setRightOuterNode(node);
        }
        addToNodeList(node);
        return true;
      }
      else if(lineID.equals("1SK0515") 
           || lineID.equals("1SK0516") 
           || lineID.equals("1SK0517")
           || lineID.equals("1SK0520")
           || lineID.equals("1SK0521")) {
        // No node is created for these identifiers; if the lookup fails, node stays null and the
        // method returns false.
        node = root.findChildNode(vxhhID);
        if(node != null) addToNodeList(node);
      }
    }
    else {
      // Right pages create no nodes; they continue the node registered for the matching left-page
      // line.
      node = getNodeAtCurrentLine();
    }
    // Which fields are present decides the mapping: 1SK0515, 1SK0516 and 1SK0520 carry the year
    // labels in one of two field ranges, while 1SK0516, 1SK0517 and 1SK0521 may instead carry only
    // the two previous-year labels.
    if(node != null) {
      if(lineID.equals("1SK0515")) { 
        if(lin.existField("836")) {
          // Titelsachverhalte
          node.addItem(lin,"836","GJ2RECH");
          node.addItem(lin,"837","GJ1HHAN");
          node.addItem(lin,"838","GJHHAN");
          node.addItem(lin,"839","GJERMA");
          node.addItem(lin,"841","GJFINP1");
          node.addItem(lin,"842","GJFINP2");
          node.addItem(lin,"843","GJFINP3");
          node.addItem(lin,"844","GJFINP4");
          node.addItem(lin,"845","GJFINP5");
          return true;          
        }
      }
      else if(lineID.equals("1SK0516")) {
        if(lin.existField("836")) {
          // HHP-Jahr
          node.addItem(lin,"836","GJ2RECH");
          node.addItem(lin,"837","GJ1HHAN");
          node.addItem(lin,"838","GJHHAN");
          node.addItem(lin,"839","GJERMA");
          // geplante HHP-Jahre
          node.addItem(lin,"841","GJFINP1");
          node.addItem(lin,"842","GJFINP2");
          node.addItem(lin,"843","GJFINP3");
          node.addItem(lin,"844","GJFINP4");
          node.addItem(lin,"845","GJFINP5");
          return true;
        }
        else if(lin.existField("850")) {
          node.addItem(lin,"850","GJHHAN1");
          node.addItem(lin,"851","GJERMA1");
          return true;
        }
      }
      else if(lineID.equals("1SK0517")) {
        if(lin.existField("850")) {
          node.addItem(lin,"850","GJHHAN1");
          node.addItem(lin,"851","GJERMA1");
          return true;
        }
      }
      else if(lineID.equals("1SK0518")) {
        // Zu- und Ab.Netto
        return true;
      }
      else if(lineID.equals("1SK0519")) {
        // Überträge
        return true;
      }
      else if(lineID.equals("1SK0520")) {
        // Same aliases as the 836 range of 1SK0516, read from the 936 to 945 field range instead.
        if(lin.existField("936")) {
          // HHP-Jahr
          node.addItem(lin,"936","GJ2RECH");
          node.addItem(lin,"937","GJ1HHAN");
          node.addItem(lin,"938","GJHHAN");
          node.addItem(lin,"939","GJERMA");
          // geplante HHP-Jahre
          node.addItem(lin,"941","GJFINP1");
          node.addItem(lin,"942","GJFINP2");
          node.addItem(lin,"943","GJFINP3");
          node.addItem(lin,"944","GJFINP4");
          node.addItem(lin,"945","GJFINP5");
          return true;
        }
      }
      else if(lineID.equals("1SK0521")) {
        // Field 950 is checked before 850, so a line that has both is mapped from 950 and 951.
        if(lin.existField("950")) {
          node.addItem(lin,"950","GJHHAN1");
          node.addItem(lin,"951","GJERMA1");
          return true;
        }
        else if(lin.existField("850")) {
          node.addItem(lin,"850","GJHHAN1");
          node.addItem(lin,"851","GJERMA1");
          return true;
        }
      }
    }
    // Reached when no field check matched or no node was found.
    return false;
  }
  
  // Gliederung ----------------------------------------------
  
  private String EPLANId = null;
  /**
   * EPLANId holds the identifier of the first grouping line that has field 100; levelCounter is
   * the depth of the current line within a grouping sequence.
   */
  private int    levelCounter = 0;

  /**
   * The depth is not read from the line itself but from its position after the last line whose
   * identifier equals EPLANId. Example: if 1SK0504 first had field 100, then 1SK0504, 1SK0505,
   * 1SK0506, 1SK0507 give depths 1 to 4 and are handled as EPLAN, ABSNT, UNTERAB and GLIDER.
   */
  private boolean analyseGliederung(B2LineEDA lin) throws Exception {
    
    // wir unterscheiden die gliederungsebenen anhand des
    // wiederholens eines einzelplans
    
    // wir nehmen die erste zeile mit einem einzelplan
    // und gehen davon aus, daß jede zeile mit diesem
    // einzelplan eine neue hierarchiereihe beginnt
    
    // man kommt zur hierarchie schon mit dem zählen
    // der zeilen über eine reihe
    
    String id = lin.linedef.identifier;
    // Until a line with field 100 arrives, EPLANId stays null, no reset happens and the counter
    // only grows.
    if(EPLANId == null) {
      if(lin.existField("100")) {
        EPLANId = id;
      }
    }
      
    // The counter is kept on right pages too, so both pages see the same depths.
    if(id.equals(EPLANId)) levelCounter=0;
    levelCounter++;
    
    if(levelCounter == 1)      return analyseEPLAN(lin);
    else if(levelCounter == 2) return analyseABSNT(lin);
    else if(levelCounter == 3) {
      // Depth 3 counts as UNTERAB only with field 650 or 200, and depth 4 as GLIDER only with
      // field 200; any other line, including depths above 4, returns false.
      if(lin.existField("650") || lin.existField("200")) return analyseUNTERAB(lin);
    }
    else if(levelCounter == 4) {
      if(lin.existField("200")) return analyseGLIDER(lin);
    }
    return false;
  }

  /**
   * On a left page, finds or creates the EPLAN node keyed by field 100 with summenComputer and
   * makes it the right outer node. Right-page lines return true without changes, so they are not
   * logged as unhandled.
   */
  private boolean analyseEPLAN(B2LineEDA lin) throws Exception {
    
    B2InfoNode node=null;
    
    if(isLeftPage()) {
      BaseNodeID id = new EDANodeID(EPLAN, lin, new String[] {"100"});
      node = root.findChildNode(id);
      if(node == null) {
        node = getRightOuterNode().addNode(id, summenComputer);
        node.addItemAsKey(lin, "100", "EPLAN");
        node.addItem(lin, "101", "EPBEZ");
        setRightOuterNode(node);
      }
      addToNodeList(node);
    }
    else {
      // alles schon erledigt, muss aber durchgereicht werden
    }
    return true;
  }
  
  /**
   * Same find-or-create as analyseEPLAN, but at the ABSNT level, keyed by field 104 with
   * description from field 105.
   */
  private boolean analyseABSNT(B2LineEDA lin) throws Exception {
    
    B2InfoNode node=null;
    
    if(isLeftPage()) {
      BaseNodeID id = new EDANodeID(ABSNT, lin, new String[] {"104"});
      node = root.findChildNode(id);
      if(node == null) {
        node = getRightOuterNode().addNode(id, summenComputer);
        node.addItemAsKey(lin, "104", "ABSNT");
        node.addItem(lin, "105", "ABBEZ");
        setRightOuterNode(node);
      }
      addToNodeList(node);
    }
    else {
      // alles schon erledigt, muss aber durchgereicht werden
    }
    return true;
  }

  /**
   * Handles the third depth, which comes in two layouts: with field 200 the key and description
   * are read from 200 and 201, otherwise from 650 and 651. The node starts with gliderComputer and
   * is switched to summenComputer later if a GLIDER is added below it.
   */
  private boolean analyseUNTERAB(B2LineEDA lin) throws Exception {
    
    B2InfoNode node=null;
    
    if(isLeftPage()) {
      BaseNodeID id = null;
      if(lin.existField("200"))
        id = new EDANodeID(UNTERAB, lin, new String[]{"200"});
      else
        id = new EDANodeID(UNTERAB, lin, new String[]{"650"});
      node = root.findChildNode(id);
      if(node == null) {
        node = getRightOuterNode().addNode(id, gliderComputer);
        if(lin.existField("200")) {
          node.addItemAsKey(lin, "200", "UABSNT");
          node.addItem(lin, "201", "UABBEZ");
        }
        else {
          node.addItemAsKey(lin, "650", "UABSNT");
          node.addItem(lin, "651", "UABBEZ");
        }
        setRightOuterNode(node);
      }
      addToNodeList(node);
      hasUNTERAB=true;
    }
    else {
      // alles schon erledigt, muss aber durchgereicht werden
    }
    return true;
  }

  /**
   * Creates GLIDER nodes keyed by field 200 with gliderComputer. If the new node's parent is an
   * UNTERAB, that parent stops being the saldo level and gets summenComputer, so only the lowest
   * grouping level keeps the SaldoComputer.
   */
  private boolean analyseGLIDER(B2LineEDA lin) throws Exception {
    
    B2InfoNode node=null;
    
    if(isLeftPage()) {
      BaseNodeID id = new EDANodeID(GLIDER, lin, new String[] {"200"});
      node = root.findChildNode(id);
      if(node == null) {
        node = getRightOuterNode().addNode(id, gliderComputer);
        if(node.getParent().getID().getType() == UNTERAB) {
          node.getParent().setComputer(summenComputer);
        }
        node.addItemAsKey(lin, "200", "GLIDER");
        node.addItem(lin, "201", "GLIBEZ");
        setRightOuterNode(node);
      }
      addToNodeList(node);
      hasGLIDER=true;
    }
    else {
      // alles schon erledigt, muss aber durchgereicht werden
    }
    return true;
  }
  
  
  // MASNAM ----------------------------------------------
  
  private boolean analyseMASNAM(B2LineEDA lin) throws Exception {
    
    // A measure spans up to three lines: the first one carries a non-blank MASNUM field, and
    // continuation lines leave it blank and add only further description text. 1GK0401 and 1SK0401
    // use the same layout with field numbers shifted by ten.
    B2InfoNode node=null;
    
    String lineID = lin.linedef.identifier;
    if(isLeftPage()) {
      
      String masArtFieldNr = null;
      String masNumFieldNr = null;
      if(lineID.equals("1GK0401")) {
        masArtFieldNr = "011";
        masNumFieldNr = "012";        
      }
      else {
        masArtFieldNr = "001";
        masNumFieldNr = "002";
      }

      String s;
      s = lin.getFieldContent(masNumFieldNr);
      // A non-blank number starts a new measure; a blank one continues the current one.
      if(! s.trim().equals("")) masNamLineCount=0;
      masNamLineCount++;
      
      // Only the first line creates a node, keyed by type and number together. A parent still
      // holding a SaldoComputer is switched to summenComputer because the MASNAM now becomes the
      // saldo level.
      if(masNamLineCount==1) {
        BaseNodeID id = new EDANodeID(MASNAM, lin, new String[] {masArtFieldNr, masNumFieldNr});
        node = root.findChildNode(id);
        if(node == null) {
          node = getRightOuterNode().addNode(id, gliderComputer);
          if(node.getParent().getComputer() instanceof SaldoComputer) {
            node.getParent().setComputer(summenComputer);
          }
          setRightOuterNode(node);
        }
      }
      else {
        // Continuation lines reuse the node made or set by the first line of the measure.
        node = getRightOuterNode();
      }
      addToNodeList(node);
    }
    else {
      // On right pages the line count comes from the registered line, so each field goes to the
      // same MASBEZ_n slot as on the left page.
      node = getNodeAtCurrentLine();
      masNamLineCount = getLineCountAtCurrentLine();
    }
    if(node != null) {
      // A fourth or later line of a measure matches no branch and returns false.
      if(lineID.equals("1GK0401")) {
        if(masNamLineCount == 1) {
          node.addItem(lin, "011", "MASART");
          node.addItem(lin, "012", "MASNUM");
          node.addItem(lin, "013", "MASBEZ_1");
          node.addItem(lin, "111", "FOLWKOS");
          node.addItem(lin, "112", "FOLWHHB");
          node.addItem(lin, "511", "MASART2");
          node.addItem(lin, "512", "MASNUM2");
          node.addItem(lin, "611", "MASART4");
          node.addItem(lin, "612", "MASNUM4");
          node.addItem(lin, "613", "MASBEZ4");
          return true;
        }
        else if(masNamLineCount == 2) {
          node.addItem(lin, "013", "MASBEZ_2");
          return true;
        }
        if(masNamLineCount == 3) {
          node.addItem(lin, "013", "MASBEZ_3");
          return true;
        }
      }
      else if(lineID.equals("1SK0401")) {
        if(masNamLineCount == 1) {
          node.addItem(lin, "001", "MASART");
          node.addItem(lin, "002", "MASNUM");
          node.addItem(lin, "003", "MASBEZ_1");
          node.addItem(lin, "101", "FOLWKOS");
          node.addItem(lin, "102", "FOLWHHB");
          node.addItem(lin, "501", "MASART2");
          node.addItem(lin, "502", "MASNUM2");
          node.addItem(lin, "601", "MASART4");
          node.addItem(lin, "602", "MASNUM4");
          node.addItem(lin, "603", "MASBEZ4");
          return true;
        }
        else if(masNamLineCount == 2) {
          node.addItem(lin, "003", "MASBEZ_2");
          return true;
        }
        if(masNamLineCount == 3) {
          node.addItem(lin, "003", "MASBEZ_3");
          return true;
        }
      }
    }
    return false;
  }

  // Einnahmen/Ausgabe----------------------------------------------

  private boolean analyseEinnahmeAusgabe(B2LineEDA lin) throws Exception {
    
    // Handles only left pages; right-page lines of this kind return false. The heading text is
    // compared with the letter-spaced words, e.g. "E I N N A H M E N" sets BETART to "E"; any
    // other text returns false and creates nothing.
    if(isLeftPage()) {
      String fieldNr = null;
      
      if(lin.linedef.identifier.equals("1SK0301"))
        fieldNr = "001";
      else if(lin.linedef.identifier.equals("1GK0301"))
        fieldNr = "011";
      else
        return false;

      BaseNodeID id = null;
      B2DataElementItem typItem = new B2DataElementStringItem(1);
      // Trimmed only for the comparison; the node id is built from the untrimmed field.
      String fieldContent = lin.getFieldContent(fieldNr).trim();
      id = new EDANodeID(EINAUS, lin, new String[]{fieldNr});
      
      if(fieldContent.equals("E I N N A H M E N"))
        typItem.fromExternalString("E");
      else if(fieldContent.equals("A U S G A B E N"))
        typItem.fromExternalString("A");
      else return false;

      B2InfoNode node = root.findChildNode(id);
      if(node == null) {
        // An EINAUS node must sit under a MASNAM. If the right outer node is not one, and its
        // parent is not an EINAUS, an empty MASNAM is inserted first.
        node = getRightOuterNode();
        if(node.getParent().getID().getType() == EINAUS || node.getID().getType() == MASNAM) {
          // nichts außer dem knoten machen
        }
        else {
          // wenn es kein masnam ist, einen machen
          BaseNodeID masNamID = new EDANodeID(MASNAM, "");
          // The placeholder gets one-character MASART, MASNUM and MASBEZ_1 items, so later code
          // can read these fields as it does on real measures.
          node = node.addNode(masNamID, gliderComputer);
          node.putItem("MASART", new B2DataElementStringItem(1));
          node.putItem("MASNUM", new B2DataElementStringItem(1));
          node.putItem("MASBEZ_1", new B2DataElementStringItem(1));
          if(node.getParent().getComputer() instanceof SaldoComputer) {
            node.getParent().setComputer(summenComputer);
          }
          setRightOuterNode(node);
        }
        // The new EINAUS node becomes the right outer node, so the POSTEN lines that follow are
        // added through it.
        node = getRightOuterNode().addNode(id, einausComputer);
        node.putItem("BETART", typItem);
        setRightOuterNode(node);
      }
      addToNodeList(node);
      return true;
    }
    return false;
  }


  // POSTEN ----------------------------------------------

  
  private boolean analysePosten(B2LineEDA lin) throws Exception {

    // Lines blank from the 15th character on are ignored and logged by analyseI.
    if(lin.zeile.substring(14).trim().equals("")) return false;

    B2InfoNode node=null;

    if(isLeftPage()) {
      // Field 998 marks a continuation line: a POSTEN with the group in field 001 is looked up and
      // made the right outer node again, and the counter is not reset, so the line extends that
      // record.
      String zu   = lin.getFieldContent("998").trim();
      String grupie = lin.getFieldContent("001").trim();
      // With no marker, a non-blank group starts a new record and a blank one continues the
      // current record.
      if(zu.equals("")) {
        if(! grupie.equals("")) {
          postenLineCount=0;
        }
      }
      else {
        // The lookup is tried only on continuation lines; if it fails, the current right outer
        // node stays in place.
        BaseNodeID id = new EDANodeID(POSTEN, grupie);
        node = root.findChildNode(id);
        if(node != null) setRightOuterNode(node);
      }
      postenLineCount++;
      if(postenLineCount == 1) {
        BaseNodeID id = new EDANodeID(POSTEN, grupie);
        // POSTEN nodes carry no computer; the levels above do the totals.
        node = getRightOuterNode().addNode(id, null);
        setRightOuterNode(node);
      }
      else {
        node = getRightOuterNode();
      }
      addToNodeList(node);
    }
    else {
      node = getNodeAtCurrentLine();
      postenLineCount = getLineCountAtCurrentLine();
    }

    if(node != null) {
      if(postenLineCount == 1) {
        node.addItemAsKey(lin, "001", "GRUPIE");
        node.addItem(lin, "002", "BEZEIC_1");
        node.addItem(lin, "003", "EART_1");
        node.addItem(lin, "004", "EXTNUM_1");
        // The template chooses the number format: AKTREC uses the template with cents, the other
        // amounts the whole-number one.
        node.addItem(lin, "005", "AKTREC", tempDecimalItemWithCent);
        node.addItem(lin, "006", "PLAWER1", tempDecimalItem);
        node.addItem(lin, "007", "PLAWER2", tempDecimalItem);
        node.addItem(lin, "008", "ERMWER1", tempDecimalItem);
        node.addItem(lin, "009", "BEDGES", tempDecimalItem);
        node.addItem(lin, "010", "BISBER", tempDecimalItem);
        node.addItem(lin, "011", "SPAETJJ", tempDecimalItem);
        
        node.addItem(lin, "051", "FINWER1", tempDecimalItem);
        node.addItem(lin, "052", "FINWER2", tempDecimalItem);
        node.addItem(lin, "053", "FINWER3", tempDecimalItem);
        node.addItem(lin, "054", "FINWER4", tempDecimalItem);
        node.addItem(lin, "055", "FINWER5", tempDecimalItem);
        node.addItem(lin, "999", "VERMERK_1");

        node.putItem("FINWER1_VE", tempDecimalItem.clone());
        node.putItem("FINWER2_VE", tempDecimalItem.clone());
        node.putItem("FINWER3_VE", tempDecimalItem.clone());
        node.putItem("FINWER4_VE", tempDecimalItem.clone());
        node.putItem("FINWER5_VE", tempDecimalItem.clone());
        
        if(! node.existField("PLAWER3")) {
          B2DataElementDecimalItem plawer3 = (B2DataElementDecimalItem)tempDecimalItem.clone();
          plawer3.fromExternalString("");
          node.putItem("PLAWER3", plawer3);
        }
        if(! node.existField("ERMWER2")) {
          B2DataElementDecimalItem ermwer2 = (B2DataElementDecimalItem)tempDecimalItem.clone();
          ermwer2.fromExternalString("");
          node.putItem("ERMWER2", ermwer2);          
        }
      }
      else if(postenLineCount == 2) {
        node.addItem(lin, "002", "BEZEIC_2");
        node.addItem(lin, "003", "EART_2");
        node.addItem(lin, "004", "EXTNUM_2");

        node.addItem(lin, "007", "PLAWER3", tempDecimalItem);
        node.addItem(lin, "008", "ERMWER2", tempDecimalItem);
        
        setVEValue(node, lin, "051","FINWER1_VE");        
        setVEValue(node, lin, "052","FINWER2_VE");        
        setVEValue(node, lin, "053","FINWER3_VE");        
        setVEValue(node, lin, "054","FINWER4_VE");        
        setVEValue(node, lin, "055","FINWER5_VE");
        
        node.addItem(lin, "999", "VERMERK_2");
      }
      else if(postenLineCount == 3) {
        node.addItem(lin, "002", "BEZEIC_3");
      }
      else errors.add("analysePosten(B2LineEDA): mehr als drei Zeilen pro Posten!");
      return true;
    }
    return false;
  }
  
  // TEXT ----------------------------------------------

  protected boolean analyseText(B2LineEDA lin) throws Exception {

    // Text lines attach to a POSTEN in the nearest GLIDER ancestor of the right outer node, or to
    // the GLIDER itself if no matching POSTEN is found; if there is no GLIDER ancestor, no node is
    // made, the line goes to errors and false is returned.
    if(lin.zeile.substring(14).trim().equals("")) return false;

    B2InfoNode node=null;
    String grupie = null;
    B2DataElementStringItem content = null;

    if(isLeftPage()) {
      BaseNodeID id = null;
      // A non-blank group in field 003 starts a new text; a blank one continues the previous text.
      grupie = lin.getFieldContent("003").trim();
      if(! grupie.equals("")) {
        id = new EDANodeID(POSTEN, grupie);
        // The lookup is limited to the GLIDER subtree, through the search that
        // findChildNodeExpensive performs.
        B2InfoNode gliderNode = getRightOuterNode().getParent(GLIDER);
        B2InfoNode parentNode = null;
        if(gliderNode != null) {
          parentNode = gliderNode.findChildNodeExpensive(id);
        }
        if(parentNode == null) parentNode = gliderNode;
        if(parentNode != null) {
          id = new EDANodeID(TEXT, grupie);
          currentTextNode = parentNode.addNode(id, null);
          // Made not computable so that text nodes are left out of the totals.
          currentTextNode.setComputable(false);
          node = currentTextNode;
        }
      }
      else {
        // A continuation becomes a child of the previous text node and inherits its GRUPIE, so
        // multi-line texts form a chain rather than siblings.
        if(currentTextNode != null) {
          grupie = currentTextNode.getData("GRUPIE");
          id = new EDANodeID(TEXT, grupie);
          currentTextNode = currentTextNode.addNode(id, null);
          currentTextNode.setComputable(false);
          node = currentTextNode;
        }
      }
      if(node != null)
        addToNodeList(node);
    }
    else {
      // On right pages the group comes from the registered node's GRUPIE item, since field 003 is
      // not read there.
      node = getNodeAtCurrentLine();
      if(node != null) {
        grupie = node.getData("GRUPIE");
      }
    }
    if(node != null) {
      // GRUPIE is rewritten from the resolved group, so continuation nodes carry the same group as
      // their first line.
      content = new B2DataElementStringItem(grupie.length());
      content.fromExternalString(grupie);
      node.addItem(lin, "001", "MASART");
      node.addItem(lin, "002", "MASNUM");
      node.putItem("GRUPIE", content);
      // Each text field goes into a fresh 72-character string item.
      node.addItem(lin, "004", "TEXT1", new B2DataElementStringItem(72));
      node.addItem(lin, "005", "TEXT2", new B2DataElementStringItem(72));
      return true;
    }
    errors.add("Fehler Textnode: " + lin.zeile);
    return false;
  }

  /**
   * The POSTEN line and the 1SK0515 to 1SK0517 header lines are assigned to mainRslGroup; every
   * other identifier gets the inherited group.
   */
  public B2RSLGroupEDA getRSLGroup(B2LineDefEDA lineDefEDA) throws Exception {
    if(lineDefEDA.identifier.equals("1PO0101"))  return mainRslGroup;
    if(lineDefEDA.identifier.equals("1SK0515"))  return mainRslGroup;
    if(lineDefEDA.identifier.equals("1SK0516"))  return mainRslGroup;
    if(lineDefEDA.identifier.equals("1SK0517"))  return mainRslGroup;

    return super.getRSLGroup(lineDefEDA);
  }

  private void setVEValue(B2InfoNode node, B2LineEDA lin, String fieldName, String aliasName) throws Exception {
    
    String content = lin.getFieldContent(fieldName);
    int ob = content.indexOf('(');
    int cb = content.indexOf(')');
    // The value between the first '(' and the first ')' is taken, e.g. "  (1200) " gives "1200".
    // If a parenthesis is missing or ')' comes first, the check fails, so the default item stays
    // unchanged.
    if(ob >= 0 && ob < cb) {
      B2DataElementItem dataItem = node.getItem(aliasName);
      dataItem.fromExternalString(content.substring(ob+1, cb).trim());
    }
  }
  
  /**
   * Builds the same tree from one database row: a single HAUSHALT node, then EPLAN, ABSNT,
   * UNTERAB, EINAUS and POSTEN, each found by id under its parent or created. Rows whose POSTEN id
   * already exists change nothing, so their amounts are not added.
   */
  public void analyseResultSet(ResultSet rs) throws Exception {

    String eplan  = rs.getString("DezID");
    String epbez  = rs.getString("DezBez");
    String absnt  = rs.getString("AmtID");
    String abbez  = rs.getString("AmtBez");
    String uabsnt = rs.getString("AbtID");
    String uabbez = rs.getString("AbtBez");
    String einaus = rs.getString("EA");
    String grupie = rs.getString("GRP");
    String bezeic_1= rs.getString("HHSTBezG");
    String aktrec = rs.getString("sum_ist_vj");
    // Converts a number with ',' grouping and '.' decimals into ',' decimals, e.g. "1,234.56"
    // becomes "1234.56" and then "1234,56".
    aktrec = aktrec.replaceAll(",","").replaceAll("\\.",",");
    String plawer1 = "";
    String plawer2 = rs.getString("sum_ansatz");
    // Keeps the part before the first '.', e.g. "1500.00" gives "1500"; the value must contain a
    // '.', or substring(0, -1) throws StringIndexOutOfBoundsException.
    plawer2 = plawer2.substring(0,plawer2.indexOf("."));
    String plawer3 = rs.getString("sum_pl");
    plawer3 = plawer3.substring(0,plawer3.indexOf("."));
    int hhb = rs.getInt("HHB");
    int hhJahr = rs.getInt("HHJahr");
    String zust  = rs.getString("ZAmt");
    String bew   = rs.getString("Bamt");
    
    // The id is a constant string, so every row shares one HAUSHALT node, created by the first
    // row.
    EDANodeID nodeID = new EDANodeID(HAUSHALT, "Hier gehört der Titel hin!");
    B2InfoNode node = root.findChildNode(nodeID);

    if(node == null) {
      node = root.addNode(nodeID, summenComputer);
      node.addItem("KOBEZ1", "Haushaltsplan");
      if(hhb == 1)
        node.addItem("KOBEZ2", "Einzelplan Verwaltungshaushalt");
      else
        node.addItem("KOBEZ2", "Einzelplan Vermögenshaushalt");
      // Year labels are worked out from HHJahr: for HHJahr 10, GJHHAN is "10", GJHHAN1 "9" and
      // GJ2RECH "8"; the other labels stay empty.
      node.addItem("GJHHAN",  "" + hhJahr);
      node.addItem("GJHHAN1", "" + (hhJahr -1));
      node.addItem("GJERMA", "");
      node.addItem("GJERMA1","");
      node.addItem("GJ1HHAN", "");
      node.addItem("GJ2RECH", "" + (hhJahr -2));
      node.addItem("GJFINP1", "");
      node.addItem("GJFINP2", "");
      node.addItem("GJFINP3", "");
      node.addItem("GJFINP4", "");
      node.addItem("GJFINP5", "");
    }
    nodeID = new EDANodeID(EPLAN, eplan);
    B2InfoNode childNode = node.findChildNode(nodeID);
    if(childNode == null) {
      childNode = node.addNode(nodeID, summenComputer);
      childNode.addItem("EPLAN", eplan);
      childNode.addItem("EPBEZ", epbez);
    }
    node = childNode;
    
    nodeID = new EDANodeID(ABSNT, absnt);
    childNode = node.findChildNode(nodeID);
    if(childNode == null) {
      childNode = node.addNode(nodeID, summenComputer);
      childNode.addItem("ABSNT", absnt);
      childNode.addItem("ABBEZ", abbez);
    }
    node = childNode;

    nodeID = new EDANodeID(UNTERAB, uabsnt);
    childNode = node.findChildNode(nodeID);
    if(childNode == null) {
      // There is no GLIDER or MASNAM level here, so the UNTERAB keeps gliderComputer and is the
      // saldo level directly above the EINAUS nodes.
      childNode = node.addNode(nodeID, gliderComputer);
      childNode.addItem("UABSNT", uabsnt);
      childNode.addItem("UABBEZ", uabbez);
    }
    node = childNode;

    // The id gets a leading digit: "A" gives "1A", any other value such as "E" gives "0E".
    nodeID = new EDANodeID(EINAUS, einaus.equals("A")?"1" + einaus:"0" + einaus);
    childNode = node.findChildNode(nodeID);
    
    if(childNode == null) {
      childNode = node.addNode(nodeID, einausComputer);
      childNode.addItem("BETART", einaus);
    }
    node = childNode;

    // POSTEN ids join the group and the description, so the same group with a different
    // description gives a separate node.
    nodeID = new EDANodeID(POSTEN, grupie + bezeic_1);
    childNode = node.findChildNode(nodeID);

    if(childNode == null) {
      childNode = node.addNode(nodeID, null);
      childNode.addItem("GRUPIE", grupie);
      childNode.addItem("BEZEIC_1", bezeic_1);

      childNode.addItem("ERMWER1", "", tempDecimalItem);
      childNode.addItem("ERMWER2", "", tempDecimalItem);
      childNode.addItem("PLAWER3", plawer3, tempDecimalItem);
      childNode.addItem("PLAWER2", plawer2, tempDecimalItem);
      childNode.addItem("PLAWER1", plawer1, tempDecimalItem);
      childNode.addItem("AKTREC", aktrec, tempDecimalItemWithCent);
      childNode.addItem("BEDGES", "", tempDecimalItem);
      childNode.addItem("BISBER", "", tempDecimalItem);
      childNode.addItem("SPAETJJ", "", tempDecimalItem);
      childNode.addItem("FINWER1", "", tempDecimalItem);
      childNode.addItem("FINWER2", "", tempDecimalItem);
      childNode.addItem("FINWER3", "", tempDecimalItem);
      childNode.addItem("FINWER4", "", tempDecimalItem);
      childNode.addItem("FINWER5", "", tempDecimalItem);
      childNode.addItem("FINWER1_VE", "", tempDecimalItem);
      childNode.addItem("FINWER2_VE", "", tempDecimalItem);
      childNode.addItem("FINWER3_VE", "", tempDecimalItem);
      childNode.addItem("FINWER4_VE", "", tempDecimalItem);
      childNode.addItem("FINWER5_VE", "", tempDecimalItem);
      // The first character of ZAmt and Bamt goes to the EART field and the rest to the EXTNUM
      // field; an empty value makes substring(0,1) throw.
      childNode.addItem("EART_1", zust.substring(0,1));
      childNode.addItem("EXTNUM_1", zust.substring(1));
      childNode.addItem("EART_2", bew.substring(0,1));
      childNode.addItem("EXTNUM_2", bew.substring(1));
      childNode.addItem("VERMERK_1", "");
    }
  }
}
