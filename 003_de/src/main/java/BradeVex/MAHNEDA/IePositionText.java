/*
 * Holds three text fields of one position. analyseLine1PO0102 copies fields 006 to 008 of one
 * input line into text1 to text3, and IePosition.addMember links the object to its position
 * through parent.
 */
package BradeVex.MAHNEDA;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

public class IePositionText extends B2InfoElement
  {
  public B2LayoutDef layoutDef;
  /**
   * Set by IePosition.addMember and null until then.
   */
  public IePosition parent;

  // BG101
  public B2DataElementStringItem text1 = new B2DataElementStringItem(27);
  // BG101
  public B2DataElementStringItem text2 = new B2DataElementStringItem(27);
  // BG101
  public B2DataElementStringItem text3 = new B2DataElementStringItem(27);


  public IePositionText(B2LayoutDef ld)
    {
    layoutDef = ld;
    }
  public void analyseLine1PO0102(B2LineEDA lin) throws java.lang.Exception
    {
    text1.fromExternalString(lin.getFieldContent("006"));
    text2.fromExternalString(lin.getFieldContent("007"));
    text3.fromExternalString(lin.getFieldContent("008"));
    }
  }
