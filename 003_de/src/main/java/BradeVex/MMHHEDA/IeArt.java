/*
 * Node in a tree built from EDA record lines. It stores the text from a record 121 and holds a
 * list of IeZeile children, each linked back to this node by addMember. setFirstElement and
 * setNextElement hand out one child per call through the public element field, which becomes null
 * after the last child.
 */
package BradeVex.MMHHEDA;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.Vector;

//******************************************************************************

/**
 * Diese Klasse ist die Datenklasse fr "Informationselement: ArtHH-Ansatz".
 */
//******************************************************************************
public class IeArt extends B2InfoElement {

public B2LayoutDef            layoutDef;


// liegt auf Ebene "Mittelanforderung"
public IeMittelAnf            parent;

// 121 Zeile
// --- Element ---------
public IeZeile                element;
/**
 * Index of the next child to hand out. With two children it is 1 after setFirstElement and stops
 * at 2 once element turns null.
 */
public int                    nextMemberIndex;

// 121 Zeile
public B2DataElementStringItem
                              text = new B2DataElementStringItem(40);

/**
 * Public raw list. Entries are cast to IeZeile in setNextElement, so adding anything else directly
 * would cause a ClassCastException there.
 */
public Vector                 zeile = new Vector();

//------------------------------------------------------------------------------
public IeArt(B2LayoutDef ld) {
   layoutDef = ld;
}

//------------------------------------------------------------------------------
// 121: Text
// --------------------------------------------------------
public void analyseLine121(B2LineEDA lin)
   throws Exception {
   // Only field 150 of the record is read.
   text.fromExternalString(lin.getFieldContent("150"));
}

//------------------------------------------------------------------------------
public void setFirstElement() {
   // Rewinds the walk, so a second walk starts again with the first child.
   nextMemberIndex = 0;
   setNextElement();
}

//------------------------------------------------------------------------------
public void setNextElement() {
   // Once the list is used up, element stays null and the index stays at the list size until
   // setFirstElement resets it.
   if (nextMemberIndex < zeile.size()) {
      element = (IeZeile) zeile.get(nextMemberIndex);
      nextMemberIndex++;
   } else {
      element = null;
   }
}

//------------------------------------------------------------------------------
public void addMember(IeZeile ieZeile) {
   zeile.add(ieZeile);
   // Sets the back link; a child added to two parents ends up pointing at the last one.
   ieZeile.parent = this;
}

//------------------------------------------------------------------------------
}

//******************************************************************************
//--- Ende der Source-Code-Datei "IeArt.java"
//******************************************************************************
