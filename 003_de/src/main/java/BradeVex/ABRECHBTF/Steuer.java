/*
 * Reads a fixed-column control line and uses passt to test IePos entries against its month range,
 * person and, for some types, project, subproject and day range. Patterns use '#' as a
 * one-character wildcard and compare from the left, so longer values match on their prefix.
 * zeitraumString shows the day range, or is null when none is set.
 */
package BradeVex.ABRECHBTF;

import de.ixnovo.DataItems.B2DataElementDateItem;

import java.util.Arrays;

public class Steuer {

  public String monAb;
  public String monBis;
  public String typ;
  public String person;
  public String projekt;
  public String teilProjekt;
  public B2DataElementDateItem datumVon = new B2DataElementDateItem(4);
  public B2DataElementDateItem datumBis = new B2DataElementDateItem(4);
  public String zeitraumString;
  
  public Steuer(String line) throws Exception {
    // Column 0 is skipped, and the remaining fields are read from columns 1-6, 8-13, 15-18 and
    // 20-22, so a line shorter than 23 characters throws.
    monAb = line.substring(1, 7);
    monBis = line.substring(8, 14);
    typ= line.substring(15, 19);
    person= line.substring(20, 23);
    if(typ.equals("PROJ") || typ.equals("TPRJ") || typ.equals("STAT")) {
      projekt = line.substring(24, 44);
      teilProjekt = line.substring(45, 65);
      // A short line or an unparsable date empties both dates, not only the failing one.
      try {
        datumVon.fromExternalString(line.substring(66, 76));
        datumBis.fromExternalString(line.substring(77, 87));
      }
      catch(Exception ex) {
        datumVon.fromExternalString("");
        datumBis.fromExternalString("");
      }
      if(datumVon.toString().trim().length() > 0) {
        if(datumBis.toString().trim().length() > 0) {
          zeitraumString = datumVon+" bis "+datumBis;
        }
        else {
          zeitraumString = "ab "+datumVon;
        }
      }
      else {
        if(datumBis.toString().trim().length() > 0) {
          zeitraumString = "bis "+datumBis;
        }
        else {
          zeitraumString = null;
        }
      }
    }
  }
  
  /**
   * Checks run in the order month range, person, then (for PROJ and TPRJ only) project, subproject
   * and day range; the first mismatch returns false. Month bounds are inclusive string comparisons
   * on the first six internal date characters.
   */
  public boolean passt(IePos iePos) {
    if(iePos.datum.toInternalString().substring(0, 6).compareTo(monAb) < 0) return false;
    if(iePos.datum.toInternalString().substring(0, 6).compareTo(monBis) > 0) return false;
    if(person.trim().length() == 0 || matcht(person,iePos.person))  {
      // Person passt
    }
    else {
      return false;
    }
    if(typ.equals("PROJ") || typ.equals("TPRJ")) {
      if(projekt.trim().length() == 0 || matcht(projekt,iePos.projekt))  {
        // projekt passt
        if(teilProjekt.trim().length() == 0 || matcht(teilProjekt,iePos.teilProjekt))  {
          // Teilprojekt passt
    
          if(datumVon.toInternalString().equals("        ") || iePos.datum.toInternalString().compareTo(datumVon.toInternalString()) >= 0) {
            // Datum größer passt
          }
          else return false;
    
          if(datumBis.toInternalString().equals("        ") || iePos.datum.toInternalString().compareTo(datumBis.toInternalString()) <= 0) {
            // Datum kleiner passt
          }
          else return false;
    
        }
        else {
          return false;
        }
      }
      else {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Example: pattern "AB#" matches "ABC9" and "ABX"; pattern "ABCD" against "AB" pads the value to
   * "AB  " and fails at position 2.
   */
  private boolean matcht(String pattern, String value) {
    // Leerstellen am Ende entfernen
    pattern = ("." + pattern).trim().substring(1);
    value = ("." + value).trim().substring(1);
    
    // Value auf Länge des Patterns bringen
    if(value.length() < pattern.length()) {
      char[] padding = new char[pattern.length() - value.length()];
      Arrays.fill(padding,' ');
      value += new String(padding);
    }
    
    for (int i = 0; i < pattern.length(); i++) {
      if(pattern.substring(i, i+1).equals("#") || pattern.substring(i, i+1).equals(value.substring(i, i+1))) {
        // hat geklappt
      }
      else {
        return false;
      }
    }
    return true;
  }
}
