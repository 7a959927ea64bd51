/*
 * Child of IeMittelAnf holding one year row from record 120: a year string and three decimal
 * amounts, filled from numbered fields by analyseLine120. IeMittelAnf.addJahr sets parent and adds
 * the object to that node's jahre list.
 */
package BradeVex.MMHHEDA;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

//******************************************************************************

/**
 * Diese Klasse ist die Datenklasse fr "Informationselement: Vorjahr".
 */
//******************************************************************************
public class IeVorjahr
   extends B2InfoElement {

public B2LayoutDef            layoutDef;

public IeMittelAnf            parent;

// 120 Zeile
public B2DataElementStringItem            vJahr                   = new B2DataElementStringItem(5);
/**
 * The three amounts share one argument list, the same as IeZeile.betrag. The amounts in
 * IeMittelAnf use the five-argument form without the last true.
 */
public B2DataElementDecimalItem            ansatz                   = new B2DataElementDecimalItem(14,2,1,true,false,true);
public B2DataElementDecimalItem            re                   = new B2DataElementDecimalItem(14,2,1,true,false,true);
public B2DataElementDecimalItem            vJHR                   = new B2DataElementDecimalItem(14,2,1,true,false,true);


//------------------------------------------------------------------------------
public IeVorjahr(B2LayoutDef ld) {
   layoutDef = ld;
}

//------------------------------------------------------------------------------
public void analyseLine120(B2LineEDA lin)
   throws Exception {
   // Reads fields 141, 142, 144 and 146; fields 143 and 145 are not read.
   vJahr.fromExternalString(lin.getFieldContent("141"));
   ansatz.fromExternalString(lin.getFieldContent("142"));
   re.fromExternalString(lin.getFieldContent("144"));
   vJHR.fromExternalString(lin.getFieldContent("146"));
}

//------------------------------------------------------------------------------
}

//******************************************************************************
//--- Ende der Source-Code-Datei "IeVorjahr.java"
//******************************************************************************
