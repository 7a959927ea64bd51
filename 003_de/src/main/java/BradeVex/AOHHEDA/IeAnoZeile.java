/*
 * Abstract base for an element that collects fields from several layout lines and owns two ordered
 * child lists: IeFaelligkeit entries in membersF and IeDavon entries in membersV. Each
 * analyseLinePO method copies numbered fields of one B2LineEDA into the matching items, and PO0117
 * also sets verfFlag. Children are added with addMember, which points their parent back here. They
 * are read with a cursor: setFirstElement loads the first child, setNextElement loads the
 * following one, and the cursor is left null once the list is used up.
 */
package BradeVex.AOHHEDA;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.Vector;

public abstract class IeAnoZeile extends B2InfoElement {

  public B2LayoutDef layoutDef;
  public IeZahlPartner parent;
  public int nextMemberIndexF;
  public IeFaelligkeit elementF;
  public int nextMemberIndexV;
  public IeDavon elementV;
  
  public B2DataElementKeyItem hülNr = new B2DataElementKeyItem(14);
  public B2DataElementDecimalItem betrag = new B2DataElementDecimalItem(14, 2,1,true,false);
  public B2DataElementKeyItem sabute = new B2DataElementKeyItem(14);
  public B2DataElementKeyItem glieder = new B2DataElementKeyItem(14);
  public B2DataElementKeyItem grupie = new B2DataElementKeyItem(14);
  public B2DataElementKeyItem untkon1 = new B2DataElementKeyItem(14);
  public B2DataElementKeyItem masart = new B2DataElementKeyItem(14);
  public B2DataElementKeyItem masnum = new B2DataElementKeyItem(14);
  public B2DataElementStringItem verfText = new B2DataElementStringItem(12);
  public B2DataElementDecimalItem verfBetrag = new B2DataElementDecimalItem(18, 2,1,true,false);
  public boolean verfFlag = false;
  public B2DataElementStringItem frescl = new B2DataElementStringItem(20);
  public Vector membersF = new Vector();
  public Vector membersV = new Vector();
  public String zuGunstLast;
    
  public IeAnoZeile(B2LayoutDef ld) {
    layoutDef = ld;
  }
  
  public void analyseLinePO0111(B2LineEDA lin) throws Exception {
    frescl.fromExternalString(lin.getFieldContent("028"));
  }

  public void analyseLinePO0112(B2LineEDA lin) throws Exception {
    sabute.fromExternalString(lin.getFieldContent("021"));
    glieder.fromExternalString(lin.getFieldContent("022"));
    grupie.fromExternalString(lin.getFieldContent("023"));
    untkon1.fromExternalString(lin.getFieldContent("024"));
    masart.fromExternalString(lin.getFieldContent("025"));
    masnum.fromExternalString(lin.getFieldContent("026"));
  }

  public void analyseLinePO0117(B2LineEDA lin) throws Exception {
    verfText.fromExternalString(lin.getFieldContent("170"));
    verfBetrag.fromExternalString(lin.getFieldContent("171"));
    verfFlag = true;
  }

  public void putZuGunstLast(String kz) throws Exception {
    zuGunstLast = kz;
  }

  /**
   * Example with two children: setFirstElementF puts the first in elementF with the index at 1,
   * setNextElementF gives the second with 2, and the next call gives null.
   */
  public void setFirstElementF() {
    nextMemberIndexF = 0;
    setNextElementF();
  }
  
  /**
   * Without setFirstElementF this continues from the current index. Children added after the
   * cursor are still reached, since the size is read on each call.
   */
  public void setNextElementF() {
    if(nextMemberIndexF < membersF.size()) {
      elementF = (IeFaelligkeit) membersF.get(nextMemberIndexF);
      nextMemberIndexF++;
    }
    else {
      elementF = null;
    }
  }
  
  public void setFirstElementV() {
    nextMemberIndexV = 0;
    setNextElementV();
  }
  
  public void setNextElementV() {
    if(nextMemberIndexV < membersV.size()) {
      elementV = (IeDavon) membersV.get(nextMemberIndexV);
      nextMemberIndexV++;
    }
    else {
      elementV = null;
    }
  }
  
  /**
   * The child's parent field is overwritten, so a child added to two elements points at the last
   * one.
   */
  public void addMember(IeFaelligkeit ieFaelligkeit) {
    membersF.add(ieFaelligkeit);
    ieFaelligkeit.parent = this;
  }
  
  public void addMember(IeDavon ieDavon) {
    membersV.add(ieDavon);
    ieDavon.parent = this;
  }
  
}
