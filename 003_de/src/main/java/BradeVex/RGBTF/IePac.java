/*
 * Collects the documents of one package in the order they are added, and the print layout later
 * walks rgs by index.
 */
package BradeVex.RGBTF;

import java.util.Vector;

public class IePac
{
  //---------------------------------------------------------------------------------------
  public Vector rgs = new Vector();

  //---------------------------------------------------------------------------------------
  public void addRg(IeRg ie)
  //
  {
    rgs.add(ie);
  }
}
