/*
 * Builds a node tree below root from the EDA lines of a plan, one line at a time: analyseI sends
 * each line by its line-definition identifier to a handler. On the left page a handler finds or
 * creates its node and registers it with addToNodeList; on the right page it takes the node from
 * getNodeAtCurrentLine and adds more items. getRightOuterNode and setRightOuterNode serve as a
 * cursor: each new node is added under it and then becomes it. Fields such as koBez1, koBez2,
 * ntxxID, postenLineCount and currentTextNode carry data from one line to the next, so lines must
 * arrive in page order.
 */
package BradeVex.NTXXEDA;

import BradeVex.CommonComputers.SaldoComputer;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.AbstractDefEDA;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.BaseNodeID;
import de.ixnovo.javaPrint.EDANodeID;
import de.ixnovo.javaPrint.SummenComputer;

/**
 * Builds the logical node tree (NACHTRAGSPLAN, EPLAN, ABSNT, GLIDER, EINAUS,
 * POSTEN, TEXT) from the EDA lines of the plan pages.
 */
public abstract class AnalyseDef
extends AbstractDefEDA
{
  /**
   * Node type codes; the constructor adds their names in ascending order, so each code's position
   * in nodeTypeNames matches its name.
   */
  protected static final int ROOT = 0;
  protected static final int NACHTRAGSPLAN = 1;
  protected static final int EPLAN = 2;
  protected static final int ABSNT = 3;
  protected static final int GLIDER = 4;
  protected static final int EINAUS = 5;
  protected static final int POSTEN = 6;
  protected static final int TEXT = 7;

  /**
   * Counts the lines of the current posten; 1 to 3 are handled and a higher count records an
   * error.
   */
  private int postenLineCount = 0;
  /**
   * Remembered from 1SK0501 and 1SK0502 and put on the next newly created NACHTRAGSPLAN node; they
   * are never cleared, so a later node without its own lines gets the previous values, or null
   * before any such line.
   */
  private B2DataElementStringItem koBez1 = null;
  private B2DataElementStringItem koBez2 = null;
  private AbstractComputer einausComputer;
  private AbstractComputer gliderComputer;
  private AbstractComputer summenComputer;
  /**
   * Templates passed to addItem for amount fields: AKTREC uses the WithCent one, the other amounts
   * use tempDecimalItem, and PLAGED12 is built from a clone of tempDecimalDiffItem.
   */
  private B2DataElementDecimalItem tempDecimalItemWithCent=new B2DataElementDecimalItem(14,2,1,true,false);
  private B2DataElementDecimalItem tempDecimalItem=new B2DataElementDecimalItem(14,0,1,true,false);
  private B2DataElementDecimalItem tempDecimalDiffItem=new B2DataElementDecimalItem(14,0,5,true,false);
  /**
   * Identity of the last NACHTRAGSPLAN header, kept so a later 1SK0516 line can find the same
   * node.
   */
  private BaseNodeID ntxxID = null;
  // used to "glue" following text rows to the preceding POSTEN lines
  protected B2InfoNode currentTextNode = null;

  public AnalyseDef()
  {
    super();
    nodeTypeNames.add(ROOT, "ROOT");
    nodeTypeNames.add(NACHTRAGSPLAN, "NACHTRAGSPLAN");
    nodeTypeNames.add(EPLAN, "EPLAN");
    nodeTypeNames.add(ABSNT, "ABSNT");
    nodeTypeNames.add(GLIDER, "GLIDER");
    nodeTypeNames.add(EINAUS, "EINAUS");
    nodeTypeNames.add(POSTEN, "POSTEN");
    nodeTypeNames.add(TEXT, "TEXT");

    // The same 13 keys drive both the summing of EINAUS nodes and the saldo of GLIDER nodes; the
    // clone gives each computer its own array.
    String[] einausKeysSummen = new String[] { "AKTREC", "PLAWER", "ERMGESN", "ERMGESA", "BEDGES", "BISBER", "SPAETJJ", "PLAGESN", "PLAGESA", "PLAGED12", "FINGES1", "FINGES2", "FINGES3" };
    einausComputer = new SummenComputer(einausKeysSummen);
    gliderComputer = new SaldoComputer(einausKeysSummen.clone());

    // The 13 keys again with EIN_, AUS_ and SALDO_ prefixes, 39 keys in all, used by the
    // NACHTRAGSPLAN, EPLAN and ABSNT nodes.
    String[] allKeysSummen = new String[] {
        "EIN_AKTREC",	"EIN_PLAWER",	"EIN_ERMGESN",	"EIN_ERMGESA",	"EIN_BEDGES",	"EIN_BISBER",
        "EIN_SPAETJJ",	"EIN_PLAGESN",	"EIN_PLAGESA",	"EIN_PLAGED12",	"EIN_FINGES1",	"EIN_FINGES2",
        "EIN_FINGES3",
        "AUS_AKTREC",	"AUS_PLAWER",	"AUS_ERMGESN",	"AUS_ERMGESA",	"AUS_BEDGES",	"AUS_BISBER",
        "AUS_SPAETJJ",	"AUS_PLAGESN",	"AUS_PLAGESA", 	"AUS_PLAGED12",	"AUS_FINGES1",	"AUS_FINGES2",
        "AUS_FINGES3",
        "SALDO_AKTREC",	"SALDO_PLAWER",	"SALDO_ERMGESN",	"SALDO_ERMGESA",	"SALDO_BEDGES",	"SALDO_BISBER",
        "SALDO_SPAETJJ",	"SALDO_PLAGESN",	"SALDO_PLAGESA",	"SALDO_PLAGED12",	"SALDO_FINGES1",	"SALDO_FINGES2",
        "SALDO_FINGES3"
    };

    summenComputer = new SummenComputer(allKeysSummen);
  }

  @Override
  public void
  analyseI(B2LineEDA lin)
    throws Exception
  {
    try
    {
      // Called before dispatch, so the line position advances even for lines that are unknown or
      // fail.
      nextLine();
      String id = lin.linedef.identifier;
      boolean result = false;
      if (id.equals("1SK1101"))
        result = analyseSeite(lin);
      else if (id.equals("1SK0501") || id.equals("1SK0502") || id.equals("1SK0503") || id.equals("1SK0516"))
        result = analyseNTXXEDA(lin);
      else if (id.equals("1SK0505"))
        result = analyseEPLAN(lin);
      else if (id.equals("1SK0506"))
        result = analyseABSNT(lin);
      else if (id.equals("1SK0507"))
        result = analyseGLIDER(lin);
      else if (id.equals("1SK0301") || id.equals("1GK0301"))
        result = analyseEinnahmeAusgabe(lin);
      else if (id.equals("1PO0101"))
        result = analysePosten(lin);
      else if (id.equals("2PO0101"))
        result = analyseText(lin);
      // A false result covers unknown identifiers as well as lines a handler rejected; both are
      // written to the protocol behind "==>".
      if (!result)
      {
        B2Protocol.protocol(200, "==>" + lin.zeile);
      }
    }
    catch (Exception e)
    {
      // The failing line is logged and the exception rethrown, so the caller still sees the
      // failure.
      B2Protocol.protocol("----------------------------------");
      B2Protocol.protocol("Fehler in Zeile:\n" + lin.zeile + "\n");
      B2Protocol.getInstance().error(e);
      B2Protocol.protocol("----------------------------------");
      throw e;
    }
  }

  private boolean
  analyseNTXXEDA(B2LineEDA lin)
    throws Exception
  {
    // Kontobezeichnungen aus 1SK0501/0502 merken und beim 1SK0503-Knoten anh\u00e4ngen
    B2InfoNode node = null;

    if (isLeftPage())
    {
      if (lin.linedef.identifier.equals("1SK0501"))
      {
        // The item is sized to the exact length of field 991, so nothing is cut off or padded.
        String content = lin.getFieldContent("991");
        koBez1 = new B2DataElementStringItem(content.length());
        koBez1.fromExternalString(content);
        return true;
      }
      else if (lin.linedef.identifier.equals("1SK0502"))
      {
        String content = lin.getFieldContent("992");
        koBez2 = new B2DataElementStringItem(content.length());
        koBez2.fromExternalString(content);
        return true;
      }
      else if (lin.linedef.identifier.equals("1SK0503"))
      {
        // Keyed by fields 066, 068 and 079; if root already has a node with that key it is reused,
        // so a repeated header does not create a duplicate.
        ntxxID = new EDANodeID(NACHTRAGSPLAN, lin, new String[] { "066", "068", "079"});
        node = root.findChildNode(ntxxID);
        if (node == null)
        {
          // A new header node goes under the cursor and becomes the cursor, so the EPLAN, ABSNT
          // and other nodes that follow nest below it.
          node = getRightOuterNode().addNode(ntxxID, summenComputer);
          node.putItem("KOBEZ1", koBez1);
          node.putItem("KOBEZ2", koBez2);
          setRightOuterNode(node);
        }
        addToNodeList(node);
      }
      else if (lin.linedef.identifier.equals("1SK0516"))
      {
        // 1SK0516 carries no key of its own, so it reuses ntxxID from the last 1SK0503; if no node
        // is found, the line returns false and is logged.
        node = root.findChildNode(ntxxID);
        if (node != null)
        {
          addToNodeList(node);
        }
      }
    }
    else
    {
      // On the right page, 1SK0501 and 1SK0502 fall through to here and add no items.
      node = getNodeAtCurrentLine();
    }

    if (node != null)
    {
      // The key items are written on every 1SK0503 line, whether the node was new or reused.
      if (lin.linedef.identifier.equals("1SK0503"))
      {
        node.addItemAsKey(lin, "066", "NACNUM");
          node.addItemAsKey(lin, "068", "HHJAHR");
          node.addItemAsKey(lin, "079", "FIR");
        return true;
      }
      else if (lin.linedef.identifier.equals("1SK0516"))
      {
        // Copies the 1SK0516 fields into the GJ items of the same node.
        node.addItem(lin, "076", "GJHHAD2");
        node.addItem(lin, "841", "GJ2RECH");
        node.addItem(lin, "842", "GJ1HHAN");
        node.addItem(lin, "843", "GJERMN");
        node.addItem(lin, "844", "GJERMA");
        node.addItem(lin, "845", "GJHHAN");
        node.addItem(lin, "846", "GJHHAA");
        node.addItem(lin, "847", "GJHHAD");
        node.addItem(lin, "851", "GJFINP1");
        node.addItem(lin, "852", "GJFINP2");
        node.addItem(lin, "853", "GJFINP3");
        node.addItem(lin, "854", "GJFINP4");
        node.addItem(lin, "855", "GJFINP5");
        return true;
      }
    }
    return false;
  }

  private boolean
  analyseEPLAN(B2LineEDA lin)
    throws Exception
  {
    // Only left-page lines create or register a node; right-page EPLAN lines are still accepted,
    // so they are not logged.
    if (isLeftPage())
    {
      BaseNodeID id = new EDANodeID(EPLAN, lin, new String[] {"100"});
      B2InfoNode node = root.findChildNode(id);
      if (node == null)
      {
        node = getRightOuterNode().addNode(id, summenComputer);
        node.addItemAsKey(lin, "100", "EPLAN");
        node.addItem(lin, "101", "EPBEZ");
        setRightOuterNode(node);
      }
      addToNodeList(node);
    }
    return true;
  }

  private boolean
  analyseABSNT(B2LineEDA lin)
    throws Exception
  {
    if (isLeftPage())
    {
      // Same pattern as EPLAN, keyed by field 104.
      BaseNodeID id = new EDANodeID(ABSNT, lin, new String[] {"104"});
      B2InfoNode node = root.findChildNode(id);
      if (node == null)
      {
        node = getRightOuterNode().addNode(id, summenComputer);
        node.addItemAsKey(lin, "104", "ABSNT");
        node.addItem(lin, "105", "ABBEZ");
        setRightOuterNode(node);
      }
      addToNodeList(node);
    }
    return true;
  }

  private boolean
  analyseGLIDER(B2LineEDA lin)
    throws Exception
  {
    if (isLeftPage())
    {
      BaseNodeID id = new EDANodeID(GLIDER, lin, new String[] {"200"});
      B2InfoNode node = root.findChildNode(id);
      if (node == null)
      {
        // GLIDER nodes get the saldo computer instead of a summing computer.
        node = getRightOuterNode().addNode(id, gliderComputer);
        node.addItemAsKey(lin, "200", "GLIDER");
        node.addItem(lin, "201", "GLIBEZ");
        setRightOuterNode(node);
      }
      addToNodeList(node);
    }
    return true;
  }

  private boolean
  analyseEinnahmeAusgabe(B2LineEDA lin)
    throws Exception
  {
    // On the right page EINAUS lines return false, so they are logged.
    if (isLeftPage())
    {
      String fieldNr = null;
      // The header text sits in field 001 for 1SK0301 and in field 011 for 1GK0301.
      if (lin.linedef.identifier.equals("1SK0301"))
        fieldNr = "001";
      else if (lin.linedef.identifier.equals("1GK0301"))
        fieldNr = "011";
      else
        return false;

      BaseNodeID id = null;
      B2DataElementItem typItem = new B2DataElementStringItem(1);
      String fieldContent = lin.getFieldContent(fieldNr).trim();
      id = new EDANodeID(EINAUS, lin, new String[] {fieldNr});
      // Compared after trim, with the spaced-out letters as printed; any other text returns false
      // before a node is looked up, and BETART becomes "E" or "A".
      if (fieldContent.equals("E I N N A H M E N"))
        typItem.fromExternalString("E");
      else
      if (fieldContent.equals("A U S G A B E N"))
        typItem.fromExternalString("A");
      else
        return false;

      B2InfoNode node = root.findChildNode(id);
      if (node == null)
      {
        node = getRightOuterNode().addNode(id, einausComputer);
        node.putItem("BETART", typItem);
        setRightOuterNode(node);
      }
      addToNodeList(node);
      return true;
    }
    return false;
  }

  private boolean
  analysePosten(B2LineEDA lin)
    throws Exception
  {
    // A line with nothing after its first 14 characters is dropped and also logged by analyseI.
    if (lin.zeile.substring(14).trim().equals(""))
      // remove empty posten lines
      return false;

    B2InfoNode node = null;
    if (isLeftPage())
    {
      String grupie = lin.getFieldContent("001").trim();
      // A non-empty GRUPIE starts a new posten; for example, GRUPIE "A" followed by two lines with
      // blank GRUPIE gives counts 1, 2 and 3 on one node.
      if (!grupie.equals(""))
      {
        // a non-empty GRUPIE starts a new posten
        postenLineCount = 0;
      }

      postenLineCount++;
      if (postenLineCount == 1)
      {
        // The first line of a posten creates a node without a computer and makes it the cursor;
        // continuation lines reuse the cursor.
        BaseNodeID id = new EDANodeID(POSTEN, grupie);
        node = getRightOuterNode().addNode(id, null);
        setRightOuterNode(node);
      }
      else
      {
        node = getRightOuterNode();
      }
      addToNodeList(node);
    }
    else
    {
      node = getNodeAtCurrentLine();
      // The right page takes the line count recorded for the current line, so its fields land in
      // the same numbered slot as on the left page.
      postenLineCount = getLineCountAtCurrentLine();
    }
    if (node != null)
    {
      if (postenLineCount == 1) // first posten line
      {
        node.addItemAsKey(lin, "001", "GRUPIE");
        node.addItem(lin, "002", "BEZEIC_1");
        node.addItem(lin, "003", "EART_1");
        node.addItem(lin, "004", "EXTNUM_1");

        node.addItem(lin, "007", "ERMGESN", tempDecimalItem);
        node.addItem(lin, "008", "ERMGESA", tempDecimalItem);
        node.addItem(lin, "012", "PLAGESN", tempDecimalItem);
        node.addItem(lin, "013", "PLAGESA", tempDecimalItem);
        node.addItem(lin, "014", "PLAGED1", tempDecimalItem);
        node.addItem(lin, "015", "PLAGED2", tempDecimalItem);
        // PLAGED12 is the sum of the unscaled values of PLAGED1 and PLAGED2; for example 120 and
        // 35 give 155. The casts expect addItem to have stored numeric items.
        B2DataElementNumericItem d1 = (B2DataElementNumericItem) node.getItem("PLAGED1");
        B2DataElementNumericItem d2 = (B2DataElementNumericItem) node.getItem("PLAGED2");
        B2DataElementNumericItem d12 = (B2DataElementNumericItem) tempDecimalDiffItem.clone();
        d12.setContentUnscaled(d1.getContentUnscaled() + d2.getContentUnscaled());
        node.putItem("PLAGED12", d12);

        node.addItem(lin, "005", "AKTREC", tempDecimalItemWithCent);
        node.addItem(lin, "006", "PLAWER", tempDecimalItem);
        node.addItem(lin, "009", "BEDGES", tempDecimalItem);
        node.addItem(lin, "010", "BISBER", tempDecimalItem);
        node.addItem(lin, "011", "SPAETJJ", tempDecimalItem);
        node.addItem(lin, "051", "FINGES1", tempDecimalItem);
        node.addItem(lin, "052", "FINGES2", tempDecimalItem);
        node.addItem(lin, "053", "FINGES3", tempDecimalItem);
      }
      else
      if (postenLineCount == 2) // second posten line
      {
        node.addItem(lin, "002", "BEZEIC_2");
        node.addItem(lin, "003", "EART_2");
        node.addItem(lin, "004", "EXTNUM_2");
      }
      else
      if (postenLineCount == 3) // third posten line
      {
        node.addItem(lin, "002", "BEZEIC_3");
      }
      else
      {
        // The error is recorded but the line still returns true, so it is not also logged by
        // analyseI.
        errors.add("analysePosten(B2LineEDA): mehr als drei Zeilen pro Posten!");
      }
      return true;
    }
    return false;
  }

  /*
   * analyse text lines. text lines directly following a POSTEN line (with text
   * description) belong to this POSTEN, so we have to "glue" these further text
   * rows to this preceding POSTEN row.
   */
  protected boolean
  analyseText(B2LineEDA lin)
    throws Exception
  {
    if (lin.zeile.substring(14).trim().equals(""))
      // remove empty text nodes
      return false;

    B2InfoNode node = null;
    B2DataElementStringItem content = null;
    String grupie = null;
    if (isLeftPage())
    {
      BaseNodeID id = null;
      // On text lines, field 003 holds the GRUPIE that links the text to its posten.
      grupie = lin.getFieldContent("003").trim();
      if (!grupie.equals(""))
      {
        id = new EDANodeID(POSTEN, grupie);

        // Searches the subtree of the cursor's GLIDER ancestor for the POSTEN with the same GRUPIE
        // and falls back to the GLIDER node; with no GLIDER ancestor, no node is made and the
        // error below is recorded.
        B2InfoNode gliderNode = getRightOuterNode().getParent(GLIDER);
        B2InfoNode parentNode = null;
        if (gliderNode != null)
          parentNode = gliderNode.findChildNodeExpensive(id);
        if (parentNode == null) // no matching POSTEN, attach to the GLIDER node
          parentNode = gliderNode;
        if (parentNode != null)
        {
          id = new EDANodeID(TEXT, grupie);
          // The new TEXT node becomes currentTextNode and is marked not computable.
          currentTextNode = parentNode.addNode(id, null);
          currentTextNode.setComputable(false);
          node = currentTextNode;
        }
      }
      else if (currentTextNode != null) // only add following line to preceding POSTEN
      {
        // A text line with blank GRUPIE is chained as a child of the previous TEXT node and
        // inherits its GRUPIE, so three lines of text form a chain three nodes deep.
        grupie = currentTextNode.getData("GRUPIE");
        id = new EDANodeID(TEXT, grupie);
        currentTextNode = currentTextNode.addNode(id, null);
        currentTextNode.setComputable(false);
        node = currentTextNode;
      }
      if (node != null)
      {
        addToNodeList(node);
      }
    }
    else
    {
      node = getNodeAtCurrentLine();
      // A right-page text line with no left-page counterpart has no node, so the error below is
      // recorded.
      if (node != null)
        grupie = node.getData("GRUPIE");
    }

    if (node != null)
    {
      // GRUPIE is stored as a string item sized to its length; TEXT1 and TEXT2 are each read into
      // a 72-character item.
      content = new B2DataElementStringItem(grupie.length());
      content.fromExternalString(grupie);
      node.addItem(lin, "001", "MASART");
      node.addItem(lin, "002", "MASNUM");
      node.putItem("GRUPIE", content);
      node.addItem(lin, "004", "TEXT1", new B2DataElementStringItem(72));
      node.addItem(lin, "005", "TEXT2", new B2DataElementStringItem(72));
      return true;
    }
    else
    {
      // The error is recorded and false is returned, so analyseI also writes the line to the
      // protocol.
      errors.add("Textnode konnte nicht verarbeitet werden!");
    }
    return false;
  }
}
