/*
 * Parses one semicolon-separated activity line into fields. For lines with a non-zero duration, it
 * maps project and subproject through the translation table.
 */
package BradeVex.BTF_TAETSTAT;

import de.ixnovo.DataItems.B2DataElementDecimalItem;

import java.util.Vector;

public class IePos
{
  public String       person;
  public String       jahr;
  public String       monat;
  public B2DataElementDecimalItem dauer  = new B2DataElementDecimalItem (4,2,1,true,false,true);
  public String       ort;
  public String       projekt;
  public String       teilProjekt;
  public boolean      fahrt;

  public IePos(String zeile, Vector uebTab)
  {
    // The -1 limit keeps trailing empty fields. A line with fewer than eleven fields throws
    // ArrayIndexOutOfBoundsException below.
    String[] teile = zeile.split(";",-1);
    person    = teile[0];
    jahr      = teile[1];
    monat     = teile[2];
    dauer.fromExternalString(teile[6]);
    ort       = teile[7];
    projekt   = teile[8];
    teilProjekt = teile[9];
    // Only the text Wahr, in any case, marks a trip.
    fahrt     = teile[10].trim().equalsIgnoreCase("Wahr");
    if (dauer.getContentUnscaled() != 0L)
    {
      // Projekt übersetzen
      if (projekt.trim().length() == 0)
      {
        // An empty project falls back to the location before the table is searched.
        projekt = ort;
      }
      // The first matching table row wins. Its result is split into new project and subproject,
      // replacing both.
      for (int j=0;j<uebTab.size();j++)
      {
        UebZeile z = (UebZeile)uebTab.get(j);
        String s = z.getPt(projekt,teilProjekt);
        if (s != null)
        {
          String[] a = s.split(";",-1);
          projekt = a[0];
          teilProjekt = a[1];
          break;
        }
      }
    }
    dauer.setPAttribut('X');
  }

  public String getKeyProj()
  {
    return  jahr + projekt;
  }

  public String getKeyTprj()
  {
    return  teilProjekt;
  }

  public String getKeyMa()
  {
    return  jahr + person;
  }
}
