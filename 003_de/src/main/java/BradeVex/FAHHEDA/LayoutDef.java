/*
 * Prints one group line per GRUPPE node, using a three-level key taken from fixed columns of
 * TEXT12. The previous node's three levels are kept in fields and compared with the new ones. The
 * comparison sets the spacing and draws rule lines when a level-2-only row follows a level-3 row.
 * The fields are overwritten only at the end of print_GRUPPE, so calls must come in print order.
 */
package BradeVex.FAHHEDA;

import de.ixnovo.javaPrint.B2InfoNode;

public class LayoutDef extends BradeVex.FXHHEDA.LayoutDef 
    {
    /**
     * Levels of the previously printed group; empty before the first call.
     */
    private String level1 = "";
    private String level2 = "";
    private String level3 = "";

    public LayoutDef() 
		{
		}

    public void initialize() throws Exception
	    {
		super.initialize();
		
		caption1 = "Grupp.-";
		caption2 = "Einnahme- bzw. Ausgabeart";
		}
		

    public void print_GRUPPE(B2InfoNode node) throws Exception
	    {
	    childCount--;
	    String inhalt = node.getItem("TEXT12").toString();
	    
	    // TEXT12 must be at least 12 characters long or substring throws; for example "12  34   5
	    // " gives the levels "12", "34" and "5".
	    String neuerLevel1 = inhalt.substring(0, 4).trim();
	    String neuerLevel2 = inhalt.substring(4, 9).trim();
	    String neuerLevel3 = inhalt.substring(9,12).trim();


		// neuer Level1, nur nicht vor dem ersten Satz
		if(!neuerLevel1.equals(level1) && !level1.equals("") && !neuerLevel1.equals("") && !neuerLevel1.trim().endsWith("-"))
		    {
	        if(!isHtml)
	            {}
		    }
		// keine Einnahme- bzw. Ausgabeart ist vorhanden
		if(inhalt.trim().equals("") && !(level1+level2+level3).trim().equals("") && !level1.trim().endsWith("-"))
		    {
	        if(!isHtml)
	            {}
		    }

	    // Level3 vorhanden oder Level1 und Level2 leer: kleinere Schrift
		fontNr = 11;
		// In the example above level 3 is set, so font 10 is used.
		if( (neuerLevel1.equals("") && neuerLevel2.equals("")) || !neuerLevel3.equals(""))
			fontNr = 10;

	    buildGruppe(node);
	    
	    if(neuerLevel3.equals(""))
	        peSeite.down(20);
	
	    // nur Level2 vorhanden und vorher ein Level3: Linien in der Gruppenzeile ziehen
	    if(neuerLevel1.equals("") && !neuerLevel2.equals("") && neuerLevel3.equals("") )
	        {
	        if(!level3.equals(""))
	            {
	            if(node.getPrevSibling()!=null && node.getPrevSibling().getChildCount()>0)
	                peSeite.down(-30);
	
	            // Moves back up by the group height so the horizontal lines land inside the group
	            // line just built.
	            peGruppe.down(-peGruppe.getHeight());
	            peGruppe.putHLine(7,1,3);
	            peGruppe.putHLine(9,1,3);
	            peGruppe.putHLine(11,1,3);
	            peGruppe.putHLine(13,1,3);
	            peGruppe.putHLine(15,1,3);
	            peGruppe.putHLine(17,1,3);
	            peGruppe.putHLine(19,1,3);
	        
	            }
	        }

	    
	    if( checkVorschub(peSeite, (peFuss.getHeight()+peGruppe.getHeight()), 0) )
	        {
	        finalizePage();
	        initializePage(node);
		    }
	
	
	    // The group is placed only after the page check, so a page break comes before it rather
	    // than after.
	    peSeite.put(0, peGruppe);
	    peSeite.down(peGruppe.getHeight());
	    
	    if(neuerLevel3.equals(""))
	        peSeite.down(20);
	    else
	        peSeite.down(-10);
	
	    
	    printChilds(node);

	    if(node.getChildCount() > 0)
	        peSeite.down(20);
	    
	    
	    if(neuerLevel1.trim().endsWith("-") && childCount > 0)
	        {
	        if(!isHtml)
	            {}
	        }
	    
	    level1 = neuerLevel1;
	    level2 = neuerLevel2;
	    level3 = neuerLevel3;
	    }


    }
