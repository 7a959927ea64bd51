/*
 * Collects the parsed lines of one record by line ID. Lines whose ID starts with ABA10A are
 * grouped into IePosition objects, and each ABA10A-1 line opens a new group. All other lines are
 * kept in this object for lookup through content. Lines must be added in input order, because each
 * later ABA10A line joins the group opened most recently.
 */
package BradeVex.MAHNNDS_CBH;

import de.ixnovo.javaPrint.B2LineNDS;

import java.util.TreeMap;
import java.util.Vector;

//------------------------------------------------------------------------------

/**
 * Die Klasse IeMahnung
 */
//------------------------------------------------------------------------------
public class IeMahnung  {

/**
 * One IePosition per ABA10A-1 line, in the order those lines arrived.
 */
public Vector <IePosition> positionen = new Vector <IePosition> ();
/**
 * The group that later ABA10A lines are added to; it stays null until the first ABA10A-1 line.
 */
private IePosition            currentIePosition;
/**
 * Keyed by line ID, so a second line with the same ID replaces the first.
 */
private TreeMap<String,B2LineNDS>
                              lines = new TreeMap<String, B2LineNDS> ();
//----------------------------------------------------------------------------
void addLine(B2LineNDS lin) {
   // Precondition: an ABA10A-1 line must come before any other ABA10A line, since those lines go
   // to currentIePosition.
   if (lin.getID().equals("ABA10A-1")) {
      currentIePosition = new IePosition();
      positionen.add(currentIePosition);
      currentIePosition.addLine(lin);
   } else if (lin.getID().startsWith("ABA10A"))
      currentIePosition.addLine(lin);
   else
      lines.put(lin.getID() , lin);
}
//----------------------------------------------------------------------------
public String content(String linID, String fieldName)   throws Exception {
   // Gives an empty string when the line ID or the field is missing, so callers see no difference
   // between the two cases.
   B2LineNDS lin = lines.get(linID);
   if (lin == null) return "";
   if (lin.existField(fieldName))
      return lin.getFieldContent(fieldName, true);
   else
      return "";
}
//----------------------------------------------------------------------------

}
//------------------------------------------------------------------------------
//--- Ende der Source-Code-Datei "IeMahnung.java"
//------------------------------------------------------------------------------
