package BradeVex.MAHNSAPM;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

//------------------------------------------------------------------------------

/**
 * Die Klasse IeMahnung
 *
 *  Jeder Mahnung wird zugeordnet:
 *  - Positionen
 */
//------------------------------------------------------------------------------
public class IeMahnung  {

public Vector <IePosition> positionen = new Vector <IePosition> ();

/**
 * Field values by name; repeated additions to one field are concatenated, not replaced.
 */
private TreeMap<String,String>
                              felder = new TreeMap<String, String> ();
private LayoutDef             layoutDef;
//------------------------------------------------------------------------------
public IeMahnung(LayoutDef layoutDef) {
   super();
   this.layoutDef = layoutDef;
}
//------------------------------------------------------------------------------
// Wenn schon String vorhanden, Blank und neuen String anfügen.
public void addContent(String fieldName, String content) {
   String s = felder.get(fieldName);
   if (s == null)
      s = content;
   else
      s = s.trim() + " " + content;
   felder.put(fieldName, s.trim());
}
//------------------------------------------------------------------------------
// Gibt Containt des gewäplten Feldes zurück
public String content(String fieldName, boolean mandatory)   {
   // Placeholder replacement runs on every read, so the stored value stays unchanged.
   String s = felder.get(fieldName);
   // A missing mandatory field is only reported, not thrown, and only when an output stream is
   // set.
   if (s == null && mandatory && layoutDef.out != null) layoutDef.out.println("*** Feld fehlt: " + fieldName);
   if (s != null) {
      for (Map.Entry<String, String> me : layoutDef.umlaute.entrySet())
         s = s.replace(me.getKey(), me.getValue());
   }
   return s == null ? "" : s;
}
//------------------------------------------------------------------------------
public void addPosition(IePosition iePos) {
   // Mahnposition für gesamten Auftrag wird nicht in der Liste gespeichert sondern
   // Positionsbetrag wird zu Betrag der ganzen Mahnposition!
   if (iePos.content("posText", true).equals("Mahnbetrag")) {
      // A position whose text is "Mahnbetrag" is never listed; its offBetrag becomes sumBetrag,
      // and a later one overwrites an earlier one.
      felder.put("sumBetrag", iePos.content("offBetrag", true));
   } else
      positionen.add(iePos);
}
//------------------------------------------------------------------------------

}
//------------------------------------------------------------------------------
//--- Ende der Source-Code-Datei "IeMahnung.java"
//------------------------------------------------------------------------------
