/*
 * Holds one sub-amount of an IeAnoZeile: two key items and an amount, all filled from a single
 * GK0602 line.
 */
package BradeVex.AOHHEDA;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

public class IeDavon extends B2InfoElement {

    public B2LayoutDef layoutDef;
    public IeAnoZeile parent;
    public B2DataElementKeyItem untKon1;
    public B2DataElementKeyItem untKon2;
    public B2DataElementDecimalItem betrag;

   

    public IeDavon(B2LayoutDef ld)
    {
        untKon1 = new B2DataElementKeyItem(7);
        untKon2 = new B2DataElementKeyItem(10);
        betrag = new B2DataElementDecimalItem(12,2,1,true,false);
        layoutDef = ld;
    }


    /**
     * All three items are assigned unconditionally, so blank fields replace earlier content. The
     * amount is read last, but the order does not matter because the three items are independent.
     */
    public void analyseLineGK0602(B2LineEDA lin) throws Exception
    {
        untKon1.fromExternalString(lin.getFieldContent("040"));

        untKon2.fromExternalString(lin.getFieldContent("045"));

        betrag.fromExternalString(lin.getFieldContent("035"));
    }
}
