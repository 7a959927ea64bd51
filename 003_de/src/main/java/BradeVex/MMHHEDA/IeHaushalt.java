/*
 * Top node of a tree built from EDA record lines. analyseLine101 and analyseLine103 copy numbered
 * fields of those records into fixed-width key items. addMember attaches IeMittelAnf children and
 * links each one back to this node. The children are walked through the public element field:
 * setFirstElement rewinds to the first child, and each setNextElement call moves element to the
 * next child, or to null after the last.
 */
package BradeVex.MMHHEDA;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.Vector;

//******************************************************************************

/**
 * Diese Klasse ist die Datenklasse fr "Informationselement: Haushalt".
 */
//******************************************************************************
public class IeHaushalt
   extends B2InfoElement {

public B2LayoutDef            layoutDef;

/**
 * Public raw list of IeMittelAnf children. setNextElement casts entries back to IeMittelAnf, so
 * only that type may be added.
 */
public Vector members = new Vector();

// 101 Zeile
public B2DataElementKeyItem            laufNr                   = new B2DataElementKeyItem(8);

// 103 Zeile
public B2DataElementKeyItem            mandant                   = new B2DataElementKeyItem(3);
/**
 * Widths here and on the next lines are 3, 5, 1, 2 and 30, matching fields 103 to 107 of record
 * 103.
 */
public B2DataElementKeyItem            haushalt                   = new B2DataElementKeyItem(3);
public B2DataElementKeyItem            hhJahr                   = new B2DataElementKeyItem(5);
public B2DataElementKeyItem            plan                   = new B2DataElementKeyItem(1);
public B2DataElementKeyItem            bs          = new B2DataElementKeyItem(2);
public B2DataElementKeyItem            hhBez = new B2DataElementKeyItem(30);

// --- Element ---------
public IeMittelAnf                     element;
/**
 * Index of the next child to hand out through element.
 */
public int                    nextMemberIndex;

//------------------------------------------------------------------------------
public IeHaushalt(B2LayoutDef ld) {
   layoutDef = ld;
}

//------------------------------------------------------------------------------
public void analyseLine101(B2LineEDA lin)
   throws Exception {
   // Record 101 provides only field 101.
   laufNr.fromExternalString(lin.getFieldContent("101"));
}

//------------------------------------------------------------------------------
public void analyseLine103(B2LineEDA lin)
   throws Exception {
   // Fields 102 to 107 are read in order into mandant, haushalt, hhJahr, plan, bs and hhBez.
   mandant.fromExternalString(lin.getFieldContent("102"));
   haushalt.fromExternalString(lin.getFieldContent("103"));
   hhJahr.fromExternalString(lin.getFieldContent("104"));
   plan.fromExternalString(lin.getFieldContent("105"));
   bs.fromExternalString(lin.getFieldContent("106"));
   hhBez.fromExternalString(lin.getFieldContent("107"));
}


//------------------------------------------------------------------------------
public void setFirstElement() {
   // Call this before reading element; it also resets the walk so that a second pass starts with
   // the first child.
   nextMemberIndex = 0;
   setNextElement();
}

//------------------------------------------------------------------------------
public void setNextElement() {
   // Example with two children: setFirstElement gives child 0 and index 1, setNextElement gives
   // child 1 and index 2, and the next call gives null.
   if (nextMemberIndex < members.size()) {
      element = (IeMittelAnf) members.get(nextMemberIndex);
      nextMemberIndex++;
   } else {
      element = null;
   }
}

//------------------------------------------------------------------------------
public void addMember(IeMittelAnf m) {
   members.add(m);
   // Back link, so a child can reach the header fields of this node.
   m.parent = this;
}

//------------------------------------------------------------------------------
}

//******************************************************************************
//--- Ende der Source-Code-Datei "IeHaushalt.java"
//******************************************************************************
