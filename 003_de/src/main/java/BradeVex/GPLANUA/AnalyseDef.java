/*
 * Builds a tree of info nodes from the lines of a report, sending each line to a handler by the
 * suffix of its line definition identifier. Header lines create or reuse GPLANUA nodes, posten
 * lines create EPLAN and ABSNT group nodes from the prefix of field 100 and then a POSTEN node,
 * and GF lines add labels to those groups. On the left page a handler builds or picks a node and
 * records it with addToNodeList; on the right page it fetches the node recorded for the current
 * line instead. Group nodes share one SummenComputer over the SPALTE columns.
 */
package BradeVex.GPLANUA;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.AbstractDefEDA;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineDefEDA;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.B2RSLGroupEDA;
import de.ixnovo.javaPrint.BaseNodeID;
import de.ixnovo.javaPrint.EDANodeID;
import de.ixnovo.javaPrint.SummenComputer;

public class AnalyseDef extends AbstractDefEDA {

	/**
	 * Node type codes; the constructor registers each name at the index equal to its code, and the
	 * EDANodeIDs built below carry these codes as their type.
	 */
	protected static final int ROOT = 0;
	protected static final int GPLANUA = 1;
	protected static final int EPLAN = 2;
	protected static final int ABSNT = 3;
	protected static final int POSTEN = 4;
	/**
	 * Built once in the constructor and passed to every GPLANUA, EPLAN and ABSNT node this class
	 * creates; POSTEN nodes get null instead.
	 */
	private AbstractComputer summenComputer;
	/**
	 * Filled once in the constructor and cloned for every placeholder column a posten lacks; any
	 * exception from that fill is swallowed.
	 */
	private B2DataElementDecimalItem nullItem = new B2DataElementDecimalItem(14,0,1,true,false);
	/**
	 * Scratch items handed to addItem for decimal columns; the WithCent one differs only in its
	 * second constructor argument and is used for SPALTE01 and SPALTE02 only.
	 */
	private B2DataElementDecimalItem tempDecimalItem = new B2DataElementDecimalItem(14,0,1,true,false);;
	private B2DataElementDecimalItem tempDecimalItemWithCent = new B2DataElementDecimalItem(14,2,1,true,false);;
	/**
	 * Position of the current line within its posten: 1 for the line with a non-empty field 100,
	 * then 2 and 3 for the lines after it.
	 */
	private int postenLineCount = 0;
	/**
	 * Keys of the last EPLAN and ABSNT groups created by analysePOSTEN; a new group node is made
	 * only when the key changes, and the GF handlers look their nodes up by these IDs.
	 */
	private BaseNodeID eplanID = null;
	private BaseNodeID absntID = null;

	public AnalyseDef() 
	{
		nodeTypeNames.add(ROOT,   "ROOT");
		nodeTypeNames.add(GPLANUA,"GPLANUA");
		nodeTypeNames.add(EPLAN,  "EPLAN");
		nodeTypeNames.add(ABSNT,  "ABSNT");
		nodeTypeNames.add(POSTEN,  "POSTEN");
		// The list holds 25 column names, and the first posten line puts a value under every one
		// of them, either read from the line or a placeholder.
		summenComputer = new SummenComputer(new String[] {
				"SPALTE01",	"SPALTE02",	"SPALTE03",	"SPALTE04",	"SPALTE05",
				"SPALTE06",	"SPALTE05D",	"SPALTE06D",
				"SPALTE07",	"SPALTE08E",	"SPALTE08A",	"SPALTE09E",	"SPALTE09A",
				"SPALTE10E",	"SPALTE10A",	"SPALTE11E",	"SPALTE11A",	"SPALTE12E",
				"SPALTE12A",	"SPALTE13E",	"SPALTE13A",	"SPALTE14E",	"SPALTE14A",
				"SPALTE15E",	"SPALTE15A"
		});
		try {
			nullItem.fromExternalString("");
		} catch (Exception e) {
		}
	}
	
	public void analyseI(B2LineEDA lin) throws Exception
	{
		try {
			// Runs for every line before dispatch, including lines that no branch handles.
			nextLine();

			String id = lin.linedef.identifier;
			boolean result = false;

			// Matching is by suffix only, so any prefix before the code is accepted; getRSLGroup
			// compares full identifiers instead.
			if (id.endsWith("SK1101")) {
				result = analyseSeite(lin);
			}
			else if (id.endsWith("SK0902")||id.endsWith("SK0904")||id.endsWith("SK0905")||id.endsWith("SK0906")) {
				result = analyseGPLANUA(lin);
			}
			else if (id.endsWith("GF0702")) {
				result = analyseABSNT(lin);
			}
			else if (id.endsWith("GF0802")) {
				result = analyseEPLAN(lin);
			}
			else if (id.endsWith("PO0101")) {
				result = analysePOSTEN(lin);
			}
			// False means no handler stored the line or the handler always reports false; such
			// lines are logged at level 200.
			if (!result)
				B2Protocol.protocol(200, "==>" + lin.zeile);
		}
		catch (Exception e) {
			// The raw line text is logged around the error, and the exception is rethrown to the
			// caller.
			B2Protocol.protocol("----------------------------------"); 
			B2Protocol.protocol("Fehler in Zeile:\n" + lin.zeile + "\n"); 
        	B2Protocol.getInstance().error(e);
        	B2Protocol.protocol("----------------------------------"); 
			throw e;
		}
	}
	
	private boolean analyseGPLANUA(B2LineEDA lin) throws Exception
	{
		B2InfoNode node = null;
		// SK0902 looks for a GPLANUA child of root keyed by field 002 and creates one under the
		// right outer node only if none exists, so a repeated heading reuses its node without
		// moving the right outer node.
		if (isLeftPage()) {
			if (lin.linedef.identifier.endsWith("SK0902")) {
				// wenn der p 2.Kopfteil gefunden wurde
				// erstelle ihn als einen Knoten im Baum
				BaseNodeID id = null;
				id = new EDANodeID(GPLANUA, lin, new String[]{"002"});
				node = root.findChildNode(id);
				if (node == null) {
					node = getRightOuterNode().addNode(id, summenComputer);
					setRightOuterNode(node);
				}
			} else {
				// Gehe davon aus, dass der aktuelle rechte Knoten der
				// Knoten fuer die Zeilen SK0904, SK0905, SK0906 ist.
				node = getRightOuterNode();
				// SK0904/05/06 attach only when the last created node is a GPLANUA; after a posten
				// or group node they get null and are logged as unhandled.
				if (node.getID().getType() != GPLANUA) node = null;
			}
		    if (node != null) addToNodeList(node);
		}
		else
		    node = getNodeAtCurrentLine();
		
		if (node != null) {
			if (lin.linedef.identifier.endsWith("SK0902")) {
				node.addItem(lin, "002", "HH_ART");
				return true;
			}
			if (lin.linedef.identifier.endsWith("SK0904")) {
				node.addItem(lin, "045", "JAHR3");
				node.addItem(lin, "048", "JAHR2");
				node.addItem(lin, "049", "JAHR1");
				return true;
			}
			// SK0905 stores JAHR4 but then falls through to return false, so analyseI also logs
			// these lines.
			if (lin.linedef.identifier.endsWith("SK0905")) {
			    node.addItem(lin, "047", "JAHR4");
			}
			else if (lin.linedef.identifier.endsWith("SK0906")) {
			    node.addItem(lin, "053", "JAHR5");
			    node.addItem(lin, "055", "JAHR6");
			    node.addItem(lin, "057", "JAHR7");
			    node.addItem(lin, "059", "JAHR8");
			    node.addItem(lin, "061", "JAHR9");
				return true;
			}
		}
		return false;
	}

	private boolean analyseEPLAN(B2LineEDA lin) throws Exception
	{
		B2InfoNode node = null;
		if (isLeftPage()) {
		    // Uses the eplanID set by the most recent POSTEN line, so this heading attaches to the
		    // EPLAN group last created there.
		    node = root.findChildNode(eplanID);
		    addToNodeList(node);
		}
		else
		    node = getNodeAtCurrentLine();
		if (node != null) {
			// A non-empty field 800 marks the first heading line, giving key and BEZ_1; a line
			// with it empty gives BEZ_2.
			if (!lin.getFieldContent("800").trim().equals("")) {
			    node.addItem(lin, "800", "EPLAN");
				node.addItem(lin, "810", "BEZ_1");
			}
			else {
				node.addItem(lin, "810", "BEZ_2");
			}
		}
		// Returns false even after storing items, so analyseI logs each of these lines.
		return false;
	}
	
	private boolean analyseABSNT(B2LineEDA lin) throws Exception
	{
		B2InfoNode node = null;
		if (isLeftPage()) {
		    // Same pattern as analyseEPLAN, with fields 700 and 710 and the ABSNT group found by
		    // absntID.
		    node = root.findChildNode(absntID);
		    addToNodeList(node);
		}
		else
		    node = getNodeAtCurrentLine();
		if (node != null) {
			if (!lin.getFieldContent("700").trim().equals("")) {
			    node.addItem(lin, "700", "ABSNT");
				node.addItem(lin, "710", "BEZ_1");
			}
			else {
				node.addItem(lin, "710", "BEZ_2");
			}
		}
		return false;
	}

	private boolean analysePOSTEN(B2LineEDA lin) throws Exception
	{
		// Zeilen, die mit IA99 beginnen, werden ignoriert.
		if (lin.zeile.trim().startsWith("IA99"))
			return false;

		B2InfoNode node = null;
		if (isLeftPage()) {
			// A non-empty field 100 starts a new posten. Example: "123" gives EPLAN key "1" and
			// ABSNT key "12"; a following "130" keeps the EPLAN and makes a new ABSNT "13", while
			// "215" makes both new. A one-character value makes substring(0,2) throw, which
			// analyseI logs and rethrows.
			String glider = lin.getFieldContent("100").trim();
			if (!glider.equals("")) {
				String eplan = glider.substring(0,1);
				if (eplanID == null || !eplanID.toString().equals(eplan)) {
					eplanID = new EDANodeID(EPLAN, eplan);
					node = getRightOuterNode().addNode(eplanID, summenComputer);
					setRightOuterNode(node);
				}
				String absnt = glider.trim().substring(0,2);
				if (absntID == null || !absntID.toString().equals(absnt)) {
				    absntID = new EDANodeID(ABSNT, absnt);
				    node = getRightOuterNode().addNode(absntID, summenComputer);
					setRightOuterNode(node);
				}
				postenLineCount = 0;
			}
			postenLineCount++;
			// Only the first line creates the POSTEN node, with no SummenComputer; continuation
			// lines reuse it as the right outer node.
			if (postenLineCount == 1) {
				BaseNodeID id = new EDANodeID(POSTEN,glider);
				node = getRightOuterNode().addNode(id,null);
				setRightOuterNode(node);
			}
			else
				node = getRightOuterNode();
			addToNodeList(node);
		}
		else {
			node = getNodeAtCurrentLine();
			// On the right page the count comes from getLineCountAtCurrentLine rather than from
			// counting, so the same column mapping is chosen as on the left page.
			postenLineCount = getLineCountAtCurrentLine();
		}
		if (node != null) {
			if (postenLineCount == 1) {
				node.addItem(lin, "100", "GLINUM");
				node.addItem(lin, "110", "BEZ_1");
				node.addItem(lin, "131", "SPALTE01",	tempDecimalItemWithCent);
				node.addItem(lin, "132", "SPALTE02",	tempDecimalItemWithCent);
				node.addItem(lin, "121", "SPALTE03",	tempDecimalItem);
				node.addItem(lin, "122", "SPALTE04",	tempDecimalItem);
				node.addItem(lin, "111", "SPALTE05",	tempDecimalItem);
				node.addItem(lin, "112", "SPALTE06",	tempDecimalItem);
				node.addItem(lin, "113", "SPALTE07",	tempDecimalItem);
				node.addItem(lin, "151", "SPALTE08E", tempDecimalItem);
				node.addItem(lin, "152", "SPALTE09E", tempDecimalItem);
				node.addItem(lin, "153", "SPALTE10E", tempDecimalItem);
				node.addItem(lin, "154", "SPALTE11E", tempDecimalItem);
				node.addItem(lin, "155", "SPALTE12E", tempDecimalItem);
				// Without field 141, SPALTE13E-15E get placeholders so every summed column exists.
				if (lin.existField("141")) {
					node.addItem(lin, "141", "SPALTE13E", tempDecimalItem);
					node.addItem(lin, "142", "SPALTE14E", tempDecimalItem);
					node.addItem(lin, "143", "SPALTE15E", tempDecimalItem);
				} else {
					node.putItem("SPALTE13E", (B2DataElementNumericItem) nullItem.clone());
					node.putItem("SPALTE14E", (B2DataElementNumericItem) nullItem.clone());
					node.putItem("SPALTE15E", (B2DataElementNumericItem) nullItem.clone());
				}
				if (!node.existField("SPALTE05D"))
					node.putItem("SPALTE05D", (B2DataElementNumericItem) nullItem.clone());
				if (!node.existField("SPALTE06D"))
					node.putItem("SPALTE06D", (B2DataElementNumericItem) nullItem.clone());
				node.putItem("SPALTE08A", (B2DataElementNumericItem) nullItem.clone());
				node.putItem("SPALTE09A", (B2DataElementNumericItem) nullItem.clone());
				node.putItem("SPALTE10A", (B2DataElementNumericItem) nullItem.clone());
				node.putItem("SPALTE11A", (B2DataElementNumericItem) nullItem.clone());
				node.putItem("SPALTE12A", (B2DataElementNumericItem) nullItem.clone());
				node.putItem("SPALTE13A", (B2DataElementNumericItem) nullItem.clone());
				node.putItem("SPALTE14A", (B2DataElementNumericItem) nullItem.clone());
				node.putItem("SPALTE15A", (B2DataElementNumericItem) nullItem.clone());
			}
			else if (postenLineCount == 2) {
				node.addItem(lin, "110", "BEZ_2");
				node.addItem(lin, "151", "SPALTE08A", tempDecimalItem);
				node.addItem(lin, "152", "SPALTE09A", tempDecimalItem);
				node.addItem(lin, "153", "SPALTE10A", tempDecimalItem);
				node.addItem(lin, "154", "SPALTE11A", tempDecimalItem);
				node.addItem(lin, "155", "SPALTE12A", tempDecimalItem);
				if (lin.existField("141")) {
					node.addItem(lin, "141", "SPALTE13A", tempDecimalItem);
					node.addItem(lin, "142", "SPALTE14A", tempDecimalItem);
					node.addItem(lin, "143", "SPALTE15A", tempDecimalItem);
				}
				if (lin.existField("111"))
					node.addItem(lin, "111", "SPALTE05D",	tempDecimalItem);
				if (lin.existField("112"))
					node.addItem(lin, "112", "SPALTE06D",	tempDecimalItem);
			}
			else if (postenLineCount == 3) {
				node.addItem(lin, "110", "BEZ_3");
			}
			else
				errors.add("analysePosten(B2LineEDA): mehr als drei Zeilen pro Posten in " + node.getID().toString());
			return true;
		}
		return false;
	}

	public B2RSLGroupEDA getRSLGroup(B2LineDefEDA lineDefEDA) throws Exception
	{
		// 1PO0101 wird auf der obersten Ebene eingetragen
		if (lineDefEDA.identifier.equals("1PO0101"))
			return mainRslGroup;

		// 1SK0906 ebenfalls auf der obersten Ebene
		if (lineDefEDA.identifier.equals("1SK0906"))
			return mainRslGroup;

		return super.getRSLGroup(lineDefEDA);
	}

}
