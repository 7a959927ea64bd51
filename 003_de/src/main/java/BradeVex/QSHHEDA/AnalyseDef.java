/*
 * Parses fixed-format print lines into a tree of info nodes, dispatching each line by its
 * identifier to a header handler or a data-row handler. Header lines of type HHQUER collect
 * account names and column captions into one node per key from fields 903 and 904. Data lines of
 * up to three rows fill a DATEN node with key, text and fourteen decimal columns per row. Lines on
 * the left page create or extend nodes and register them with addToNodeList, while lines on other
 * pages reuse the node from getNodeAtCurrentLine. Account names are kept in fields between calls,
 * so 1SK0901 and 1SK0902 must come before their 1SK0903 line.
 */
package BradeVex.QSHHEDA;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.AbstractDefEDA;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.BaseNodeID;
import de.ixnovo.javaPrint.EDANodeID;

/**
 * Basisklasse für die Analyse der HH-Überschrift und der Datenzeilen
 */
public abstract class AnalyseDef extends AbstractDefEDA {

	/**
	 * Node type codes used in EDANodeID; each one is also the index of its name in nodeTypeNames,
	 * registered in the constructor.
	 */
	protected static final int ROOT = 0;
	protected static final int HHQUER = 1;
	protected static final int DATEN = 2;

	// Kontobezeichnungen
	private B2DataElementStringItem koBez1 = null;
	/**
	 * Read from 1SK0901 and 1SK0902 lines on the left page and put onto the next 1SK0903 node;
	 * until then they are null, and afterwards they keep their last values for later header nodes.
	 */
	private B2DataElementStringItem koBez2 = null;
	// für die Werte
	private B2DataElementDecimalItem tempDecimalItem = new B2DataElementDecimalItem(14, 2, 1, true, false);

	/**
	 * Set by analyseDATEN_Zeile1 as soon as a first-row key has more than one character and no
	 * hyphen; nothing in this class clears it again.
	 */
	protected boolean withUA;

	/**
	 * Konstruktor
	 */
	public AnalyseDef() {
		// Names are added at indices 0, 1 and 2 in ascending order, so each insertion position
		// equals the current list size.
		nodeTypeNames.add(ROOT, "ROOT");
		nodeTypeNames.add(HHQUER, "HHQUER");
		nodeTypeNames.add(DATEN, "DATEN");
	}

	/**
	 * Each line advances the line counter first, even when it is later rejected or throws. Lines
	 * whose handler returns false, including unknown identifiers, are logged at level 200;
	 * exceptions are logged with the line text and rethrown unchanged.
	 */
	@Override
	public void analyseI(B2LineEDA lin) throws Exception {
		try {
			nextLine();

			String id = lin.linedef.identifier;
			boolean result = false;
			if (id.equals("1SK1101"))
				result = analyseSeite(lin);
			else if (id.equals("1SK0901") || id.equals("1SK0902") || id.equals("1SK0903") || id.equals("1SK0905")
					|| id.equals("1SK0906") || id.equals("1SK0907") || id.equals("1SK0910") || id.equals("1SK0911")
					|| id.equals("1SK0913"))
				result = analyseHHQUER(lin);
			else if (id.startsWith("1GF02") || id.startsWith("1GF03") || id.startsWith("1GF04") || id.startsWith("1GF05")
					|| id.startsWith("1GF06") || id.startsWith("1GF07") || id.startsWith("1PO")) {
				// The last digit picks the row within a record, for example an identifier ending
				// in 2 goes to the second-row handler; any other ending leaves result false, so
				// the line is logged.
				if (id.endsWith("1"))
					result = analyseDATEN_Zeile1(lin);
				else if (id.endsWith("2"))
					result = analyseDATEN_Zeile2(lin);
				else if (id.endsWith("3"))
					result = analyseDATEN_Zeile3(lin);
			}

			if (!result)
				B2Protocol.protocol(200, "==>" + lin.zeile);
		}

		catch (Exception e) {
			B2Protocol.protocol("----------------------------------");
			B2Protocol.protocol("Fehler in Zeile:\n" + lin.zeile + "\n");
			B2Protocol.getInstance().error(e);
			B2Protocol.protocol("----------------------------------");
			throw e;
		}
	}

	/**
	 * Analyse der HH-Überschrift
	 */
	private boolean analyseHHQUER(B2LineEDA lin) throws Exception {
		B2InfoNode node = null;

		// On the left page the account-name lines only fill fields and return at once, adding no
		// items to any node.
		if (isLeftPage()) {
			// Kontobezeichnungen
			if (lin.linedef.identifier.equals("1SK0901")) {
				String content = lin.getFieldContent("901");
				koBez1 = new B2DataElementStringItem(content.length());
				koBez1.fromExternalString(content);
				return true;
			} else if (lin.linedef.identifier.equals("1SK0902")) {
				String content = lin.getFieldContent("902");
				koBez2 = new B2DataElementStringItem(content.length());
				koBez2.fromExternalString(content);
				return true;
			} else if (lin.linedef.identifier.equals("1SK0903")) {
				// The node key is built from fields 903 and 904, so a repeated 1SK0903 line with
				// the same values reuses the existing child of root instead of adding a new node.
				BaseNodeID id = new EDANodeID(HHQUER, lin, new String[] { "903", "904" });
				node = root.findChildNode(id);
				if (node == null) {
					node = getRightOuterNode().addNode(id, null);
					setRightOuterNode(node);
				}
			} else if (lin.linedef.identifier.equals("1SK0905") || lin.linedef.identifier.equals("1SK0906")
					|| lin.linedef.identifier.equals("1SK0907") || lin.linedef.identifier.equals("1SK0910")
					|| lin.linedef.identifier.equals("1SK0911") || lin.linedef.identifier.equals("1SK0913")) {
				// Caption lines attach to the most recently added node only when it is a header
				// node; after a data node they get null, and the method returns false.
				node = getRightOuterNode();
				if (node.getID().getType() != HHQUER)
					node = null;
			}
			if (node != null)
				addToNodeList(node);
		} else
			node = getNodeAtCurrentLine();

		// On other pages a 1SK0901 or 1SK0902 line matches none of the branches below and returns
		// false, so it is logged.
		if (node != null) {
			if (lin.linedef.identifier.equals("1SK0903")) {
				node.addItem(lin, "001", "TEXT1");
				node.addItem(lin, "002", "TEXT2");
				node.addItem(lin, "070", "TEXT3");
				node.addItem(lin, "071", "SWIFT1");
				// Kontobezeichnungen
				node.putItem("KOBEZ1", koBez1);
				node.putItem("KOBEZ2", koBez2);
				// weitere Felder
				node.addItem(lin, "903", "GJHHAN");
				node.addItem(lin, "904", "EINWOHN");
				return true;
			} else if (lin.linedef.identifier.equals("1SK0905")) // Spaltenköpfe
			{
				for (int i = 101; i <= 114; i++) {
					String fieldNr = Integer.toString(i);
					node.addItem(lin, fieldNr, "GR1Z" + fieldNr);
				}
				return true;
			} else if (lin.linedef.identifier.equals("1SK0906")) // Spaltenköpfe
			{
				for (int i = 201; i <= 214; i++) {
					String fieldNr = Integer.toString(i);
					node.addItem(lin, fieldNr, "GR1Z" + fieldNr);
				}
				return true;
			} else if (lin.linedef.identifier.equals("1SK0907")) // Spaltenköpfe
			{
				for (int i = 301; i <= 314; i++) {
					String fieldNr = Integer.toString(i);
					node.addItem(lin, fieldNr, "GR1Z" + fieldNr);
				}
				return true;
			} else if (lin.linedef.identifier.equals("1SK0910")) // Spaltenköpfe
			{
				for (int i = 501; i <= 514; i++) {
					String fieldNr = Integer.toString(i);
					node.addItem(lin, fieldNr, "GR2Z" + fieldNr);
				}
				return true;
			} else if (lin.linedef.identifier.equals("1SK0911")) // Spaltenköpfe
			{
				for (int i = 601; i <= 614; i++) {
					String fieldNr = Integer.toString(i);
					node.addItem(lin, fieldNr, "GR2Z" + fieldNr);
				}
				return true;
			} else if (lin.linedef.identifier.equals("1SK0913")) // Spaltenköpfe
			{
				for (int i = 701; i <= 714; i++) {
					String fieldNr = Integer.toString(i);
					node.addItem(lin, fieldNr, "GR3Z" + fieldNr);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Analyse der ersten Datenzeile
	 */
	private boolean analyseDATEN_Zeile1(B2LineEDA lin) throws Exception {
		// A line with nothing after its first 14 characters is rejected; a line shorter than 14
		// characters throws StringIndexOutOfBoundsException, which analyseI logs and rethrows.
		if (lin.zeile.substring(14).trim().equals(""))
			return false;

		B2InfoNode node = null;

		if (isLeftPage()) {
			// Each first row opens a new DATEN node keyed by the identifier and makes it the right
			// outer node, which the second and third rows then extend.
			BaseNodeID id = new EDANodeID(DATEN, lin.linedef.identifier);
			node = getRightOuterNode().addNode(id, null);
			addToNodeList(node);
			setRightOuterNode(node);
		} else
			node = getNodeAtCurrentLine();

		if (node != null) {
			// Field 901 is read without an existence check; when it is blank the key comes from
			// field 906. The text likewise falls back from 001 to 006 when missing or blank.
			String keyFieldNr = "901";
			if (lin.getFieldContent(keyFieldNr).trim().equals(""))
				keyFieldNr = "906";
			String txtFieldNr = "001";
			if (!lin.existField(txtFieldNr) || lin.getFieldContent(txtFieldNr).trim().equals(""))
				txtFieldNr = "006";

			if (lin.existField(keyFieldNr)) {
				node.addItem(lin, keyFieldNr, "NUMMER_1");
				// Example: a key "12" has length 2 and no hyphen, so withUA becomes true; "1-2" or
				// "5" leave it unchanged.
				String content = node.getData("NUMMER_1");
				// immer dann, wenn mehrstellig und kein '-' enthalten
				if (content.length() > 1 && content.indexOf("-") < 0)
					withUA = true;
			}
			if (lin.existField(txtFieldNr))
				node.addItem(lin, txtFieldNr, "BEZEIC_1");
			// The same tempDecimalItem instance is passed for every column of all three rows.
			node.addItem(lin, "101", "SPALT01_1", tempDecimalItem);
			node.addItem(lin, "102", "SPALT02_1", tempDecimalItem);
			node.addItem(lin, "103", "SPALT03_1", tempDecimalItem);
			node.addItem(lin, "104", "SPALT04_1", tempDecimalItem);
			node.addItem(lin, "105", "SPALT05_1", tempDecimalItem);
			node.addItem(lin, "106", "SPALT06_1", tempDecimalItem);
			node.addItem(lin, "107", "SPALT07_1", tempDecimalItem);
			node.addItem(lin, "108", "SPALT08_1", tempDecimalItem);
			node.addItem(lin, "109", "SPALT09_1", tempDecimalItem);
			node.addItem(lin, "110", "SPALT10_1", tempDecimalItem);
			node.addItem(lin, "111", "SPALT11_1", tempDecimalItem);
			node.addItem(lin, "112", "SPALT12_1", tempDecimalItem);
			node.addItem(lin, "113", "SPALT13_1", tempDecimalItem);
			node.addItem(lin, "114", "SPALT14_1", tempDecimalItem);

			return true;
		}
		return false;
	}

	/**
	 * Analyse der zweiten Datenzeile
	 */
	private boolean analyseDATEN_Zeile2(B2LineEDA lin) throws Exception {
		if (lin.zeile.substring(14).trim().equals(""))
			return false;

		B2InfoNode node = null;

		if (isLeftPage()) {
			// Left-page second and third rows attach to whatever node is the right outer node,
			// normally the DATEN node opened by the preceding first row; no type check is made
			// here.
			node = getRightOuterNode();
			addToNodeList(node);
		} else
			node = getNodeAtCurrentLine();

		if (node != null) {
			String keyFieldNr = "";
			String txtFieldNr = "";

			// 1PO lines carry a second key, 902 with fallback 907, and text 001 with fallback 006;
			// other lines take only text, 002 with fallback 007, and no key field is chosen.
			if (lin.linedef.identifier.startsWith("1PO")) {
				keyFieldNr = "902";
				if (!lin.existField(keyFieldNr) || lin.getFieldContent(keyFieldNr).trim().equals(""))
					keyFieldNr = "907";
				txtFieldNr = "001";
				if (!lin.existField(txtFieldNr) || lin.getFieldContent(txtFieldNr).trim().equals(""))
					txtFieldNr = "006";
			} else {
				txtFieldNr = "002";
				if (!lin.existField(txtFieldNr) || lin.getFieldContent(txtFieldNr).trim().equals(""))
					txtFieldNr = "007";
			}

			if (lin.existField(keyFieldNr))
				node.addItem(lin, keyFieldNr, "NUMMER_2");
			if (lin.existField(txtFieldNr))
				node.addItem(lin, txtFieldNr, "BEZEIC_2");

			// Second-row columns come from fields 201 to 214.
			node.addItem(lin, "201", "SPALT01_2", tempDecimalItem);
			node.addItem(lin, "202", "SPALT02_2", tempDecimalItem);
			node.addItem(lin, "203", "SPALT03_2", tempDecimalItem);
			node.addItem(lin, "204", "SPALT04_2", tempDecimalItem);
			node.addItem(lin, "205", "SPALT05_2", tempDecimalItem);
			node.addItem(lin, "206", "SPALT06_2", tempDecimalItem);
			node.addItem(lin, "207", "SPALT07_2", tempDecimalItem);
			node.addItem(lin, "208", "SPALT08_2", tempDecimalItem);
			node.addItem(lin, "209", "SPALT09_2", tempDecimalItem);
			node.addItem(lin, "210", "SPALT10_2", tempDecimalItem);
			node.addItem(lin, "211", "SPALT11_2", tempDecimalItem);
			node.addItem(lin, "212", "SPALT12_2", tempDecimalItem);
			node.addItem(lin, "213", "SPALT13_2", tempDecimalItem);
			node.addItem(lin, "214", "SPALT14_2", tempDecimalItem);
			return true;
		}
		return false;
	}

	/**
	 * Analyse der dritten Datenzeile
	 */
	private boolean analyseDATEN_Zeile3(B2LineEDA lin) throws Exception {
		if (lin.zeile.substring(14).trim().equals(""))
			return false;

		B2InfoNode node = null;

		if (isLeftPage()) {
			node = getRightOuterNode();
			addToNodeList(node);
		} else
			node = getNodeAtCurrentLine();

		if (node != null) {
			// Text field 003 falls back to 008 when it is missing or blank.
			String txtFieldNr = "003";
			if (!lin.existField(txtFieldNr) || lin.getFieldContent(txtFieldNr).trim().equals(""))
				txtFieldNr = "008";

			if (lin.existField(txtFieldNr))
				node.addItem(lin, txtFieldNr, "BEZEIC_3");

			// Only 1PO identifiers have third-row columns, from fields 301 to 314; for 1GF lines
			// the third row adds just the text and still returns true.
			if (lin.linedef.identifier.startsWith("1PO")) {
				node.addItem(lin, "301", "SPALT01_03", tempDecimalItem);
				node.addItem(lin, "302", "SPALT02_03", tempDecimalItem);
				node.addItem(lin, "303", "SPALT03_03", tempDecimalItem);
				node.addItem(lin, "304", "SPALT04_03", tempDecimalItem);
				node.addItem(lin, "305", "SPALT05_03", tempDecimalItem);
				node.addItem(lin, "306", "SPALT06_03", tempDecimalItem);
				node.addItem(lin, "307", "SPALT07_03", tempDecimalItem);
				node.addItem(lin, "308", "SPALT08_03", tempDecimalItem);
				node.addItem(lin, "309", "SPALT09_03", tempDecimalItem);
				node.addItem(lin, "310", "SPALT10_03", tempDecimalItem);
				node.addItem(lin, "311", "SPALT11_03", tempDecimalItem);
				node.addItem(lin, "312", "SPALT12_03", tempDecimalItem);
				node.addItem(lin, "313", "SPALT13_03", tempDecimalItem);
				node.addItem(lin, "314", "SPALT14_03", tempDecimalItem);
			}
			return true;
		}
		return false;
	}
}
