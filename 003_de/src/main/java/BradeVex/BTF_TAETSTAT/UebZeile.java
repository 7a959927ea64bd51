/*
 * Represents one row of the translation table. Fields 0 and 1 are match patterns for project and
 * subproject, and fields 2 and 3 are the replacement. Patterns and compared values are both
 * trimmed, stripped of spaces and lowercased, so matching ignores spaces and case.
 */
package BradeVex.BTF_TAETSTAT;

public class UebZeile
{
  private String[] teile;
  
  public UebZeile(String zeile) throws Exception
  {
    teile = zeile.split(";",-1);
    for (int j=0;j<=1;j++)
    {
      teile[j] = teile[j].trim().replaceAll(" ","").toLowerCase();
    }
  }
  
  public String getPt(String s1, String s2)
  {
    s1 = s1.trim().replaceAll(" ","").toLowerCase();
    s2 = s2.trim().replaceAll(" ","").toLowerCase();
    
    boolean s1Passt = passt(teile[0],s1);
    boolean s2Passt = passt(teile[1],s2);
    
    if (s1Passt && s2Passt)
    {
      return teile[2] + ";" + teile[3];
    }
    return null;
  }
  
  /**
   * Pattern forms: * alone matches anything, *x* means contains x, *x means ends with x, x* means
   * starts with x, and anything else must match exactly. Example: *bau matches neubau.
   */
  private boolean passt(String patt,String spec)
  {
    if (patt.equals("*"))
    {
      return true;
    }
    if (patt.startsWith("*"))
    {
      if (patt.endsWith("*"))
      {
        return spec.indexOf(patt.substring(1,patt.length()-1)) >= 0;
      }
      else
      {
        return spec.endsWith(patt.substring(1));
      }
    }
    if (patt.endsWith("*"))
    {
      return spec.startsWith(patt.substring(0,patt.length()-1));
    }
    return spec.equals(patt);
  }
}
