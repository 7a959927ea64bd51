/*
 * Sorts each report line by its line-definition identifier and hands it to a handler that builds a
 * tree of info nodes of the types FUHHEDA, POSTEN and HST, then stores the line's fields on a node
 * as named items. On a left page a handler creates or finds the node, often makes it the right
 * outer node (the parent for later new nodes) and registers it with addToNodeList. On other pages
 * it takes the node from getNodeAtCurrentLine instead. koBez1 carries the 1SK0901 text across
 * calls until a 1SK0902 line stores it. Lines that no handler accepts are logged at level 200;
 * exceptions are logged with the raw line and rethrown.
 */
package BradeVex.FUHHEDA;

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
    /**
     * These values serve both as EDANodeID types and as indexes into nodeTypeNames, which the
     * constructor fills in ascending order.
     */
    protected static final int ROOT   = 0;
    protected static final int FUHHEDA = 1;
    protected static final int POSTEN   = 2;
    protected static final int HST      = 3;
    
    
    /**
     * Set only by a left-page 1SK0901 line and never reset, so a 1SK0902 line without a fresh
     * 1SK0901 before it stores the previous value, or null.
     */
    private B2DataElementStringItem koBez1 = null;
    /**
     * One instance is passed to addItem for all three PLAWER fields of every 1GF0804 line.
     */
    private B2DataElementDecimalItem tempDecimalItem;
    
    //----------------------------------------------------
    public AnalyseDef()
      {
       tempDecimalItem = new B2DataElementDecimalItem(14, 0, 1, true, false);
       
       
       nodeTypeNames.add(ROOT, "ROOT");
       nodeTypeNames.add(FUHHEDA, "FUHHEDA");
       nodeTypeNames.add(POSTEN, "POSTEN");
       nodeTypeNames.add(HST, "HST");

      }

    //----------------------------------------------------
    
    
    public void analyseI(B2LineEDA lin) throws Exception
      {
       try
          {
           
           boolean isAnalysiert = false;
           // Called before dispatch, so it runs even for identifiers that no branch handles.
           nextLine();
           
           String id = lin.linedef.identifier;
           // The exact-match checks for 1GF0801, 1GF0901 and 1GF0902 come before the "1GF08"
           // prefix test, so 1GF0801 reaches Zeile1. Under the prefix, 1GF0804 goes to Zeile3,
           // 1GF0805 to Zeile4 and 1GF0806 to Zeile5, while 1GF0803 matches nothing.
           if(id.equals("1SK1101"))    {isAnalysiert = analyseSeite(lin);}
           
           else if(id.equals("1SK0901") || id.equals("1SK0902") || id.equals("1SK0904") || id.equals("1SK0905"))
                  	{isAnalysiert = analyseFUHHEDA(lin);}
           
           else if(id.equals("1GF0801") || id.equals("1GF0901"))
           				{isAnalysiert = analyseDATEN_Zeile1(lin);}
           
           else if(id.equals("1GF0902"))
           				{isAnalysiert = analyseDATEN_Zeile2(lin);}
           
           else if(id.startsWith("1GF08"))
               {
               if(id.endsWith("4"))
           			{isAnalysiert = analyseDATEN_Zeile3(lin);}
               else if(id.endsWith("5"))
				        {isAnalysiert = analyseDATEN_Zeile4(lin);}
               else if(id.endsWith("6"))
				        {isAnalysiert = analyseDATEN_Zeile5(lin);}
               }

           else if(id.equals("1PO0101"))    {isAnalysiert = analyseHST(lin);}
           
           
           // False either when no branch matched or when the handler declined the line; processing
           // still continues.
           if(!isAnalysiert)
               B2Protocol.protocol(200,"==>" + lin.zeile);

           }
       catch(Exception e)
          {
          // The line text is written to the protocol before rethrowing, so the caller's failure
          // can be traced to its input.
          B2Protocol.protocol( "----------------------------------");
          B2Protocol.protocol( "Fehler in Zeile:\n" + lin.zeile + "\n");
          B2Protocol.getInstance().error(e);
          B2Protocol.protocol( "----------------------------------");
          throw e;
          }
      }

         
    //....................................................
    
    private boolean analyseFUHHEDA(B2LineEDA lin) throws Exception
        {
        BaseNodeID id;
        B2InfoNode node = null;
        String inhalt;
        
        // Only left-page lines create nodes or change the right outer node; other pages look up
        // the node recorded for the current line.
        if(isLeftPage())
            {
            if(lin.linedef.identifier.equals("1SK0901"))   // Kontobezeichnung
                {
                inhalt = lin.getFieldContent("901");

                // The item is sized to the exact length of the field content.
                koBez1 = new B2DataElementStringItem(inhalt.length());
                koBez1.fromExternalString(inhalt);
                return true;
                }
            else if(lin.linedef.identifier.equals("1SK0902"))   // Kontobezeichnung
                {
                id = new EDANodeID(FUHHEDA, lin, new String[] {"902"});

                // Looking the node up under root first means a repeated account key reuses its
                // node instead of adding a duplicate. Only a new node is hung under the right
                // outer node and becomes the new one.
                node = root.findChildNode(id);
                if (node == null)
                    {
                    node = getRightOuterNode().addNode(id, null);
                    setRightOuterNode(node);
                    }	            
                }
            else if(lin.linedef.identifier.equals("1SK0904"))
                {
                node = getRightOuterNode();
                // 1SK0904 and 1SK0905 attach to the right outer node only when it is a FUHHEDA
                // node. Otherwise node stays null, the method returns false and the line is
                // logged.
                if(node.getID().getType() != FUHHEDA)
                    node = null;
                }
            else if(lin.linedef.identifier.equals("1SK0905"))
                {
                node = getRightOuterNode();
                if(node.getID().getType() != FUHHEDA)
                    node = null;
                }
            
            
            if(node != null)
                addToNodeList(node);
            }
        else
            node = getNodeAtCurrentLine();
            
        if(node != null)
            {
            if(lin.linedef.identifier.equals("1SK0902"))   // Kontobezeichnung
                {
                // KOBEZ1 is stored only here because koBez1 is filled only on a left page.
                if(isLeftPage())
                    node.putItem("KOBEZ1", koBez1);
                node.addItem(lin, "902", "KOBEZ2");
                return true;
                }
            else if(lin.linedef.identifier.equals("1SK0904"))
                {
                node.addItem(lin, "013", "AINTSD3");
                return true;
                }
            else if(lin.linedef.identifier.equals("1SK0905"))
                {
                node.addItem(lin, "101", "GJHHAN1");
                node.addItem(lin, "102", "GJHHAN2");
                node.addItem(lin, "103", "GJHHAN3");
                return true;
                }
            }
        
        
        // Also reached by 1SK0901 on a right page, since no item branch handles that identifier.
        return false;
        }
    
    //....................................................

    private boolean analyseDATEN_Zeile1(B2LineEDA lin) throws Exception
        {
        // Only a separator with "--" in field 001 opens a new POSTEN node. It returns true on any
        // page, but only a left page adds the node.
        if(lin.getFieldContent("001").trim().startsWith("--"))
            {
            if(isLeftPage())
                {
                BaseNodeID id = new EDANodeID(POSTEN, lin.linedef.identifier);
                
                B2InfoNode node = getRightOuterNode().addNode(id, null);
                setRightOuterNode(node);
                
                addToNodeList(node);
                }
            return true;
            }
        
        return false;
        }
    
    //....................................................
    
    private boolean analyseDATEN_Zeile2(B2LineEDA lin) throws Exception
        {
        // Here the whole trimmed field 002 must be exactly "==", not just start with it.
        if(lin.getFieldContent("002").trim().equals("=="))
            {
            if(isLeftPage())
                {
                BaseNodeID id = new EDANodeID(POSTEN, lin.linedef.identifier);
                
                B2InfoNode node = getRightOuterNode().addNode(id, null);
                setRightOuterNode(node);
                
                addToNodeList(node);
                }
            return true;
            }
        
        return false;
        
        }
    
    //....................................................

    private boolean analyseDATEN_Zeile3(B2LineEDA lin) throws Exception
        {
        // Blank text from index 14 onward means there is no data. A line shorter than 14
        // characters makes substring throw, which analyseI logs and rethrows.
        if(lin.zeile.substring(14).trim().equals(""))
            return false;
        
        
        B2InfoNode node = null;
        if(isLeftPage())
            {
            BaseNodeID id = new EDANodeID(POSTEN, lin.linedef.identifier);
            
            node = getRightOuterNode().addNode(id, null);
            setRightOuterNode(node);
            
            addToNodeList(node);
            }
        else
            node = getNodeAtCurrentLine();

        
        if(node != null)
            {
            // Any 1GF08…4 identifier reaches this method, but only 1GF0804 adds items. Others
            // still create a node on a left page and then return false.
            if(lin.linedef.identifier.equals("1GF0804"))
                {
                node.addItem(lin, "011", "TEXT11");
                node.addItem(lin, "013", "TEXT13");

                // These decimal fields use tempDecimalItem, unlike the PLAWER fields of HST lines.
                node.addItem(lin, "101", "PLAWER1", tempDecimalItem);
				node.addItem(lin, "102", "PLAWER2", tempDecimalItem);
				node.addItem(lin, "103", "PLAWER3", tempDecimalItem);
                return true;
                }
            
            }
        return false;
        }

    //....................................................
    
    private boolean analyseDATEN_Zeile4(B2LineEDA lin) throws Exception
        {
        B2InfoNode node = null;
        if(isLeftPage())
            {
            // No node is created here. The fields go onto the current right outer node left by an
            // earlier handler, and that node is registered again for this line.
            node = getRightOuterNode();
            addToNodeList(node);
            }
        else
            node = getNodeAtCurrentLine();

        
        if(node != null)
            {
            node.addItem(lin, "021", "TEXT21");
            node.addItem(lin, "023", "TEXT23");
            return true;
            }
        return false;
        }
    
    //....................................................
    
    private boolean analyseDATEN_Zeile5(B2LineEDA lin) throws Exception
        {
        B2InfoNode node = null;
        if(isLeftPage())
            {
            // Same pattern as Zeile4, with fields 031 and 033.
            node = getRightOuterNode();
            addToNodeList(node);
            }
        else
            node = getNodeAtCurrentLine();

        
        if(node != null)
            {
            node.addItem(lin, "031", "TEXT31");
            node.addItem(lin, "033", "TEXT33");
            return true;
            }
        return false;
        }

    //....................................................
    
    private boolean analyseHST(B2LineEDA lin) throws Exception
        {
        B2InfoNode node = null;
        if(isLeftPage())
            {
            // The new HST node becomes the right outer node, so later Zeile4/Zeile5 lines and new
            // nodes attach beneath it.
            BaseNodeID id = new EDANodeID(HST, lin.linedef.identifier);
            
            node = getRightOuterNode().addNode(id, null);
            setRightOuterNode(node);
            
            addToNodeList(node);
            }
        else
            node = getNodeAtCurrentLine();

        
        if(node != null)
            {
            node.addItem(lin, "011", "SABUTE");
            node.addItem(lin, "012", "GLIEDER");
            node.addItem(lin, "013", "GRUPIE");
            
            // Added without a decimal template, so they take addItem's default handling.
            node.addItem(lin, "101", "PLAWER1");
            node.addItem(lin, "102", "PLAWER2");
            node.addItem(lin, "103", "PLAWER3");
            return true;
            }
        return false;
        }
    
    //....................................................
    
    }
