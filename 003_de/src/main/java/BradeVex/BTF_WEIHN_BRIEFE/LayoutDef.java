/*
 * Collects semicolon-separated rows, then lays out one page per person. analyseLine keeps only
 * rows whose first field is a listed type, wrapping each in IeAd, so it must run before
 * preparePrint. preparePrint then writes each entry's personen with its anschrift lines onto the
 * shared page element, hands each page to collectPage and logs the page count.
 */
package BradeVex.BTF_WEIHN_BRIEFE;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.util.HashSet;
import java.util.Vector;

public class LayoutDef extends B2LayoutDef
                       implements B2Constants
{
  private int[] col01 = {770,1};

  private B2PaperElement peSeite = new B2PaperElement(this,col01);
  
  private Vector ads = new Vector();
  
  private static HashSet typen = new HashSet();

  static
  {
    typen.add("KAI-D");
    typen.add("KAI-P");
    typen.add("KAI-V");
    typen.add("P");
    typen.add("S");
    typen.add("PER");
    typen.add("DAD");
  }
  
  public int getOrientation()
  {
    return 0;
  }

  public  void    analyseLine(String platzhalter) throws Exception
  {
    // With limit -1, trailing empty fields are kept, so a row with an empty field 3 still gives
    // a full-length array.
    String[] ta = platzhalter.split(";", -1);
    if (typen.contains(ta[0]))
    {
      ads.add(new IeAd(ta));
    }
  }

  public void preparePrint() throws Exception
  {
    int anz = 0;
    for (int j=0;j<ads.size();j++)
    {
      IeAd ia = (IeAd)ads.get(j);
      
      for (int i=0;i<ia.personen.length;i++)
      {
        // The single page element is reused, so it is reset before each person's page.
        peSeite.initialize();
        peSeite.setPosition(900);
        peSeite.put(1,1,13,ia.personen[i],0);
        peSeite.newLine(1.3);
        for (int k=0;k<ia.anschrift.length;k++)
        {
          peSeite.put(1,1,13,ia.anschrift[k],0);
          peSeite.newLine(1.3);
        }

        collectPage(peSeite);
        anz++;
      }
    }
    B2Protocol.protocol("Anzahl : " + anz);
  }

  public Font getFont(int flags)
  {
    // The flags value serves as the point size, scaled by getScale.
    return new Font("Arial",Font.BOLD, (int)(flags*getScale()));
  }
}
