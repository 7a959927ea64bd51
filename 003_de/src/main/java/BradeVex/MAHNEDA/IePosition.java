/*
 * Holds one position of a dunning notice together with its text lines. analyseLine1PO0101 fills
 * the number, text, a date and two amounts from one input line, and the parent IeMahnung sums
 * offBetrag in computeSummen. Text lines are attached with addMember and walked with
 * setFirstElement and setNextElement in the same way IeMahnung walks its positions, with the
 * current one kept in element.
 */
package BradeVex.MAHNEDA;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.Vector;

public class IePosition extends B2InfoElement
  {
  public B2LayoutDef layoutDef;
  public IeMahnung parent;
  public Vector members = new Vector();
  /**
   * Index of the next text to hand out; element becomes null once it reaches members.size().
   */
  public int nextMemberIndex;
  public IePositionText element;

  // BG100
  public B2DataElementKeyItem posNum = new B2DataElementKeyItem(2);
  // BG100
  public B2DataElementStringItem posText = new B2DataElementStringItem(30);
  // BG100
  public B2DataElementDateItem faellDat = new B2DataElementDateItem(4);
  // BG100
  public B2DataElementDecimalItem offBetrag = new B2DataElementDecimalItem(14,2,1,true,false);
  // BG100
  public B2DataElementDecimalItem fordBetrag = new B2DataElementDecimalItem(14,2,1,true,false);


  public IePosition(B2LayoutDef ld)
    {
    layoutDef = ld;
    }
  public void analyseLine1PO0101(B2LineEDA lin) throws java.lang.Exception
    {
    posNum.fromExternalString(lin.getFieldContent("001"));
    posText.fromExternalString(lin.getFieldContent("002"));
    faellDat.fromExternalString(lin.getFieldContent("003"));
    offBetrag.fromExternalString(lin.getFieldContent("004"));
    fordBetrag.fromExternalString(lin.getFieldContent("005"));
    }
  public void setFirstElement()
    {
    nextMemberIndex = 0;
    setNextElement();
    }
  public void setNextElement()
    {
    if (nextMemberIndex < members.size())
      {
      element = (IePositionText)members.get(nextMemberIndex++);
      }
    else
      {
      element = null;
      }
    }
  public void addMember(IePositionText iePositionText)
    {
    members.add(iePositionText);
    // Links the text back to this position; parent stays null for texts never passed here.
    iePositionText.parent = this;
    }
  }
