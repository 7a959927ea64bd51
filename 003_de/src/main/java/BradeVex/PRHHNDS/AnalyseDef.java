/*
 * Builds a report tree of areas, groups, products and account positions from NDS input lines and a
 * text product catalog. initialize runs first: it loads the financial-plan schema, derives the
 * per-line field list, creates the two computers, reads the catalog and creates the product path
 * with a description subtree for each entry. analyseI then dispatches each NDS line by the
 * position of the first '-' in its ID, either to the root header or to createProduct. Record "1"
 * of a product sets planZeile and the right outer node, and records "2" to "6" reuse both. The
 * initRoot flags make root header fields be copied from the first matching record only.
 */
package BradeVex.PRHHNDS;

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

/**
 * AnalyseDef.java
 *
 * Baut aus den NDS-Zeilen und dem Produktkatalog den Knotenbaum auf:
 *
 * GESAMT
 * n; Bereich
 * n.m; Gruppe
 * n.m.l; Produkt
 */
public abstract class AnalyseDef extends AbstractDefNDS
{
    /**
     * Node level constants, from ROOT down to the table rows of a description; PRODUKTBESCHREIBUNG
     * shares the value 5 with SACHKONTO.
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
     * Section headings recognised in the product catalog; index 0 becomes the active section right
     * after a product number line.
     */
    private ArrayList commands = new ArrayList();
    
    /**
     * Filled in initialize with one entry "<zeilenID>_<fieldName>" per schema line and per
     * fieldNames entry, e.g. two schema lines give twelve entries; handed to both computers.
     */
    protected ArrayList fieldList = new ArrayList();

    /**
     * One flag per NDS record number, index nr-1 for records "1" to "6", cleared after that
     * record's header work has run once.
     */
    private boolean initRoot[] = { true, true, true, true, true, true, true };
    
    /**
     * Amount fields that addToNode sums into account nodes; they are also the suffixes used to
     * build fieldList.
     */
    protected String[] fieldNames = { 
        "HP-RECVVJ",
        "HP-PLAVJ",
        "HP-PLAGES-013",
        "HP-FINWER-001",
        "HP-FINWER-002",
        "HP-FINWER-003"
    };
    
    /**
     * Schema of plan lines, loaded in initialize; createProduct needs it, so initialize must have
     * run before analyseI.
     */
    protected PlanZeilenListe pzListe;
    
    /**
     * Plan lines for the account of the latest record "1"; records "2" to "6" reuse them, and it
     * stays null until the first record "1" arrives.
     */
    private PlanZeile[] planZeile;
    
    /**
     * produktComputer is attached to GESAMT, area and group nodes, sachkontoComputer to product
     * nodes, both in createNodes.
     */
    private AbstractComputer produktComputer;
    private AbstractComputer sachkontoComputer;
    
    public AnalyseDef()
    {
        nodeTypeNames.add(ROOT, "ROOT");
        nodeTypeNames.add(GESAMT, "GESAMT");
        nodeTypeNames.add(BEREICH, "BEREICH");
        nodeTypeNames.add(GRUPPE, "GRUPPE");
        nodeTypeNames.add(PRODUKT, "PRODUKT");
        nodeTypeNames.add(SACHKONTO, "SACHKONTO");
        nodeTypeNames.add(PRODUKTBESCHREIBUNG, "PRODUKTBESCHREIBUNG");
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
        commands.add("Erläuterungen");
        commands.add("Leistungsumfang");
        commands.add("Kennzahlen");
    }
    
    @Override
    public void analyseI(B2LineNDS lin) throws Exception
    {
        try
        {
            boolean result = false;
            // The level is the index of the first '-' in the ID, e.g. an ID whose dash is at index
            // 1 is level 1 (root header) and at index 2 a product record; index 3 is accepted
            // without work, and an ID without a dash gives -1 and is only logged.
            int level = lin.getID().indexOf('-');
            if (level == ROOT+1)
                result = createRoot(lin);
            else if (level == GESAMT+1)
                result = createProduct(lin);
            else if (level == BEREICH+1)
                result = true;
            
            // Lines that no branch handled, or that a handler rejected, are written to the
            // protocol at level 200.
            if (!result)
                B2Protocol.protocol(200, "==>" +lin.toString());
        }
        catch(Exception e)
        {
            // Logs the offending line and the exception, then rethrows so the caller sees the
            // failure.
            B2Protocol.protocol(0, "----------------------------------");
            B2Protocol.protocol(0, "Fehler in Zeile:\n" + lin.toString() + "\n");
            B2Protocol.getInstance().error(e);
            B2Protocol.protocol(0, "----------------------------------");
            throw(e);
        }
    }
    
    /**
     * Turns one catalog entry into nodes: names go to the product, group and area, responsibility
     * and participants go onto a description node, the Leistungsumfang and Kennzahlen entries
     * become header/row tables, and any other section becomes its own node. Rows take their
     * following cells with it.next(), so the keys must arrive in numbering order.
     */
    private void createDescription(ProduktBeschreibung produktBeschreibung, B2InfoNode produkt) throws Exception
    {
        // The description node hangs under the product with the SACHKONTO level and the key
        // "Beschreibung", and it is marked not computable.
        NDSNodeID nodeID = new NDSNodeID(SACHKONTO, "Beschreibung");
        B2InfoNode beschreibung = produkt.addNode(nodeID, null);
        beschreibung.setComputable(false);
        
        NDSNodeID luKopfID = new NDSNodeID(ABSCHNITTE, "LeistungsumfangKopf");
        NDSNodeID luZeileID = new NDSNodeID(ZEILEN, "LeistungsumfangZeile");
        B2InfoNode leistungsUmfangKopf = null;
        
        NDSNodeID kzKopfID = new NDSNodeID(ABSCHNITTE, "KennzahlenKopf");
        NDSNodeID kzZeileID = new NDSNodeID(ZEILEN, "KennzahlenZeile");
        B2InfoNode kennzahlenKopf = null;
        
        // createNodes built product under group under area, so two parent steps reach the area.
        B2InfoNode gruppe = produkt.getParent();
        B2InfoNode bereich = gruppe.getParent();
        
        Iterator it = produktBeschreibung.keySet().iterator();
        while (it.hasNext())
        {
            String key = it.next().toString();
            
            if (key.equals("Produktbezeichnung"))
            {
                produkt.putItem("BEZ", produktBeschreibung.get(key));
                produkt.putItem("BEZ2", produktBeschreibung.getUnwrapped(key));
            }
            else if (key.equals("Bezifferung"))
            {
            }
            else if (key.equals("Produktgruppe"))
            {
                gruppe.putItem("BEZ", produktBeschreibung.get(key));
                gruppe.putItem("BEZ2", produktBeschreibung.getUnwrapped(key));
            }
            else if (key.equals("Produktbereich"))
            {
                bereich.putItem("BEZ", produktBeschreibung.get(key));
                bereich.putItem("BEZ2", produktBeschreibung.getUnwrapped(key));
            }
            else if (key.equals("Produktverantwortung"))
                beschreibung.putItem(key, produktBeschreibung.get(key));
            else if (key.equals("Beteiligte"))
                beschreibung.putItem(key, produktBeschreibung.get(key));
            else if (key.startsWith("Leistungsumfang"))
            {
                // The number after the dot is the entry index from loadProductCatalog, e.g.
                // "Leistungsumfang.7" gives 7. Entries 1 to 3 are skipped, 4 to 6 are the three
                // column headers, and from 7 on each row is four entries: text plus three values.
                int lineIdx = Integer.valueOf(key.substring(key.indexOf(".")+1));
                if (lineIdx == 4)
                {
                    leistungsUmfangKopf = beschreibung.addNode(luKopfID, null);
                    leistungsUmfangKopf.putItem("KOPF1", produktBeschreibung.get(key));
                }
                else if (lineIdx == 5)
                    leistungsUmfangKopf.putItem("KOPF2", produktBeschreibung.get(key));
                else if (lineIdx == 6)
                    leistungsUmfangKopf.putItem("KOPF3", produktBeschreibung.get(key));
                else if (lineIdx > 6 && leistungsUmfangKopf != null)
                {
                    // Row texts sit at 7, 11, 15 and so on (index mod 4 is 3); an empty text there
                    // ends the table, and clearing the header makes later entries be skipped.
                    if (lineIdx % 4 == 3 && produktBeschreibung.get(key).toString().length() == 0)
                        leistungsUmfangKopf = null;
                    else
                    {
                        B2InfoNode leistungsUmfangZeile = leistungsUmfangKopf.addNode(luZeileID, null);
                        leistungsUmfangZeile.putItem("TEXT", produktBeschreibung.get(key));
                        // Consumes the next three keys as VALUE1 to VALUE3, so the outer loop
                        // never sees them; if the keys run out, the partial row is removed.
                        for (int i=1; i < 4; i++)
                            if (!it.hasNext())
                            {
                                leistungsUmfangZeile.deleteNode();
                                break;
                            }
                            else
                                leistungsUmfangZeile.putItem("VALUE"+i, produktBeschreibung.get(it.next().toString()));
                    }
                }
            }
            else if (key.startsWith("Kennzahlen"))
            {
                // Same numbering scheme as Leistungsumfang: headers at 4 to 6, then four-entry
                // rows ended by an empty row text.
                int lineIdx = Integer.valueOf(key.substring(key.indexOf(".")+1));
                if (lineIdx == 4)
                {
                    kennzahlenKopf = beschreibung.addNode(kzKopfID, null);
                    kennzahlenKopf.putItem("KOPF1", produktBeschreibung.get(key));
                }
                else if (lineIdx == 5)
                    kennzahlenKopf.putItem("KOPF2", produktBeschreibung.get(key));
                else if (lineIdx == 6)
                    kennzahlenKopf.putItem("KOPF3", produktBeschreibung.get(key));
                else if (lineIdx > 6 && kennzahlenKopf != null)
                {
                    if (lineIdx % 4 == 3 && produktBeschreibung.get(key).toString().length() == 0)
                        kennzahlenKopf = null;
                    else
                    {
                        B2InfoNode kennzahlenZeile = kennzahlenKopf.addNode(kzZeileID, null);
                        kennzahlenZeile.putItem("TEXT", produktBeschreibung.get(key));
                        for (int i=1; i < 4; i++)
                            if (!it.hasNext())
                            {
                                kennzahlenZeile.deleteNode();
                                break;
                            }
                            else
                                kennzahlenZeile.putItem("VALUE"+i, produktBeschreibung.get(it.next().toString()));
                    }
                }
            }
            else
            {
                // Any other section becomes an ABSCHNITTE node keyed by its heading, with the
                // heading as BEZ (sized to its length) and the section content as TEXT.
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
     * Handles product records. Record "1" resolves the product node, looks up the plan lines for
     * its account and creates one account child per plan line; records "2" to "6" reuse the node
     * stored by record "1". Returns false when the account has no plan lines or no record "1" has
     * been seen.
     */
    private boolean createProduct(B2LineNDS lin) throws Exception
    {
        B2InfoNode node = null;
        
        if (lin.getNr().equals("1"))
        {        
            // Joins the three trimmed code parts with dots, e.g. "01", "02", "03" give "01.02.03";
            // createNodes cuts fixed positions, so each part is expected to be two characters
            // long.
            String id = lin.getFieldContent("HP-PROSTU1").trim()+"."+lin.getFieldContent("HP-PROSTU2").trim()+"."+lin.getFieldContent("HP-PROSTU3").trim();
            node = createNodes(id);
            
            String sachKonto = lin.getFieldContent("HP-SACKON");
            planZeile = pzListe.getPlanZeilen(sachKonto);
            // Returns before storing the node, but planZeile is now empty, so following records
            // "2" to "6" loop over nothing and still return true.
            if (planZeile.length == 0)
            {
                B2Protocol.protocol(0, "Keine Position im Teilfinanzplan für Sachkonto " + sachKonto + " definiert");
                return false;
            }
            
            for (int i=0; i < planZeile.length; i++)
            {
                NDSNodeID nodeID = new NDSNodeID(SACHKONTO, planZeile[i].getID());
                
                // An account node that already exists is reused, so a second record "1" for the
                // same product and plan line keeps the first NR and BEZ, and addToNode sums its
                // amounts in.
                B2InfoNode sacNode = node.findChildNode(nodeID);
                if (sacNode == null)
                {
                    sacNode = node.addNode(nodeID, null);
                    sacNode.addItem(lin, "HP-SACKON", "NR");
                    sacNode.addItem(lin, "HP-SACBEZ", "BEZ");
                    
                    // KAT, POS and SIGN come from the plan line, each stored as a string item
                    // sized to its content.
                    String kat = planZeile[i].getFieldContent("KAT");
                    B2DataElementStringItem katItem = new B2DataElementStringItem(kat.length());
                    katItem.fromExternalString(kat);
                    sacNode.putItem("KAT", katItem);
                    
                    String pos = planZeile[i].getFieldContent("POS");
                    B2DataElementStringItem posItem = new B2DataElementStringItem(pos.length());
                    posItem.fromExternalString(pos);
                    sacNode.putItem("POS", posItem);
                    
                    String sign = planZeile[i].getFieldContent("SIGN");
                    B2DataElementStringItem signItem = new B2DataElementStringItem(sign.length());
                    signItem.fromExternalString(sign);
                    sacNode.putItem("SIGN", signItem);
                }
            }
            // Stores the product node so that records "2" to "6" of the same product find it
            // through getRightOuterNode.
            setRightOuterNode(node);
        }
        else
            node = getRightOuterNode();
        
        
        // Before the first record "1", planZeile is null and the record is rejected and logged.
        if (planZeile != null && node != null)
        {
            if (lin.getNr().equals("1"))
            {
                // Vorbereitung Kopf
                if (initRoot[0])
                {
                    // The budget year on the root comes from the first record "1" only.
                    root.addItem(lin, "HP-HHJAHR");
                    initRoot[0] = false;
                }
                for (int i=0; i < planZeile.length; i++)
                {
                    NDSNodeID nodeID = new NDSNodeID(SACHKONTO, planZeile[i].getID());
                    B2InfoNode sacNode = node.findChildNode(nodeID);
                    if (sacNode != null)
                    {
                        // The three financial values of this record are added to each account node
                        // of the current plan lines.
                        addToNode(sacNode, lin, "HP-FINWER-001");
                        addToNode(sacNode, lin, "HP-FINWER-002");
                        addToNode(sacNode, lin, "HP-FINWER-003");
                    }
                }
            }
            
            else if (lin.getNr().equals("2"))
            {
                // Vorbereitung Kopf
                if (initRoot[1])
                {
                    initRoot[1] = false;
                }
                for (int i=0; i < planZeile.length; i++)
                {
                    NDSNodeID nodeID = new NDSNodeID(SACHKONTO, planZeile[i].getID());
                    B2InfoNode sacNode = node.findChildNode(nodeID);
                    if (sacNode != null)
                    {
                        // Record "2" contributes only HP-PLAGES-013 to each account node.
                        addToNode(sacNode, lin, "HP-PLAGES-013");
                    }
                }
            }
            
            else if (lin.getNr().equals("3"))
            {
                // Vorbereitung Kopf
                if (initRoot[2])
                {
                    initRoot[2] = false;
                }
            }
            
            else if (lin.getNr().equals("4"))
            {
                // Vorbereitung Kopf
                if (initRoot[3])
                {
                    initRoot[3] = false;
                }
            }
            
            else if (lin.getNr().equals("5"))
            {
                // Vorbereitung Kopf
                if (initRoot[4])
                {
                    // The plan year of the first record "5" gives the two preceding years as
                    // four-digit integers, P-2 and P-1 for plan year P; a non-numeric field
                    // throws, and analyseI rethrows it.
                    int planJahr = Integer.valueOf(lin.getFieldContent("HP-PLAJAH").trim());
                    B2DataElementIntegerItem vorvorJahr = new B2DataElementIntegerItem(4);
                    vorvorJahr.setContent(planJahr - 2);
                    
                    B2DataElementIntegerItem vorJahr = new B2DataElementIntegerItem(4);
                    vorJahr.setContent(planJahr - 1);
                    
                    root.putItem("HP-RVVJAH", vorvorJahr);
                    root.putItem("HP-RVJAH", vorJahr);
                    root.addItem(lin, "HP-PLAJAH");
                    root.addItem(lin, "HP-FINPLA1");
                    root.addItem(lin, "HP-FINPLA2");
                    root.addItem(lin, "HP-FINPLA3");    
                    
                    initRoot[4] = false;
                }
                
                for (int i=0; i < planZeile.length; i++)
                {
                    NDSNodeID nodeID = new NDSNodeID(SACHKONTO, planZeile[i].getID());
                    
                    B2InfoNode sacNode = node.findChildNode(nodeID);
                    
                    if (sacNode != null)
                    {
                        // Record "5" contributes the two prior-year amounts to each account node.
                        addToNode(sacNode, lin, "HP-RECVVJ");
                        addToNode(sacNode, lin, "HP-PLAVJ");
                    }
                }
            }
            
            else if (lin.getNr().equals("6"))
            {
                // Vorbereitung Kopf
                if (initRoot[5])
                {
                    initRoot[5] = false;
                }
            }
            
            return true;
        }
        return false; // record ignored...
    }
    
    private void addToNode(B2InfoNode node, B2LineNDS lin, String fieldName) throws Exception
    {
        B2DataElementNumericItem oldValue = null;
        if (node.existField(fieldName))
            oldValue = (B2DataElementNumericItem)node.getItem(fieldName);
        
        node.addItem(lin, fieldName);
        
        if (oldValue != null)
        {
            B2DataElementNumericItem newValue = (B2DataElementNumericItem)node.getItem(fieldName);
            newValue.setContentUnscaled(newValue.getContentUnscaled() + oldValue.getContentUnscaled());
        }
    }
    
    /**
     * Finds or creates the chain GESAMT, area (characters 0-2), group (3-5) and product (6-8), so
     * "01.02.03" gives area "01", group "02", product "03". Existing nodes are reused, and new
     * ones get NR from their ID plus empty BEZ and BEZ2, which createDescription fills later.
     */
    private B2InfoNode createNodes(String id) throws Exception
    {
        B2InfoNode node = null;
        
        // gesamt...
        NDSNodeID nodeID = new NDSNodeID(GESAMT, "GESAMT");
        B2InfoNode childNode = root.findChildNode(nodeID);
        if (childNode == null)
        {
            node = root.addNode(nodeID, produktComputer);
            node.putItem("NR", new B2DataElementStringItem(0));
            node.putItem("BEZ", new B2DataElementStringItem(0));
            node.putItem("BEZ2", new B2DataElementStringItem(0));
        }
        else
            node = childNode;
        
        // ergänzter node: Bereich...
        nodeID = new NDSNodeID(BEREICH, id.substring(0, 2));
        childNode = node.findChildNode(nodeID);
        if (childNode == null)
        {
            node = node.addNode(nodeID, produktComputer);
            B2DataElementStringItem nr = new B2DataElementStringItem(2);
            nr.fromExternalString(nodeID.toString());
            node.putItem("NR", nr);
            node.putItem("BEZ", new B2DataElementStringItem(0));
            node.putItem("BEZ2", new B2DataElementStringItem(0));
        }
        else
            node = childNode;
        
        // ergänzter node: Produktgruppe...
        nodeID = new NDSNodeID(GRUPPE, id.substring(3, 5));
        childNode = node.findChildNode(nodeID);
        if (childNode == null)
        {
            node = node.addNode(nodeID, produktComputer);
            B2DataElementStringItem nr = new B2DataElementStringItem(2);
            nr.fromExternalString(nodeID.toString());
            node.putItem("NR", nr);
            node.putItem("BEZ", new B2DataElementStringItem(0));
            node.putItem("BEZ2", new B2DataElementStringItem(0));
        }
        else
            node = childNode;
        
        // ergänzter node: Produkt...
        nodeID = new NDSNodeID(PRODUKT, id.substring(6, 8));
        childNode = node.findChildNode(nodeID);
        if (childNode == null)
        {
            // Only product nodes get sachkontoComputer; the levels above them use produktComputer.
            node = node.addNode(nodeID, sachkontoComputer);
            B2DataElementStringItem nr = new B2DataElementStringItem(2);
            nr.fromExternalString(nodeID.toString());
            node.putItem("NR", nr);
            node.putItem("BEZ", new B2DataElementStringItem(0));
            node.putItem("BEZ2", new B2DataElementStringItem(0));
        }
        else
            node = childNode;
        
        return(node);
    }
    
    /**
     * Copies title, date and budget year from a level-1 line onto the root, and throws when no
     * root node exists.
     */
    private boolean createRoot(B2LineNDS lin) throws Exception
    {
        if (root != null)
        {
            // Titel, Datum, Haushaltsjahr
            root.addItem(lin, "ABR-FA");
            root.addItem(lin, "ABR-DATE");
            root.addItem(lin, "ABR-HHJAHR");
            return(true);
        }
        else
            throw new Exception("Root-Knoten existiert nicht!");
    }
    
    /**
     * Reads the catalog text into a map from product number to description, sorted by number. A
     * trimmed line of the form dd.dd.dd starts a new product only after at least six blank lines,
     * a heading line switches the active section, and ">>>ENDE<<<" stops reading.
     */
    private TreeMap loadProductCatalog(String fileName) throws Exception
    {
        TreeMap produkte = new TreeMap();
        String activeCmd = "";
        int spaceLines = 0, leistungCount = 0, kennzahlCount = 0;
        ProduktBeschreibung beschreibung = null;
        
        // Lade die Datensätze der Datei...
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
        try
        {
        String line = reader.readLine();
        while(line != null)
        {
            line = line.trim();
            // Counts lines since the last non-empty one; it is reset only after a line is handled,
            // so six blank lines before a number line bring it to 7 there.
            spaceLines++;
            
            if (commands.indexOf(line) != -1)
            {
                // A heading restarts the entry numbering of the table sections, so each table
                // counts from 1.
                activeCmd = line;
                if (activeCmd.equals("Leistungsumfang"))
                    leistungCount = 0;
                else
                if (activeCmd.equals("Kennzahlen"))
                    kennzahlCount = 0;
            }
            else
            if (line.matches("\\d\\d\\.\\d\\d\\.\\d\\d") && spaceLines > 6)
            {
                // A duplicate product number aborts loading; initialize catches this and only logs
                // it.
                if (produkte.containsKey(line))
                    throw new Exception("Produkt " + line + " mehrfach vorhanden.");
                beschreibung = new ProduktBeschreibung();
                produkte.put(line, beschreibung);
                // Lines right after the number are taken as the product name until the next
                // heading.
                activeCmd = commands.get(0).toString();
            }
            else
            if (line.equals(">>>ENDE<<<"))
                break;
            else
            if (commands.indexOf(activeCmd) < commands.size())
            {
                if (activeCmd.equals("Leistungsumfang"))
                {
                    // Blank lines are dropped until seven entries exist; after that empty lines
                    // are kept, since they mark empty cells and the end of the table in
                    // createDescription.
                    if (line.length() != 0 || leistungCount >= 7)
                    {
                        leistungCount++;
                        beschreibung.put(activeCmd + "." + leistungCount, line);
                    }
                }
                else
                if (activeCmd.equals("Kennzahlen"))
                {
                    if (line.length() != 0 || kennzahlCount >= 7)
                    {
                        kennzahlCount++;
                        beschreibung.put(activeCmd + "." + kennzahlCount, line);
                    }
                }
                else
                if (beschreibung != null)
                    beschreibung.put(activeCmd, line);
            }
            // Only a non-empty line resets the blank-line count.
            if (line.length() > 0)
                spaceLines = 0;
            
            line = reader.readLine();
        }
        }
        finally
        {
            // Closes the file even when parsing throws.
            reader.close();
        }
        
        return(produkte);
    }
    
    /**
     * Order matters: super.initialize first, then the schema, then the field list and computers,
     * then the catalog nodes, which use the computers.
     */
    @Override
    public void initialize() throws Exception
    {
        super.initialize();
        
        try
        {
            pzListe = new PlanZeilenListe(properties.getProperty("FinanzplanSchema"));
            // Any DumpSchema value other than "false" dumps the schema.
            if (!properties.getProperty("DumpSchema", "false").equals("false"))
                pzListe.dump();
        }
        catch(Exception e)
        {
            B2Protocol.protocol(0, "Finanzplan-Schema kann nicht geladen werden: " + e.getMessage());
            // Without a schema no product record can be resolved, so the process exits.
            System.exit(1);
        }
        
        // Schema line is the outer loop and field name the inner one, so each line's six fields
        // are adjacent in fieldList.
        for(int i=0; i < pzListe.zeilenIDs.size(); i++)
            for(int j=0; j < fieldNames.length; j++)
                fieldList.add(pzListe.zeilenIDs.get(i)+"_" + fieldNames[j]);
        
        produktComputer = new ProduktComputer(fieldList);
        sachkontoComputer = new SachkontoComputer(pzListe, fieldList, fieldNames);
        
        // Produktinformation holen
        try
        {
            // A catalog failure is only logged; nodes created before the failure stay, and
            // analysis goes on without the rest of the descriptions.
            TreeMap produkte = loadProductCatalog(properties.getProperty("ProduktKatalog"));
            B2Protocol.protocol(0, produkte.keySet().size() + " Produkte eingelesen.");
            
            int produktCount = 0;
            Iterator it = produkte.keySet().iterator();
            while (it.hasNext())
            {
                String key = it.next().toString();
                // Catalog products get their nodes before any NDS line, so createProduct later
                // finds and reuses them.
                B2InfoNode node = createNodes(key);
                if (node != null)
                {
                    ProduktBeschreibung produkt = (ProduktBeschreibung)produkte.get(key);
                    createDescription(produkt,node);
                    produktCount++;
                }
                else
                    B2Protocol.protocol(0, "Produktbeschreibung für " + key + " konnte nicht verarbeitet werden");
            }
            
            B2Protocol.protocol(0, produktCount + " Produkte verarbeitet.");
        }
        catch(Exception e)
        {
            B2Protocol.protocol(0, "Produktkatalog kann nicht geladen werden: " + e.getMessage());
        }
    }
}
