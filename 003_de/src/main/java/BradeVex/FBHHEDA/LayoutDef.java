/*
 * Prints one group line per GRUPPE node from the trimmed TEXT11 value, comparing it with the
 * inherited eplan field, which holds the last non-empty value. A new value gets extra space above
 * and font 11, and an empty one gets font 10. A repeat of the previous value gets horizontal lines
 * drawn into its group line.
 */
package BradeVex.FBHHEDA;

import de.ixnovo.javaPrint.B2InfoNode;

public class LayoutDef extends BradeVex.FXHHEDA.LayoutDef
    {
    //----------------------------------------------------
    public void initialize() throws Exception
      {
       super.initialize();
       
       caption1 = "Glied.-";
       caption2 = "Aufgabenbereich";
      }
      
    //----------------------------------------------------
    public void print_GRUPPE(B2InfoNode node) throws Exception
      {
       String inhalt = node.getData("TEXT11");
       inhalt = inhalt.trim();

       if(!inhalt.equals(""))
          {
          if(!eplan.equals(inhalt))
             peSeite.down(20);
          }

       if(!inhalt.equals(""))
           fontNr = 11;
       else
           fontNr = 10;
                
       buildGruppe(node);

       if(checkVorschub(peSeite, (peFuss.getHeight()+peGruppe.getHeight()), 0) )
          {
          finalizePage();
          initializePage(node);
          }

       // gleicher Einzelplan wie zuvor: Linien in der Gruppenzeile ziehen
       if(!inhalt.equals("") && eplan.equals(inhalt))
          {
          peGruppe.down(-peGruppe.getHeight());
          // The extra downward shift of 10 applies only to non-HTML output.
          if(!isHtml)
              peGruppe.down(10);
          
          peGruppe.putHLine(7,1,3);
          peGruppe.putHLine(9,1,3);
          peGruppe.putHLine(11,1,3);
          peGruppe.putHLine(13,1,3);
          peGruppe.putHLine(15,1,3);
          peGruppe.putHLine(17,1,3);
          peGruppe.putHLine(19,1,3);
          
		  peGruppe.down(20);
          }

       peSeite.put(0, peGruppe);
       peSeite.down(peGruppe.getHeight());

       // Blank rows leave eplan unchanged, so a blank row between two equal values does not break
       // the repeat.
       if(!inhalt.equals(""))
           eplan = inhalt;
       
      }

    //----------------------------------------------------
    
    }
