/*
 * Holds one prior-year entry: a year, three decimal amounts taken from one input line, and a flag
 * set when any amount is nonzero. analyseLine120 fills an entry, the copy constructor starts an
 * accumulator carrying the same year, and addVorjahr adds other entries' amounts into it.
 */
package BradeVex.MMHHEDAN;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LineEDA;


public class IeVorjahr extends B2InfoElement {
    public B2DataElementStringItem jahr =
            new B2DataElementStringItem(5);

    public B2DataElementDecimalItem ansatz =
        new B2DataElementDecimalItem(14, 2, 1, true, false, true);

    public B2DataElementDecimalItem recerg =
        new B2DataElementDecimalItem(14, 2, 1, true, false, true);

    public B2DataElementDecimalItem hrverf =
        new B2DataElementDecimalItem(14, 2, 1, true, false, true);

    public boolean hasValues = false;

    public IeVorjahr() {
    }

    /**
     * Only the year is copied; the amounts and hasValues stay as freshly constructed.
     */
    public IeVorjahr(IeVorjahr iev) {
        jahr.copyFrom(iev.jahr);
    }

    /**
     * Sums iev's three unscaled amounts into this entry; the year is not checked or changed.
     */
    public void addVorjahr(IeVorjahr iev) {
        ansatz.setContentUnscaled(ansatz.getContentUnscaled() + iev.ansatz.getContentUnscaled());
        recerg.setContentUnscaled(recerg.getContentUnscaled() + iev.recerg.getContentUnscaled());
        hrverf.setContentUnscaled(hrverf.getContentUnscaled() + iev.hrverf.getContentUnscaled());
    }


	public void analyseLine120(B2LineEDA lin) throws Exception {
		jahr.setContent(lin.getFieldContent("141"));
		ansatz.fromExternalString(lin.getFieldContent("142"));
		recerg.fromExternalString(lin.getFieldContent("144"));
		hrverf.fromExternalString(lin.getFieldContent("146"));
		// Never cleared once set, and addVorjahr does not set it, so an accumulator's flag stays
		// false.
		if (ansatz.getContentUnscaled() != 0 || recerg.getContentUnscaled() != 0 ||
		    hrverf.getContentUnscaled() != 0) hasValues = true;
	}	
}
