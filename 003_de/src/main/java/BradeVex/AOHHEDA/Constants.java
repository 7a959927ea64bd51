/*
 * Integer codes added to B2Constants; ÜBERTRAG/GESAMTSUMME and UNTERKONTO/SACHKONTO/MITBUCHUNG are
 * separate sets sharing values.
 */
package BradeVex.AOHHEDA;

import de.ixnovo.javaPrint.B2Constants;

public interface Constants extends B2Constants {

  public static final int ÜBERTRAG = 0;
  public static final int GESAMTSUMME = 1;
  public static final int UNTERKONTO = 0;
  public static final int SACHKONTO = 1;
  public static final int MITBUCHUNG = 2;
}
