/*
 * Builds a tree of B2InfoNode objects for a budget plan from two inputs: a '$'-separated CSV file
 * read during initialize, and a "haushaltsplanung" XML element passed to analyseXMLElement.
 * initialize first fills static lookup tables, among them the pdOrder sequence behind every
 * createID prefix. It then joins CSV lines into records, sorts them with RecordComparator and
 * hangs each under area, group and product nodes keyed "C" plus three-digit numbers. The XML pass
 * writes year columns and a title onto root, and adds numbered position rows to whole-plan nodes
 * or to plan containers under the nodes the CSV pass created, so initialize has to run first. Both
 * passes reach the same nodes because they build identical NDSNodeID values, and isDHH, set in
 * analyseMeta, shifts which years fill columns 5 to 9.
 */
package BradeVex.PRHHSAP;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.AbstractDefXML;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.NDSNodeID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.jdom2.Element;

/**
 * Analyse einer XML-Struktur der Haushaltsplanung.
 *
 */
public abstract class AnalyseDef extends AbstractDefXML {
	// Ebenen-Indecies
	protected static final int ROOT             = 0;
	/**
	 * Level indices passed as the first argument of every NDSNodeID; initialize registers a name
	 * per index, and createProduktDatenNode nests page, section and line nodes at levels 5, 6 and
	 * 7 below a product at level 4.
	 */
	protected static final int GESAMTPLAENE     = 1;
	protected static final int PRODUKTBEREICH   = 2;
	protected static final int PRODUKTGRUPPE    = 3;
	protected static final int PRODUKT          = 4;
	protected static final int PRODUKTDATEN     = 5;
	protected static final int PRODUKTDATENABSCHNITT = 6;
	protected static final int PRODUKTDATENZEILE = 7;

	protected static Pattern investPattern  = Pattern.compile("^\\d{9}+", Pattern.DOTALL); // Investitionsmaßnahme
	/**
	 * Marks the first line of a CSV record: three '$'-terminated groups of one to three digits,
	 * e.g. "1$20$3$PR...". Any other line is a continuation of the current record.
	 */
	protected static Pattern recordPattern  = Pattern.compile("^(\\d{1,3}+\\$){3}.*", Pattern.DOTALL);
	/**
	 * Matches keys that start like the item names built for MU records in processRecord, e.g.
	 * "$001$Name".
	 */
	protected static Pattern muPattern      = Pattern.compile("^(\\$\\d{2,3}\\$).*", Pattern.DOTALL);

	/**
	 * Zero-padding: productNumberFormatter turns 7 into "007", lineNumberFormatter turns 3 into
	 * "03" and leaves 123 as "123"; node IDs and item keys are built from these padded strings.
	 */
	protected static DecimalFormat productNumberFormatter   = new DecimalFormat("000");
	protected static DecimalFormat lineNumberFormatter      = new DecimalFormat("00");
	protected static DecimalFormat muIdxNumberFormatter     = new DecimalFormat("000");

	/**
	 * Document IDs read from properties in initialize and upper-cased; they are null before that,
	 * and they serve both as node IDs and as keys in pdOrder and pdSeitenTitel.
	 */
	protected static String SOURCEID_GESAMTFINANZPLAN = null;
	protected static String SOURCEID_GESAMTERGEBNISPLAN = null;
	protected static String SOURCEID_TEILFINANZPLANBEREICH = null;
	protected static String SOURCEID_TEILERGEBNISPLANBEREICH = null;
	protected static String SOURCEID_TEILFINANZPLANPRODUKT = null;
	protected static String SOURCEID_TEILERGEBNISPLANPRODUKT = null;
	protected static String SOURCEID_TEILINVESTPLANPRODUKT = null;
	protected static boolean hasGesamtFinanzPlan = true;
	protected static boolean hasGesamtErgebnisPlan = true;
	protected static boolean hasTeilFinanzPlanBereich = true;
	protected static boolean hasTeilErgebnisPlanBereich = true;
	protected static boolean hasTeilFinanzPlanProdukt = true;
	protected static boolean hasTeilErgebnisPlanProdukt = true;
	protected static boolean hasTeilInvestPlanProdukt = true;

	/**
	 * Read from the DHH parameter in analyseMeta; when true, ANZFOL is 4 and columns 5 to 9 take
	 * their values from fields one year later.
	 */
	protected boolean isDHH = false;
	/**
	 * The two money templates differ only in their second constructor argument, 2 versus 0,
	 * matching the cent column SPALTE01 and the rounded whole-euro columns.
	 */
	private B2DataElementDecimalItem templateEuroWithCent = new B2DataElementDecimalItem(14,2,1,true,false,false);
	private B2DataElementDecimalItem templateEuroWithoutCent = new B2DataElementDecimalItem(14,0,1,true,false,false);

	/**
	 * Running counter for MU item keys; it is incremented before use and never reset here, so the
	 * first key gets "$001$" and the next "$002$", across all products.
	 */
	private int muIdx = 0;

	/**
	 * Created in initialize and attached to the area node that owns each newly created area-level
	 * plan node.
	 */
	private static AbstractComputer computer = null;

	/**
	 * Maps a type code to its page title; for plan types the title is the configured document ID,
	 * so createID of it matches the container ID analyseModul builds.
	 */
	private static LinkedHashMap pdSeitenTitel = new LinkedHashMap();
	/**
	 * Maps a type code to its section title, which is combined with the pdOrder index into section
	 * node IDs such as "05Leistungsmengen".
	 */
	private static LinkedHashMap pdAbschnittTitel = new LinkedHashMap();
	/**
	 * Position in this list is the two-digit prefix that createID and the section IDs carry;
	 * indexOf returns the first match.
	 */
	private static ArrayList pdOrder = new ArrayList();
	/**
	 * Types whose line "01" is created for every new product, even when the CSV has no such
	 * record.
	 */
	private static ArrayList pdMandatory = new ArrayList();

	/**
	 * Copies the text of child sourceField onto root as targetField; a missing child is only
	 * logged, so that column item is never added.
	 */
	private void setGeschaeftsjahr(Element element, String sourceField, String targetField) throws Exception {
		Element jahr = element.getChild(sourceField);
		if (jahr != null) {
			root.addItem(targetField, jahr.getText());
		} else {
			B2Protocol.protocol(0, "Keine Daten für Geschäftsjahrfeld "+sourceField +"/"+targetField+" vorhanden.");
		}
	}

	/**
	 * Returns one [nr, bezeichnung] pair per "uberschrift" child, in document order, with nr cut
	 * to the three-digit segment of its level so analyseModul can join the segments into a product
	 * ID. An absent "ueberschriften" element gives an empty list.
	 */
	private List<String[]> getUeberschriften(Element element) {
		List<String[]> result = new ArrayList<>();
		Element ueberschriften = element.getChild("ueberschriften");
		if (ueberschriften != null) {
			for (Object o: ueberschriften.getChildren("uberschrift")) {
				if (o instanceof Element) {
					Element e = (Element)o;
					String[] nrBez = new String[2];
					nrBez[0] = e.getChildText("nr");
					nrBez[1] = e.getChildText("bezeichnung");
					if (nrBez[0].length() != 0) {
						// The length picks the segment: "12" gives "012", "1234" gives "340",
						// "12345" gives "345", "123456" gives "560", "1234567" gives "067"; an
						// empty nr stays empty.
						if (nrBez[0].length() == 2) {
							nrBez[0] = "0"+nrBez[0];
						} else if (nrBez[0].length() == 4){
							nrBez[0] = nrBez[0].substring(2)+"0";
						} else if (nrBez[0].length() == 5) {
							nrBez[0] = nrBez[0].substring(2);
						} else if (nrBez[0].length() == 6) {
							nrBez[0] = nrBez[0].substring(4)+"0";
						} else if (nrBez[0].length() == 7) {
							nrBez[0] = "0"+nrBez[0].substring(5);
						} else {
							// Any other non-empty length stops the whole XML analysis with a
							// RuntimeException.
							throw new RuntimeException("XML-Datei: Überschrift-Struktur fehlerhaft? => "+nrBez[0]);
						}
					}
					result.add(nrBez);
				}
			}
		}
		return result;
	}

	/**
	 * Sets ANZFOL, the nine SPALTE year items and PLANBEZ on root; it must run before any module
	 * because isDHH decides the column mapping in analysePositionen.
	 */
	private void analyseMeta(Element element) throws Exception {
		isDHH = B2Parameter.getInstance().get("DHH","false").equalsIgnoreCase("true");
		if (isDHH)
			root.addItem("ANZFOL", "4");
		else
			root.addItem("ANZFOL", "3");
		// Geschäftsjahre
		Element gjElement = element.getChild("geschaeftsjahre");
		if (gjElement != null) {
			setGeschaeftsjahr(gjElement, "vorvorjahr", "SPALTE01");
			setGeschaeftsjahr(gjElement, "vorjahr", "SPALTE02");
			setGeschaeftsjahr(gjElement, "aktuell", "SPALTE03");
			setGeschaeftsjahr(gjElement, "folgejahr1", "SPALTE04");
			// Columns 5 and 6 repeat the current and first following year; without DHH, column 7
			// repeats the first following year again, matching the double use of PLAN_FJ1 in
			// analysePositionen.
			setGeschaeftsjahr(gjElement, "aktuell", "SPALTE05");
			setGeschaeftsjahr(gjElement, "folgejahr1", "SPALTE06");
			if (!isDHH) {
				setGeschaeftsjahr(gjElement, "folgejahr1", "SPALTE07");
				setGeschaeftsjahr(gjElement, "folgejahr2", "SPALTE08");
				setGeschaeftsjahr(gjElement, "folgejahr3", "SPALTE09");
			} else {
				setGeschaeftsjahr(gjElement, "folgejahr2", "SPALTE07");
				setGeschaeftsjahr(gjElement, "folgejahr3", "SPALTE08");
				setGeschaeftsjahr(gjElement, "folgejahr4", "SPALTE09");
			}
		}
		// reporttitel erzeugen
		String planBez = "?";
		Element reportTitleElement = element.getChild("reporttitel");
		if (reportTitleElement != null) {
			planBez = reportTitleElement.getText();
			// The current year from SPALTE03 is appended to the title, plus "/" and SPALTE04 in
			// DHH mode: title "Plan" with years A and B becomes "Plan A/B". Without a reporttitel
			// element PLANBEZ is "?".
			planBez = planBez + " " + root.getData("SPALTE03");
			if (isDHH)
				planBez = planBez + "/"+root.getData("SPALTE04");
		}
		root.addItem("PLANBEZ", planBez);
	}

	/**
	 * Dispatches a module by its typ attribute. ERGHHG and FINHHG fill the whole-plan node "A" or
	 * "B" plus the document ID, the same ID processRecord uses for GE and GF records, and create
	 * that node if the CSV pass did not. Part-plan types locate an existing area or product node
	 * and fill a container below it; unknown types are logged.
	 */
	private void analyseModul(Element element) throws Exception {
		String typ = element.getAttributeValue("typ");
		if (typ == null)
			throw new Exception("Attribut Typ im Element Modul erforderlich.");
		if (typ.equals("ERGHHG")) {
			hasGesamtErgebnisPlan = true;
			String docID = "A"+SOURCEID_GESAMTERGEBNISPLAN;
			NDSNodeID nodeID = new NDSNodeID(GESAMTPLAENE, docID);
			B2InfoNode node = root.findChildNodeExpensive(nodeID);
			if (node == null) {
				node = root.addNode(nodeID, null);
				node.addItem("Caption", "Ertrags- und Aufwandsarten");
			}
			// Only the label of the first heading is used, as LISTBEZ.
			List<String[]> ueberschriften = getUeberschriften(element);
			if (ueberschriften.size() > 0) {
				node.addItem("LISTBEZ", ueberschriften.get(0)[1]);
			}
			analysePositionen(node, element);
		} else if (typ.equals("FINHHG")) {
			hasGesamtFinanzPlan = true;
			String docID = "B"+SOURCEID_GESAMTFINANZPLAN;
			NDSNodeID nodeID = new NDSNodeID(GESAMTPLAENE, docID);
			B2InfoNode node = root.findChildNodeExpensive(nodeID);
			if (node == null) {
				node = root.addNode(nodeID, null);
				node.addItem("Caption", "Ein- und Auszahlungsarten");
			}
			List<String[]> ueberschriften = getUeberschriften(element);
			if (ueberschriften.size() > 0) {
				node.addItem("LISTBEZ", ueberschriften.get(0)[1]);
			}
			analysePositionen(node, element);
		} else if (typ.equals("ERGHHT") || typ.equals("FINHHT") || typ.equals("INV_EM")) {
			// For part plans the headings give the product path: three headings "12", "1234",
			// "123456" become "012"+"340"+"560", so the node sought is "C012340560" at level 3+1 =
			// 4, PRODUKT.
			List<String[]> prodStufen = getUeberschriften(element);
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<prodStufen.size(); i++) {
				sb.append(prodStufen.get(i)[0]);
			}
			// The level equals the heading count plus one, so one heading means PRODUKTBEREICH and
			// three mean PRODUKT.
			int prodStufe = prodStufen.size()+1;
			// Kombination
			String docID = null;
			if (typ.equals("ERGHHT")) {
				if (prodStufe == 2) {
					// Produktbereich
					docID = SOURCEID_TEILERGEBNISPLANBEREICH;
				} else if (prodStufe == 4) {
					// Produkt
					docID = SOURCEID_TEILERGEBNISPLANPRODUKT;
				}
			} else if (typ.equals("FINHHT")) {
				if (prodStufe == 2) {
					// Produktbereich
					docID = SOURCEID_TEILFINANZPLANBEREICH;
				} else if (prodStufe == 4) {
					// Produkt
					docID = SOURCEID_TEILFINANZPLANPRODUKT;
				}
			} else if (typ.equals("INV_EM")) {
				if (prodStufe == 4) {
					// Produkt
					docID = SOURCEID_TEILINVESTPLANPRODUKT;
				}
			}
			// Combinations other than ERGHHT/FINHHT at level 2 or 4 and INV_EM at level 4 leave
			// docID null and are skipped without a log entry.
			if (docID != null) {
				NDSNodeID nodeID = new NDSNodeID(prodStufe, "C"+sb.toString().trim());
				B2InfoNode node = root.findChildNodeExpensive(nodeID);
				// The area or product node must already exist from the CSV pass; otherwise nothing
				// is added and the miss is logged.
				if (node != null) {
					// Teilplan-Container anziehen
					NDSNodeID teilplannodeID = new NDSNodeID(prodStufe+1, createID(docID));
					B2InfoNode teilplannode = node.findChildNodeExpensive(teilplannodeID);
					if (teilplannode == null) {
						teilplannode = node.addNode(teilplannodeID, null);
					}
					// verschiedene Teilplantypen gibt es
					if (typ.equals("INV_EM")) {
						// Investitionsmaßnahmen
						analyseInvestitionsmassnahmen(teilplannode, element);
					} else {
						// reguläre Positionsdaten
						analysePositionen(teilplannode, element);
					}
				} else {
					B2Protocol.protocol(0, "ProdStufe "+prodStufe+": "+sb.toString()+" nicht gefunden. "+docID);
				}
			}
		} else {
			B2Protocol.protocol(0, "Typ "+typ+" kann nicht verarbeitet werden.");
		}
	}

	/**
	 * Adds one section per investitionsmassnahme below the container, keyed by createID of the
	 * number in the first position's "stammdatum". Such numbers are not in pdOrder, so the ID gets
	 * prefix "00", e.g. "00123456789". The measure's positions are then added to that section
	 * through analysePositionen.
	 */
	private void analyseInvestitionsmassnahmen(B2InfoNode node, Element parentElement) throws Exception {
		Element investitionsmassnahmenElement = parentElement.getChild("investitionsmassnahmen");
		if (investitionsmassnahmenElement != null) {
			for (Object oI: investitionsmassnahmenElement.getChildren("investitionsmassnahme")) {
				if (oI instanceof Element) {
					Element investitionsmassnahmeElement = (Element) oI;
					Element positionenElement = investitionsmassnahmeElement.getChild("positionen");
					if (positionenElement != null) {
						// als Subheading fungiert der erste Eintrag
						Element subheadingElement = positionenElement.getChild("position");
						String aufnum = subheadingElement.getChildText("stammdatum").trim();
						String bez = subheadingElement.getChildText("stammdatum-bez").trim();
						// Measures below the value limit share the fixed number "9999999" and thus
						// one section node, "009999999".
						if (aufnum.equals("unterhalb Wertgrenze")) {
							// Maßnahmen unterhalb der Wertgrenze
							aufnum = "9999999";
						}
						// Auftragsnummer
						NDSNodeID nodeID = new NDSNodeID(PRODUKTDATENABSCHNITT, createID(aufnum));
						B2InfoNode imNode = node.findChildNodeExpensive(nodeID);
						if (imNode == null) {
							// neue IM-Sektion anlegen
							imNode = node.addNode(nodeID, null);
						}
						imNode.addItem("ASL", "M");
						imNode.addItem("AUFNUM", aufnum);
						imNode.addItem("BEZ", bez);
						// jetzt die einzelnen Positionen anziehen
						analysePositionen(imNode, (Element)oI);
					}
				}
			}
		}
	}

	// analysiert die Positionen und fügt sie mit der Zeilennummer als Präfix an den Node an
	private void analysePositionen(B2InfoNode node, Element parentElement) throws Exception {
		// Turns each non-subheading position into items named by a line prefix plus BEZ, BEZ2,
		// BEZ3 and SPALTE01 to SPALTE11. The prefix is the two-digit ROW_NR. Rows without a number
		// reuse the last number with a counter: after row 5, two unnumbered rows give "05-N-01"
		// and "05-N-02", and unnumbered rows before any numbered row give "00-N-01" and onward.
		Element positionenElement = parentElement.getChild("positionen");
		if (positionenElement != null) {
			int lineNr = 0;
			int virtualLineNumber = 0;
			for (Object oPos: positionenElement.getChildren("position")) {
				if (oPos instanceof Element) {
					Element element = (Element) oPos;
					// Flag prüfen
					if (element.getAttributeValue("subheading", "false").equals("true"))
						continue;
					// Zeilennummer
					String ln = element.getChildText("ROW_NR").trim();
					if (ln.length() == 0) {
						virtualLineNumber++;
						ln = lineNumberFormatter.format(lineNr)+"-N-"+ lineNumberFormatter.format(virtualLineNumber);
					} else {
						virtualLineNumber = 0;
						// ROW_NR must parse as an integer; anything else throws
						// NumberFormatException out of the analysis.
						lineNr = Integer.valueOf(ln.trim());
						ln = lineNumberFormatter.format(lineNr);
					}
					// Vorzeichen
					String vz = element.getChildText("TXTVZ").trim();
					// Only the first character of TXTVZ is kept as the sign; an empty TXTVZ leaves
					// the label starting with a blank.
					if (vz.length() > 1)
						vz = vz.substring(0,1);
					// Zeilenbezeichnung ROW_TEXT
					String bez = vz+" "+element.getChildText("ROW_TEXT").trim();
					// Hilfstext
					String bez2 = element.getChildText("TXTSONST").trim();
					// Test, ob Hilfstext im Bezeichnungstext enthalten ist und ausschneiden
					if (bez2.length() > 0) {
						// With ROW_TEXT "Steuern laut Satzung" and TXTSONST "laut Satzung", BEZ
						// becomes "+ Steuern " with the trailing blank kept.
						if (bez.endsWith(bez2)) {
							// Only the trailing help text is removed from the label.
							bez = bez.substring(0, bez.length() - bez2.length());
						}
						// The help text then loses the "=" after each opening parenthesis:
						// "(=Summe)" becomes "(Summe)".
						bez2 = bez2.replaceAll("\\(=","(");
					}
					node.addItem(ln+"BEZ", bez);
					node.addItem(ln+"BEZ2", bez2);
					node.addItem(ln+"BEZ3", "");
					// SPALTE01 keeps its decimals, with the dot turned into a comma; the next
					// three columns are rounded half-up to whole numbers: "1234.5" gives "1235",
					// "-0.5" gives "-1".
					node.addItem(ln+"SPALTE01", convertDecimalValues(element.getChildText("RE_VVJ")), templateEuroWithCent);
					node.addItem(ln+"SPALTE02", convertDecimalValuesWithRounding(element.getChildText("ANS_VJ")), templateEuroWithoutCent);
					node.addItem(ln+"SPALTE03", convertDecimalValuesWithRounding(element.getChildText("ANS_PLJ")), templateEuroWithoutCent);
					node.addItem(ln+"SPALTE04", convertDecimalValuesWithRounding(element.getChildText("PLAN_FJ1")), templateEuroWithoutCent);
					// Spalten 5/6 je nach Haushaltsart aus unterschiedlichen Feldern
					if (!isDHH) {
						// These fields are optional, and a missing child leaves its column unset;
						// the fields read without a null check above must be present and, for
						// rounded columns, numeric.
						String sumVE = element.getChildText("SUM_VE");
						if (sumVE != null)
							node.addItem(ln+"SPALTE05", convertDecimalValues(sumVE), templateEuroWithoutCent);
						String ermVVJ = element.getChildText("ERM_VVJ");
						if (ermVVJ != null)
							node.addItem(ln+"SPALTE06", convertDecimalValues(ermVVJ), templateEuroWithoutCent);
					} else {
						String sumVE = element.getChildText("VE_FJ1");
						if (sumVE != null)
							node.addItem(ln+"SPALTE05", convertDecimalValues(sumVE), templateEuroWithoutCent);
						String ermVVJ = element.getChildText("VE_FJ2");
						if (ermVVJ != null)
							node.addItem(ln+"SPALTE06", convertDecimalValues(ermVVJ), templateEuroWithoutCent);
					}
					// Folgejahre je nach Haushaltsart um ein Jahr verschoben
					if (!isDHH) {
						// Without DHH, column 7 repeats PLAN_FJ1, which is already in SPALTE04; in
						// DHH mode every follow year shifts by one, so column 9 reads PLAN_FJ4.
						node.addItem(ln+"SPALTE07", convertDecimalValuesWithRounding(element.getChildText("PLAN_FJ1")), templateEuroWithoutCent);
						node.addItem(ln+"SPALTE08", convertDecimalValuesWithRounding(element.getChildText("PLAN_FJ2")), templateEuroWithoutCent);
						node.addItem(ln+"SPALTE09", convertDecimalValuesWithRounding(element.getChildText("PLAN_FJ3")), templateEuroWithoutCent);
					} else {
						node.addItem(ln+"SPALTE07", convertDecimalValuesWithRounding(element.getChildText("PLAN_FJ2")), templateEuroWithoutCent);
						node.addItem(ln+"SPALTE08", convertDecimalValuesWithRounding(element.getChildText("PLAN_FJ3")), templateEuroWithoutCent);
						node.addItem(ln+"SPALTE09", convertDecimalValuesWithRounding(element.getChildText("PLAN_FJ4")), templateEuroWithoutCent);
					}
					String berGel = element.getChildText("BER_GEL");
					if (berGel != null)
						node.addItem(ln+"SPALTE10", convertDecimalValuesWithRounding(berGel), templateEuroWithoutCent);
					String gesEA = element.getChildText("GES_E_A");
					if (gesEA != null)
						node.addItem(ln+"SPALTE11", convertDecimalValuesWithRounding(gesEA), templateEuroWithoutCent);
				}
			}
		}
	}

	/**
	 * Replaces every dot by a comma without rounding, e.g. "1234.56" gives "1234,56"; the argument
	 * must not be null.
	 */
	private String convertDecimalValues(String s) {
		return s.replaceAll("\\.",",");
	}

	/**
	 * Parses with BigDecimal, so the input needs a dot as decimal separator; the result is rounded
	 * half-up to zero decimals and printed without exponent: "2.5E3" gives "2500", "12.49" gives
	 * "12". Empty or non-numeric text throws NumberFormatException.
	 */
	private String convertDecimalValuesWithRounding(String s) {
		return new BigDecimal(s).setScale(0, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Analyse des Textes aus dem XML-Tag.
	 *
	 * @param  element Element aus Produktesammlung
	 */
	@SuppressWarnings("unchecked")
	@Override public void analyseXMLElement(Element element) throws Exception {
		// Elements with any other name are ignored. Meta is processed before the modules so that
		// isDHH and the year columns are set; a missing "meta" or "module" element aborts with an
		// exception, and in the second case analyseMeta has already run.
		if (element.getName().equals("haushaltsplanung")) {
			Element metaElement = element.getChild("meta");
			if (metaElement == null)
				throw new Exception("Keine Meta-Daten vorhanden.");
			analyseMeta(metaElement);
			Element moduleElement = element.getChild("module");
			if (moduleElement == null)
				throw new Exception("Keine Plan-Daten vorhanden.");
			// Modules are handled in document order; each can add to nodes filled by earlier
			// modules or by the CSV pass.
			for (Object o: moduleElement.getChildren("modul")) {
				if (o instanceof Element) {
					analyseModul((Element)o);
				}
			}
		}
	}

	/**
	 * Initialisiert die Tabellen und baut die Struktur aus der Datenquelle auf.
	 *
	 * @throws Exception falls Fehler auftreten
	 */
	@Override public void initialize() throws Exception {
		// Order matters: the document IDs must be set before the lookup tables that store them,
		// and the tables must be filled before any createID call in processRecord.
		super.initialize();
		// Nodable-ID kommt aus den Properties
		SOURCEID_GESAMTERGEBNISPLAN = properties.getProperty("gesamtergebnisplan", "gesamtergebnisplan").toUpperCase();
		// Each property defaults to its own key, upper-cased; a missing "gesamtfinanzplan" gives
		// "GESAMTFINANZPLAN".
		SOURCEID_GESAMTFINANZPLAN = properties.getProperty("gesamtfinanzplan", "gesamtfinanzplan").toUpperCase();
		SOURCEID_TEILERGEBNISPLANBEREICH = properties.getProperty("teilergebnisplanbereich", "teilergebnisplanbereich").toUpperCase();
		SOURCEID_TEILFINANZPLANBEREICH = properties.getProperty("teilfinanzplanbereich", "teilfinanzplanbereich").toUpperCase();
		SOURCEID_TEILFINANZPLANPRODUKT = properties.getProperty("teilfinanzplanprodukt", "teilfinanzplanprodukt").toUpperCase();
		SOURCEID_TEILERGEBNISPLANPRODUKT = properties.getProperty("teilergebnisplanprodukt", "teilergebnisplanprodukt").toUpperCase();
		SOURCEID_TEILINVESTPLANPRODUKT = properties.getProperty("teilinvestplanprodukt", "teilinvestplanprodukt").toUpperCase();

		// Each name is registered at the index of its level constant.
		nodeTypeNames.add(ROOT, "ROOT");
		nodeTypeNames.add(GESAMTPLAENE, "GESAMTPLAENE");
		nodeTypeNames.add(PRODUKTBEREICH, "PRODUKTBEREICH");
		nodeTypeNames.add(PRODUKTGRUPPE, "PRODUKTGRUPPE");
		nodeTypeNames.add(PRODUKT, "PRODUKT");
		nodeTypeNames.add(PRODUKTDATEN, "PRODUKTDATEN");
		nodeTypeNames.add(PRODUKTDATENABSCHNITT, "PRODUKTDATENABSCHNITT");
		nodeTypeNames.add(PRODUKTDATENZEILE, "PRODUKTDATENZEILE");
		// Konvertierungstabelle PDLabel <-> PDTitel
		pdSeitenTitel.put("PM", "Produktdaten");
		// Page titles: PM, PK and PE share the product-data page, the S types share the staff
		// page, and plan types point to their document ID.
		pdSeitenTitel.put("PK", "Produktdaten");
		pdSeitenTitel.put("PE", "Produktdaten");
		pdSeitenTitel.put("SB", "Stellenübersicht");
		pdSeitenTitel.put("ST", "Stellenübersicht");
		pdSeitenTitel.put("SS", "Stellenübersicht");
		pdSeitenTitel.put("SE", "Stellenübersicht");

		pdSeitenTitel.put("GE", SOURCEID_GESAMTERGEBNISPLAN);
		pdSeitenTitel.put("GF", SOURCEID_GESAMTFINANZPLAN);
		pdSeitenTitel.put("TE", SOURCEID_TEILERGEBNISPLANBEREICH);
		pdSeitenTitel.put("TF", SOURCEID_TEILFINANZPLANBEREICH);
		pdSeitenTitel.put("BE", SOURCEID_TEILERGEBNISPLANPRODUKT);
		pdSeitenTitel.put("EE", SOURCEID_TEILERGEBNISPLANPRODUKT);
		pdSeitenTitel.put("BF", SOURCEID_TEILFINANZPLANPRODUKT);
		pdSeitenTitel.put("EF", SOURCEID_TEILFINANZPLANPRODUKT);
		pdSeitenTitel.put("MU", SOURCEID_TEILINVESTPLANPRODUKT);
		pdSeitenTitel.put("BI", SOURCEID_TEILINVESTPLANPRODUKT);
		pdSeitenTitel.put("EI", SOURCEID_TEILINVESTPLANPRODUKT);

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
		// Reihenfolge der Abschnitte
		pdOrder.add(SOURCEID_GESAMTERGEBNISPLAN);
		// With the default entries, "PM" sits at index 5, so createID("PM") is "05PM" and its
		// section ID is "05Leistungsmengen"; "Produktdaten" at index 4 gives page ID
		// "04Produktdaten".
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
		pdOrder.add(SOURCEID_TEILERGEBNISPLANBEREICH);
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

		// für die folgenden PDAbschnitte soll ein Eintrag angelegt werden, wenn im
		// aktuellen Teilplan nicht beinhaltet
		pdMandatory.add("PM");
		// Each new product gets empty line-01 nodes for PM and PK; see processRecord.
		pdMandatory.add("PK");

		// Computer
		computer = new Computer();

		// Dateien öffnen und Datenbank-Struktur aufbauen
		File f = new File(dataSource);
		String fileName = f.getParent()+"/"+
				properties.getProperty("datasource","Plan-DB.csv");
		f = new File(fileName.toString());
		if (!f.exists()) {
			B2Protocol.protocol(0, "Datenquelle nicht gefunden.");
			return;
		}
		// Without a charset argument, InputStreamReader decodes with the platform default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));

		String line = null; // eingelesene Zeile
		// aufgebaute Zeile
		StringBuffer record = null;
		// Records are processed in RecordComparator order, not file order, and TreeSet drops a
		// record that compares equal to one already in the set.
		TreeSet recordSet = new TreeSet(new RecordComparator());
		try {
		// The file's first line other than the marker line must start a record, since continuation
		// lines are appended to the current one.
		while ((line = in.readLine()) != null) {
			// eventuelle Steuerzeichen-Zeilen ignorieren
			if (line.equals("$$$$$$$$$$$$$"))
				continue;
			// beginnt ein neuer Datensatz, wird der vorherige aufgelöst
			if (recordPattern.matcher(line).matches()) {
				// A new record start flushes the previous record, so a record ends only when the
				// next one begins or the file ends.
				if (record != null) {
					recordSet.add(toFields(record));
				}
				record = new StringBuffer();
			} else {
				// Continuation lines are joined with "\n", keeping multi-line text fields intact.
				record.append("\n");
			}
			record.append(line);
		}
		// der letzte Datensatz
		if (record != null) {
			// Without this the final record would be lost, since only a following start line
			// flushes one.
			recordSet.add(toFields(record));
		}
		} finally {
			in.close();
		}

		// Records are hung into the tree only after the file is closed, in sorted order.
		Iterator it = recordSet.iterator();
		while (it.hasNext()) {
			processRecord((String[])it.next());
		}
	}

	// Felder eines Datensatzes prüfen und aufbereiten
	private static String[] toFields(StringBuffer record) {
		// Felder prüfen
		//  pdNr, pdNr0, pdNr1 definieren. Sie sind zwingend mit 3 Stellen.
		// pdType mit 2 Zeichen
		String[] fields = record.toString().split("\\$", -1); // leere Felder am Ende erhalten
		// Splitting with limit -1 keeps trailing empty fields, so indexes stay fixed:
		// "1$2$30$PRX$a$" gives "001", "002", "030", "PR", "a", "". recordPattern has already
		// guaranteed that the first three fields are digits, and field 3 needs at least two
		// characters.
		fields[0] = productNumberFormatter.format(Integer.valueOf(fields[0]).intValue());
		fields[1] = productNumberFormatter.format(Integer.valueOf(fields[1]).intValue());
		fields[2] = productNumberFormatter.format(Integer.valueOf(fields[2]).intValue());
		fields[3] = fields[3].substring(0, 2);
		// führende/abschließende Hochkommata entfernen
		for (int i=4;i<fields.length; i++) {
			// From field 4 on, one leading and one trailing double quote are removed; quotes
			// inside a field are kept.
			fields[i] = fields[i].replaceAll("^\"", "");
			fields[i] = fields[i].replaceAll("\"$", "");
		}
		return fields;
	}

	// Daten in die Struktur einhängen
	private void processRecord(String[] fields) throws Exception {
		// Finds or creates the nodes for the record's area, group and product and fills the one
		// matching its two-letter type. Area "000" marks whole-plan records (GE/GF), group "000"
		// marks area-level records such as TE/TF, and product "000" marks records that stop at the
		// group. An empty document ID in the properties keeps GE/GF/TE/TF records from creating
		// their plan node, and their data is then skipped.
		B2InfoNode gplan = null;
		B2InfoNode tplan = null;
		B2InfoNode prostu1 = null;
		B2InfoNode prostu2 = null;
		B2InfoNode prostu3 = null;
		NDSNodeID nodeID = null;
		// Normale Produktstruktur
		if (fields[0].equals("000")) {
			String docID = null;
			// Whole-plan IDs are "A" or "B" plus the document ID, matching analyseModul.
			if (fields[3].equals("GE") && SOURCEID_GESAMTERGEBNISPLAN.length() > 0) {
				// Dokumentenname
				docID = "A"+SOURCEID_GESAMTERGEBNISPLAN;
			} else if (fields[3].equals("GF") && SOURCEID_GESAMTFINANZPLAN.length() > 0) {
				// Dokumentenname
				docID = "B"+SOURCEID_GESAMTFINANZPLAN;
			}
			if (docID != null) {
				// Gesamtplan
				nodeID = new NDSNodeID(GESAMTPLAENE, docID);
				gplan = root.findChildNode(nodeID);
				if (gplan == null) {
					// Zwischennode, falls noch nicht vorhanden
					gplan = root.addNode(nodeID, null);
					if (fields[3].equals("GE")) {
						gplan.addItem("Caption", "Ertrags- und Aufwandsarten");
					} else if (fields[3].equals("GF")) {
						gplan.addItem("Caption", "Ein- und Auszahlungsarten");
					}
				}
			}
		} else {
			// The area ID is "C" plus the three-digit number, e.g. "C012"; group and product IDs
			// append their numbers, giving "C012340" and "C012340560".
			nodeID = new NDSNodeID(PRODUKTBEREICH, "C"+fields[0]);
			prostu1 = root.findChildNodeExpensive(nodeID);
			if (prostu1 == null) {
				prostu1 = root.addNode(nodeID, null);
			}

			// evtl. Teilplan Bereich anlegen
			if (fields[1].equals("000")) {
				String docID = null;
				if (fields[3].equals("TE") && SOURCEID_TEILERGEBNISPLANBEREICH.length() > 0) {
					docID = createID(SOURCEID_TEILERGEBNISPLANBEREICH);
				} else if (fields[3].equals("TF") && SOURCEID_TEILFINANZPLANBEREICH.length() > 0) {
					docID = createID(SOURCEID_TEILFINANZPLANBEREICH);
				}
				if (docID != null) {
					// Teilplan Bereich
					nodeID = new NDSNodeID(PRODUKTGRUPPE, docID);
					tplan = prostu1.findChildNodeExpensive(nodeID);
					if (tplan == null) {
						tplan = prostu1.addNode(nodeID, null);
						// The computer goes on the area node that owns the new plan node.
						tplan.getParent().setComputer(computer);
						if (fields[3].equals("TE")) {
							tplan.addItem("Caption", "Ertrags- und Aufwandsarten");
						} else if (fields[3].equals("TF")) {
							tplan.addItem("Caption", "Ein- und Auszahlungsarten");
						}
					}
				}
			}
		}
		// Produktgruppe kann entfallen
		if (!fields[1].equals("000")) {
			nodeID = new NDSNodeID(PRODUKTGRUPPE, "C"+fields[0]+fields[1]);
			prostu2 = root.findChildNodeExpensive(nodeID);
			if (prostu2 == null) {
				prostu2 = prostu1.addNode(nodeID, null);
			}
		}

		// Normales Produkt
		if (!fields[2].equals("000")) {
			nodeID = new NDSNodeID(PRODUKT, "C"+fields[0]+fields[1]+fields[2]);
			prostu3 = root.findChildNodeExpensive(nodeID);
			if (prostu3 == null) {
				prostu3 = prostu2.addNode(nodeID, null);
				// alle Standard-Produktdatenelemente vorbereiten
				String[] tempFields = new String[fields.length];
				// A copy is used because createProduktDatenNode overwrites field 4 and field 3 is
				// replaced here for each mandatory type; the record itself stays unchanged for the
				// type handling below.
				System.arraycopy(fields, 0, tempFields, 0, fields.length);
				for (int i=0; i<pdMandatory.size(); i++) {
					tempFields[3] = pdMandatory.get(i).toString();
					tempFields[4] = "01";
					createProduktDatenNode(prostu3, tempFields);
				}
			}
		}

		// entsprechende Daten aus den einzelnen Typen einfüllen
		// Produktbereich
		if (fields[3].equals("PB")) {
			// nodeID is the ID built last above; the offsets used for NR (from 1, 4 to 7, and 7 to
			// 10) line up with the three-digit area, group and product segments after the "C"
			// prefix.
			prostu1.addItem("NR", nodeID.toString().substring(1));
			prostu1.addItem("Produktbereich", fields[4]);
			prostu1.addItem("Kurzbeschreibung", fields[5]);
			prostu1.addItem("Verantwortlich", fields[6]);
		}
		// Bereichsobjekt
		else if (fields[3].equals("BO")) {
			// Object records carry their own number in field 4, padded to three digits to prefix
			// the item names; 7 gives "007_Kurzbeschreibung".
			String nr = productNumberFormatter.format(Integer.valueOf(fields[4]).intValue());
			prostu1.addItem(nr+"_Kurzbeschreibung", fields[5]);
			prostu1.addItem(nr+"_Zuständig", fields[6]);
		}
		// Produktgruppe
		else if (fields[3].equals("PG")) {
			prostu2.addItem("NR", nodeID.toString().substring(4, 7));
			prostu2.addItem("Produktbereich", fields[4]);
			prostu2.addItem("Produktgruppe", fields[5]);
			prostu2.addItem("Kurzbeschreibung", fields[6]);
			prostu2.addItem("Verantwortlich", fields[7]);
		}
		// Gruppenobjekt
		else if (fields[3].equals("GO")) {
			String nr = productNumberFormatter.format(Integer.valueOf(fields[4]).intValue());
			prostu2.addItem(nr+"_Kurzbeschreibung", fields[5]);
			prostu2.addItem(nr+"_Zuständig", fields[6]);
		}
		// Produkt
		else if (fields[3].equals("PR")) {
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
		// Leistungsmengen
		else if (fields[3].equals("PM")) {
			B2InfoNode node = createProduktDatenNode(prostu3, fields);
			if (node != null) {
				node.addItem("Text", fields[5]);
				// For quantities, the result for the year before last is a decimal item and the
				// plan years are integer items.
				node.addItem("ErgVorvorjahr", asDecimalItem(fields[6]));
				node.addItem("PlanVorjahr", asIntItem(fields[7]));
				node.addItem("PlanAktJahr", asIntItem(fields[8]));
				node.addItem("PlanFolgeJahr1", asIntItem(fields[9]));
				node.addItem("PlanFolgeJahr2", asIntItem(fields[10]));
				node.addItem("PlanFolgeJahr3", asIntItem(fields[11]));
				node.addItem("PlanFolgeJahr4", asIntItem(fields[12]));
			}
		}
		// Kennzahlen
		else if (fields[3].equals("PK")) {
			B2InfoNode node = createProduktDatenNode(prostu3, fields);
			if (node != null) {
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
		// Stellen
		else if (fields[3].equals("SB") || fields[3].equals("ST") || fields[3].equals("SS")) {
			// Staff records keep their text in field 6 and store the counts as plain strings
			// without conversion.
			B2InfoNode node = createProduktDatenNode(prostu3, fields);
			if (node != null) {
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
		// Gesamtteilpläne
		else if (fields[3].equals("GE") || fields[3].equals("GF")) {
			if (gplan != null) {
				B2InfoNode node = createProduktDatenNode(gplan, fields);
				if (node != null) {
					node.addItem("Zusatz", fields[5]);
					node.addItem("Bemerkung", fields[6]);
				}
			}
		}
		// Teilpläne
		else if (fields[3].equals("TE") || fields[3].equals("TF")) {
			if (tplan != null) {
				// Part-plan rows go under the plan node built above, with only section and line
				// levels; see createProduktDatenNode2.
				B2InfoNode node = createProduktDatenNode2(tplan, fields);
				node.addItem("Zusatz", fields[5]);
				node.addItem("Bemerkung", fields[6]);
			}
		}
		// Erläuterungen
		else if (fields[3].equals("PE") || fields[3].equals("SE") || fields[3].equals("BI") ||
				fields[3].equals("BF") || fields[3].equals("EF") || fields[3].equals("EI") ||
			    fields[3].equals("BE") || fields[3].equals("EE")) {
			B2InfoNode node = createProduktDatenNode(prostu3, fields);
			if (node != null) {
				node.addItem("Zusatz", fields[5]);
				node.addItem("Bemerkung", fields[6]);
			}
		}
		// Maßnahmen unterhalb Wertgrenze
		else if (fields[3].equals("MU")) {
			B2InfoNode node = createProduktDatenNode(prostu3, fields);
			if (node != null) {
				node.addItem("Maßnahme", fields[5]);
				if (fields[6].trim().length() > 0) {
					// Each measure with a non-empty name gets a unique item, "$NNN$" plus the
					// name, with field 7 as its whole-euro value; the counter grows only when such
					// an item is added.
					node.addItem("$"+ muIdxNumberFormatter.format(++muIdx)+"$"+fields[6], fields[7], templateEuroWithoutCent);
				}
			}
		} else {
			// Unknown types are logged with their fields joined by '$' and otherwise ignored.
			StringBuffer record = new StringBuffer();
			for (int i=0; i<fields.length; i++) {
				record.append(fields[i]).append("$");
			}
			B2Protocol.protocol(0, "===> "+record.toString());
		}
	}

	/**
	 * Works like createProduktDatenNode but without a page level: the section is keyed at
	 * PRODUKTDATEN directly under parent. A TE record with line "3" gets section "15Erläuterungen"
	 * and line "15TE03", since TE is at index 15 of pdOrder. Field 4 is rewritten in place, and a
	 * non-numeric line number throws NumberFormatException here instead of being logged.
	 */
	private B2InfoNode createProduktDatenNode2(B2InfoNode parent, String[] fields) throws Exception {
		fields[4] = lineNumberFormatter.format(Integer.valueOf(fields[4]).intValue());
		NDSNodeID nodeID = new NDSNodeID(PRODUKTDATEN,
				lineNumberFormatter.format(pdOrder.indexOf(fields[3]))+
				(String)pdAbschnittTitel.get(fields[3])
				);
		B2InfoNode abschnittNode = parent.findChildNodeExpensive(nodeID);
		if (abschnittNode == null) abschnittNode = parent.addNode(nodeID, null);
		// Zeilen-ID wie in der Produktstruktur
		nodeID = new NDSNodeID(PRODUKTDATENZEILE, createID(fields[3])+fields[4]);
		B2InfoNode zeilenNode = parent.findChildNodeExpensive(nodeID);
		if (zeilenNode == null)
			zeilenNode = abschnittNode.addNode(nodeID, null);
		return zeilenNode;
	}

	/**
	 * Builds or reuses three nested nodes below parent and returns the line node: the page comes
	 * from pdSeitenTitel via createID, the section from the pdOrder index plus pdAbschnittTitel,
	 * and the line from createID of the type plus the padded line number. A PM record with line
	 * "1" ends at page "04Produktdaten", section "05Leistungsmengen", line "05PM01". Field 4 of
	 * the caller's array is rewritten to its padded form.
	 */
	private B2InfoNode createProduktDatenNode(B2InfoNode parent, String[] fields) throws Exception {
		// Zeilennummer formatieren, bei ungültigen Daten fehlermelden
		try {
			fields[4] = lineNumberFormatter.format(Integer.valueOf(fields[4]).intValue());
		} catch (NumberFormatException nfe) {
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<fields.length; i++)
				sb.append(fields[i]).append("$");
			B2Protocol.protocol(0, "ACHTUNG: ungültige Daten in der CSV-Datei: "+sb.toString());
			// Callers check for null and skip the record's values.
			return null;
		}
		// Produktdaten
		NDSNodeID nodeID = new NDSNodeID(PRODUKTDATEN, createID((String)pdSeitenTitel.get(fields[3])));
		B2InfoNode datenNode = parent.findChildNodeExpensive(nodeID);
		if (datenNode == null) {
			datenNode = parent.addNode(nodeID, null);
		}
		// Abschnitt innerhalb der Produktdaten
		nodeID = new NDSNodeID(PRODUKTDATENABSCHNITT,
				lineNumberFormatter.format(pdOrder.indexOf(fields[3]))+
				(String)pdAbschnittTitel.get(fields[3])
				);
		B2InfoNode abschnittNode = parent.findChildNodeExpensive(nodeID);
		if (abschnittNode == null) abschnittNode = datenNode.addNode(nodeID, null);
		// Zeilen-ID wie in der Produktstruktur
		nodeID = new NDSNodeID(PRODUKTDATENZEILE, createID(fields[3])+fields[4]);
		B2InfoNode zeilenNode = parent.findChildNodeExpensive(nodeID);
		if (zeilenNode == null)
			zeilenNode = abschnittNode.addNode(nodeID, null);
		return zeilenNode;
	}

	/**
	 * Accepts a comma or a dot as decimal separator: "12,5" becomes 12.5 with item length 6 (text
	 * length plus 2, capped at 18). Blank text gives an empty item, and other non-numeric text
	 * throws NumberFormatException.
	 */
	private B2DataElementItem asDecimalItem(String value) throws Exception {
		value = value.replaceAll(",", ".");
		B2DataElementDecimalItem result = new B2DataElementDecimalItem(Math.min(18,value.length()+2), 2, 1, true, false);
		if (value.trim().length() > 0) {
			BigDecimal bd = new BigDecimal(value);
			result.setContent(bd);
		} else {
			result.fromExternalString("");
		}
		return result;
	}

	private B2DataElementItem asIntItem(String value) throws Exception {
		// The item length is the raw text length. If fromExternalString throws
		// NumberFormatException, the value is logged and parsed as a decimal, and intValue cuts
		// the fraction toward zero: "12,7" gives 12, "-3,9" gives -3.
		B2DataElementIntegerItem result = new B2DataElementIntegerItem(value.length(), 1, true, false);
		try {
			result.fromExternalString(value);
		} catch (NumberFormatException nfe) {
			B2Protocol.protocol(0, "ACHTUNG: Dezimal-Wert im Integer-Feld - >"+value+"<");
			value = value.replaceAll(",", ".");
			BigDecimal bd = new BigDecimal(value);
			result.setContent(bd.intValue());
		}
		return result;
	}

	/**
	 * Prefixes s with its two-digit pdOrder index, using "00" for unknown strings: createID("PM")
	 * gives "05PM", and createID("123") gives "00123". It reads the static table filled in
	 * initialize.
	 */
	public static String createID(String s) {
		int idx = pdOrder.indexOf(s);
		if (idx == -1)
			idx = 0;
		return lineNumberFormatter.format(idx)+s;
	}
}
