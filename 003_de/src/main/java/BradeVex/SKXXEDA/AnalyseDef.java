/*
 * Builds a tree of info nodes from parsed EDA print lines by sending each line, by its identifier,
 * to a handler for that line kind. On the left page, handlers create or reuse nodes keyed by field
 * contents. New nodes are nested under the current right outer node, which lets later lines hang
 * below the latest EPLAN, ABSNT, GLIDER or EINAUS section. Each handled node is registered in the
 * node list. Right-page text lines instead fill fields into the node recorded for the current
 * line. Subclasses supply the header and posting handlers, and lines no handler accepts go to the
 * protocol.
 */
package BradeVex.SKXXEDA;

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

public abstract class AnalyseDef extends AbstractDefEDA
{
    /**
     * Node type codes. The constructor registers each type name at the index equal to its code, in
     * ascending order, so names and codes must stay aligned.
     */
    protected static final int ROOT = 0;
    protected static final int SKXXEDA = 1;
    protected static final int EPLAN = 2;
    protected static final int ABSNT = 3;
    protected static final int UNTERAB = 4;
    protected static final int GLIDER = 5;
    protected static final int MASNAM = 6;
    protected static final int EINAUS = 7;
    protected static final int POSTEN = 8;
    protected static final int TEXT = 9;

    protected int postenLineCount = 0;
    /**
     * Passed unchanged to addNode for new nodes: einausComputer for EINAUS, gliderComputer for
     * GLIDER, and summenComputer below for EPLAN and ABSNT; none is assigned in this class.
     */
    protected AbstractComputer einausComputer;
    protected AbstractComputer gliderComputer;
    protected AbstractComputer summenComputer;
    protected B2DataElementStringItem koBez1 = null;
    protected B2DataElementStringItem koBez2 = null;
    protected B2DataElementDecimalItem tempDecimalItem;
    protected B2DataElementDecimalItem tempDecimalItemWithCent;
    /**
     * Holds "E" or "A" from the last EINAUS line, or empty after a GLIDER line; it is used to
     * detect two equal sections in a row.
     */
    private String lastBetArt;
    protected BaseNodeID skxxID = null;
    /**
     * Holds the last TEXT node created, so a following text line with an empty GRUPIE can be
     * chained below it as a continuation.
     */
    protected B2InfoNode currentTextNode = null;
    protected boolean hasUNTERAB = false;
    protected boolean hasGLIDER = false;

    public AnalyseDef()
    {
        this.lastBetArt = "";
        this.tempDecimalItem = new B2DataElementDecimalItem(14, 0, 1, true, false);
        this.tempDecimalItemWithCent = new B2DataElementDecimalItem(14, 2, 1, true, false);

        nodeTypeNames.add(ROOT, "ROOT");
        nodeTypeNames.add(SKXXEDA, "SKXXEDA");
        nodeTypeNames.add(EPLAN, "EPLAN");
        nodeTypeNames.add(ABSNT, "ABSNT");
        nodeTypeNames.add(UNTERAB, "UNTERAB");
        nodeTypeNames.add(GLIDER, "GLIDER");
        nodeTypeNames.add(MASNAM, "MASNAM");
        nodeTypeNames.add(EINAUS, "EINAUS");
        nodeTypeNames.add(POSTEN, "POSTEN");
        nodeTypeNames.add(TEXT, "TEXT");
    }

    /** Hier findet die komplette Analyse statt.
     * Intern wird die analyse Prozedur für die unterschiedlichen
     * Zeilenarten ( EDA Line identifier) aufgerufen.
     * @param lin die zu analysierende Zeile
     * @throws java.lang.Exception */
    @Override
    public void analyseI(B2LineEDA lin) throws Exception
    {
        try
        {
            // Runs for every line before dispatch, including lines that no branch handles.
            nextLine();

            String id = lin.linedef.identifier;
            boolean result = false;

            // An identifier that matches no branch leaves result false, so the line is protocolled
            // below.
            if (id.equals("1SK1101") || id.equals("2SK1101")) // Seite
            {
                result = analyseSeite(lin);
            } else if (id.equals("1SK0901") || id.equals("1SK0902") || id.equals("1SK0908") || id.equals("1SK0909") || id.equals("1SK0910") || id.equals("1SK0912")) // Kopf
            {
                result = analyseSKXXEDA(lin);
            } else if (id.equals("1SK0904")) // EPLAN
            {
                result = analyseEPLAN(lin);
            } else if (id.equals("1SK0905")) // ABSNT
            {
                result = analyseABSNT(lin);
            } else if (id.equals("1SK0906")) // GLIDER
            {
                result = analyseGLIDER(lin);
            } else if (id.equals("1SK0301") || id.equals("1GK0301")) // Einnahmen/Ausgaben
            {
                result = analyseEinnahmeAusgabe(lin);
            } else if (id.equals("1PO0101")) // Posten
            {
                result = analysePosten(lin);
            } else  if (id.equals("2PO0101")) // Text
            {
                result = analyseText(lin);
            }

            if (!result)
            {
                // Writes the raw line at level 200, marked with "==>", for lines that were
                // rejected or unknown.
                B2Protocol.protocol(200, "==>" + lin.zeile);
            }
        } catch (Exception e)
        {
            // Logs the raw failing line and the exception, then rethrows so the caller still sees
            // the failure.
            B2Protocol.protocol("----------------------------------");
            B2Protocol.protocol("Fehler in Zeile:\n" + lin.zeile + "\n");
            B2Protocol.getInstance().error(e);
            B2Protocol.protocol("----------------------------------");
            throw e;
        }
    }

    /** analyseSKXXEDA betreffen die Zeilen bis zum Beginn des Ausdrucks der Posten */
    protected abstract boolean analyseSKXXEDA(B2LineEDA lin) throws Exception;

    /**
     * On the left page, looks up the EPLAN node keyed by field 010 from root. If it is missing,
     * adds it under the right outer node with field 011 as EPBEZ and makes it the new right outer
     * node. A found node is only registered, not made right outer. Returns true on both pages, so
     * right-page lines are accepted without any action.
     */
    private boolean analyseEPLAN(B2LineEDA lin) throws Exception
    {
        if (isLeftPage())
        {
            BaseNodeID id = new EDANodeID(EPLAN, lin, new String[] {"010"});
            B2InfoNode node = root.findChildNode(id);
            if (node == null)
            {
                node = getRightOuterNode().addNode(id, summenComputer);
                node.addItemAsKey(lin, "010", "EPLAN");
                node.addItem(lin, "011", "EPBEZ");
                setRightOuterNode(node);
            }
            addToNodeList(node);
        }

        return true;
    }

    /**
     * Same pattern as analyseEPLAN, with key field 020 and field 021 stored as ABBEZ.
     */
    private boolean analyseABSNT(B2LineEDA lin) throws Exception
    {
        if (isLeftPage())
        {
            BaseNodeID id = new EDANodeID(ABSNT, lin, new String[] {"020"});
            B2InfoNode node = root.findChildNode(id);
            if (node == null)
            {
                node = getRightOuterNode().addNode(id, summenComputer);
                node.addItemAsKey(lin, "020", "ABSNT");
                node.addItem(lin, "021", "ABBEZ");
                setRightOuterNode(node);
            }
            addToNodeList(node);
        }

        return true;
    }
    /**
     * Same pattern with fields 030 and 031 and gliderComputer. Clearing lastBetArt first means the
     * first EINAUS section in a new GLIDER is never reported as a duplicate.
     */
    private boolean analyseGLIDER(B2LineEDA lin) throws Exception
    {
        if (isLeftPage())
        {
            lastBetArt = "";

            BaseNodeID id = new EDANodeID(GLIDER, lin, new String[] {"030"});
            B2InfoNode node = root.findChildNode(id);
            if (node == null)
            {
                node = getRightOuterNode().addNode(id, gliderComputer);
                node.addItemAsKey(lin, "030", "GLIDER");
                node.addItem(lin, "031", "GLIBEZ");
                setRightOuterNode(node);
            }
            addToNodeList(node);
            hasGLIDER = true;
        }

        return true;
    }
    /**
     * Accepts only left-page lines. The field number depends on the identifier: 001 for 1SK0301
     * and 101 for 1GK0301. A field content other than the two spaced headings rejects the line.
     */
    protected boolean analyseEinnahmeAusgabe(B2LineEDA lin) throws Exception
    {
        if (isLeftPage())
        {
            String fieldNr = null;

            if (lin.linedef.identifier.equals("1SK0301"))
            {
                fieldNr = "001";
            } else if (lin.linedef.identifier.equals("1GK0301"))
            {
                fieldNr = "101";
            }
            else
            {
                return false;
            }

            BaseNodeID id = null;
            B2DataElementItem typItem = new B2DataElementStringItem(1);
            String fieldContent = lin.getFieldContent(fieldNr).trim();
            // The id is keyed by the field content, so the EINNAHMEN and AUSGABEN sections get
            // different nodes.
            id = new EDANodeID(EINAUS, lin, new String[] {fieldNr});

            if (fieldContent.equals("E I N N A H M E N"))
            {
                typItem.fromExternalString("E");
            } else if (fieldContent.equals("A U S G A B E N"))
            {
                typItem.fromExternalString("A");
            }
            else
            {
                return false;
            }

            // The lookup is scoped to the GLIDER ancestor of the right outer node, falling back to
            // root when there is none.
            B2InfoNode gliderNode = getRightOuterNode().getParent(GLIDER);
            B2InfoNode node = (gliderNode != null ? gliderNode : root).findChildNode(id);
            if (node == null)
            {
                node = getRightOuterNode().addNode(id, einausComputer);
                node.putItem("BETART", typItem);
            } else if (typItem.toString().equals(lastBetArt))
            {
                if (lastBetArt.equals("E"))
                {
                    errors.add("Doppelter Abschnitt EINNAHMEN in Abschnitt " + node.getParent().getID().toString());
                } else
                {
                    errors.add("Doppelter Abschnitt AUSGABEN in Abschnitt " + node.getParent().getID().toString());
                }
            }
            // New and reused nodes both become the right outer node, so following posting lines
            // attach to this section.
            setRightOuterNode(node);
            lastBetArt = typItem.toString();
            
            addToNodeList(node);
            
            return true;
        }

        return false;
    }

    protected abstract boolean analysePosten(B2LineEDA lin) throws Exception;

    protected boolean analyseText(B2LineEDA lin) throws Exception
    {
        // Lines whose text from index 14 onward is blank are rejected and protocolled.
        if (lin.zeile.substring(14).trim().equals(""))
        {
            return false;
        }

        B2InfoNode node = null;
        B2DataElementStringItem content = null;
        String grupie = null;

        if (isLeftPage())
        {
            BaseNodeID id = null;

            // A non-empty GRUPIE (field 003) starts a new text group. The GLIDER ancestor is
            // searched for a POSTEN node with the same GRUPIE, and the TEXT node goes under that
            // posting, or directly under the GLIDER if none is found. Without a GLIDER ancestor,
            // no node is made and an error follows.
            grupie = lin.getFieldContent("003").trim();
            if (!grupie.equals(""))
            {
                // wenn ein Text denselben GRUPIE hat wie ein POSTEN
                // suchen wir auf jeden Fall in dem GLIDER Knoten nach dem POSTEN
                id = new EDANodeID(POSTEN, grupie);
                B2InfoNode gliderNode = getRightOuterNode().getParent(GLIDER);
                B2InfoNode parentNode = null;
                if (gliderNode != null)
                {
                    parentNode = gliderNode.findChildNodeExpensive(id);
                }
                if (parentNode == null)
                {
                    parentNode = gliderNode;
                }
                if (parentNode != null)
                {
                    id = new EDANodeID(TEXT, grupie);
                    currentTextNode = parentNode.addNode(id, null);
                    currentTextNode.setComputable(false);
                    node = currentTextNode;
                }
            } else if (currentTextNode != null)
            {
                // Continuation line: takes GRUPIE from the previous text node and nests a new TEXT
                // node under it, so a multi-line text becomes a chain.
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
        } else
        {
            // On the right page, the node registered for this line is used and its stored GRUPIE
            // is written back.
            node = getNodeAtCurrentLine();
            // On the right page the node recorded for this line is used. A missing node is
            // handled by the null check below.
            grupie = node != null ? node.getData("GRUPIE") : null;
        }


        if (node != null)
        {
            // The item length equals the GRUPIE length, for example "12" gives a two-character
            // item.
            content = new B2DataElementStringItem(grupie.length());
            content.fromExternalString(grupie);
            node.addItem(lin, "001", "MASART");
            node.addItem(lin, "002", "MASNUM");
            node.putItem("GRUPIE", content);
            // Both text fields are stored as 72-character string items.
            node.addItem(lin, "004", "TEXT1", new B2DataElementStringItem(72));
            node.addItem(lin, "005", "TEXT2", new B2DataElementStringItem(72));
            return true;
        }

        // Reached when no GLIDER context or earlier text node exists, or when the right page has
        // no node for this line.
        errors.add("Textnode konnte nicht verarbeitet werden!");

        return false;
    }

    @Override
    public B2RSLGroupEDA getRSLGroup(B2LineDefEDA lineDefEDA) throws Exception
    {
        if (lineDefEDA.identifier.equals("1SK0908"))
        {
            return mainRslGroup;
        }
        else if (lineDefEDA.identifier.equals("1SK0909"))
        {
            return mainRslGroup;
        }
        else if (lineDefEDA.identifier.equals("1PO0101"))
        {
            return mainRslGroup;
        }

        return super.getRSLGroup(lineDefEDA);
    }
}
