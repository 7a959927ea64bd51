/*
 * Holds the lines of one position, keyed by line ID. It reads single field values from them and
 * gives an empty string when the line or the field is missing.
 */
package BradeVex.MAHNNDS_CBH;

import de.ixnovo.javaPrint.B2LineNDS;

import java.util.TreeMap;

//------------------------------------------------------------------------------

/**
 * Die Klasse IePosition
 *
 */
//------------------------------------------------------------------------------
public class IePosition {

private TreeMap<String,B2LineNDS>
                              lines = new TreeMap<String, B2LineNDS> ();

public IePosition() {
   super();
}
void addLine(B2LineNDS lin) {
   // Only the last line added for an ID is kept.
   lines.put(lin.getID() , lin);

}
//----------------------------------------------------------------------------
public String content(String linID, String fieldName)   throws Exception {
   B2LineNDS lin = lines.get(linID);
   // A missing line and a missing field both give an empty string, never null.
   if (lin == null) return "";
   if (lin.existField(fieldName))
      return lin.getFieldContent(fieldName, true);
   else
      return "";
}
//----------------------------------------------------------------------------

}
//------------------------------------------------------------------------------
//--- Ende der Source-Code-Datei "IePosition.java"
//------------------------------------------------------------------------------
