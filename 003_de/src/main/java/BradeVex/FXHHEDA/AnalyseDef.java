/*
 * Turns input lines into a tree of info nodes by dispatching on each line's identifier in
 * analyseI. The 1SK0901, 1SK0902 and 1SK0906 lines describe a plan (FINPLANA). The 1GF09 lines
 * feed a group spread over up to three lines, and 1PO0101 lines feed a posting. Nodes are created
 * or selected only while isLeftPage() holds, hung below getRightOuterNode() and registered with
 * addToNodeList. On other pages the node comes from getNodeAtCurrentLine() and only receives
 * further fields. Handlers return false for lines they skip, and analyseI logs those.
 */
package BradeVex.FXHHEDA;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.AbstractDefEDA;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.BaseNodeID;
import de.ixnovo.javaPrint.EDANodeID;

public abstract class AnalyseDef extends AbstractDefEDA
{
	// NodeTypen
	protected final static int ROOT     = 0;
	protected final static int FINPLANA = 1;
	protected final static int GRUPPE   = 2;
	protected final static int POSTEN   = 3;
	
	// Zwischenspeicher
	private B2DataElementStringItem koBez1 = null;
	/**
	 * Passed as the extra argument to every addItem call for the PLAWER and FINWER amount fields
	 * of group and posting lines; this one instance serves all of them.
	 */
	private B2DataElementDecimalItem tempDecimalItem = new B2DataElementDecimalItem(14, 0, 1, true, false);

	public AnalyseDef()
	{
		// Each name is added at the index equal to its node type constant, in ascending order,
		// matching the types given to EDANodeID below.
		nodeTypeNames.add(ROOT, "ROOT");
		nodeTypeNames.add(FINPLANA, "FINPLANA");
		nodeTypeNames.add(GRUPPE, "GRUPPE");
		nodeTypeNames.add(POSTEN, "POSTEN");
	}
	
   /**
    * Analysiert eine eingelesene Zeile anhand ihres Identifiers und ordnet
    * sie dem passenden Knoten zu. Nicht zugeordnete Zeilen werden protokolliert.
    *
    * @param lin die zu analysierende Zeile
    * @throws Exception
    */
	@Override
	public void analyseI(B2LineEDA lin) throws Exception
	{
		try
		{
			// Called first for every line, matched or not, before any handler looks up a node.
			nextLine();
			String id = lin.linedef.identifier;
			boolean result = false;
			if (id.equals("1SK1101")) result = analyseSeite(lin);
			else if (id.equals("1SK0901") || id.equals("1SK0902") || id.equals("1SK0906")) result = analyseFINPLANA(lin);
			else if (id.startsWith("1GF09"))
				{
					// die Gruppe erstreckt sich über mehrere Zeilen, jede Zeile für sich starten
					if (id.endsWith("1")) result = analyseGRUPPE_Zeile1(lin);
					else if (id.endsWith("2")) result = analyseGRUPPE_Zeile2(lin);
					else if (id.endsWith("3")) result = analyseGRUPPE_Zeile3(lin);
				}
			else if (id.equals("1PO0101")) result = analysePOSTEN(lin);
			// Result stays false both for identifiers no branch matches, including 1GF09 ids
			// ending in another digit, and for lines a handler rejects; either way the raw line is
			// logged at level 200 behind ==>.
			if (result==false) B2Protocol.protocol(200, "==>"+lin.zeile);
		}
		catch (Exception e)
		{
			B2Protocol.protocol("----------------------------------");
			B2Protocol.protocol("Fehler in Zeile:\n"+lin.zeile+"\n");
			B2Protocol.getInstance().error(e);
			B2Protocol.protocol("----------------------------------");
			// The faulty line and the error are logged first, then the original exception is
			// rethrown to the caller.
			throw e;
		}		
	}

	/**
	 * Analyse Haushaltsplan übergreifende Informationen
	 */
	private boolean analyseFINPLANA(B2LineEDA lin) throws Exception
	{
		B2InfoNode node = null;
		// Only left-page lines create or select nodes and register them for the current line;
		// other pages reuse whatever getNodeAtCurrentLine() returns.
		if (isLeftPage())
		{
			if (lin.linedef.identifier.equals("1SK0901"))
			{
				// A 1SK0901 line only stores its text in koBez1 and creates no node, and the next
				// 1SK0902 line attaches it; on other pages this identifier matches neither branch
				// below and returns false.
				String content = lin.getFieldContent("901");
				koBez1 = new B2DataElementStringItem(content.length());
				koBez1.fromExternalString(content);
				return true;
			}
			else if (lin.linedef.identifier.equals("1SK0902"))
			{
				// The plan keyed by field 902 is looked up among root's children first, so a
				// repeated 1SK0902 reuses that node and leaves the right-outer node unchanged;
				// only a new plan becomes right-outer.
				BaseNodeID id = new EDANodeID(FINPLANA,lin,new String[]{"902"});
				node = root.findChildNode(id);
				if (node==null)
				{
					node = getRightOuterNode().addNode(id, null);
					setRightOuterNode(node);
				}
			}
			else if (lin.linedef.identifier.equals("1SK0906"))
			{
				node = getRightOuterNode();
				// A 1SK0906 line is accepted only while the right-outer node is a plan; after a
				// group or posting it yields null and the line is logged as unmatched.
				if (node.getID().getType()!=FINPLANA) node = null;
			}
			if  (node!=null) addToNodeList(node);
		}
		else node = getNodeAtCurrentLine();

		if (node!=null)
		{
			if (lin.linedef.identifier.equals("1SK0902"))
			{
				// The same koBez1 item instance goes onto every plan until another 1SK0901 line
				// replaces it; with no preceding 1SK0901 it is null.
				node.putItem("KOBEZ1", koBez1);
				node.addItem(lin, "902", "KOBEZ2");
				return true;
			}
			if (lin.linedef.identifier.equals("1SK0906"))
			{
				node.addItem(lin, "100", "AINTSD");
				node.addItem(lin, "101", "GJ1HHAN");
				node.addItem(lin, "102", "GJHHAN");
				node.addItem(lin, "103", "GJFINP1");
				node.addItem(lin, "104", "GJFINP2");
				node.addItem(lin, "105", "GJFINP3");
				node.addItem(lin, "106", "GJFINP4");
				node.addItem(lin, "107", "GJFINP5");
				return true;
			}
		}
		return false;
	}

	/**
	 * Analyse Gruppe
	 */
	private boolean analyseGRUPPE_Zeile1(B2LineEDA lin) throws Exception
	{
		// Rejects lines that are blank from character 14 on; a line shorter than 14 characters
		// makes substring throw, which analyseI logs and rethrows.
		if (lin.zeile.substring(14).trim().equals("")) return false;
		if (lin.existField("023"))// Trennlinien überspringen
		{
			String content = lin.getFieldContent("023");
			// Content is trimmed first, so leading spaces before -- or == still mark a separator.
			if (content.trim().startsWith("--") || content.trim().startsWith("==")) return false;
		}
		B2InfoNode node = null;
		if (isLeftPage())
		{
			// Unlike plans, every group first line makes a new node keyed by field 013 without
			// looking for an existing one, and it becomes right-outer for the lines that follow.
			BaseNodeID id = new EDANodeID(GRUPPE,lin.getFieldContent("013"));
			node = getRightOuterNode().addNode(id, null);
			setRightOuterNode(node);
			addToNodeList(node);
		}
		else node = getNodeAtCurrentLine();

		if (node!=null)
		{
			node.addItem(lin, "011", "TEXT11");
			node.addItem(lin, "012", "TEXT12");
			node.addItem(lin, "013", "TEXT13");
			node.addItem(lin, "201", "PLAWER1",tempDecimalItem);
			node.addItem(lin, "202", "PLAWER2",tempDecimalItem);
			node.addItem(lin, "203", "FINWER1",tempDecimalItem);
			node.addItem(lin, "204", "FINWER2",tempDecimalItem);
			node.addItem(lin, "205", "FINWER3",tempDecimalItem);
			node.addItem(lin, "206", "FINWER4",tempDecimalItem);
			node.addItem(lin, "207", "FINWER5",tempDecimalItem);
			return true;
		}
		return false;
	}

	private boolean analyseGRUPPE_Zeile2(B2LineEDA lin) throws Exception
	{
		if (lin.existField("023"))// Trennlinien überspringen
		{
			String content = lin.getFieldContent("023");
			if (content.trim().startsWith("--") || content.trim().startsWith("==")) return false;
		}
		B2InfoNode node = null;
		if (isLeftPage())
		{
			node = getRightOuterNode();
			addToNodeList(node);
		}
		else node = getNodeAtCurrentLine();

		if (node!=null)
		{
			node.addItem(lin, "021", "TEXT21");
			node.addItem(lin, "022", "TEXT22");
			node.addItem(lin, "023", "TEXT23");
			return true;
		}
		return false;
	}

	private boolean analyseGRUPPE_Zeile3(B2LineEDA lin) throws Exception
	{
		if (lin.existField("023"))// Trennlinien überspringen
		{
			String content = lin.getFieldContent("023");
			if (content.trim().startsWith("--") || content.trim().startsWith("==")) return false;
		}
		B2InfoNode node = null;
		if (isLeftPage())
		{
			node = getRightOuterNode();
			addToNodeList(node);
		}
		else node = getNodeAtCurrentLine();

		if (node!=null)
		{
			node.addItem(lin, "031", "TEXT31");
			node.addItem(lin, "032", "TEXT32");
			node.addItem(lin, "033", "TEXT33");
			return true;
		}
		return false;
	}

	/**
	 * Analyse Posten
	 */
	private boolean analysePOSTEN(B2LineEDA lin) throws Exception
	{
		if (lin.zeile.substring(14).trim().equals("")) return false;
		B2InfoNode node = null;
		if (isLeftPage())
		{
			// Keyed by field 010; the new posting becomes right-outer, so a following 1SK0906 line
			// is rejected.
			BaseNodeID id = new EDANodeID(POSTEN,lin,new String[]{"010"});
			node = getRightOuterNode().addNode(id, null);
			setRightOuterNode(node);
			addToNodeList(node);
		}
		else node = getNodeAtCurrentLine();
		if (node!=null)
		{
			node.addItem(lin, "010", "SABUTE");
			node.addItem(lin, "011", "GLIEDER");
			node.addItem(lin, "012", "GRUPIE");
			node.addItem(lin, "201", "PLAWER1",tempDecimalItem);
			node.addItem(lin, "202", "PLAWER2",tempDecimalItem);
			node.addItem(lin, "203", "FINWER1",tempDecimalItem);
			node.addItem(lin, "204", "FINWER2",tempDecimalItem);
			node.addItem(lin, "205", "FINWER3",tempDecimalItem);
			node.addItem(lin, "206", "FINWER4",tempDecimalItem);
			node.addItem(lin, "207", "FINWER5",tempDecimalItem);
			return true;
		}
		return false;
	}
}
