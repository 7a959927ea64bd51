/*
 * Leaf of the EDA record tree: one record 121 carrying a year and an amount, held as a 5-wide
 * string item and a decimal item. IeArt.addMember sets parent and adds the object to that node's
 * zeile list, which IeArt walks through its element field.
 */
package BradeVex.MMHHEDA;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

//******************************************************************************

/**
 * Diese Klasse ist die Datenklasse fr 121-Wiederholungen, die zu LOOP-Elementen
 * "D*.Haus.AnsatzArt.Zeile" aufgebaut werden muessen.
 */
//******************************************************************************
public class IeZeile
   extends B2InfoElement {

public B2LayoutDef            layoutDef;

public IeArt                  parent;

// 121 Zeile
public B2DataElementStringItem   jahr;
public B2DataElementDecimalItem  betrag;

//------------------------------------------------------------------------------
public IeZeile(B2LayoutDef ld) {
   super();
   // The items are built in the constructor, not at declaration; the decimal item uses the same
   // arguments as the IeVorjahr amounts.
   this.jahr   = new B2DataElementStringItem(5);
   this.betrag = new B2DataElementDecimalItem(
         14, 2,
         1,
         true, false, true);
   layoutDef = ld;
}

//------------------------------------------------------------------------------
// 121: Jahr und Betrag
// --------------------------------------------------------
public void analyseLine121(B2LineEDA lin)
   throws Exception {
   // Reads fields 152 and 154 (153 is not read). IeArt.analyseLine121 takes field 150 of the same
   // record type into its text.
   jahr.fromExternalString(lin.getFieldContent("152"));
   betrag.fromExternalString(lin.getFieldContent("154"));
}

//------------------------------------------------------------------------------
}

//******************************************************************************
//--- Ende der Source-Code-Datei "IeZeile.java"
//******************************************************************************
