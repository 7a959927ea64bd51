/*
 * Turns the lines of a GPLANEP print layout into a node tree under root, where header lines
 * (GK09xx) open or reuse a GPLANEP header node and each PO0101 line group becomes a POSTEN node.
 * analyseI dispatches on the suffix of each line identifier. On a left page the analysers create
 * or pick nodes and register them per line with addToNodeList; on a right page they fetch the node
 * held for the current line. The right-outer node, postenLineCount and the shared decimal
 * templates carry state from one line to the next, so lines must be fed in order. Column values
 * are summed by a SummenComputer set on root and on each new header node.
 */
package BradeVex.GPLANEP;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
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

/**
 * Analyse for: GPLANEP.
 */
public class AnalyseDef extends AbstractDefEDA {



	/**
	 *   root.getID().getType()
	 *   0 : ROOT
	 *   1 : GPLANEP (Kopfsatz)
	 *   2 : POSTEN
	 */
	protected static final int ROOT = 0;
	/**
	 * Values compared against getID().getType() and used as indexes into nodeTypeNames.
	 */
	protected static final int GPLANEP = 1;
	protected static final int POSTEN = 2;

	/**
	 * One computer instance is shared by root and every GPLANEP node created here.
	 */
	private AbstractComputer summenComputer;

	/**
	 * Template for columns a POSTEN line does not carry: 14 digits, no decimals, parsed from an
	 * empty string in the constructor, and cloned for each use.
	 */
	private B2DataElementDecimalItem nullItem = new B2DataElementDecimalItem(14, 0, 1, true, false);
	/**
	 * Format templates passed to addItem; this one has no decimal places, while the one below
	 * keeps two for the cent columns.
	 */
	private B2DataElementDecimalItem tempDecimalItem = new B2DataElementDecimalItem(14, 0, 1, true, false);
	private B2DataElementDecimalItem tempDecimalItemWithCent = new B2DataElementDecimalItem(14, 2, 1, true, false);
	/**
	 * Position of the current line within its Posten: 1, 2 or 3 are valid, and higher values only
	 * record an error.
	 */
	private int postenLineCount = 0;

	// ++++ Konstruktor ++++
	public AnalyseDef() {
		// Each name is registered at the index of its type constant.
		nodeTypeNames.add(ROOT, "ROOT");
		nodeTypeNames.add(GPLANEP, "GPLANEP");
		nodeTypeNames.add(POSTEN, "POSTEN");

		// These 25 names are exactly the columns analyseDATEN writes, via either addItem or
		// putItem.
		summenComputer = new SummenComputer(
				new String[] {
						"SPALTE01", "SPALTE02", "SPALTE03", "SPALTE04", "SPALTE05J1",
						"SPALTE06J1", "SPALTE05J2", "SPALTE06J2", "SPALTE07",
						"SPALTE08E", "SPALTE08A", "SPALTE09E", "SPALTE09A",
						"SPALTE10E", "SPALTE10A", "SPALTE11E", "SPALTE11A",
						"SPALTE12E", "SPALTE12A", "SPALTE13E", "SPALTE13A",
						"SPALTE14E", "SPALTE14A", "SPALTE15E", "SPALTE15A"
				}
		);

		// Exceptions from attaching the computer or parsing the template are swallowed, so
		// construction never fails on them.
		try {
			root.setComputer(summenComputer);
			nullItem.fromExternalString("");
		} catch (Exception e) {
		}
	}
	// ---- Konstruktor ----

	// ++++ Analyse ++++
	@Override
	public void analyseI(B2LineEDA lin)
	throws Exception {
	    try {
	        // Called first for every line, before any analyser asks for the current line's node or
	        // line count.
	        nextLine();

	        String id = lin.linedef.identifier;
	        boolean result = false;

	        // Only the suffix is compared, so the leading page digit ("1" or "2") does not affect
	        // dispatch.
	        if (id.endsWith("SK1101")) {
	            result = analyseSeite(lin);
	        }
	        else if (
	                id.endsWith("GK0902") ||
	                id.endsWith("GK0904") ||
	                id.endsWith("GK0905") ||
	                id.endsWith("GK0906")
	        ) {
	            result = analyseGPLANEP(lin);
	        }
	        else if (id.endsWith("PO0101")) {
	            result = analyseDATEN(lin);
	        }

	        // Lines with an unknown identifier, or lines an analyser rejected, are logged with
	        // level 200 rather than treated as errors.
	        if (!result) {
	            B2Protocol.protocol(200, "==>" + lin.zeile);
	        }
	    } catch (Exception e) {
	        B2Protocol.protocol("----------------------------------");
	        B2Protocol.protocol("Fehler in Zeile:\n" + lin.zeile + "\n");
	        B2Protocol.getInstance().error(e);
	        B2Protocol.protocol("----------------------------------");
	        // The failing line is logged and the exception is then passed on to the caller.
	        throw e;
	    }
	}

	private boolean analyseGPLANEP(B2LineEDA lin)
	throws Exception {
		B2InfoNode node = null;

		if (isLeftPage()) {

			// GPLANEP: Kopfsatz
			if (lin.linedef.identifier.endsWith("GK0902")) {
				// The identifier's first character selects the key field: "1" keys the header on
				// field 065, and "2" keys it on field 002.
				BaseNodeID id = null;
				if (lin.linedef.identifier.startsWith("1"))
					id = new EDANodeID(GPLANEP, lin, new String[] {
					"065"
							});
				if (lin.linedef.identifier.startsWith("2"))
					id = new EDANodeID(GPLANEP, lin, new String[] {
					"002"
				});

				// suche, ob es schon einen derartigen Knoten gibt
				node = root.findChildNode(id);

				// A header with the same key is reused, so repeated headers merge their lines into
				// one node.
				if (node == null) {
					// nein: erzeuge einen neuen Kopfsatz-Knoten
					node = getRightOuterNode().addNode(id, summenComputer);

					// The new header becomes the outer node, and the following data lines attach
					// to it.
					setRightOuterNode(node);
				}

				if (node != null) {
					// Speziell für GPLANEP

					// JAHR4 bis JAHR8 (Jahreszahlen) vorbelegen
					node.putItem("JAHR4",
							new B2DataElementStringItem(4));
					node.putItem("JAHR5",
							new B2DataElementStringItem(4));
					node.putItem("JAHR6",
							new B2DataElementStringItem(4));
					node.putItem("JAHR7",
							new B2DataElementStringItem(4));
					node.putItem("JAHR8",
							new B2DataElementStringItem(4));
				}
			} else {
				// GPLANEP: Daten der Zeilen zum Kopfsatz
				node = getRightOuterNode();

				// Data lines attach only when the outer node is a header; after a PO0101 line the
				// outer node is a POSTEN, so a following GK0904 line gets null and returns false.
				if (node.getID().getType() != GPLANEP)
					node = null;
			}

			if (node != null)
				addToNodeList(node);
		} else {
			// GPLANEP: rechte Seite: bekomme den Knoten
			node = getNodeAtCurrentLine();
		}

		// Both page sides share this block, each contributing its own fields to the same node.
		if (node != null) {
			if (lin.linedef.identifier.endsWith("GK0902")) {
				if (lin.linedef.identifier.startsWith("1")) {
					node.addItem(lin, "065", "HH_ART");
				}
				else if (lin.linedef.identifier.startsWith("2")) {
					node.addItem(lin, "002", "HH_ART");
				}

				return true;
			}
			else if (lin.linedef.identifier.endsWith("GK0904")) {
				// GPLANEP: die Jahreszahlen zu den Zeilen
				node.addItem(lin, "045", "JAHR3J1");
				node.addItem(lin, "048", "JAHR2");
				node.addItem(lin, "049", "JAHR1");

				return true;
			}
			else if (lin.linedef.identifier.endsWith("GK0905")) {
				node.addItem(lin, "047", "JAHR3J2");

				return true;
			}
			else if (!isLeftPage() && lin.linedef.identifier.endsWith("GK0906")) {
				// GPLANEP: die Jahreszahlen zu den Zeilen
				// Rechte Seite
				node.addItem(lin, "053", "JAHR4");
				node.addItem(lin, "055", "JAHR5");
				node.addItem(lin, "057", "JAHR6");
				node.addItem(lin, "059", "JAHR7");
				node.addItem(lin, "061", "JAHR8");

				return true;
			}
		}

		return false;
	}

	private boolean analyseDATEN(B2LineEDA lin)
	throws Exception {
		B2InfoNode node = null;

		if (isLeftPage()) {
			// Field 100 holds the outline number; a non-empty value starts a new Posten.
			String linum = lin.getFieldContent("100").trim();

			// eine Gliederungsnummer beginnt einen neuen Posten
			if (!linum.equals(""))
				postenLineCount = 0;

			// Example: fields "1.2", "", "" give counts 1, 2, 3; a fourth blank line gives 4 and
			// only adds an error.
			postenLineCount++;

			if (postenLineCount == 1) {
				BaseNodeID id = new EDANodeID(POSTEN, linum);
				// A Posten node has no computer of its own and becomes the outer node for its
				// continuation lines.
				node = getRightOuterNode().addNode(id, null);

				setRightOuterNode(node);
			} else {
				node = getRightOuterNode();
			}

			addToNodeList(node);
		} else {
			node = getNodeAtCurrentLine();
			// The count recorded on the left page for this line is restored, so the right-half
			// fields land in the same slot.
			postenLineCount = getLineCountAtCurrentLine();
		}

		if (node != null) {
			if (postenLineCount == 1) {
				// Speziell für GPLANEP

				node.addItem(lin, "100", "GLINUM");
				node.addItem(lin, "110", "BEZ_1");
				// Only columns 01 and 02 keep cents; every other column is parsed without
				// decimals.
				node.addItem(lin, "170", "SPALTE01", tempDecimalItemWithCent);
				node.addItem(lin, "180", "SPALTE02", tempDecimalItemWithCent);
				node.addItem(lin, "150", "SPALTE03", tempDecimalItem);
				node.addItem(lin, "160", "SPALTE04", tempDecimalItem);
				node.addItem(lin, "120", "SPALTE05J1", tempDecimalItem);
				node.addItem(lin, "130", "SPALTE06J1", tempDecimalItem);
				node.addItem(lin, "140", "SPALTE07", tempDecimalItem);
				node.addItem(lin, "220", "SPALTE08E", tempDecimalItem);
				node.addItem(lin, "230", "SPALTE09E", tempDecimalItem);
				node.addItem(lin, "240", "SPALTE10E", tempDecimalItem);
				node.addItem(lin, "250", "SPALTE11E", tempDecimalItem);
				node.addItem(lin, "260", "SPALTE12E", tempDecimalItem);
				// Fields 190 to 210 are optional; when they are absent, clones of nullItem keep
				// every summed column present.
				if (lin.existField("190")) {
				    node.addItem(lin, "190", "SPALTE13E", tempDecimalItem);
				    node.addItem(lin, "200", "SPALTE14E", tempDecimalItem);
				    node.addItem(lin, "210", "SPALTE15E", tempDecimalItem);
				} else {
				    node.putItem("SPALTE13E", (B2DataElementNumericItem) nullItem.clone());
				    node.putItem("SPALTE14E", (B2DataElementNumericItem) nullItem.clone());
				    node.putItem("SPALTE15E", (B2DataElementNumericItem) nullItem.clone());
				}
				// The A columns are set to the null value here and overwritten by a second line,
				// so a one-line Posten still has them.
				node.putItem("SPALTE08A", (B2DataElementNumericItem)nullItem.clone());
				node.putItem("SPALTE09A", (B2DataElementNumericItem)nullItem.clone());
				node.putItem("SPALTE10A", (B2DataElementNumericItem)nullItem.clone());
				node.putItem("SPALTE11A", (B2DataElementNumericItem)nullItem.clone());
				node.putItem("SPALTE12A", (B2DataElementNumericItem)nullItem.clone());
				node.putItem("SPALTE13A", (B2DataElementNumericItem)nullItem.clone());
				node.putItem("SPALTE14A", (B2DataElementNumericItem)nullItem.clone());
				node.putItem("SPALTE15A", (B2DataElementNumericItem)nullItem.clone());
			}
			else if (postenLineCount == 2) {
				node.addItem(lin, "110", "BEZ_2");
				if (lin.existField("120")) {
				    node.addItem(lin, "120", "SPALTE05J2", tempDecimalItem);
				    node.addItem(lin, "130", "SPALTE06J2", tempDecimalItem);
				}
				node.addItem(lin, "220", "SPALTE08A", tempDecimalItem);
				node.addItem(lin, "230", "SPALTE09A", tempDecimalItem);
				node.addItem(lin, "240", "SPALTE10A", tempDecimalItem);
				node.addItem(lin, "250", "SPALTE11A", tempDecimalItem);
				node.addItem(lin, "260", "SPALTE12A", tempDecimalItem);
				
				if (lin.existField("190")) {
				    node.addItem(lin, "190", "SPALTE13A", tempDecimalItem);
				    node.addItem(lin, "200", "SPALTE14A", tempDecimalItem);
				    node.addItem(lin, "210", "SPALTE15A", tempDecimalItem);
				}
			}
			else if (postenLineCount == 3) {
				node.addItem(lin, "110", "BEZ_3");
			}
			else {
				// The line is still reported as handled, so it is not logged again in analyseI.
				errors.add("analysePosten(B2LineEDA): mehr als drei Zeilen pro Posten!");
			}

			return true;
		}

		return false;
	}

	@Override
	public B2RSLGroupEDA getRSLGroup(B2LineDefEDA lineDefEDA)
	throws Exception {
		// Only the page-1 variants of these two identifiers are routed to the main group; all
		// others use the inherited choice.
		if (lineDefEDA.identifier.equals("1" + "GK0906")) {
			// wir möchten diese Zeile im Hauptbaum analysiert sehen
			return mainRslGroup;
		}

		if (lineDefEDA.identifier.equals("1" + "PO0101")) {
			// wir möchten diese Zeile im Hauptbaum analysiert sehen
			return mainRslGroup;
		}

		return super.getRSLGroup(lineDefEDA);
	}
	// ---- Analyse ----
}
