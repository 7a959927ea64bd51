/*
 * Builds a report tree of products and their Sachkonto positions from NDS input lines, and adds
 * text to it from a product catalog file. initialize loads a plan-line schema, derives the
 * per-position value field names and creates the two computers. It then reads the catalog and
 * creates a GESAMT/BEREICH/GRUPPE/PRODUKT path plus a description subtree for every catalogued
 * product. analyseI is then called once per input line: header lines fill root fields, and product
 * lines numbered 1 to 6 attach Sachkonto nodes and sum their amounts. Lines numbered 2 to 6 reuse
 * the plan lines and product node stored by the last line numbered 1, so that line must come first
 * for each product.
 */
package BradeVex.PRDHNDS;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.AbstractDefNDS;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineNDS;
import de.ixnovo.javaPrint.NDSNodeID;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public abstract class AnalyseDef extends AbstractDefNDS {
  /**
   * Tree levels used as node types. PRODUKTBESCHREIBUNG shares the value 5 with SACHKONTO, and the
   * description node below a product is created with the SACHKONTO level.
   */
  protected static final int ROOT = 0;
  protected static final int GESAMT = 1;
  protected static final int BEREICH = 2;
  protected static final int GRUPPE = 3;
  protected static final int PRODUKT = 4;
  protected static final int SACHKONTO = 5;
  protected static final int PRODUKTBESCHREIBUNG = 5;
  protected static final int ABSCHNITTE = 6;
  protected static final int ZEILEN = 7;

  /**
   * Section headings recognised in the catalog file. The first entry is the section that a new
   * product number switches to, so its position matters.
   */
  private ArrayList commands = new ArrayList();

  protected ArrayList fieldList = new ArrayList();
  /**
   * One-time flags indexed by line number minus one. Only indexes 0 and 4 guard real work, which
   * sets root fields from the first line with that number.
   */
  private boolean[] initRoot = { true, true, true, true, true, true, true };

  /**
   * Value fields summed per Sachkonto node. initialize also combines each of them with every
   * plan-line ID to build fieldList.
   */
  protected String fieldNames[] = { "HP-PLAVJ", "HP-PLAGES-013",
          "HP-FINWER-001", "HP-FINWER-002",
          "HP-FINWER-003", "HP-FINWER-004" };

  protected PlanZeilenListe pzListe;
  private PlanZeile[] planZeile;
  private AbstractComputer produktComputer;
  private AbstractComputer sachkontoComputer;

  public AnalyseDef() {
    // Registers the level names and the catalog headings. A heading only switches sections when it
    // matches a trimmed catalog line exactly.
    nodeTypeNames.add(ROOT, "ROOT");
    nodeTypeNames.add(GESAMT, "GESAMT");
    nodeTypeNames.add(BEREICH, "BEREICH");
    nodeTypeNames.add(GRUPPE, "GRUPPE");
    nodeTypeNames.add(PRODUKT, "PRODUKT");
    nodeTypeNames.add(SACHKONTO, "SACHKONTO");
    nodeTypeNames.add(SACHKONTO, "PRODUKTBESCHREIBUNG");
    nodeTypeNames.add(ABSCHNITTE, "ABSCHNITTE");
    nodeTypeNames.add(ZEILEN, "ZEILEN");

    commands.add("Produktbezeichnung");
    commands.add("Bezifferung");
    commands.add("Produktgruppe");
    commands.add("Produktbereich");
    commands.add("Produktverantwortung");
    commands.add("Beteiligte");
    commands.add("Kurzbeschreibung");
    commands.add("Auftragsgrundlage");
    commands.add("Zielgruppe");
    commands.add("Ziele");
    commands.add("Erl\u00e4uterungen");
    commands.add("Leistungsumfang");
    commands.add("Kennzahlen");
  }

  @Override
  public void analyseI(B2LineNDS lin) throws Exception {
    try {
      boolean result = false;
      // The position of the first '-' in the line ID picks the handler: 1 for the header line, 2
      // for product data lines, and 3 is accepted without action. Any other position, or a handler
      // returning false, is logged at level 200 with the line text.
      int level = lin.getID().indexOf('-');
      if(level == 1) {
        result = createRoot(lin);
      } else if(level == 2) {
        result = createProduct(lin);
      } else if(level == 3) {
        result = true;
      }
      if(!result) B2Protocol.protocol(200, "==>" + lin.toString());
    } catch(Exception e) {
      B2Protocol.protocol(0, "----------------------------------");
      B2Protocol.protocol(0, "Fehler in Zeile:\n" + lin.toString()
              + "\n");
      B2Protocol.getInstance().error(e);
      B2Protocol.protocol(0, "----------------------------------");
      throw e;
    }
  }

  /**
   * Fills a product's description from its catalog entry. Heading fields go into BEZ and BEZ2 of
   * the product, its group and its area, and each remaining section becomes a child node. Walking
   * the keys relies on ProduktBeschreibung returning each table's numbered lines in ascending
   * order, because rows consume the following keys directly from the iterator.
   */
  private void createDescription(ProduktBeschreibung produktBeschreibung,
                                 B2InfoNode produkt) throws Exception {
    NDSNodeID nodeID = new NDSNodeID(SACHKONTO, "Beschreibung");
    B2InfoNode beschreibung = produkt.addNode(nodeID, null);
    beschreibung.setComputable(false);

    NDSNodeID luKopfID = new NDSNodeID(ABSCHNITTE, "LeistungsumfangKopf");
    NDSNodeID luZeileID = new NDSNodeID(ZEILEN, "LeistungsumfangZeile");
    B2InfoNode leistungsUmfangKopf = null;
    NDSNodeID kzKopfID = new NDSNodeID(ABSCHNITTE, "KennzahlenKopf");
    NDSNodeID kzZeileID = new NDSNodeID(ZEILEN, "KennzahlenZeile");
    B2InfoNode kennzahlenKopf = null;

    // The product must sit in the tree built by createNodes, so its parent is the GRUPPE node and
    // its grandparent the BEREICH node.
    B2InfoNode gruppe = produkt.getParent();
    B2InfoNode bereich = gruppe.getParent();

    Iterator it = produktBeschreibung.keySet().iterator();
    while(it.hasNext()) {
      String key = it.next().toString();
      if(key.equals("Produktbezeichnung")) {
        produkt.putItem("BEZ", produktBeschreibung.get(key));
        produkt.putItem("BEZ2", produktBeschreibung.getUnwrapped(key));
      } else if(key.equals("Bezifferung")) {
      } else if(key.equals("Produktgruppe")) {
        gruppe.putItem("BEZ", produktBeschreibung.get(key));
        gruppe.putItem("BEZ2", produktBeschreibung.getUnwrapped(key));
      } else if(key.equals("Produktbereich")) {
        bereich.putItem("BEZ", produktBeschreibung.get(key));
        bereich.putItem("BEZ2", produktBeschreibung.getUnwrapped(key));
      } else if(key.equals("Produktverantwortung")) {
        beschreibung.putItem(key, produktBeschreibung.get(key));
      } else if(key.equals("Beteiligte")) {
        beschreibung.putItem(key, produktBeschreibung.get(key));
      } else if(key.startsWith("Leistungsumfang")) {
        int lineIdx = Integer
                .valueOf(key.substring(key.indexOf(".") + 1))
                .intValue();
        if(lineIdx == 4) {
          leistungsUmfangKopf = beschreibung.addNode(luKopfID, null);
          leistungsUmfangKopf
                  .putItem("KOPF1", produktBeschreibung.get(key));
        } else if(lineIdx == 5) {
          leistungsUmfangKopf
                  .putItem("KOPF2", produktBeschreibung.get(key));
        } else if(lineIdx == 6) {
          leistungsUmfangKopf
                  .putItem("KOPF3", produktBeschreibung.get(key));
        } else if(lineIdx > 6 && leistungsUmfangKopf != null) {
          if(lineIdx % 4 == 3
                  && produktBeschreibung.get(key).toString().length() == 0) {
            leistungsUmfangKopf = null;
            continue;
          }
          B2InfoNode leistungsUmfangZeile = leistungsUmfangKopf
                  .addNode(luZeileID, null);
          leistungsUmfangZeile.putItem("TEXT", produktBeschreibung
                  .get(key));
          for(int i = 1; i < 4; i++) {
            if(!it.hasNext()) {
              // If the keys run out mid-row, only the incomplete row is removed, as in the
              // Kennzahlen branch.
              leistungsUmfangZeile.deleteNode();
              break;
            }
            leistungsUmfangZeile.putItem("VALUE" + i, produktBeschreibung
                    .get(it.next().toString()));
          }
        }
      } else if(key.startsWith("Kennzahlen")) {
        int lineIdx = Integer
                .valueOf(key.substring(key.indexOf(".") + 1))
                .intValue();
        if(lineIdx == 4) {
          kennzahlenKopf = beschreibung.addNode(kzKopfID, null);
          kennzahlenKopf.putItem("KOPF1", produktBeschreibung.get(key));
        } else if(lineIdx == 5) {
          kennzahlenKopf.putItem("KOPF2", produktBeschreibung.get(key));
        } else if(lineIdx == 6) {
          kennzahlenKopf.putItem("KOPF3", produktBeschreibung.get(key));
        } else if(lineIdx > 6 && kennzahlenKopf != null) {
          if(lineIdx % 4 == 3
                  && produktBeschreibung.get(key).toString().length() == 0) {
            kennzahlenKopf = null;
            continue;
          }
          B2InfoNode kennzahlenZeile = kennzahlenKopf.addNode(kzZeileID,
                  null);
          kennzahlenZeile.putItem("TEXT", produktBeschreibung.get(key));
          for(int i = 1; i < 4; i++) {
            if(!it.hasNext()) {
              kennzahlenZeile.deleteNode();
              break;
            }
            kennzahlenZeile.putItem("VALUE" + i, produktBeschreibung
                    .get(it.next().toString()));
          }
        }
      } else {
        // Any other section becomes an ABSCHNITTE node keyed by its heading, with the heading as
        // BEZ and the section text as TEXT.
        nodeID = new NDSNodeID(ABSCHNITTE, key);
        B2InfoNode abschnitt = beschreibung.addNode(nodeID, null);
        B2DataElementItem bez = new B2DataElementStringItem(key.length());
        bez.fromExternalString(key);
        abschnitt.putItem("BEZ", bez);
        abschnitt.putItem("TEXT", produktBeschreibung.get(key));
      }
    }
  }

  /**
   * Handles one product data line. Returns false when no plan line matches the line's Sachkonto or
   * when no product node is available.
   */
  private boolean createProduct(B2LineNDS lin) throws Exception {
    B2InfoNode node = null;

    if(lin.getNr().equals("1")) {
      // The product number is the three trimmed parts joined with dots, e.g. "01", "02" and "03"
      // give "01.02.03". createNodes reads two characters per part, so each part must be two
      // characters wide.
      String id = lin.getFieldContent("HP-PROSTU1").trim() + "."
              + lin.getFieldContent("HP-PROSTU2").trim() + "."
              + lin.getFieldContent("HP-PROSTU3").trim();
      node = createNodes(id);

      String sachKonto = lin.getFieldContent("HP-SACKON");
      // planZeile is kept in the field so that the following lines numbered 2 to 6 use the plan
      // lines found here. An empty result returns before the right outer node is updated.
      planZeile = pzListe.getPlanZeilen(sachKonto);
      if(planZeile.length == 0) {
        B2Protocol.protocol(0, "Keine Position im Teilfinanzplan f\u00fcr Sachkonto " + sachKonto + " definiert");
        return false;
      }

      for(int i = 0; i < planZeile.length; i++) {
        NDSNodeID nodeID = new NDSNodeID(SACHKONTO, planZeile[i].getID());
        B2InfoNode sacNode = node.findChildNode(nodeID);
        // Several Sachkonten can map to the same plan line and then share one node keyed by the
        // plan line ID. Only the first one creates the node and sets NR, BEZ, KAT, POS and SIGN;
        // later ones just add their amounts.
        if(sacNode == null) {
          sacNode = node.addNode(nodeID, null);
          sacNode.addItem(lin, "HP-SACKON", "NR");
          sacNode.addItem(lin, "HP-SACBEZ", "BEZ");
          String kat = planZeile[i].getFieldContent("KAT");
          B2DataElementStringItem katItem = new B2DataElementStringItem(
                  kat.length());
          katItem.fromExternalString(kat);
          sacNode.putItem("KAT", katItem);
          String pos = planZeile[i].getFieldContent("POS");
          B2DataElementStringItem posItem = new B2DataElementStringItem(
                  pos.length());
          posItem.fromExternalString(pos);
          sacNode.putItem("POS", posItem);
          String sign = planZeile[i].getFieldContent("SIGN");
          B2DataElementStringItem signItem = new B2DataElementStringItem(
                  sign.length());
          signItem.fromExternalString(sign);
          sacNode.putItem("SIGN", signItem);
        }
      }

      // Stored so that the following lines of the same product find this node through
      // getRightOuterNode.
      setRightOuterNode(node);
    } else {
      node = getRightOuterNode();
    }


    if(planZeile == null || node == null) {
      return false;
    } else {

      if(lin.getNr().equals("1")) {
        // The budget year is copied to the root from the first line numbered 1 only.
        if(initRoot[0]) {
          root.addItem(lin, "HP-HHJAHR");
          initRoot[0] = false;
        }
        for(int i = 0; i < planZeile.length; i++) {
          NDSNodeID nodeID = new NDSNodeID(SACHKONTO, planZeile[i].getID());
          B2InfoNode sacNode = node.findChildNode(nodeID);
          if(sacNode != null) {
            // addToNode sums, so the amounts of all Sachkonten mapped to one plan line accumulate
            // in that node.
            addToNode(sacNode, lin, "HP-FINWER-001");
            addToNode(sacNode, lin, "HP-FINWER-002");
            addToNode(sacNode, lin, "HP-FINWER-003");
            addToNode(sacNode, lin, "HP-FINWER-004");
          }
        }
      } else if(lin.getNr().equals("2")) {
        if(initRoot[1]) {
          initRoot[1] = false;
        }
        for(int i = 0; i < planZeile.length; i++) {
          NDSNodeID nodeID = new NDSNodeID(SACHKONTO, planZeile[i].getID());
          B2InfoNode sacNode = node.findChildNode(nodeID);
          if(sacNode != null) {
            addToNode(sacNode, lin, "HP-PLAGES-013");
          }
        }
      } else if(lin.getNr().equals("3")) {
        // Lines numbered 3, 4 and 6 carry no values used here; only their flags are cleared.
        if(initRoot[2]) {
          initRoot[2] = false;
        }
      } else if(lin.getNr().equals("4")) {
        if(initRoot[3]) {
          initRoot[3] = false;
        }
      } else if(lin.getNr().equals("5")) {
        if(initRoot[4]) {
          // From the first line numbered 5, the root gets the plan year, HP-RVJAH as the plan year
          // minus one in a four-digit integer item, and the four finance plan fields. The trimmed
          // HP-PLAJAH must parse as an integer, or a NumberFormatException is thrown.
          int planJahr = Integer.valueOf(
                  lin.getFieldContent("HP-PLAJAH").trim()).intValue();
          B2DataElementIntegerItem vorJahr = new B2DataElementIntegerItem(4);
          vorJahr.setContent(planJahr - 1);
          root.putItem("HP-RVJAH", vorJahr);

          root.addItem(lin, "HP-PLAJAH");
          root.addItem(lin, "HP-FINPLA1");
          root.addItem(lin, "HP-FINPLA2");
          root.addItem(lin, "HP-FINPLA3");
          root.addItem(lin, "HP-FINPLA4");
          initRoot[4] = false;
        }
        for(int i = 0; i < planZeile.length; i++) {
          NDSNodeID nodeID = new NDSNodeID(SACHKONTO, planZeile[i].getID());
          B2InfoNode sacNode = node.findChildNode(nodeID);
          if(sacNode != null) {
            addToNode(sacNode, lin, "HP-PLAVJ");
          }
        }
      } else if(lin.getNr().equals("6")) {
        if(initRoot[5]) {
          initRoot[5] = false;
        }
      }
    }

    return true;
  }

  /**
   * Adds the line's value of fieldName onto the node, summing it with any earlier value.
   */
  private void addToNode(B2InfoNode node, B2LineNDS lin, String fieldName)
          throws Exception {
    // The old item is taken before addItem replaces the field with the line's value. Both items
    // must be numeric, or the cast fails.
    B2DataElementNumericItem oldValue = null;
    if(node.existField(fieldName)) {
      oldValue = (B2DataElementNumericItem) node.getItem(fieldName);
    }

    node.addItem(lin, fieldName);

    if(oldValue != null) {
      B2DataElementNumericItem newValue = (B2DataElementNumericItem) node
              .getItem(fieldName);
      // Unscaled contents are summed, e.g. 150 already stored plus 250 from the line gives 400, so
      // both values must use the same scale.
      newValue
              .setContentUnscaled(newValue.getContentUnscaled()
                      + oldValue.getContentUnscaled());
    }
  }

  /**
   * Returns the PRODUKT node for a number like "01.02.03", creating any missing GESAMT, BEREICH
   * "01", GRUPPE "02" and PRODUKT "03" node on the way. Existing nodes are reused, so repeated
   * calls for the same number give the same node.
   */
  private B2InfoNode createNodes(String id) throws Exception {
    NDSNodeID nodeID;
    B2InfoNode childNode;
    B2InfoNode node = null;

    // New nodes get empty NR, BEZ and BEZ2 items, which createDescription later fills from the
    // catalog. The upper levels use produktComputer, so it must already be set.
    nodeID = new NDSNodeID(GESAMT, "GESAMT");
    childNode = root.findChildNode(nodeID);
    if(childNode == null) {
      node = root.addNode(nodeID, produktComputer);

      node.putItem("NR", new B2DataElementStringItem(0));
      node.putItem("BEZ", new B2DataElementStringItem(0));
      node.putItem("BEZ2", new B2DataElementStringItem(0));
    } else {
      node = childNode;
    }

    nodeID = new NDSNodeID(BEREICH, id.substring(0, 2));
    childNode = node.findChildNode(nodeID);
    if(childNode == null) {
      node = node.addNode(nodeID, produktComputer);

      B2DataElementStringItem nr = new B2DataElementStringItem(2);
      nr.fromExternalString(nodeID.toString());
      node.putItem("NR", nr);
      node.putItem("BEZ", new B2DataElementStringItem(0));
      node.putItem("BEZ2", new B2DataElementStringItem(0));
    } else {
      node = childNode;
    }

    nodeID = new NDSNodeID(GRUPPE, id.substring(3, 5));
    childNode = node.findChildNode(nodeID);
    if(childNode == null) {
      node = node.addNode(nodeID, produktComputer);

      B2DataElementStringItem nr = new B2DataElementStringItem(2);
      nr.fromExternalString(nodeID.toString());
      node.putItem("NR", nr);
      node.putItem("BEZ", new B2DataElementStringItem(0));
      node.putItem("BEZ2", new B2DataElementStringItem(0));
    } else {
      node = childNode;
    }

    nodeID = new NDSNodeID(PRODUKT, id.substring(6, 8));
    childNode = node.findChildNode(nodeID);
    if(childNode == null) {
      // Only PRODUKT nodes get sachkontoComputer, the computer built with the plan lines and field
      // names.
      node = node.addNode(nodeID, sachkontoComputer);

      B2DataElementStringItem nr = new B2DataElementStringItem(2);
      nr.fromExternalString(nodeID.toString());
      node.putItem("NR", nr);
      node.putItem("BEZ", new B2DataElementStringItem(0));
      node.putItem("BEZ2", new B2DataElementStringItem(0));
    } else {
      node = childNode;
    }

    return node;
  }

  /**
   * Copies the header fields into the root and throws if no root node exists.
   */
  private boolean createRoot(B2LineNDS lin) throws Exception {
    if(root != null) {
      root.addItem(lin, "ABR-FA");
      root.addItem(lin, "ABR-DATE");
      root.addItem(lin, "ABR-HHJAHR");
      return true;
    } else
      throw new Exception("Root-Knoten existiert nicht!");
  }

  /**
   * Reads the catalog text into a map from product number to its description, sorted by number.
   * Lines are trimmed, a heading line switches the current section, and ">>>ENDE<<<" ends reading
   * early. The file is read with the platform default charset.
   */
  private TreeMap loadProductCatalog(String fileName) throws Exception {
    TreeMap produkte = new TreeMap();

    String aktIndex = "";
    // Counts the lines since the last non-empty one, including the current line. After six empty
    // lines it is 7 on the next line, which is the only case in which a number line starts a
    // product.
    int leerzeilen = 0;
    int leistungszeile = 0;
    int kennzahlzeile = 0;
    ProduktBeschreibung beschreibung = null;
    BufferedReader in = new BufferedReader(new InputStreamReader(
            new FileInputStream(fileName)));
    try {
    String line = in.readLine();
    while(line != null) {
      line = line.trim();
      leerzeilen++;
      if(commands.indexOf(line) != -1) {
        aktIndex = line;
        if(aktIndex.equals("Leistungsumfang")) {
          leistungszeile = 0;
        } else if(aktIndex.equals("Kennzahlen")) {
          kennzahlzeile = 0;
        }
      } else if(line.matches("\\d\\d\\.\\d\\d\\.\\d\\d") && (leerzeilen > 6)) {
        if(produkte.containsKey(line)) {
          throw new Exception("Produkt " + line + " mehrfach vorhanden.");
        }
        beschreibung = new ProduktBeschreibung();
        produkte.put(line, beschreibung);
        // Text directly after a product number belongs to the first heading, Produktbezeichnung.
        aktIndex = commands.get(0).toString();
      } else if(line.equals(">>>ENDE<<<")) {
        break;
      } else if(commands.indexOf(aktIndex) < commands.size()) {
        if(aktIndex.equals("Leistungsumfang")) {
          // Empty lines are dropped until seven table lines are stored, so the seventh line, the
          // first row text, is never empty. From the eighth line on, empty lines are kept and
          // numbered, which lets an empty row text end the table in createDescription.
          if(line.length() == 0 && leistungszeile < 7) {
          } else {
            leistungszeile++;
            beschreibung.put(aktIndex + "." + leistungszeile, line);
          }
        } else if(aktIndex.equals("Kennzahlen")) {
          if(line.length() == 0 && kennzahlzeile < 7) {
          } else {
            kennzahlzeile++;
            beschreibung.put(aktIndex + "." + kennzahlzeile, line);
          }
        } else if(beschreibung != null) {
          // Plain-section lines before the first product number are ignored, because no
          // description exists yet.
          beschreibung.put(aktIndex, line);
        }
      }
      // Reset only after the line has been used, so the counter seen by the number check includes
      // the preceding empty lines.
      if(line.length() > 0) leerzeilen = 0;
      line = in.readLine();
    }
    } finally {
      in.close();
    }
    return produkte;
  }

  @Override
  public void initialize() throws Exception {
    // The superclass setup runs first because properties and root are used below.
    super.initialize();

    try {
      pzListe = new PlanZeilenListe(properties.getProperty("FinanzplanSchema"));
      // Any DumpSchema value other than "false" dumps the loaded schema.
      if(!properties.getProperty("DumpSchema", "false").equals("false")) pzListe
              .dump();
    } catch(Exception e) {
      B2Protocol.protocol(0, "Finanzplan-Schema kann nicht geladen werden: " + e.getMessage());
      // Without the schema no Sachkonto can be mapped, so the process exits with status 1.
      System.exit(1);
    }

    // Builds one field name per plan-line ID and value field, ID first; for example, two plan
    // lines give twelve names.
    for(int i = 0; i < pzListe.zeilenIDs.size(); i++) {
      for(int j = 0; j < fieldNames.length; j++) {
        fieldList.add(pzListe.zeilenIDs.get(i) + "_" + fieldNames[j]);
      }
    }
    produktComputer = new ProduktComputer(fieldList);
    sachkontoComputer = new SachkontoComputer(pzListe, fieldList, fieldNames);

    try {
      // Every catalogued product gets its tree path and description before any data line is
      // analysed, in ascending number order. Products without data lines stay in the tree.
      TreeMap produkte = loadProductCatalog(properties
              .getProperty("ProduktKatalog"));
      B2Protocol.protocol(0, produkte.keySet().size() + " Produkte eingelesen.");

      int produktCount = 0;
      Iterator it = produkte.keySet().iterator();
      while(it.hasNext()) {
        String key = it.next().toString();

        B2InfoNode node = createNodes(key);
        if(node != null) {
          ProduktBeschreibung produkt = (ProduktBeschreibung) produkte.get(key);
          createDescription(produkt, node);
          produktCount++;
        } else {
          B2Protocol.protocol(0, "Produktbeschreibung f\u00fcr " + key + " konnte nicht verarbeitet werden");
        }
      }
      B2Protocol.protocol(0, produktCount + " Produkte verarbeitet.");
    } catch(Exception e) {
      B2Protocol.protocol(0, "Produktkatalog kann nicht geladen werden: " + e.getMessage());
    }
  }

}
