/*
 * Holds one bank account record read from a fixed-column text line and tells whether it applies to
 * a four-character type code.
 */
package BradeVex.MAHNEDAA;

public class Bankverbindung {

  /**
   * The default "####" matches any code, so a line too short to hold this field yields a record
   * that always matches.
   */
  String            eArt      = "####";
  String            bankname  = "";
  String            blz       = "";
  String            konto     = "";
  String            iban      = "";
  String            bic       = "";
  
  // --------------------------------------------------------------------------
  
  public Bankverbindung(String zeile) {
    super();
    // Fields sit at fixed offsets with one separator character between them. If the line is too
    // short, the exception is swallowed: the fields read so far are kept and the rest keep their
    // defaults.
    try {
      eArt       = new String(zeile.substring(1, 5));
      bankname   = new String(zeile.substring(6, 36));
      blz        = new String(zeile.substring(37, 47));
      konto      = new String(zeile.substring(48, 68));
      iban       = new String(zeile.substring(69, 109));
      bic        = new String(zeile.substring(110, 130));
    } catch (Exception exc) {
      ;
    }
  }

  // --------------------------------------------------------------------------
  
  public boolean passt(String eArt) {
    // '#' acts as a wildcard
    for (int i = 0; i < 4; i++) {
      // A stored "12#4" matches "1234" and "1294" but not "1334". The argument must have at least
      // four characters.
      if (this.eArt.substring(i, i+1).equals("#"))
        continue;
      if (!this.eArt.substring(i, i+1).equals(eArt.substring(i, i+1)))
        return false;
    }
    return true;
  }

}
