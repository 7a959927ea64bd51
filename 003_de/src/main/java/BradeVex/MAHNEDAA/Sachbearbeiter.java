/*
 * Holds one contact record read from a fixed-column text line, including three rows of
 * consultation times. passt selects the record when a four-character type code fits its '#'
 * pattern and a code string lies within its inclusive from/to range.
 */
package BradeVex.MAHNEDAA;

public class Sachbearbeiter {

  String            eArt      = "####";
  String            kassenzeichenVon = "";
  String            kassenzeichenBis = "";
  String            name      = "";
  String            telefon   = "";
  String            fax       = "";
  String            email     = "";
  /**
   * Three rows of two entries each; parsing replaces each row with the result of a split.
   */
  String            sprechzeit[][] = {{"",""},{"",""},{"",""}};
  
  // --------------------------------------------------------------------------
  
  public Sachbearbeiter(String zeile) {
    super();
    // Fields sit at fixed offsets with one separator character between them. A short line throws,
    // and the exception is swallowed, leaving earlier fields set and the rest at their defaults.
    try {
      eArt       = new String(zeile.substring(1, 5));
      kassenzeichenVon = new String(zeile.substring(6, 19));
      kassenzeichenBis = new String(zeile.substring(20, 33));
      name       = new String(zeile.substring(34, 64));
      telefon    = new String(zeile.substring(65, 85));
      fax        = new String(zeile.substring(86, 106));
      email      = new String(zeile.substring(107, 157));
      // Each 25-character slice is split on ';' with limit -1, so trailing empty parts are kept. A
      // row may therefore have more or fewer than two entries.
      sprechzeit[0] = (new String(zeile.substring(158, 183))).split(";", -1);
      sprechzeit[1] = (new String(zeile.substring(184, 209))).split(";", -1);
      sprechzeit[2] = (new String(zeile.substring(210, 235))).split(";", -1);
    } catch (Exception exc) {
      ;
    }
  }

  // --------------------------------------------------------------------------
  
  public boolean passt(String eArt, String kassZei) {
    // '#' acts as a wildcard
    for (int i = 0; i < 4; i++) {
      if (this.eArt.substring(i, i+1).equals("#"))
        continue;
      if (!this.eArt.substring(i, i+1).equals(eArt.substring(i, i+1)))
        return false;
    }
    // The range check is lexicographic and inclusive at both ends, and it uses the untrimmed
    // 13-character bounds. With both bounds left at "", only an empty kassZei passes.
    if (kassZei.compareTo(kassenzeichenVon) < 0)
      return false;
    if (kassZei.compareTo(kassenzeichenBis) > 0)
      return false;
    return true;
  }

}
