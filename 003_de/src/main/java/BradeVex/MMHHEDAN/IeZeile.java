/*
 * Holds one yearly amount taken from a line and a flag for a nonzero amount. IeArt.addArt copies a
 * row for each new year with the copy constructor and then calls addZeile to add the amounts of
 * matching rows.
 */
package BradeVex.MMHHEDAN;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LineEDA;


public class IeZeile extends B2InfoElement {
    
    public B2DataElementStringItem jahr =
        new B2DataElementStringItem(5);

    public B2DataElementDecimalItem betrag =
        new B2DataElementDecimalItem(14, 2, 1, true, false, true);

    public boolean hasValues = false;

    public IeZeile() {
    }
    
    public IeZeile(IeZeile iez) {
        jahr.copyFrom(iez.jahr);
    }
    
    public void addZeile(IeZeile iez) {
        betrag.setContentUnscaled(betrag.getContentUnscaled() + iez.betrag.getContentUnscaled());
    }    

	public void analyseLine121(B2LineEDA lin) throws Exception {
		jahr.setContent(lin.getFieldContent("152"));
		betrag.fromExternalString(lin.getFieldContent("154"));
		// The flag is only set, never reset, and addZeile leaves it untouched.
		if (betrag.getContentUnscaled() != 0) hasValues = true;
	}	

}
