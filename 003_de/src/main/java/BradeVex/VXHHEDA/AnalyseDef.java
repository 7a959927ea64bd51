/*
 * Builds a tree of B2InfoNode objects from a sequence of EDA lines. analyseI sends each line, by
 * its line-definition identifier, to a handler for one node level: household, EPLAN, ABSNT,
 * UNTERAB, GLIDER, MASNAM, EINAUS, POSTEN or TEXT. On a left page a handler finds or creates the
 * node below the current right outer node, registers it with addToNodeList and copies field values
 * into it as named items. On other pages the handlers take the node from getNodeAtCurrentLine and,
 * for multi-line records, the line count from getLineCountAtCurrentLine. Instance fields hold the
 * running state between calls: the last household id, line counters, the Gliederung level and the
 * current text node.
 */
package BradeVex.VXHHEDA;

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
 * Keeps per-run parsing state in instance fields, so one instance handles one line sequence and
 * the order of calls to analyseI matters.
 */
public abstract class AnalyseDef extends AbstractDefEDA
{
	//NodeTypes für die verwendeten B2InfoNodes
	protected static final int ROOT = 0;
	/**
	 * These codes are both node types and list indexes: the constructor calls ArrayList.add(index,
	 * value) on htmlDataFields with them, which only works if they run from 0 upward without gaps
	 * in insertion order.
	 */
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
	 * Line number within the current POSTEN record (1 to 3); reset to 0 when a left-page line
	 * starts a new GRUPIE, then incremented.
	 */
	private int postenLineCount = 0;
	/**
	 * Line number within the current MASNAM record; reset when a left-page line carries a
	 * non-empty MASNUM field.
	 */
	private int masNamLineCount = 0;

	/**
	 * Holds field 991 from a 1SK0501 line until the next 1SK0502 line creates a household node and
	 * stores it there as KOBEZ1.
	 */
	private B2DataElementStringItem koBez1 = null;

	/**
	 * einausComputer and gliderComputer work on the same 19 value columns, one summing and one
	 * building a saldo; summenComputer works on the 57 EIN_, AUS_ and SALDO_ prefixed variants of
	 * those columns (3 × 19).
	 */
	private AbstractComputer einausComputer;
	private AbstractComputer gliderComputer;
	private AbstractComputer summenComputer;

	/**
	 * Format templates passed to addItem for the POSTEN value columns; the one with 2 as second
	 * argument is used only for AKTREC, the other for every other column and as the source clone
	 * for the _VE items, PLAWER3 and ERMWER2.
	 */
	private B2DataElementDecimalItem tempDecimalItemWithCent = new B2DataElementDecimalItem(14, 2, 1, true, false);
	private B2DataElementDecimalItem tempDecimalItem = new B2DataElementDecimalItem(14, 0, 1, true, false);

	/**
	 * Id of the last household node, built from field 992 on a 1SK0502 line and looked up again
	 * for later 1SK0515 to 1SK0521 lines on the left page.
	 */
	private BaseNodeID vxhhID = null;
	/**
	 * Last TEXT node created; a text line with an empty field 003 is chained below it.
	 */
	protected B2InfoNode currentTextNode = null;

	/**
	 * Per node type, a "key;description" pair of item aliases, or null for types that have none;
	 * the indexes are the type constants.
	 */
	protected ArrayList htmlDataFields = new ArrayList();
	/**
	 * Set to true on the left page when an UNTERAB or GLIDER node is analysed; nothing in this
	 * class resets them.
	 */
	protected boolean hasUNTERAB = false;
    protected boolean hasGLIDER = false;

	/**
	 * Identifier of the first Gliederung line that carries field 100; each later line with the
	 * same identifier restarts levelCounter.
	 */
	private String EPLANId = null;
	/**
	 * Position of the current line in the Gliederung block (1 = EPLAN, 2 = ABSNT, 3 = UNTERAB, 4 =
	 * GLIDER).
	 */
	private int levelCounter = 0;
	
	public AnalyseDef()
	{
		// The super constructor runs first so that nodeTypeNames exists before the names are added
		// by index.
		super();
		//NodeTypeNames
		nodeTypeNames.add(ROOT,"ROOT");
		nodeTypeNames.add(HAUSHALT,"HAUSHALT");
		nodeTypeNames.add(EPLAN,"EPLAN");
		nodeTypeNames.add(ABSNT,"ABSNT");
		nodeTypeNames.add(UNTERAB,"UNTERAB");
		nodeTypeNames.add(GLIDER,"GLIDER");
		nodeTypeNames.add(MASNAM,"MASNAM");
		nodeTypeNames.add(EINAUS,"EINAUS");
		nodeTypeNames.add(POSTEN,"POSTEN");
		nodeTypeNames.add(TEXT,"TEXT");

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

		// Each POSTEN node carries the same 19 column names, including PLAWER3, ERMWER2 and the
		// five _VE columns that analysePosten fills in itself.
		einausComputer = new SummenComputer(new String[]{"AKTREC","PLAWER1","PLAWER2","PLAWER3","ERMWER1","ERMWER2","BEDGES","BISBER","SPAETJJ","FINWER1","FINWER2","FINWER3","FINWER4","FINWER5","FINWER1_VE","FINWER2_VE","FINWER3_VE","FINWER4_VE","FINWER5_VE"});
		gliderComputer = new SaldoComputer(new String[]{"AKTREC","PLAWER1","PLAWER2","PLAWER3","ERMWER1","ERMWER2","BEDGES","BISBER","SPAETJJ","FINWER1","FINWER2","FINWER3","FINWER4","FINWER5","FINWER1_VE","FINWER2_VE","FINWER3_VE","FINWER4_VE","FINWER5_VE"});
		// The array initializer ends with a trailing comma, which Java allows; it adds no extra
		// element.
		summenComputer = new SummenComputer(new String[]{"EIN_AKTREC","EIN_PLAWER1","EIN_PLAWER2","EIN_PLAWER3","EIN_ERMWER1","EIN_ERMWER2","EIN_BEDGES",
		    "EIN_BISBER","EIN_SPAETJJ","EIN_FINWER1","EIN_FINWER2","EIN_FINWER3","EIN_FINWER4","EIN_FINWER5","EIN_FINWER1_VE","EIN_FINWER2_VE","EIN_FINWER3_VE","EIN_FINWER4_VE","EIN_FINWER5_VE",
		    "AUS_AKTREC","AUS_PLAWER1","AUS_PLAWER2","AUS_PLAWER3","AUS_ERMWER1","AUS_ERMWER2","AUS_BEDGES",
		    "AUS_BISBER","AUS_SPAETJJ","AUS_FINWER1","AUS_FINWER2","AUS_FINWER3","AUS_FINWER4","AUS_FINWER5","AUS_FINWER1_VE","AUS_FINWER2_VE","AUS_FINWER3_VE","AUS_FINWER4_VE","AUS_FINWER5_VE",
		    "SALDO_AKTREC","SALDO_PLAWER1","SALDO_PLAWER2","SALDO_PLAWER3","SALDO_ERMWER1","SALDO_ERMWER2","SALDO_BEDGES",
		    "SALDO_BISBER","SALDO_SPAETJJ","SALDO_FINWER1","SALDO_FINWER2","SALDO_FINWER3","SALDO_FINWER4","SALDO_FINWER5","SALDO_FINWER1_VE","SALDO_FINWER2_VE","SALDO_FINWER3_VE","SALDO_FINWER4_VE","SALDO_FINWER5_VE",
		     });
	}

	/**
	 * Hier wird die eingelesene Zeile an die spezifische Analysemethode übergeben.
	 * @param lin die eingelesene Zeile
	 * @throws Exception
	 */
	public void analyseI(B2LineEDA lin) throws Exception
	{
		// Every handler call sits inside this try, so any exception, such as substring(14) on a
		// line shorter than 14 characters, is logged with the raw line before it is rethrown.
		try
		{
			//Protokollieren wir mal die Zeile...
			nextLine();
			// The identifier alone picks the handler; an identifier not listed below leaves result
			// false.
			String id = lin.linedef.identifier;
			boolean result = false;

			//Erste Seiten der Rohdaten (und Frml) enthalten Informationen für völlig unterschiedliche Sachverhalte.
			//Diese können auch nicht kreuzgruppiert werden, also behandelt sie die Analyse auch in unterschiedlichen Methoden.

			//Zu Beginn des Logs:
			if(id.equals("1SK1101") || id.equals("2SK1101"))
			{
				// Page header lines go to analyseSeite, whose result is treated the same way as
				// the other handlers'.
				result = analyseSeite(lin);
			}
			//Seiten ab 2
			else if(
					id.equals("1SK0501") || id.equals("1SK0502") ||
					id.equals("1SK0515") || id.equals("1SK0516") || id.equals("1SK0517") || id.equals("1SK0520") || id.equals("1SK0521")
			)
			{
				// Household lines; 1SK0518 and 1SK0519 are not in this list, so analyseVXHHEDA
				// receives only these seven identifiers from here.
				result = analyseVXHHEDA(lin);
			}
			//ab hier: Analyse der Gliederung für kreuzgruppierte Frml
			else if(
					id.equals("1SK0504") || id.equals("1SK0505") || id.equals("1SK0506") || id.equals("1SK0507")
		    )
		    {
		        // The four Gliderung identifiers share one handler, which tells the levels apart
		        // by their order through levelCounter rather than by identifier.
		        result = analyseGliederung(lin);
		    }
			//bis die Zeilen mit den Einnahmen:
			else if(
                    id.equals("1SK0401") || id.equals("1GK0401")
            )
            {
                // Measure header lines in two layouts, which differ in their field numbers
                // (001/002/003 against 011/012/013).
                result = analyseMASNAM(lin);
            }

			//..und bis zu den Ausgaben.
			else if(
					id.equals("1SK0301") || id.equals("1GK0301")
			)
			{
				// Headings that open an income or expense block below the current measure.
				result = analyseEinnahmeAusgabe(lin);
			}

			//Endlich: Haushaltsposten, mehrzeilig (bis zu drei Zeilen).
			else if(
					id.equals("1PO0101")
			)
			{
				// Budget item lines; each item spans up to three consecutive lines.
				result = analysePosten(lin);
			}

			//Kommentar-Elemente
			else if(
					id.equals("2PO0101")
			)
			{
				// Comment lines placed after budget items.
				result = analyseText(lin);
			}

			// A false result is only logged at level 200 with the raw line; processing goes on
			// with the next call.
			if(result==false)
				B2Protocol.protocol(200,"==>"+lin.zeile);
		}
		catch(Exception e)
		{
            // The separators frame the failing line and the stack trace in the protocol; the
            // exception is then rethrown unchanged.
            B2Protocol.protocol("----------------------------------");
            B2Protocol.protocol("Fehler in Zeile:\n"+lin.zeile+"\n");
            B2Protocol.getInstance().error(e);
            B2Protocol.protocol("----------------------------------");
			throw e;
		}
	}

	/**
	 * Analyse der VXHH (Haushaltsposten)
	 * @param lin
	 * @return
	 * @throws Exception
	 */
	private boolean analyseVXHHEDA(B2LineEDA lin) throws Exception
	{
	    // Stays null when a left-page 1SK0515 to 1SK0521 line finds no household, so those lines
	    // return false and get logged.
	    B2InfoNode node = null;
	    
	    String lineID = lin.linedef.identifier;
	    
		if(isLeftPage())
		{
		    if(lineID.equals("1SK0501"))
		    {
		        //Erstes Zeilenelement der VXHHEDA
                String content = lin.getFieldContent("991");
                // The item is sized to the raw content length, so field 991 is stored without
                // truncation.
                koBez1 = new B2DataElementStringItem(content.length());
                koBez1.fromExternalString(content);
        
		        return true;
		    }
		    else if(lineID.equals("1SK0502"))
		    {
		        // The household is keyed by field 992 only; a second 1SK0502 with the same value
		        // reuses the node found under root instead of creating another.
		        vxhhID = new EDANodeID(HAUSHALT,lin,new String[]{"992"});
				node = root.findChildNode(vxhhID);
				if(node==null)
				{
					// A new household is added below the current right outer node and becomes the
					// new right outer node, so later EPLAN and lower nodes attach below it.
					node = getRightOuterNode().addNode(vxhhID,summenComputer);
					node.putItem("KOBEZ1",koBez1);
					node.addItem(lin,"992","KOBEZ2");
					setRightOuterNode(node);
				}
				// The node is registered even when it already existed, so this line is mapped to
				// it.
				addToNodeList(node);

		        return true;
		    }
		    else if(        lineID.equals("1SK0515") ||
		            lineID.equals("1SK0516") ||
		            lineID.equals("1SK0517") ||
		            lineID.equals("1SK0520") ||
		            lineID.equals("1SK0521")
		    )
		    {
		        //finde den letzten HAUSHALT:
				node = root.findChildNode(vxhhID);
				if(node!=null)
				    addToNodeList(node);
		    }
		}
		else
		{
		    // On other pages the node comes from getNodeAtCurrentLine, which decides which
		    // household the values go to.
		    node = getNodeAtCurrentLine();
		}
		
		// The same branch chain runs for left and other pages; it stores nothing without a node.
		if(node!=null)
		{
		    
		    
    /*
1SK0515 	GJ2RECH		836		04
GJ1HHAN		837		13
GJHHAN		838		13
GJERMA		839		13

		    GJFINP1  841   13
		            GJFINP2  842   13
		             GJFINP3  843   13
		             GJFINP4  844   13
		             GJFINP5  845   13
		    */
		    
		if(lineID.equals("1SK0515"))
		{
		    // A 1SK0515 line without field 836 stores nothing and falls through to return false.
		    if(lin.existField("836"))
		    {
				node.addItem(lin,"836","GJ2RECH");
				node.addItem(lin,"837","GJ1HHAN");
				node.addItem(lin,"838","GJHHAN");
				node.addItem(lin,"839","GJERMA");

				node.addItem(lin,"841","GJFINP1");
				node.addItem(lin,"842","GJFINP2");
				node.addItem(lin,"843","GJFINP3");
				node.addItem(lin,"844","GJFINP4");
				node.addItem(lin,"845","GJFINP5");
		        return true;
		    }
		}
		/*
1SK0516		GJ2RECH		836		04
		GJ1HHAN		837		13
		GJHHAN		838		13
		GJERMA		839		13
		
				GJFINP1  841   13
		        GJFINP2  842   13
		         GJFINP3  843   13
		         GJFINP4  844   13
		         GJFINP5  845   13
		        
1SK0516		4		850		02
GJHHAN1		13/622		851		13/1

		*/
		else if(lineID.equals("1SK0516"))
		{
		    // 1SK0516 comes in two layouts, told apart by whether field 836 or field 850 exists.
		    if(lin.existField("836"))
		    {
				node.addItem(lin,"836","GJ2RECH");
				node.addItem(lin,"837","GJ1HHAN");
				node.addItem(lin,"838","GJHHAN");
				node.addItem(lin,"839","GJERMA");

				node.addItem(lin,"841","GJFINP1");
				node.addItem(lin,"842","GJFINP2");
				node.addItem(lin,"843","GJFINP3");
				node.addItem(lin,"844","GJFINP4");
				node.addItem(lin,"845","GJFINP5");
		        return true;
		    }
		    else if(lin.existField("850"))
		    {
				node.addItem(lin,"850","GJHHAN1");
				node.addItem(lin,"851","GJERMA1");
		        return true;
		    }
		}
		/*
1SK0517 4		856		04
	GJHHAN1		857		04
GJERMA1		858		04
	*/
		else if(lineID.equals("1SK0517"))
		{
		    // This branch stores fields 850 and 851 and needs field 850 to exist; otherwise the
		    // line returns false.
		    if(lin.existField("850"))
		    {
				node.addItem(lin,"850","GJHHAN1");
				node.addItem(lin,"851","GJERMA1");
		        return true;
		    }
		}
		/*
1SK0518 	GJ2RECH		928		04
	    GJ1HHAN 929		13
	    GJHHAN 	930		13
	    GJERMA 	931		13
	    		
	    		GJFINP1  933   13
	            GJFINP2  934   13
	             GJFINP3  935   13
	             GJFINP4  936   13
	             GJFINP5  937   13
				*/
				else if(lineID.equals("1SK0518"))
				{
				    return true;
				}
				/*
1SK0519 	4		940		02
	GJHHAN1 13/622	941		13/1
	GJERMA1		942		13
				*/
				else if(lineID.equals("1SK0519"))
				{
				    return true;
				}
				else if(lineID.equals("1SK0520"))
				{
				    // Fields 936 to 945 go to the same item aliases that 1SK0515 and 1SK0516 fill
				    // from 836 to 845, so whichever line comes last sets the values.
				    if(lin.existField("936"))
				    {
						node.addItem(lin,"936","GJ2RECH");
						node.addItem(lin,"937","GJ1HHAN");
						node.addItem(lin,"938","GJHHAN");
						node.addItem(lin,"939","GJERMA");

						node.addItem(lin,"941","GJFINP1");
						node.addItem(lin,"942","GJFINP2");
						node.addItem(lin,"943","GJFINP3");
						node.addItem(lin,"944","GJFINP4");
						node.addItem(lin,"945","GJFINP5");
				        return true;
				    }
				}
		/*
1SK0521 	4		950		02
	GJHHAN1 13/622	951		13/1
	GJERMA1 13		952		13
		 */
				else if(lineID.equals("1SK0521"))
				{
				    // 1SK0521 accepts the 950 layout first and the 850 layout second; a line with
				    // neither returns false.
				    if(lin.existField("950"))
				    {
						node.addItem(lin,"950","GJHHAN1");
						node.addItem(lin,"951","GJERMA1");
				        return true;
				    }
				    else if(lin.existField("850"))
				    {
						node.addItem(lin,"850","GJHHAN1");
						node.addItem(lin,"851","GJERMA1");
				        return true;
				    }
				}
		}		
		// Reached by 1SK0501 and 1SK0502 on a page that is not a left page, and by any layout
		// whose key field is missing.
		return false;
	}

	private boolean analyseGliederung(B2LineEDA lin) throws Exception
	{
	    // Example: if the first line with field 100 has identifier X, then lines X, Y, Z, W give
	    // levelCounter 1, 2, 3, 4 (EPLAN, ABSNT, UNTERAB, GLIDER); the next X resets the counter
	    // to 0 and raises it to 1 again.
	    String id = lin.linedef.identifier;
	    // Until a line with field 100 arrives, EPLANId stays null, equals never matches, and
	    // levelCounter only grows.
	    if(EPLANId==null)
	    {
	        //Wir gehen davon aus, dass das die erste EPLAN-ID ist...
	        if(lin.existField("100"))
	            EPLANId = id;
	    }
	    
	    if(id.equals(EPLANId))
	        levelCounter = 0;
	    
	    // Incremented on every Gliderung line, on all pages, so a missing line shifts the levels
	    // of the lines after it.
	    levelCounter++;
	    
	    if(levelCounter==1)
	    {
	        //Hier muss EPLAN abgespeichert werden, EPLAN-Index-Item benötigt
	        return analyseEPLAN(lin);
	    }
	    else if(levelCounter==2)
	    {
	        //Hier muss ABSNT abgespeichert werden, ABSNT-Index-Item benötigt
	        return analyseABSNT(lin);
	    }
	    else if((levelCounter==3) && (lin.existField("650") || lin.existField("200")))
	    {
	        return analyseUNTERAB(lin);
	    }
	    else if((levelCounter==4) && (lin.existField("200")))
	    {
	        return analyseGLIDER(lin);
	    }
	    
	    // Levels above 4, or levels 3 and 4 without their key fields, return false and get logged.
	    return false;
	    
	}
	
	private boolean analyseEPLAN(B2LineEDA lin) throws Exception
	{
        // Outside the left page nothing is stored, but the line still counts as handled and
        // returns true; ABSNT, UNTERAB and GLIDER follow the same pattern.
        if (isLeftPage())
        {
            // The node is found or created by key field 100 alone, searching from root; field 101
            // is stored only when the node is created.
            BaseNodeID id = new EDANodeID(EPLAN, lin, new String[]{"100"});
            B2InfoNode node = root.findChildNode(id);
            if (node == null)
            {
                node = getRightOuterNode().addNode(id, summenComputer);
                node.addItemAsKey(lin, "100", "EPLAN");
                node.addItem(lin,"101","EPBEZ");
                setRightOuterNode(node);
            }
            addToNodeList(node);
        }
		return true;
	}

	private boolean analyseABSNT(B2LineEDA lin) throws Exception
	{
        if (isLeftPage())
        {
            // ABSNT is keyed by field 104 and described by field 105; it becomes the right outer
            // node so that UNTERAB attaches below it.
            BaseNodeID id = new EDANodeID(ABSNT, lin, new String[]{"104"});
            B2InfoNode node = root.findChildNode(id);
            if (node == null)
            {
                node = getRightOuterNode().addNode(id, summenComputer);
                node.addItemAsKey(lin, "104", "ABSNT");
                node.addItem(lin,"105","ABBEZ");
                setRightOuterNode(node);
            }
            addToNodeList(node);
        }
		return true;
	}

	private boolean analyseUNTERAB(B2LineEDA lin) throws Exception
	{
        if (isLeftPage())
        {
            BaseNodeID id = null;
            // Field 200 is preferred as the key; field 650 is used only when 200 is missing, and
            // both end up in the same aliases UABSNT and UABBEZ.
            if(lin.existField("200"))
                id = new EDANodeID(UNTERAB, lin, new String[]{"200"});
			else
                id = new EDANodeID(UNTERAB, lin, new String[]{"650"});
                
            B2InfoNode node = root.findChildNode(id);
            if (node == null)
            {
                // UNTERAB starts with the saldo computer; analyseGLIDER switches it to
                // summenComputer once a GLIDER is created below it.
                node = getRightOuterNode().addNode(id, gliderComputer);
                if(lin.existField("200"))
                {
                    node.addItemAsKey(lin, "200", "UABSNT");
                    node.addItem(lin, "201", "UABBEZ");
                }
                else
                {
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

	private boolean analyseGLIDER(B2LineEDA lin) throws Exception
	{
        if (isLeftPage())
        {
            BaseNodeID id = new EDANodeID(GLIDER, lin, new String[]{"200"});
            B2InfoNode node = root.findChildNode(id);
            if (node == null)
            {
                node = getRightOuterNode().addNode(id, gliderComputer);
                // When the new GLIDER's parent is an UNTERAB, the parent's computer changes from
                // gliderComputer to summenComputer; the GLIDER itself keeps gliderComputer.
                if(node.getParent().getID().getType()==UNTERAB)
                {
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
	 * Es wird immer nur eine MAS-Kombi pro Haushaltsposten verarbeitet
	 * @param lin
	 * @return
	 * @throws Exception
	 */
	private boolean analyseMASNAM(B2LineEDA lin) throws Exception
	{
	    B2InfoNode node = null;
		String lineID = lin.linedef.identifier;
		if(isLeftPage())
		{
			// The 1GK0401 layout reads MASART and MASNUM from fields 011/012, every other
			// identifier reads them from 001/002.
			String masArtFieldNr = null;
			String masNumFieldNr = null;
			
			if(lineID.equals("1GK0401"))
			{
			    masArtFieldNr = "011";
			    masNumFieldNr = "012";
			}
			else
			{
			    masArtFieldNr = "001";
			    masNumFieldNr = "002";
			}
				    
			if(!lin.getFieldContent(masNumFieldNr).trim().equals(""))
				masNamLineCount = 0;

			masNamLineCount++;
			if(masNamLineCount==1)
			{
				//finde den letzten MASNAM, der die gleiche MASNUM besitzt
				BaseNodeID id = new EDANodeID(MASNAM,lin,new String[]{masArtFieldNr,masNumFieldNr});
				node = root.findChildNode(id);
				if(node==null)
				{
					node = getRightOuterNode().addNode(id,gliderComputer);
					// A parent still using the saldo computer is switched to summenComputer,
					// because a MASNAM child now carries the saldo.
					if(node.getParent().getComputer() instanceof SaldoComputer)
					    node.getParent().setComputer(summenComputer);
					setRightOuterNode(node);
				}
			}
			else
			{
				// Continuation lines attach to the right outer node, which is the MASNAM set by
				// the first line unless another handler has moved it since.
				node = getRightOuterNode();
			}
			addToNodeList(node);
		}
		else
		{
			node = getNodeAtCurrentLine();
			// On other pages the line count comes from the stored position, not from MASNUM, so
			// the right MASBEZ_n alias is chosen.
			masNamLineCount = getLineCountAtCurrentLine();
		}

		if(node!=null)
		{
		    if(lineID.equals("1GK0401"))
		    {
				if(masNamLineCount==1)
				{
					node.addItem(lin,"011","MASART");
					node.addItem(lin,"012","MASNUM");
					node.addItem(lin,"013","MASBEZ_1");
					node.addItem(lin,"111","FOLWKOS");
					node.addItem(lin,"112","FOLWHHB");
					node.addItem(lin,"511","MASART2");
					node.addItem(lin,"512","MASNUM2");
					node.addItem(lin,"611","MASART4");
					node.addItem(lin,"612","MASNUM4");
					node.addItem(lin,"613","MASBEZ4");
					return true;
				}
				else if(masNamLineCount==2)
				{
					node.addItem(lin,"013","MASBEZ_2");
					return true;
				}
				else if(masNamLineCount==3)
				{
					node.addItem(lin,"013","MASBEZ_3");
					return true;
				}
		    }
			else if(lineID.equals("1SK0401"))
			{
				if(masNamLineCount==1)
				{
					node.addItem(lin,"001","MASART");
					node.addItem(lin,"002","MASNUM");
					node.addItem(lin,"003","MASBEZ_1");
					node.addItem(lin,"101","FOLWKOS");
					node.addItem(lin,"102","FOLWHHB");
					node.addItem(lin,"501","MASART2");
					node.addItem(lin,"502","MASNUM2");
					node.addItem(lin,"601","MASART4");
					node.addItem(lin,"602","MASNUM4");
					node.addItem(lin,"603","MASBEZ4");
					return true;
				}
				else if(masNamLineCount==2)
				{
					node.addItem(lin,"003","MASBEZ_2");
					return true;
				}
				else if(masNamLineCount==3)
				{
					node.addItem(lin,"003","MASBEZ_3");
					return true;
				}
			}
		}
		// A fourth or later measure line, or a page without a node, returns false and gets logged.
		return false;
	}

	private boolean analyseEinnahmeAusgabe(B2LineEDA lin) throws Exception
	{
		if(isLeftPage())
		{
			String fieldNr = null;
			// 1SK0301 always reads field 001; 1GK0301 uses field 011 if it is present and
			// non-blank, else field 911 under the same conditions, and otherwise the line is
			// rejected.
			if(lin.linedef.identifier.equals("1SK0301"))
			    fieldNr = "001";				
			else if(lin.linedef.identifier.equals("1GK0301") && lin.existField("011") && !lin.getFieldContent("011").trim().equals(""))
			    fieldNr = "011";
			else if(lin.linedef.identifier.equals("1GK0301") && lin.existField("911") && !lin.getFieldContent("911").trim().equals(""))
			    fieldNr = "911";
			else
				return false;
			
			BaseNodeID id = null;
			B2DataElementItem typItem = new B2DataElementStringItem(1);
			String fieldContent = lin.getFieldContent(fieldNr).trim();
				
			// The node is keyed by the heading field's content, so each of the two headings maps
			// to one EINAUS node under root.
			id = new EDANodeID(EINAUS,lin,new String[]{fieldNr});
			// Only the spaced-out headings are accepted: "E I N N A H M E N" gives type E, "A U S
			// G A B E N" gives type A, and any other text returns false.
			if(fieldContent.equals("E I N N A H M E N"))
				typItem.fromExternalString("E");
			else if(fieldContent.equals("A U S G A B E N"))
				typItem.fromExternalString("A");
			else
				return false;

			//finde den letzten Typ (E|A)
			B2InfoNode node = root.findChildNode(id);
			if(node==null)
			{
				// The new EINAUS goes below the current right outer node, but first a check
				// decides whether a placeholder measure is needed.
				node = getRightOuterNode();
				//wenn der Knoten weder ein MASNAM ist noch unter einem EINAUS hängt,
				//wird da noch ein leerer MASNAM-Knoten eingehängt
				
				if (node.getParent().getID().getType() != EINAUS && node.getID().getType() != MASNAM)
				{
					// The placeholder MASNAM has an empty key and one-character MASART, MASNUM and
					// MASBEZ_1 items, so an EINAUS without a real measure still hangs below a
					// MASNAM.
					BaseNodeID masNamID = new EDANodeID(MASNAM, "");
					node = node.addNode(masNamID, gliderComputer);
					node.putItem("MASART", new B2DataElementStringItem(1));
					node.putItem("MASNUM", new B2DataElementStringItem(1));
					node.putItem("MASBEZ_1", new B2DataElementStringItem(1));
					if (node.getParent().getComputer() instanceof SaldoComputer)
						node.getParent().setComputer(summenComputer);
					setRightOuterNode(node);
				}
				
				// EINAUS uses einausComputer, which sums the 19 value columns of its items, and
				// becomes the right outer node so that POSTEN lines attach below it.
				node = getRightOuterNode().addNode(id,einausComputer);
				node.putItem("BETART",typItem);
				setRightOuterNode(node);
			}
			addToNodeList(node);
			return true;
		}
		// Lines on other pages are not stored and are logged as unhandled.
		return false;
	}

	/**
	 * Rejects lines that are blank after position 14; otherwise it sets up the POSTEN node on the
	 * left page or looks it up on other pages, and then fills items according to the line number
	 * within the item.
	 */
	private boolean analysePosten(B2LineEDA lin) throws Exception
	{
		//gewaltiger Spagetti-Code...
		if(lin.zeile.substring(14).trim().equals(""))
			return false;
		B2InfoNode node = null;

		if(isLeftPage())
		{
			// Field 998 non-empty marks a line that belongs to an existing item with GRUPIE 001;
			// otherwise a non-empty 001 starts a new item and an empty 001 continues the current
			// one.
			String zu = lin.getFieldContent("998").trim();
			String grupie = lin.getFieldContent("001").trim();

			if(zu.equals(""))
			{
				if(!grupie.equals(""))
					postenLineCount = 0;
			}
			else
			{
				// The existing item becomes the right outer node; the counter is not reset, so the
				// line is handled as a continuation of it.
				BaseNodeID id = new EDANodeID(POSTEN,grupie);
				node = root.findChildNode(id);
				if(node!=null)
					setRightOuterNode(node);
			}

			postenLineCount++;
			// Only the first line creates a node; it is keyed by GRUPIE and has no computer, so
			// its values are only read by the computers of the nodes above it.
			if(postenLineCount==1)
			{
				BaseNodeID id = new EDANodeID(POSTEN,grupie);
				node = getRightOuterNode().addNode(id,null);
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
			postenLineCount = getLineCountAtCurrentLine();
		}

		if(node!=null)
		{
			if(postenLineCount==1)
			{
				node.addItemAsKey(lin,"001","GRUPIE");
				node.addItem(lin,"002","BEZEIC_1");
				node.addItem(lin,"003","EART_1");
				node.addItem(lin,"004","EXTNUM_1");
				// AKTREC keeps cents through the 2-place template; the other columns use the
				// template without places.
				node.addItem(lin,"005","AKTREC",tempDecimalItemWithCent);
				node.addItem(lin,"006","PLAWER1",tempDecimalItem);
				node.addItem(lin,"007","PLAWER2",tempDecimalItem);
				node.addItem(lin,"008","ERMWER1",tempDecimalItem);
				node.addItem(lin,"009","BEDGES",tempDecimalItem);
				node.addItem(lin,"010","BISBER",tempDecimalItem);
				node.addItem(lin,"011","SPAETJJ",tempDecimalItem);
				node.addItem(lin,"051","FINWER1",tempDecimalItem);
				node.addItem(lin,"052","FINWER2",tempDecimalItem);
				node.addItem(lin,"053","FINWER3",tempDecimalItem);
				node.addItem(lin,"054","FINWER4",tempDecimalItem);
				node.addItem(lin,"055","FINWER5",tempDecimalItem);
				node.addItem(lin,"999","VERMERK_1");

				node.putItem("FINWER1_VE",tempDecimalItem.clone());
				node.putItem("FINWER2_VE",tempDecimalItem.clone());
				node.putItem("FINWER3_VE",tempDecimalItem.clone());
				node.putItem("FINWER4_VE",tempDecimalItem.clone());
				node.putItem("FINWER5_VE",tempDecimalItem.clone());

				//Nicht alle Zeilentypen haben die Zeile 007 oder 008, das/die Feld(er) muss/müssen diesem Node hinzugefügt werden
				if(!node.existField("PLAWER3"))
				{
					B2DataElementDecimalItem plawer3 = (B2DataElementDecimalItem)tempDecimalItem.clone();
					plawer3.fromExternalString("");
					node.putItem("PLAWER3",plawer3);
				}
				if(!node.existField("ERMWER2"))
				{
					B2DataElementDecimalItem ermwer2 = (B2DataElementDecimalItem)tempDecimalItem.clone();
					ermwer2.fromExternalString("");
					node.putItem("ERMWER2",ermwer2);
				}
			}
			else if(postenLineCount==2)
			{
				node.addItem(lin,"002","BEZEIC_2");
				node.addItem(lin,"003","EART_2");
				node.addItem(lin,"004","EXTNUM_2");
				node.addItem(lin,"007","PLAWER3",tempDecimalItem);
				node.addItem(lin,"008","ERMWER2",tempDecimalItem);
				setVEValue(node,lin,"051","FINWER1_VE");
				setVEValue(node,lin,"052","FINWER2_VE");
				setVEValue(node,lin,"053","FINWER3_VE");
				setVEValue(node,lin,"054","FINWER4_VE");
				setVEValue(node,lin,"055","FINWER5_VE");
				node.addItem(lin,"999","VERMERK_2");
			}
			else if(postenLineCount==3)
			{
				node.addItem(lin,"002","BEZEIC_3");
			}
			else
			{
				// A fourth line is only recorded in errors; the method still returns true, so
				// analyseI does not log it.
				errors.add("analysePosten(B2LineEDA): mehr als drei Zeilen pro Posten!");
			}
			return true;
		}
		else
		{
			// A page other than the left page with no node stored for this line returns false.
			return false;
		}
	}

	/**
	 * Kommentare hinter den Haushaltsposten (Textzeilen)
	 * @param lin die eingelesene Zeile
	 * @return true wenn erfolgreich, false wenn nicht
	 * @throws Exception
	 */
	protected boolean analyseText(B2LineEDA lin) throws Exception
	{
		if(lin.zeile.substring(14).trim().equals(""))
			return false;
		// Rejects lines that are blank after position 14, like analysePosten does.
		B2InfoNode node = null;
		B2DataElementStringItem content = null;
		String grupie = null;

		if(isLeftPage())
		{
			BaseNodeID id = null;
			//Grupie oder Übergruppierung?
			grupie = lin.getFieldContent("003").trim();
			if(!grupie.equals(""))
			{
				id = new EDANodeID(POSTEN,grupie);
				// The item is searched for only below the nearest GLIDER ancestor of the right
				// outer node; if it is not found the text hangs from the GLIDER itself, and if
				// there is no GLIDER no node is created.
				B2InfoNode gliderNode = getRightOuterNode().getParent(GLIDER);
				B2InfoNode parentNode = null;
				if(gliderNode!=null)
					parentNode = gliderNode.findChildNodeExpensive(id);
				if(parentNode==null)
					parentNode = gliderNode;
				if(parentNode!=null)
				{
					id = new EDANodeID(TEXT,grupie);
					currentTextNode = parentNode.addNode(id,null);
					// Text nodes are excluded from computation, so they add nothing to the sums of
					// their parents.
					currentTextNode.setComputable(false);
					node = currentTextNode;
				}
			}
			else if(currentTextNode!=null)
			{
				// A continuation line takes its GRUPIE from the previous text node and is nested
				// below it, so a multi-line comment forms a chain.
				grupie = currentTextNode.getData("GRUPIE");
				id = new EDANodeID(TEXT,grupie);
				currentTextNode = currentTextNode.addNode(id,null);
				currentTextNode.setComputable(false);
				node = currentTextNode;
			}
			if(node!=null)
				addToNodeList(node);
		}
		else
		{
			node = getNodeAtCurrentLine();
			if(node!=null)
				grupie = node.getData("GRUPIE");
		}

		if(node!=null)
		{
			// The GRUPIE item is sized to the string's length, so it is stored in full.
			content = new B2DataElementStringItem(grupie.length());
			content.fromExternalString(grupie);
			node.addItem(lin,"001","MASART");
			node.addItem(lin,"002","MASNUM");
			node.putItem("GRUPIE",content);
			// Both text fields are read into 72-character items.
			node.addItem(lin,"004","TEXT1",new B2DataElementStringItem(72));
			node.addItem(lin,"005","TEXT2",new B2DataElementStringItem(72));
			return true;
		}

		// No node was found: an empty 003 with no earlier comment, or no GLIDER above the right
		// outer node; the line is recorded in errors and also logged by analyseI.
		errors.add("Fehler Textnode: "+lin.zeile);
		return false;
	}

	/**
	 * Selbstdefinierte RSLGroups:
	 */
	public B2RSLGroupEDA getRSLGroup(B2LineDefEDA lineDefEDA) throws Exception
	{
		// Zeile mit "PLAWER"
		if (lineDefEDA.identifier.equals("1PO0101"))
		{
			// The item lines and the 1SK0515 to 1SK0517 household lines use mainRslGroup; every
			// other identifier gets the group from the superclass.
			return mainRslGroup;
		}
		if (lineDefEDA.identifier.equals("1SK0515"))
		{
			return mainRslGroup;
		}
		if (lineDefEDA.identifier.equals("1SK0516"))
		{
			return mainRslGroup;
		}
		if (lineDefEDA.identifier.equals("1SK0517"))
		{
			return mainRslGroup;
		}
		else
		{
			return super.getRSLGroup(lineDefEDA);
		}
	}

	/**
	 * Copies the number between the first '(' and the first ')' of the field into the existing
	 * aliasName item. Example: "  1500 (  300)" stores "300". Without both brackets, or with ')'
	 * before '(', the item keeps its earlier value.
	 */
	private void setVEValue(B2InfoNode node, B2LineEDA lin, String fieldName, String aliasName) throws Exception
	{
		String content = lin.getFieldContent(fieldName);
		int ob = content.indexOf('(');
		int cb = content.indexOf(')');
		if(ob>=0 && ob<cb)
		{
			// The _VE item must already exist; analysePosten creates it on the item's first line.
			B2DataElementItem dataItem = node.getItem(aliasName);
			dataItem.fromExternalString(content.substring(ob+1,cb).trim());
		}
	}
}
