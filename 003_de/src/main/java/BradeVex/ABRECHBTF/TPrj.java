/*
 * Holds a duration total and a trip-count total for one named subproject; the constructor stores
 * only the name.
 */
package BradeVex.ABRECHBTF;

import de.ixnovo.DataItems.B2DataElementDecimalItem;

public class TPrj {

  public B2DataElementDecimalItem dauer = new B2DataElementDecimalItem(5,2,1,true,false,true);
  public B2DataElementDecimalItem anzFahrt = new B2DataElementDecimalItem(3,0,1,true,false,true);
  public String teilProjekt;
  
  public TPrj(String teilProjekt) throws Exception {
    this.teilProjekt = teilProjekt;
  }

}
