/*
 * Lays out a tree of B2InfoNode objects for subclasses that provide public print_… methods.
 * preparePrint computes the tree, logs every node with its data and result items, then logs the
 * collected errors. printChilds sends each child to the handler found by reflection for its type
 * name and variant. Line tracking uses a 1-based counter moved by nextPage and nextLine;
 * addToNodeList remembers the node of each line, and a right page reads those entries back for the
 * same line number. Static test helpers render one node or a whole subtree as protocol lines.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

abstract public class AbstractDefXML extends B2LayoutDefXML implements B2Constants {
	protected static final int AVGFONTWIDTH = 16;
	protected static final int COLTHRESHOLD = 100;
	protected ArrayList errors = new ArrayList();
	private boolean isLeftPage = false;
	private ArrayList lineCountList = new ArrayList();
	/**
	 * Line number within the page, starting at 1 after nextPage; before that it is 0 and the line
	 * lookups read index -1 and throw.
	 */
	private int lineNr = 0;
	private ArrayList nodeList = new ArrayList();
	protected ArrayList nodeTypeNames = new ArrayList();
	private B2InfoNode rightOuterNode = null;
	protected B2InfoNode root = new B2InfoNode();

	protected void addToNodeList(B2InfoNode node) throws Exception {
		// Padding with nulls keeps the index equal to lineNr - 1 even when lines were skipped. A
		// line already holding a node throws instead of being overwritten.
		nodeList.ensureCapacity(lineNr);
		while (nodeList.size() < lineNr)
			nodeList.add(null);
		lineCountList.ensureCapacity(lineNr);
		while (lineCountList.size() < lineNr)
			lineCountList.add(null);
		if (nodeList.get(lineNr - 1) == null) {
			nodeList.set(lineNr - 1, node);
			node.incLineCount();
			// The stored value is the node's count right after incLineCount.
			// getLineCountAtCurrentLine returns it, or -1 where no node was registered.
			lineCountList.set(lineNr - 1, new Integer(node.getLineCount()));
		} else
			throw new Exception("Node bereits vorhanden: Zeile = "
					+ lineNr);
	}

	protected boolean analyseSeite(B2LineEDA lin) throws Exception {
		// Page marker in the seventh column: blank returns false without a page change. "1" means
		// left page, any other number right page, and a non-number or a shorter line throws.
		String id = lin.zeile.substring(6, 7).trim();
		if (!id.equals("")) {
			boolean isLeftPage = (Integer.valueOf(id).intValue() == 1);
			nextPage(isLeftPage);
			return true;
		}
		return false;
	}

	protected boolean checkVorschub(B2PaperElement peSeite, int pixelReserve, int lineReserve) {
		// Keeps room for lineReserve plus two lines. With line height 25, lineReserve 2, height
		// 700 and pixel reserve 10, 700 + 10 + 100 = 810 against a usable height of 800 gives
		// true.
		return (peSeite.getHeight() + pixelReserve + (lineReserve + 2) * getZeilenHoehe()) >= getNutzHoehe();
	}

	protected boolean checkVorschub(PeGroup peSeite, int pixelReserve, int lineReserve) {
		return (peSeite.getHeight() + pixelReserve + (lineReserve + 2) * getZeilenHoehe()) >= getNutzHoehe();
	}

	protected B2PaperElement createErrorPaperElement(int maxErrors, int width) {
		int[] col = new int[]{width};
		B2PaperElement pe = new B2PaperElement(this, col);
		pe.initialize();
		if (errors.size() > 0) {
			pe.putHLine(0, 1, 3);
			pe.newLine();
			pe.put(0, 1, 15, "Bei der Verarbeitung sind Fehler aufgetreten:", 0);
			pe.newLine(2.0);
			for (int i = 0; i < errors.size() && i < maxErrors; i++) {
				pe.put(0, 1, 13, errors.get(i).toString(), 0);
				pe.newLine();
			}
			// For example, 4 errors with maxErrors 1 list one and report 3 more.
			int remaining = errors.size() - maxErrors;
			if (remaining > 0) {
				pe.put(0, 1, 13, remaining + " weitere Fehler vorhanden...", 0);
			}
		}
		return pe;
	}

	protected B2PaperElement createSubTitle(int width) {
		int[] col = new int[]{width};
		B2PaperElement pe = new B2PaperElement(this, col);
		pe.initialize();
		// Unterschrift des Titels ausgeben
		String subTitle = properties.getProperty("TitelUnterschrift", "");
		if (!subTitle.equals("")) {
			pe.newLine(1.5);
			pe.put(0, 1, 15, subTitle, 2);
		}
		// Assigned even when the property is blank, which leaves the second HTML headline empty.
		htmlHeadLine2 = subTitle;
		return pe;
	}

	protected int getLineCountAtCurrentLine() {
		if (lineCountList.size() >= lineNr) {
			Integer i = (Integer) lineCountList.get(lineNr - 1);
			if (i != null)
				return i.intValue();
			else
				return -1;
		} else {
			return -1;
		}
	}

	private Method getMethodRef(String name, String variant) {
		// Builds the name from "print" plus "_name" and "_variant" where each is non-blank; a
		// variant alone gives print_variant. Only public methods taking exactly one B2InfoNode
		// match. A miss is logged and null returned.
		String methodName = "print";
		if (name != null && name.trim().length() > 0)
			methodName += "_" + name.trim();
		if (variant != null && variant.trim().length() > 0)
			methodName += "_" + variant.trim();
		try {
			return this.getClass().getMethod(methodName, new Class[]{B2InfoNode.class});
		} catch (NoSuchMethodException nsme) {
			B2Protocol.protocol(50, "Methode " + methodName + " nicht gefunden!");
			return null;
		}
	}

	protected B2InfoNode getNodeAtCurrentLine() {
		if (nodeList.size() >= lineNr)
			return (B2InfoNode) nodeList.get(lineNr - 1);
		else
			return null;
	}

	protected B2InfoNode getRightOuterNode() {
		if (rightOuterNode == null)
			rightOuterNode = root;
		return rightOuterNode;
	}

	protected boolean isLeftPage() {
		return isLeftPage;
	}

	protected void nextLine() {
		lineNr++;
	}

	/**
	 * A left page resets the per-line lists; a right page keeps them so it can read the left
	 * page's entries line by line.
	 */
	protected void nextPage(boolean isLeftPage) {
		lineNr = 1;
		this.isLeftPage = isLeftPage;
		if (isLeftPage) {
			nodeList.clear();
			lineCountList.clear();
		}
	}

	public void preparePrint() throws Exception {
		// compute runs before the dump so the logged items reflect its results.
		root.compute();
		testOutput(root);
		if (errors.size() > 0) {
			B2Protocol.protocol(50, "FEHLER:");
			for (int i = 0; i < errors.size(); i++) {
				B2Protocol.protocol(50, errors.get(i).toString());
			}
		}
	}

	protected void printChilds(B2InfoNode node)
			throws Exception {
		printChilds(node, null);
	}

	protected void printChilds(B2InfoNode node, String variant)
			throws Exception {
		Iterator i = node.iterator();
		while (i.hasNext()) {
			B2InfoNode childNode = (B2InfoNode) i.next();
			// A type value without a matching entry in nodeTypeNames throws
			// IndexOutOfBoundsException.
			String name = (String) nodeTypeNames.get(childNode.getID().getType());
			Method m = getMethodRef(name, variant);
			// With no handler the child is skipped, but its children are tried with the same
			// variant; exceptions from an invoked handler come wrapped in
			// InvocationTargetException.
			if (m != null)
				m.invoke(this, new Object[]{childNode});
			else
				printChilds(childNode, variant);
		}
	}

	protected void setRightOuterNode(B2InfoNode node) {
		rightOuterNode = node;
	}

	protected static String testNodeString(B2InfoNode node)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		Enumeration e = node.dataNames();
		while (e.hasMoreElements()) {
			String fieldName = e.nextElement().toString();
			B2DataItem dataItem = node.getItem(fieldName);
			// Values are trimmed; each data item adds " | name=value".
			sb.append(" | ").append(fieldName).append("=").append(dataItem.toString().trim());
		}

		// The " || " separator appears only after at least one data item.
		if (sb.length() > 0)
			sb.append(" || ");

		Iterator i = node.resultNames();
		while (i.hasNext()) {
			String fieldName = i.next().toString();
			B2DataItem dataItem = node.getItem(fieldName);
			// A missing result item is written as "<?>" without its name.
			if (dataItem != null) {
				sb.append(" <").append(fieldName).append("=").append(dataItem.toString().trim()).append(">");
			} else
				sb.append("<?>");
		}
		return sb.toString();
	}

	public static void testOutput(B2InfoNode node) throws Exception {
		testOutput(node, node.getID().getType());
	}

	public static void testPrintNode(B2InfoNode node) throws Exception {
		testPrintNode(node, node.getID().getType());
	}

	private static void testPrintNode(B2InfoNode node, int level)
			throws Exception {
		StringBuffer sb = new StringBuffer();
		// Each level adds four dots, as two ".." per round: level 3 gives twelve.
		for (int i = 0; i < level * 2; i++)
			sb.append("..");
		sb.append(node.getID().toString()).append("(P:");
		// The parent's and the node's own hashCode let each log line be matched to its parent's
		// line; a node without a parent shows -.
		if (node.getParent() != null)
			sb.append(node.getParent().hashCode());
		else
			sb.append("-");
		sb
				.append("/S:")
				.append(node.hashCode())
				.append("/T:")
				.append("" + node.getID().getType())
				.append(")")
				.append(" ==> ").append(testNodeString(node));
		B2Protocol.protocol(50, sb.toString());
	}

	private static void testOutput(B2InfoNode node, int level)
			throws Exception {
		// The level is incremented after the call, so this node prints at level and every child
		// one level deeper. Indentation thus grows with depth from the root's type.
		testPrintNode(node, level++);
		Iterator i = node.iterator();
		while (i.hasNext()) {
			B2InfoNode childNode = (B2InfoNode) i.next();
			testOutput(childNode, level);
		}
	}
}
