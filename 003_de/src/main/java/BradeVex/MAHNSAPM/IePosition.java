/*
 * Gathers the named text fields of one position as content pieces arrive. It returns them with the
 * character replacements from the shared LayoutDef applied. Repeated pieces for one field are
 * joined without a separator, except for faellDat. Later faellDat pieces go to folgeTexte instead,
 * and addFolgeText appends to that list directly.
 */
package BradeVex.MAHNSAPM;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

//------------------------------------------------------------------------------

/**
 * Die Klasse IePosition
 *
 */
//------------------------------------------------------------------------------
public class IePosition {

private TreeMap<String,String>
                              felder = new TreeMap<String, String> ();
/**
 * Extra texts in arrival order, from repeated faellDat pieces and from addFolgeText.
 */
public Vector <String>        folgeTexte = new Vector <String> ();
/**
 * Supplies the output stream for missing-field messages and the replacement table. It must be
 * non-null before content is called.
 */
private LayoutDef             layoutDef;
//------------------------------------------------------------------------------
public IePosition(LayoutDef layoutDef) {
   super();
   this.layoutDef = layoutDef;
}
//------------------------------------------------------------------------------
// Wenn schon String vorhanden, neuen String direkt anfügen
// (bei "faellDat" wird er stattdessen als Folgetext gespeichert).
public void addContent(String fieldName, String content) {
   // Example: ("posText","Ab") and then ("posText","cd") stores "Abcd". Two faellDat calls keep
   // the first value in felder and add the second to folgeTexte.
   if (felder.get(fieldName) != null) {
      if (fieldName.equals("faellDat"))
         folgeTexte.add(content);
      else
         felder.put(fieldName, felder.get(fieldName) + content);
   } else
      felder.put(fieldName, content);
}
//------------------------------------------------------------------------------
// Gibt Containt des gewäplten Feldes zurück
public String content(String fieldName, boolean mandatory)   {
   String s = felder.get(fieldName);
   // A missing mandatory field is reported on layoutDef.out only when that stream is set; the call
   // still returns an empty string.
   if (s == null && mandatory && layoutDef.out != null) layoutDef.out.println("*** Feld fehlt: " + fieldName);
   // Each umlaute entry replaces every occurrence of its key with its value, in the map's
   // iteration order, so an earlier replacement can create text that a later one matches.
   if (s != null) {
      for (Map.Entry<String, String> me : layoutDef.umlaute.entrySet())
         s = s.replace(me.getKey(), me.getValue());
   }
   // Callers never get null back.
   return s == null ? "" : s;
}
//------------------------------------------------------------------------------
public void addFolgeText(String text) {
   folgeTexte.add(text);
}
//------------------------------------------------------------------------------

}
//------------------------------------------------------------------------------
//--- Ende der Source-Code-Datei "IePosition.java"
//------------------------------------------------------------------------------
