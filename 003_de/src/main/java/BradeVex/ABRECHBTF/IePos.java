/*
 * Parses one semicolon-separated line of at least 17 fields into a single time and expense entry
 * of a person, keeping the raw line in origZeile. The date is built from the day, month and year
 * fields, and monat holds a year-month key with the same year shift.
 */
package BradeVex.ABRECHBTF;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;

public class IePos {

  public String person;
  public B2DataElementDateItem datum = new B2DataElementDateItem(4);
  public String zeitAb;
  public String zeitBis;
  public B2DataElementDecimalItem dauer = new B2DataElementDecimalItem(4,2,1,true,false,true);
  public String ort;
  public String projekt;
  public String teilProjekt;
  public boolean fahrt;
  public B2DataElementDecimalItem auslagen = new B2DataElementDecimalItem(7,2,1,true,false,true);
  public B2DataElementDecimalItem verpfleg = new B2DataElementDecimalItem(4,2,1,true,false,true);
  public B2DataElementDecimalItem pkwKm = new B2DataElementDecimalItem(4,0,1,true,false,true);
  public String[] textProjekt;
  public String[] textAuslagen;
  public String[] textHinweise;
  public String monat;
  public String origZeile;
  
  public IePos(String line) throws Exception {
    String[] fields = line.split(";",-1);
    person = fields[0];
    datum.fromExternalString(fields[3]+"."+fields[2]+"."+jahr(fields[1]));
    zeitAb = fields[4];
    zeitBis = fields[5];
    dauer.fromExternalString(fields[6]);
    ort = fields[7];
    // Blank or whitespace-only names are replaced, so every entry carries a non-empty project and
    // subproject.
    projekt = fields[8]; if(projekt.trim().length() == 0) projekt = "sonstige Projekte";
    teilProjekt = fields[9]; if(teilProjekt.trim().length() == 0) teilProjekt = "sonstige Teilprojekte";
    // Only "Wahr", in any letter case and with surrounding blanks, sets the flag; anything else
    // gives false.
    fahrt = fields[10].trim().equalsIgnoreCase("Wahr");
    auslagen.fromExternalString(fields[11]);
    verpfleg.fromExternalString(fields[12]);
    pkwKm.fromExternalString(fields[13]);
    // Texte sind durch "|#|" getrennt
    textProjekt = fields[14].split("\\|\\#\\|",-1);
    textAuslagen = fields[15].split("\\|\\#\\|",-1);
    textHinweise = fields[16].split("\\|\\#\\|",-1);
    // Example: fields 1 and 2 as "2005" and "03" give "2015-03"; the month is not padded.
    monat = jahr(fields[1])+"-"+fields[2];
    origZeile = line;
    dauer.setPAttribut('X');
    auslagen.setPAttribut('X');
    verpfleg.setPAttribut('X');
    pkwKm.setPAttribut('X');
  }
  
  private String jahr(String yy) {
    int jahr = Integer.parseInt(yy);
    if(jahr <= 2012) {
      jahr = jahr+10;
    }
    return "" + jahr;
  }
}
