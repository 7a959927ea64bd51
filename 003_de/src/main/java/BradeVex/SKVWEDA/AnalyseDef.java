/*
 * Supplies the column names and the header and item line parsing that sit on top of the shared
 * analysis base in BradeVex.SKXXEDA. The constructor fills the three computer fields that the base
 * class attaches to the nodes it builds, and the base class's analyseI calls both overridden
 * methods according to the line identifier. On a left page each method finds or builds a node and
 * registers it with addToNodeList; on other pages it takes the node from getNodeAtCurrentLine and
 * only reads fields into it. The header state (koBez1, koBez2, skxxID) and the item state
 * (postenLineCount) carry over from one line to the next, so lines must arrive in report order.
 */
package BradeVex.SKVWEDA;

import BradeVex.CommonComputers.SaldoComputer;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LineEDA;
import de.ixnovo.javaPrint.BaseNodeID;
import de.ixnovo.javaPrint.EDANodeID;
import de.ixnovo.javaPrint.SummenComputer;

public abstract class AnalyseDef extends BradeVex.SKXXEDA.AnalyseDef
{
    /**
     * The 28 names in einausComputer and gliderComputer are exactly the decimal item names that
     * analysePosten stores on the first line of an item: two HPL groups and five FPL groups, each
     * with ALT, HSK, RBS and NEU. An item renamed in analysePosten has to be renamed in these
     * lists as well, or they no longer name it.
     */
    public AnalyseDef()
    {
        // The base class attaches this SummenComputer to each EINNAHMEN/AUSGABEN node it creates.
        einausComputer = new SummenComputer(new String[]
            {
                "HPL-ALT_1"
                ,"HPL-HSK_1"
                ,"HPL-RBS_1"
                ,"HPL-NEU_1"
                ,"HPL-ALT_2"
                ,"HPL-HSK_2"
                ,"HPL-RBS_2"
                ,"HPL-NEU_2"
                ,"FPL-ALT_1"
                ,"FPL-HSK_1"
                ,"FPL-RBS_1"
                ,"FPL-NEU_1"
                ,"FPL-ALT_2"
                ,"FPL-HSK_2"
                ,"FPL-RBS_2"
                ,"FPL-NEU_2"
                ,"FPL-ALT_3"
                ,"FPL-HSK_3"
                ,"FPL-RBS_3"
                ,"FPL-NEU_3"
                ,"FPL-ALT_4"
                ,"FPL-HSK_4"
                ,"FPL-RBS_4"
                ,"FPL-NEU_4"
                ,"FPL-ALT_5"
                ,"FPL-HSK_5"
                ,"FPL-RBS_5"
                ,"FPL-NEU_5"
            });
        // This SaldoComputer is attached by the base class to each GLIDER node.
        gliderComputer = new SaldoComputer(new String[]
                {
                    "HPL-ALT_1"
                    ,"HPL-HSK_1"
                    ,"HPL-RBS_1"
                    ,"HPL-NEU_1"
                    ,"HPL-ALT_2"
                    ,"HPL-HSK_2"
                    ,"HPL-RBS_2"
                    ,"HPL-NEU_2"
                    ,"FPL-ALT_1"
                    ,"FPL-HSK_1"
                    ,"FPL-RBS_1"
                    ,"FPL-NEU_1"
                    ,"FPL-ALT_2"
                    ,"FPL-HSK_2"
                    ,"FPL-RBS_2"
                    ,"FPL-NEU_2"
                    ,"FPL-ALT_3"
                    ,"FPL-HSK_3"
                    ,"FPL-RBS_3"
                    ,"FPL-NEU_3"
                    ,"FPL-ALT_4"
                    ,"FPL-HSK_4"
                    ,"FPL-RBS_4"
                    ,"FPL-NEU_4"
                    ,"FPL-ALT_5"
                    ,"FPL-HSK_5"
                    ,"FPL-RBS_5"
                    ,"FPL-NEU_5"
                });
            
        // These 84 names are the same 28 columns, once with each of the prefixes EIN_, AUS_ and
        // SALDO_. The computer goes to header nodes created below and to EPLAN and ABSNT nodes
        // created in the base class.
        summenComputer = new SummenComputer(new String[]
            {
                "EIN_HPL-ALT_1"
                ,"EIN_HPL-HSK_1"
                ,"EIN_HPL-RBS_1"
                ,"EIN_HPL-NEU_1"
                ,"EIN_HPL-ALT_2"
                ,"EIN_HPL-HSK_2"
                ,"EIN_HPL-RBS_2"
                ,"EIN_HPL-NEU_2"
                ,"EIN_FPL-ALT_1"
                ,"EIN_FPL-HSK_1"
                ,"EIN_FPL-RBS_1"
                ,"EIN_FPL-NEU_1"
                ,"EIN_FPL-ALT_2"
                ,"EIN_FPL-HSK_2"
                ,"EIN_FPL-RBS_2"
                ,"EIN_FPL-NEU_2"
                ,"EIN_FPL-ALT_3"
                ,"EIN_FPL-HSK_3"
                ,"EIN_FPL-RBS_3"
                ,"EIN_FPL-NEU_3"
                ,"EIN_FPL-ALT_4"
                ,"EIN_FPL-HSK_4"
                ,"EIN_FPL-RBS_4"
                ,"EIN_FPL-NEU_4"
                ,"EIN_FPL-ALT_5"
                ,"EIN_FPL-HSK_5"
                ,"EIN_FPL-RBS_5"
                ,"EIN_FPL-NEU_5"
                ,"AUS_HPL-ALT_1"
                ,"AUS_HPL-HSK_1"
                ,"AUS_HPL-RBS_1"
                ,"AUS_HPL-NEU_1"
                ,"AUS_HPL-ALT_2"
                ,"AUS_HPL-HSK_2"
                ,"AUS_HPL-RBS_2"
                ,"AUS_HPL-NEU_2"
                ,"AUS_FPL-ALT_1"
                ,"AUS_FPL-HSK_1"
                ,"AUS_FPL-RBS_1"
                ,"AUS_FPL-NEU_1"
                ,"AUS_FPL-ALT_2"
                ,"AUS_FPL-HSK_2"
                ,"AUS_FPL-RBS_2"
                ,"AUS_FPL-NEU_2"
                ,"AUS_FPL-ALT_3"
                ,"AUS_FPL-HSK_3"
                ,"AUS_FPL-RBS_3"
                ,"AUS_FPL-NEU_3"
                ,"AUS_FPL-ALT_4"
                ,"AUS_FPL-HSK_4"
                ,"AUS_FPL-RBS_4"
                ,"AUS_FPL-NEU_4"
                ,"AUS_FPL-ALT_5"
                ,"AUS_FPL-HSK_5"
                ,"AUS_FPL-RBS_5"
                ,"AUS_FPL-NEU_5"
                ,"SALDO_HPL-ALT_1"
                ,"SALDO_HPL-HSK_1"
                ,"SALDO_HPL-RBS_1"
                ,"SALDO_HPL-NEU_1"
                ,"SALDO_HPL-ALT_2"
                ,"SALDO_HPL-HSK_2"
                ,"SALDO_HPL-RBS_2"
                ,"SALDO_HPL-NEU_2"
                ,"SALDO_FPL-ALT_1"
                ,"SALDO_FPL-HSK_1"
                ,"SALDO_FPL-RBS_1"
                ,"SALDO_FPL-NEU_1"
                ,"SALDO_FPL-ALT_2"
                ,"SALDO_FPL-HSK_2"
                ,"SALDO_FPL-RBS_2"
                ,"SALDO_FPL-NEU_2"
                ,"SALDO_FPL-ALT_3"
                ,"SALDO_FPL-HSK_3"
                ,"SALDO_FPL-RBS_3"
                ,"SALDO_FPL-NEU_3"
                ,"SALDO_FPL-ALT_4"
                ,"SALDO_FPL-HSK_4"
                ,"SALDO_FPL-RBS_4"
                ,"SALDO_FPL-NEU_4"
                ,"SALDO_FPL-ALT_5"
                ,"SALDO_FPL-HSK_5"
                ,"SALDO_FPL-RBS_5"
                ,"SALDO_FPL-NEU_5"
            });
    }

    /** analyseSKXXEDA betreffen die Zeilen bis zum Beginn des Ausdrucks der Posten */
    @Override
    protected boolean analyseSKXXEDA(B2LineEDA lin) throws Exception
    {
        // node stays null when a left-page header line other than 1SK0901 or 1SK0902 arrives
        // before any 1SK0902 has set koBez2; the method then returns false and analyseI only logs
        // the line.
        B2InfoNode node = null;

        if (isLeftPage())
        {
            // 1SK0901 creates no node. It keeps field 001 in koBez1, sized to the field's length,
            // until the next 1SK0902 puts it into the header node.
            if (lin.linedef.identifier.equals("1SK0901"))
            {
                String content = lin.getFieldContent("001");
                koBez1 = new B2DataElementStringItem(content.length());
                koBez1.fromExternalString(content);
                return true;
            }

            if (lin.linedef.identifier.equals("1SK0902"))
            {
                String content = lin.getFieldContent("002");
                koBez2 = new B2DataElementStringItem(content.length());
                koBez2.fromExternalString(content);
                // The header node ID is built from koBez2's text, so two 1SK0902 lines with the
                // same field 002 share one node. The ID is kept in skxxID so that later header
                // lines can find that node again.
                skxxID = new EDANodeID(SKXXEDA, koBez2.toExternalString());
                node = root.findChildNode(skxxID);
                if (node == null)
                {
                    // A new header node gets summenComputer and becomes the right outer node, so
                    // the EPLAN, ABSNT and GLIDER nodes that follow are added beneath it. KOBEZ1
                    // is taken from the last 1SK0901 line, which must therefore come first.
                    node = getRightOuterNode().addNode(skxxID, summenComputer);
                    node.addItem(lin, "002", "KOBEZ2");
                    node.putItem("KOBEZ1", koBez1);
                    setRightOuterNode(node);
                }

                // After registering, a 1SK0902 line falls through to the checks below. It matches
                // neither 1SK0908 nor 1SK0912, so it returns false.
                addToNodeList(node);
            }
            else if (koBez2 != null)
            {
                // The header identifiers 1SK0908, 1SK0909, 1SK0910 and 1SK0912 reuse the node that
                // skxxID finds.
                node = root.findChildNode(skxxID);
                addToNodeList(node);
            }
        }
        else
        {
            // On other pages the node comes from getNodeAtCurrentLine, and only the field reading
            // below runs.
            node = getNodeAtCurrentLine();
        }

        if (node != null)
        {
            // Only 1SK0908 and 1SK0912 carry data. A 1SK0909 or 1SK0910 line is registered with
            // the node but returns false.
            if (lin.linedef.identifier.equals("1SK0908"))
            {
                // Fields 049 to 055 go into seven items of the header node.
                node.addItem(lin, "049", "GJHHAN");
                node.addItem(lin, "050", "GJHHAN1");
                node.addItem(lin, "051", "GJFINP1");
                node.addItem(lin, "052", "GJFINP2");
                node.addItem(lin, "053", "GJFINP3");
                node.addItem(lin, "054", "GJFINP4");
                node.addItem(lin, "055", "GJFINP5");
                return true;
            }
            else if (lin.linedef.identifier.equals("1SK0912"))
            {
                // Datum
                node.addItem(lin, "081", "DATUM1");
                node.addItem(lin, "082", "DATUM2");
                node.addItem(lin, "083", "DATUM3");
                node.addItem(lin, "084", "DATUM4");
                node.addItem(lin, "085", "DATUM5");
                node.addItem(lin, "086", "DATUM6");
                node.addItem(lin, "087", "DATUM7");
                return true;
            }
        }
        
        return false;
    }

    @Override
    protected boolean analysePosten(B2LineEDA lin) throws Exception
    {
        // Returning here leaves postenLineCount unchanged.
        if (lin.zeile.trim().startsWith("IA99")) // check for end of resultList
        {
            return false;
        }

        B2InfoNode node = null;

        if (isLeftPage())
        {
            // Field 001 is zu and field 002 is grupie, both trimmed; together they decide whether
            // this line starts an item.
            String zu = lin.getFieldContent("001").trim(), grupie = lin.getFieldContent("002").trim();

            // A blank field 001 with a non-blank field 002 starts a new item: the count goes to 0,
            // so the increment below makes it 1. When both fields are blank, the line continues
            // the current item.
            if (zu.equals(""))
            {
                if (!grupie.equals(""))
                {
                    postenLineCount = 0;
                }
            }
            else
            {
                // With a non-blank field 001, an existing POSTEN node for grupie becomes the right
                // outer node. The count is not reset, so the line continues that item, unless no
                // item line has been counted yet.
                BaseNodeID id = new EDANodeID(POSTEN, grupie);
                node = root.findChildNode(id);
                if (node != null)
                {
                    setRightOuterNode(node);
                }
            }

            // Worked trace: a line with blank 001 and grupie "4711" gives 1 and a new node. The
            // next two lines, with both fields blank, give 2 and 3 and reuse the right outer node.
            // A fourth such line gives 4.
            postenLineCount++;
            if (postenLineCount == 1)
            {
                BaseNodeID id = new EDANodeID(POSTEN, grupie);
                // The item node has no computer. It becomes the right outer node so that
                // continuation lines pick it up.
                node = getRightOuterNode().addNode(id, null);
                setRightOuterNode(node);
            }
            else
            {
                node = getRightOuterNode();
            }

            addToNodeList(node);

        }
        else
        {
            node = getNodeAtCurrentLine();
            // The count is restored for this line, so the same field set is chosen below as on the
            // left page.
            postenLineCount = getLineCountAtCurrentLine();
        }

        if (node != null)
        {
            // Field numbers follow the columns: 011 to 014 and 021 to 024 for the two HPL groups,
            // and x01 to x04 for FPL group x from 1 to 5. Each decimal value is read through
            // tempDecimalItem.
            if (postenLineCount == 1)
            {
                node.addItemAsKey(lin, "002", "GRUPIE");
                node.addItem(lin, "003", "BEZEIC_1");
                node.addItem(lin, "011", "HPL-ALT_1", tempDecimalItem);
                node.addItem(lin, "012", "HPL-HSK_1", tempDecimalItem);
                node.addItem(lin, "013", "HPL-RBS_1", tempDecimalItem);
                node.addItem(lin, "014", "HPL-NEU_1", tempDecimalItem);
                node.addItem(lin, "021", "HPL-ALT_2", tempDecimalItem);
                node.addItem(lin, "022", "HPL-HSK_2", tempDecimalItem);
                node.addItem(lin, "023", "HPL-RBS_2", tempDecimalItem);
                node.addItem(lin, "024", "HPL-NEU_2", tempDecimalItem);
                node.addItem(lin, "101", "FPL-ALT_1", tempDecimalItem);
                node.addItem(lin, "102", "FPL-HSK_1", tempDecimalItem);
                node.addItem(lin, "103", "FPL-RBS_1", tempDecimalItem);
                node.addItem(lin, "104", "FPL-NEU_1", tempDecimalItem);
                node.addItem(lin, "201", "FPL-ALT_2", tempDecimalItem);
                node.addItem(lin, "202", "FPL-HSK_2", tempDecimalItem);
                node.addItem(lin, "203", "FPL-RBS_2", tempDecimalItem);
                node.addItem(lin, "204", "FPL-NEU_2", tempDecimalItem);
                node.addItem(lin, "301", "FPL-ALT_3", tempDecimalItem);
                node.addItem(lin, "302", "FPL-HSK_3", tempDecimalItem);
                node.addItem(lin, "303", "FPL-RBS_3", tempDecimalItem);
                node.addItem(lin, "304", "FPL-NEU_3", tempDecimalItem);
                node.addItem(lin, "401", "FPL-ALT_4", tempDecimalItem);
                node.addItem(lin, "402", "FPL-HSK_4", tempDecimalItem);
                node.addItem(lin, "403", "FPL-RBS_4", tempDecimalItem);
                node.addItem(lin, "404", "FPL-NEU_4", tempDecimalItem);
                node.addItem(lin, "501", "FPL-ALT_5", tempDecimalItem);
                node.addItem(lin, "502", "FPL-HSK_5", tempDecimalItem);
                node.addItem(lin, "503", "FPL-RBS_5", tempDecimalItem);
                node.addItem(lin, "504", "FPL-NEU_5", tempDecimalItem);
            } else if (postenLineCount == 2)
            {
                node.addItem(lin, "003", "BEZEIC_2");
            } else if (postenLineCount == 3)
            {
                node.addItem(lin, "003", "BEZEIC_3");
            }
            else
            {
                // Four or more lines still return true after the error is recorded, so analyseI
                // does not log the line.
                errors.add("analysePosten(B2LineEDA): mehr als drei Zeilen pro Posten!");
            }

            return true;
        }

        return false;
    }
}
