/*
 * Maps free position texts to standard labels by testing for keywords in the lower-cased text, in
 * a fixed order.
 */
package BradeVex.RGBTF_Statistik;

public class Methods {

  /**
   * The first match wins. Text containing "fahr" maps to Fahrtkosten before the Reisekosten check
   * is reached.
   */
  public static String posText_A(String s) {
    if (s.toLowerCase().indexOf("nutzung")>=0) {
      return "Nutzungsentgelt";
    } else if (s.toLowerCase().indexOf("betreuung")>=0) {
      return "Betreuungsentgelt";
    } else if (s.toLowerCase().indexOf("fahr")>=0) {
      return "Fahrtkosten";
    } else if (s.toLowerCase().indexOf("reisekosten")>=0) {
      return "Reisekosten";
    }
    // Text with no keyword comes back unchanged, in its original case.
    return s;
  } // posText_A

  public static String posText_B(String s) {
    if (s.toLowerCase().indexOf("arbeitspaket")>=0) {
      return "Arbeitspaket xx";
    } else if (s.toLowerCase().indexOf("schulung")>=0) {
      return "Schulung";
    } else if (s.toLowerCase().indexOf("abschlag")>=0) {
      return "Abschlagszahlung";
    } else if (s.toLowerCase().indexOf("gutschrift")>=0) {
      return "Gutschrift";
    } else if (s.toLowerCase().indexOf("nachlass")>=0) {
      return "Nachlass";
    } else if (s.toLowerCase().indexOf("12.04")>=0)  {
      return "Arbeitsstunden";
    } else if (s.toLowerCase().indexOf("festpreis")>=0)  {
      return "Festpreis";
    } else if (s.toLowerCase().indexOf("bernachrung")>=0)  {
      return "Reisekosten";
    }
    // Runs only when no keyword above matched. The cleanup then applies to the posText_A label or
    // to the raw input: for example, "Beratungsstunden, Team" loses its comma and becomes
    // "Arbeitsstunden Team".
    return 
      posText_A(s).
        replaceAll("\\;","").
        replaceAll("\\,","").
        replaceAll("Beratungs","Arbeits").
        replaceAll("Her ","Herr ").
        replaceAll("FrauBeispiel", "Frau Beispiel");
  } // posText_B

} // class Methods
