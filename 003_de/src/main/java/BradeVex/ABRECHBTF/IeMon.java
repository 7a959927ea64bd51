/*
 * Parses one semicolon-separated line into a person, a date and six decimal values, keeping the
 * raw line in origZeile. The date is always the first of the month given by fields 2 and 1; fields
 * 5, 6, 9 and 10 are not read.
 */
package BradeVex.ABRECHBTF;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;

public class IeMon {

  public String person;
  public B2DataElementDateItem datum = new B2DataElementDateItem(4);
  public B2DataElementDecimalItem tageSoll = new B2DataElementDecimalItem(5,2,1,true,false,false);
  public B2DataElementDecimalItem stundenSoll = new B2DataElementDecimalItem(5,2,1,true,false,false);
  public B2DataElementDecimalItem urlaubVorm = new B2DataElementDecimalItem(5,2,1,true,false,false);
  public B2DataElementDecimalItem urlaubNeu = new B2DataElementDecimalItem(5,2,1,true,false,false);
  public B2DataElementDecimalItem stundenVorm = new B2DataElementDecimalItem(5,2,1,true,false,false);
  public B2DataElementDecimalItem stundenAusz = new B2DataElementDecimalItem(5,2,1,true,false,false);
  public String origZeile;
  
  /**
   * Needs at least 13 fields, or an ArrayIndexOutOfBoundsException is thrown; parse errors from
   * the items propagate as Exception.
   */
  public IeMon(String line) throws Exception {
    String[] fields = line.split(";",-1);
    person = fields[0];
    datum.fromExternalString("01."+fields[2]+"."+jahr(fields[1]));
    tageSoll.fromExternalString(fields[3]);
    stundenSoll.fromExternalString(fields[4]);
    urlaubVorm.fromExternalString(fields[7]);
    urlaubNeu.fromExternalString(fields[8]);
    stundenVorm.fromExternalString(fields[11]);
    stundenAusz.fromExternalString(fields[12]);
    origZeile = line;
  }
  
  /**
   * Example: "2005" gives "2015", while "2013" stays "2013"; non-numeric input throws
   * NumberFormatException.
   */
  private String jahr(String yy) {
    int jahr = Integer.parseInt(yy);
    if(jahr <= 2012) {
      jahr = jahr+10;
    }
    return "" + jahr;
  }
}
