/*
 * Turns a stream of EDA report lines into a tree of B2InfoNode objects (HAUSHALT, EPLAN, ABSNT,
 * UNTERAB, GLIDER, MASNAM, EINAUS, POSTEN, TEXT), choosing a handler by each line's identifier.
 * When isLeftPage() is true, a handler finds or creates the node for the line, hangs new nodes
 * under getRightOuterNode(), makes them the new right outer node and records them with
 * addToNodeList. On other pages it gets that node back through getNodeAtCurrentLine and only
 * copies more fields into it. Records that span several lines are tracked through shared counters
 * (levelCounter, masNamLineCount, postenLineCount) and carried state (koBez1, vxhhID,
 * currentTextNode), so lines must arrive in report order. Each created node gets one of three
 * computers, and a parent is switched from the SaldoComputer to summenComputer once it has
 * children.
 */
package BradeVex.VXHHEDAM;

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

import java.util.ArrayList;

/**
 * Abstract base for the analyser: subclasses inherit the line dispatch and must still provide
 * whatever AbstractDefEDA leaves abstract.
 */
public abstract class AnalyseDef extends AbstractDefEDA {

	/**
	 * Node type codes; each also serves as the index into nodeTypeNames and htmlDataFields, so the
	 * constructor's insert order must follow these values.
	 */
	protected static final int ROOT = 0;
	protected static final int HAUSHALT = 1;
	protected static final int EPLAN = 2;
	protected static final int ABSNT = 3;
	protected static final int UNTERAB = 4;
	protected static final int GLIDER = 5;
	protected static final int MASNAM = 6;
	protected static final int EINAUS = 7;
	protected static final int POSTEN = 8;
	protected static final int TEXT = 9;

	/**
	 * Line number (1 to 3) within the current Posten record; it is reset to 0 by a line whose
	 * field 998 is empty and whose field 001 is not.
	 */
	private int postenLineCount = 0;
	/**
	 * Line number within the current MASNAM record; a line with a non-empty MASNUM field resets it
	 * before it is incremented.
	 */
	private int masNamLineCount = 0;

	/**
	 * Text from field 991 of the last 1SK0501 line, kept until a 1SK0502 line creates the HAUSHALT
	 * node that stores it as KOBEZ1.
	 */
	private B2DataElementStringItem koBez1 = null;

	private AbstractComputer einausComputer;
	private AbstractComputer gliderComputer;
	private AbstractComputer summenComputer;

	/**
	 * Template item given to addItem for AKTREC only; it differs from tempDecimalItem just in its
	 * second constructor argument. tempDecimalItem is used for the other amounts and cloned for
	 * the *_VE, PLAWER3 and ERMWER2 items.
	 */
	private B2DataElementDecimalItem tempDecimalItemWithCent = new B2DataElementDecimalItem(
			14, 2, 1, true, false);
	private B2DataElementDecimalItem tempDecimalItem = new B2DataElementDecimalItem(
			14, 0, 1, true, false);

	private BaseNodeID vxhhID = null;

	/**
	 * Last TEXT node created; a text line with an empty field 003 chains its new TEXT node below
	 * this one.
	 */
	protected B2InfoNode currentTextNode = null;

	/**
	 * Per node type, a semicolon-separated pair of alias names, or null; positions match the type
	 * constants.
	 */
	protected ArrayList htmlDataFields = new ArrayList();

	protected boolean hasUNTERAB = false;
	protected boolean hasGLIDER = false;

	/**
	 * Identifier of the first Gliderung line that carried field 100; once set it never changes,
	 * and every later line with this identifier starts a new level sequence.
	 */
	private String EPLANId = null;
	/**
	 * Position of the current Gliderung line after the last EPLANId line: 1 is EPLAN, 2 ABSNT, 3
	 * UNTERAB, 4 GLIDER.
	 */
	private int levelCounter = 0;

	public AnalyseDef() {

		super();
		// add(index, element) inserts at a position, so these calls must run in ascending constant
		// order for each name to land at its type's index.
		nodeTypeNames.add(ROOT, "ROOT");
		nodeTypeNames.add(HAUSHALT, "HAUSHALT");
		nodeTypeNames.add(EPLAN, "EPLAN");
		nodeTypeNames.add(ABSNT, "ABSNT");
		nodeTypeNames.add(UNTERAB, "UNTERAB");
		nodeTypeNames.add(GLIDER, "GLIDER");
		nodeTypeNames.add(MASNAM, "MASNAM");
		nodeTypeNames.add(EINAUS, "EINAUS");
		nodeTypeNames.add(POSTEN, "POSTEN");
		nodeTypeNames.add(TEXT, "TEXT");


		htmlDataFields.add(ROOT, null);
		htmlDataFields.add(HAUSHALT, null);
		htmlDataFields.add(EPLAN, "EPLAN;EPBEZ");
		htmlDataFields.add(ABSNT, "ABSNT;ABBEZ");
		htmlDataFields.add(UNTERAB, "UABSNT;UABBEZ");
		htmlDataFields.add(GLIDER, "GLIDER;GLIBEZ");
		htmlDataFields.add(MASNAM, null);
		htmlDataFields.add(EINAUS, null);
		htmlDataFields.add(POSTEN, null);
		htmlDataFields.add(TEXT, null);

		// einausComputer and gliderComputer cover the same 19 value aliases, as a SummenComputer
		// and a SaldoComputer; summenComputer covers the EIN_, AUS_ and SALDO_ versions of those
		// 19 names, 57 in all.
		einausComputer = new SummenComputer(new String[] { "AKTREC", "PLAWER1",
				"PLAWER2", "PLAWER3", "ERMWER1", "ERMWER2", "BEDGES", "BISBER",
				"SPAETJJ", "FINWER1", "FINWER2", "FINWER3", "FINWER4",
				"FINWER5", "FINWER1_VE", "FINWER2_VE", "FINWER3_VE",
				"FINWER4_VE", "FINWER5_VE" });

		gliderComputer = new SaldoComputer(new String[] { "AKTREC", "PLAWER1",
				"PLAWER2", "PLAWER3", "ERMWER1", "ERMWER2", "BEDGES", "BISBER",
				"SPAETJJ", "FINWER1", "FINWER2", "FINWER3", "FINWER4",
				"FINWER5", "FINWER1_VE", "FINWER2_VE", "FINWER3_VE",
				"FINWER4_VE", "FINWER5_VE" });

		summenComputer = new SummenComputer(new String[] { "EIN_AKTREC",
				"EIN_PLAWER1", "EIN_PLAWER2", "EIN_PLAWER3", "EIN_ERMWER1",
				"EIN_ERMWER2", "EIN_BEDGES", "EIN_BISBER", "EIN_SPAETJJ",
				"EIN_FINWER1", "EIN_FINWER2", "EIN_FINWER3", "EIN_FINWER4",
				"EIN_FINWER5", "EIN_FINWER1_VE", "EIN_FINWER2_VE",
				"EIN_FINWER3_VE", "EIN_FINWER4_VE", "EIN_FINWER5_VE",

				"AUS_AKTREC", "AUS_PLAWER1", "AUS_PLAWER2", "AUS_PLAWER3",
				"AUS_ERMWER1", "AUS_ERMWER2", "AUS_BEDGES", "AUS_BISBER",
				"AUS_SPAETJJ", "AUS_FINWER1", "AUS_FINWER2", "AUS_FINWER3",
				"AUS_FINWER4", "AUS_FINWER5", "AUS_FINWER1_VE",
				"AUS_FINWER2_VE", "AUS_FINWER3_VE", "AUS_FINWER4_VE",
				"AUS_FINWER5_VE",

				"SALDO_AKTREC", "SALDO_PLAWER1", "SALDO_PLAWER2",
				"SALDO_PLAWER3", "SALDO_ERMWER1", "SALDO_ERMWER2",
				"SALDO_BEDGES", "SALDO_BISBER", "SALDO_SPAETJJ",
				"SALDO_FINWER1", "SALDO_FINWER2", "SALDO_FINWER3",
				"SALDO_FINWER4", "SALDO_FINWER5", "SALDO_FINWER1_VE",
				"SALDO_FINWER2_VE", "SALDO_FINWER3_VE", "SALDO_FINWER4_VE",
				"SALDO_FINWER5_VE" });

	}


	@Override
	public void analyseI(B2LineEDA lin) throws Exception {
		boolean result = false;

		try {

			// nextLine() runs for every line before dispatch, including lines that match no
			// identifier below.
			nextLine();
			String id = lin.linedef.identifier;

			// analyseSeite is not defined in this class; it comes from the superclass.
			if (id.equals("1SK1101") || id.equals("2SK1101")) {
				result = analyseSeite(lin);

			}

			else if (id.equals("1SK0501") || id.equals("1SK0502")
					|| id.equals("1SK0515") || id.equals("1SK0516")
					|| id.equals("1SK0517") || id.equals("1SK0520")
					|| id.equals("1SK0521")) {
				result = analyseVXHHEDA(lin);

			}

			else if (id.equals("1SK0504")||id.equals("1SK0505")||id.equals("1SK0506")||id.equals("1SK0507")) {

				result = analyseGliederung(lin);

			} else if (id.equals("1SK0401") || id.equals("1GK0401")) {
				result = analyseMASNAM(lin);

			} else if (id.equals("1SK0301") || id.equals("1GK0301")) {
				result = analyseEinnahmeAusgabe(lin);
			}

			else if (id.equals("1PO0101")) {
				result = analysePosten(lin);

			}

			else if (id.equals("2PO0101")) {
				result = analyseText(lin);
			}

			// A line is logged when its handler returns false or when its identifier matches none
			// of the branches, because result then stays false.
			if (!result) {
				B2Protocol.protocol(200, "==>" + lin.zeile);
			}
		} catch (Exception e) {
			// The raw line is logged together with the error, and the exception is rethrown, so
			// the caller stops at this line.
			B2Protocol.protocol("----------------------------------");
			B2Protocol.protocol("Fehler in Zeile:\n" + lin.zeile + "\n");
			B2Protocol.getInstance().error(e);
			B2Protocol.protocol("----------------------------------");
			throw e;
		}
	}

	private boolean analyseVXHHEDA(B2LineEDA lin) throws Exception {
		boolean result = true;
		B2InfoNode node = null;
		String lineID = lin.linedef.identifier;

		// On the left page the node is chosen or created from the line itself; on other pages the
		// node stored for the current line is used instead.
		if (isLeftPage()) {

			if (lineID.equals("1SK0501")) {
				String content = lin.getFieldContent("991");
				// The item is sized to the field's content length, so the whole text fits.
				koBez1 = new B2DataElementStringItem(content.length());
				koBez1.fromExternalString(content);
				return true;

			}

			else if (lineID.equals("1SK0502")) {

				vxhhID = new EDANodeID(HAUSHALT, lin, new String[] { "992" });
				// Looking the node up first means a repeated 1SK0502 with the same field 992
				// reuses its node instead of adding a second one.
				node = root.findChildNode(vxhhID);

				if (node == null) {
					// The new node becomes the right outer node, so EPLAN nodes from the following
					// Gliederung lines attach below it.
					node = getRightOuterNode().addNode(vxhhID, summenComputer);

					node.putItem("KOBEZ1", koBez1);
					node.addItem(lin, "992", "KOBEZ2");
					setRightOuterNode(node);
				}
				addToNodeList(node);
				return true;

			} else if (lineID.equals("1SK0515") || lineID.equals("1SK0516")
					|| lineID.equals("1SK0517") || lineID.equals("1SK0520")
					|| lineID.equals("1SK0521")) {

				// If no HAUSHALT node matches vxhhID, node stays null and the method returns
				// false.
				node = root.findChildNode(vxhhID);

				if (node != null) {
					addToNodeList(node);
				}
			}

		} else {
			node = getNodeAtCurrentLine();
		}

		if (node != null) {

			// The layout is chosen by the fields present: 1SK0515 and 1SK0516 read 836-845,
			// 1SK0520 reads 936-945 under the same aliases; 1SK0516 falls back to 850/851, and
			// 1SK0521 prefers 950/951 over 850/851, both stored as GJHHAN1/GJERMA1.
			if (lineID.equals("1SK0515")) {

				if (lin.existField("836")) {

					node.addItem(lin, "836", "GJ2RECH");
					node.addItem(lin, "837", "GJ1HHAN");
					node.addItem(lin, "838", "GJHHAN");
					node.addItem(lin, "839", "GJERMA");

					node.addItem(lin, "841", "GJFINP1");
					node.addItem(lin, "842", "GJFINP2");
					node.addItem(lin, "843", "GJFINP3");
					node.addItem(lin, "844", "GJFINP4");
					node.addItem(lin, "845", "GJFINP5");

				} else {
					result = false;
				}

			} else if (lineID.equals("1SK0516")) {
				if (lin.existField("836")) {

					node.addItem(lin, "836", "GJ2RECH");
					node.addItem(lin, "837", "GJ1HHAN");
					node.addItem(lin, "838", "GJHHAN");
					node.addItem(lin, "839", "GJERMA");

					node.addItem(lin, "841", "GJFINP1");
					node.addItem(lin, "842", "GJFINP2");
					node.addItem(lin, "843", "GJFINP3");
					node.addItem(lin, "844", "GJFINP4");
					node.addItem(lin, "845", "GJFINP5");

				}

				else if (lin.existField("850")) {
					node.addItem(lin, "850", "GJHHAN1");
					node.addItem(lin, "851", "GJERMA1");

				} else {
					result = false;
				}

			} else if (lineID.equals("1SK0517")) {

				if (lin.existField("850")) {
					node.addItem(lin, "850", "GJHHAN1");
					node.addItem(lin, "851", "GJERMA1");

				} else {
					result = false;
				}

			} else if (lineID.equals("1SK0518")) {

				// accepted without taking over any values
				result = true;

			}

			else if (lineID.equals("1SK0519")) {

				// accepted without taking over any values
				result = true;

			} else if (lineID.equals("1SK0520")) {

				if (lin.existField("936")) {

					node.addItem(lin, "936", "GJ2RECH");
					node.addItem(lin, "937", "GJ1HHAN");
					node.addItem(lin, "938", "GJHHAN");
					node.addItem(lin, "939", "GJERMA");

					node.addItem(lin, "941", "GJFINP1");
					node.addItem(lin, "942", "GJFINP2");
					node.addItem(lin, "943", "GJFINP3");
					node.addItem(lin, "944", "GJFINP4");
					node.addItem(lin, "945", "GJFINP5");

				} else {
					result = false;
				}

			} else if (lineID.equals("1SK0521")) {

				if (lin.existField("950")) {

					node.addItem(lin, "950", "GJHHAN1");
					node.addItem(lin, "951", "GJERMA1");

				}

				else if (lin.existField("850")) {

					node.addItem(lin, "850", "GJHHAN1");
					node.addItem(lin, "851", "GJERMA1");

				} else {
					result = false;
				}
			} else {
				result = false;
			}

		} else {
			result = false;
		}

		return result;
	}

	/**
	 * The level comes only from the line's position after the last EPLANId line, not from its own
	 * identifier. Example: if 1SK0504 first carried field 100, then 1SK0504, 1SK0505, 1SK0506,
	 * 1SK0507 count 1 to 4 and become EPLAN, ABSNT, UNTERAB, GLIDER; the next 1SK0504 resets the
	 * count to 1.
	 */
	private boolean analyseGliederung(B2LineEDA lin) throws Exception {

		boolean result = false;
		String id = lin.linedef.identifier;

		if ((EPLANId == null) && (lin.existField("100")))
			EPLANId = id;

		if (id.equals(EPLANId))
			levelCounter = 0;

		// Before any line with field 100 has been seen, EPLANId is null, so no reset happens and
		// the count simply keeps rising from 0.
		levelCounter++;

		if (levelCounter == 1)

			result = analyseEPLAN(lin);
		else if (levelCounter == 2)
			result = analyseABSNT(lin);

		else if (levelCounter == 3) {
			// A level-3 line without field 650 or 200, and any line at level 5 or higher, leaves
			// result false and is logged by analyseI.
			if (lin.existField("650") || lin.existField("200")) {
				result = analyseUNTERAB(lin);

			}
		} else if (levelCounter == 4)
			if (lin.existField("200")) {
				result = analyseGLIDER(lin);
			}

		return result;
	}

	/**
	 * Returns true on every page, but only the left page creates or registers a node; the EPLAN
	 * key comes from field 100.
	 */
	private boolean analyseEPLAN(B2LineEDA lin) throws Exception {

		if (isLeftPage()) {
			BaseNodeID id = new EDANodeID(EPLAN, lin,
					new String[] { "100" });
			B2InfoNode node = root.findChildNode(id);
			if (node == null) {
				node = getRightOuterNode().addNode(id, summenComputer);
				node.addItemAsKey(lin, "100", "EPLAN");
				node.addItem(lin, "101", "EPBEZ");
				setRightOuterNode(node);
			}
			addToNodeList(node);

		}

		return true;

	}

	private boolean analyseABSNT(B2LineEDA lin) throws Exception {

		if (isLeftPage()) {
			BaseNodeID id = new EDANodeID(ABSNT, lin,
					new String[] { "104" });
			B2InfoNode node = root.findChildNode(id);
			if (node == null) {
				node = getRightOuterNode().addNode(id, summenComputer);
				node.addItemAsKey(lin, "104", "ABSNT");
				node.addItem(lin, "105", "ABBEZ");
				setRightOuterNode(node);
			}
			addToNodeList(node);

		}

		return true;
	}

	private boolean analyseUNTERAB(B2LineEDA lin) throws Exception {

		if (isLeftPage()) {
			BaseNodeID id = null;

			// Field 200 is preferred as the key; without it field 650 is used, and the matching
			// description field (201 or 651) is copied to UABBEZ.
			if (lin.existField("200")) {
				id = new EDANodeID(UNTERAB, lin, new String[] { "200" });
			} else
				id = new EDANodeID(UNTERAB, lin, new String[] { "650" });

			B2InfoNode node = root.findChildNodeExpensive(id);

			if (node == null) {

				// An UNTERAB node starts with the SaldoComputer; analyseGLIDER switches it to
				// summenComputer once a GLIDER child is added below it.
				node = getRightOuterNode().addNode(id, gliderComputer);

				if (lin.existField("200")) {
					node.addItemAsKey(lin, "200", "UABSNT");
					node.addItem(lin, "201", "UABBEZ");
				} else {
					node.addItemAsKey(lin, "650", "UABSNT");
					node.addItem(lin, "651", "UABBEZ");

				}

				setRightOuterNode(node);
			}
			addToNodeList(node);
			hasUNTERAB = true;
		}

		return true;
	}

	private boolean analyseGLIDER(B2LineEDA lin) throws Exception {

		if (isLeftPage()) {
			BaseNodeID id = new EDANodeID(GLIDER, lin,
					new String[] { "200" });
			B2InfoNode node = root.findChildNode(id);
			if (node == null) {

				node = getRightOuterNode().addNode(id, gliderComputer);

				// Only an UNTERAB parent is switched here; for other parent types the computer is
				// left as it is.
				if (node.getParent().getID().getType() == UNTERAB) {
					node.getParent().setComputer(summenComputer);
				}

				node.addItemAsKey(lin, "200", "GLIDER");
				node.addItem(lin, "201", "GLIBEZ");

				setRightOuterNode(node);

			}
			addToNodeList(node);
			hasGLIDER = true;
		}

		return true;

	}

	/**
	 * 1GK0401 reads fields 011/012/013/111/112/511/512/611-613 and 1SK0401 reads
	 * 001/002/003/101/102/501/502/601-603. Example: a line with MASNUM set, then two lines with it
	 * blank, give counts 1, 2, 3, filling the key fields, then MASBEZ_2 and MASBEZ_3; a fourth
	 * blank line makes the count 4 and returns false.
	 */
	private boolean analyseMASNAM(B2LineEDA lin) throws Exception {

		B2InfoNode node = null;
		String lineID = lin.linedef.identifier;

		if (isLeftPage()) {

			String masArtFieldNr = null;
			String masNumFieldNr = null;

			if (lineID.equals("1GK0401")) {
				masArtFieldNr = "011";
				masNumFieldNr = "012";
			} else {
				masArtFieldNr = "001";
				masNumFieldNr = "002";
			}

			if (!lin.getFieldContent(masNumFieldNr).trim().equals(""))
				masNamLineCount = 0;

			masNamLineCount++;

			if (masNamLineCount == 1) {
				BaseNodeID id = new EDANodeID(MASNAM, lin,
						new String[] { masArtFieldNr, masNumFieldNr });
				node = root.findChildNode(id);

				if (node == null) {
					node = getRightOuterNode().addNode(id, gliderComputer);

					// A parent still using the SaldoComputer (such as a GLIDER or UNTERAB node) is
					// switched to summenComputer now that it has a MASNAM child.
					if (node.getParent().getComputer() instanceof SaldoComputer) {
						node.getParent().setComputer(summenComputer);
					}
					setRightOuterNode(node);
				}

			} else {
				node = getRightOuterNode();
			}

			addToNodeList(node);

		} else {
			node = getNodeAtCurrentLine();
			// Restoring the stored line count makes the field branch below match the one taken for
			// this line on the left page.
			masNamLineCount = getLineCountAtCurrentLine();
		}

		if (node != null) {
			if (lineID.equals("1GK0401")) {

				if (masNamLineCount == 1) {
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

				} else if (masNamLineCount == 2) {
					node.addItem(lin, "013", "MASBEZ_2");
				} else if (masNamLineCount == 3) {
					node.addItem(lin, "013", "MASBEZ_3");
				} else {
					return false;
				}

				return true;

			} else if (lineID.equals("1SK0401")) {

				if (masNamLineCount == 1) {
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

				} else if (masNamLineCount == 2) {
					node.addItem(lin, "003", "MASBEZ_2");
				}

				else if (masNamLineCount == 3) {
					node.addItem(lin, "003", "MASBEZ_3");
				}

				else {
					return false;
				}
				return true;

			}

		}
		return false;
	}

	/**
	 * Works only on the left page. After trimming, field 001 (1SK0301) or 011 (1GK0301) must read
	 * exactly "E I N N A H M E N" or "A U S G A B E N"; any other text returns false. The match
	 * gives the one-character BETART value E or A.
	 */
	private boolean analyseEinnahmeAusgabe(B2LineEDA lin) throws Exception {

		if (isLeftPage()) {
			String fieldNr = null;
			if (lin.linedef.identifier.equals("1SK0301")) {
				fieldNr = "001";
			} else if (lin.linedef.identifier.equals("1GK0301")) {
				fieldNr = "011";
			} else

				return false;

			BaseNodeID id = null;
			B2DataElementItem typItem = new B2DataElementStringItem(1);

			String fieldContent = lin.getFieldContent(fieldNr).trim();
			id = new EDANodeID(EINAUS, lin, new String[] { fieldNr });

			if (fieldContent.equals("E I N N A H M E N")) {
				typItem.fromExternalString("E");
			} else if (fieldContent.equals("A U S G A B E N")) {
				typItem.fromExternalString("A");

			} else
				return false;

			// An existing EINAUS node with the same key is reused as is; its BETART is not
			// rewritten.
			B2InfoNode node = root.findChildNode(id);
			if (node == null) {
				node = getRightOuterNode();


				// When the right outer node is not a MASNAM node and its parent is not an EINAUS
				// node, a MASNAM node with the key "" and one-character MASART, MASNUM and
				// MASBEZ_1 items is inserted first, and the new EINAUS node is then added under
				// that.
				if ((node.getParent().getID().getType() != EINAUS)
						&& (node.getID().getType() != MASNAM)) {
					BaseNodeID masNamID = new EDANodeID(MASNAM, "");
					node = node.addNode(masNamID, gliderComputer);
					node.putItem("MASART", new B2DataElementStringItem(1));
					node.putItem("MASNUM", new B2DataElementStringItem(1));
					node.putItem("MASBEZ_1", new B2DataElementStringItem(1));

					if (node.getParent().getComputer() instanceof SaldoComputer) {
						node.getParent().setComputer(summenComputer);
					}
					setRightOuterNode(node);
				}

				// EINAUS nodes get einausComputer, the SummenComputer over the 19 value aliases.
				node = getRightOuterNode().addNode(id, einausComputer);
				node.putItem("BETART", typItem);
				setRightOuterNode(node);

			}
			addToNodeList(node);
			return true;

		}

		return false;

	}


	private boolean analysePosten(B2LineEDA lin) throws Exception {

		// Lines with nothing after their first 14 characters are not treated as Posten lines.
		if (lin.zeile.substring(14).trim().equals("")) {
			return false;
		}

		B2InfoNode node = null;

		if (isLeftPage()) {


			String zu = lin.getFieldContent("998").trim();
			String grupie = lin.getFieldContent("001").trim();

			// An empty field 998 together with a non-empty field 001 starts a new Posten. A
			// non-empty field 998 instead looks up a POSTEN node keyed by field 001, and if one is
			// found it becomes the right outer node for the lines that follow.
			if (zu.equals("")) {
				if (!grupie.equals(""))

					postenLineCount = 0;
			} else {
				BaseNodeID id = new EDANodeID(POSTEN, grupie);
				node = root.findChildNode(id);

				if (node != null) {
					setRightOuterNode(node);

				}

			}

			// Example: line A (998 empty, 001 = "x") gives count 1 and creates the POSTEN node;
			// lines B and C with 001 empty give counts 2 and 3 and reuse it. A fourth such line
			// records an error in errors but still returns true.
			postenLineCount++;
			if (postenLineCount == 1) {
				BaseNodeID id = new EDANodeID(POSTEN, grupie);

				// POSTEN nodes are created without a computer.
				node = getRightOuterNode().addNode(id, null);
				setRightOuterNode(node);
			} else
				node = getRightOuterNode();

			addToNodeList(node);
		} else {
			node = getNodeAtCurrentLine();
			postenLineCount = getLineCountAtCurrentLine();
		}

		if (node != null) {
			if (postenLineCount == 1) {
				node.addItemAsKey(lin, "001", "GRUPIE");
				node.addItem(lin, "002", "BEZEIC_1");
				node.addItem(lin, "003", "EART_1");
				node.addItem(lin, "004", "EXTNUM_1");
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
				node.putItem("FINWER1_VE",
						tempDecimalItem.clone());
				node.putItem("FINWER2_VE",
						tempDecimalItem.clone());
				node.putItem("FINWER3_VE",
						tempDecimalItem.clone());
				node.putItem("FINWER4_VE",
						tempDecimalItem.clone());
				node.putItem("FINWER5_VE",
						tempDecimalItem.clone());

				if (!node.existField("PLAWER3")) {
					B2DataElementDecimalItem plawer3 = (B2DataElementDecimalItem) tempDecimalItem
							.clone();
					plawer3.fromExternalString("");
					node.putItem("PLAWER3", plawer3);
				}

				if (!node.existField("ERMWER2")) {
					B2DataElementDecimalItem ermwer2 = (B2DataElementDecimalItem) tempDecimalItem
							.clone();
					ermwer2.fromExternalString("");
					node.putItem("ERMWER2", ermwer2);
				}

			} else if (postenLineCount == 2) {
				node.addItem(lin, "002", "BEZEIC_2");
				node.addItem(lin, "003", "EART_2");
				node.addItem(lin, "004", "EXTNUM_2");
				node.addItem(lin, "007", "PLAWER3", tempDecimalItem);
				node.addItem(lin, "008", "ERMWER2", tempDecimalItem);

				setVEValue(node, lin, "051", "FINWER1_VE");
				setVEValue(node, lin, "052", "FINWER2_VE");
				setVEValue(node, lin, "053", "FINWER3_VE");
				setVEValue(node, lin, "054", "FINWER4_VE");
				setVEValue(node, lin, "055", "FINWER5_VE");

				node.addItem(lin, "999", "VERMERK_2");
			} else if (postenLineCount == 3) {
				node.addItem(lin, "002", "BEZEIC_3");
			} else {
				errors.add("analysePosten(B2LineEDA): mehr als drei Zeilen pro Posten!");
			}
			return true;
		}

		return false;

	}

	/**
	 * A non-empty field 003 starts a new TEXT node keyed by it. Without HTML output its parent is
	 * the ABSNT ancestor of the right outer node; with HTML output it is the POSTEN node with the
	 * same key under the GLIDER ancestor, or else that GLIDER node. An empty field 003 chains a
	 * TEXT node below the previous one and takes over its GRUPIE.
	 */
	protected boolean analyseText(B2LineEDA lin) throws Exception {

		if (lin.zeile.substring(14).trim().equals(""))
			return false;

		B2InfoNode node = null;
		B2DataElementStringItem content = null;
		String grupie = null;

		if (isLeftPage()) {

			BaseNodeID id = null;

			grupie = lin.getFieldContent("003").trim();
			if (!grupie.equals("")) {

				id = new EDANodeID(POSTEN, grupie);
				B2InfoNode parentNode = null;

				if (!isHtml)
					parentNode = getRightOuterNode().getParent(ABSNT);
				else {
					B2InfoNode gliderNode = getRightOuterNode().getParent(
							GLIDER);

					if (gliderNode != null)
						parentNode = gliderNode.findChildNodeExpensive(id);

					if (parentNode == null)
						parentNode = gliderNode
								;
				}

				if (parentNode != null) {
					
					id = new EDANodeID(TEXT, grupie);
					currentTextNode = parentNode.addNode(id, null);
					// TEXT nodes are marked not computable.
					currentTextNode.setComputable(false);
					node = currentTextNode;
				}
			} else if (currentTextNode != null) {
				grupie = currentTextNode.getData("GRUPIE");
				id = new EDANodeID(TEXT, grupie);
				currentTextNode = currentTextNode.addNode(id, null);
				currentTextNode.setComputable(false);
				node = currentTextNode;
			}

			if (node != null)
				addToNodeList(node);
		} else {
			node = getNodeAtCurrentLine();
			if (node != null)
				grupie = node.getData("GRUPIE");
		}

		if (node != null) {

			// The GRUPIE item is sized to the key's length; on other pages the key is read back
			// from the node's stored GRUPIE.
			content = new B2DataElementStringItem(grupie.length());
			content.fromExternalString(grupie);

			node.addItem(lin, "001", "MASART");
			node.addItem(lin, "002", "MASNUM");
			node.putItem("GRUPIE", content);
			node.addItem(lin, "004", "TEXT1", new B2DataElementStringItem(72));
			node.addItem(lin, "005", "TEXT2", new B2DataElementStringItem(72));

			return true;

		}

		// Reached when no parent was found, when a continuation line has no earlier TEXT node, or
		// when no node is stored for the current line.
		errors.add("Fehler Textnode: " + lin.zeile);
		return false;

	}

	
	
	@Override
	public B2RSLGroupEDA getRSLGroup(B2LineDefEDA lineDefEDA) throws Exception {
		
		if (lineDefEDA.identifier.equals("1PO0101"))
			return mainRslGroup;
		
		if (lineDefEDA.identifier.equals("1SK0515"))
			return mainRslGroup;

		if (lineDefEDA.identifier.equals("1SK0516"))
			return mainRslGroup;

		if (lineDefEDA.identifier.equals("1SK0517"))
			return mainRslGroup;
		
		
		return super.getRSLGroup(lineDefEDA);
	}

	
	
	
	/**
	 * Takes the text between the first '(' and the first ')' of the field, trimmed, and writes it
	 * into the node's existing item. Example: "  1.234 (567)" gives "567". When there is no '(',
	 * or the first ')' comes before it, the item keeps its value.
	 */
	private void setVEValue(B2InfoNode node, B2LineEDA lin, String fieldName,
			String aliasName)  throws Exception {
		
		String content=lin.getFieldContent(fieldName);
		int ob=content.indexOf('(');
		int cb=content.indexOf(')');
		
		if(ob>=0 && ob<cb) {
			B2DataElementItem dataItem=node.getItem(aliasName);
			dataItem.fromExternalString(content.substring(ob+1, cb).trim());
		}
	}

}
