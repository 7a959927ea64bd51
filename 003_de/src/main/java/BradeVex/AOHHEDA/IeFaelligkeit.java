/*
 * Holds one due-date entry of an IeAnoZeile: a text, a date and an amount, which analyseLineGK0604
 * fills from one GK0604 line.
 */
package BradeVex.AOHHEDA;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2LineEDA;

public class IeFaelligkeit extends B2InfoElement {

    public B2LayoutDef layoutDef;
    public IeAnoZeile parent;
    public B2DataElementStringItem text;
    public B2DataElementDateItem datum;
    public B2DataElementDecimalItem betrag;

    public IeFaelligkeit(B2LayoutDef ld)
    {
        text = new B2DataElementStringItem(13);
        datum = new B2DataElementDateItem(4);
        betrag = new B2DataElementDecimalItem(10,2,1,true,false);
        layoutDef = ld;
    }

    /**
     * Unlike IeAnordnung.analyseLineGF0817, this method passes the date field to
     * fromExternalString even when it is blank. All three items are overwritten on every call.
     */
    public void analyseLineGK0604(B2LineEDA lin) throws Exception
    {
        text.fromExternalString(lin.getFieldContent("055"));

        datum.fromExternalString(lin.getFieldContent("065"));

        betrag.fromExternalString(lin.getFieldContent("060"));
    }

}
