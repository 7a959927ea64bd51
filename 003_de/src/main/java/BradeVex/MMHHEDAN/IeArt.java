/*
 * Groups yearly amount rows under a text and keeps one row per year string. zeilen keeps the order
 * in which years were first seen, and zeilenMap finds a row by its year. addArt merges another
 * group's rows into this one.
 */
package BradeVex.MMHHEDAN;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.HashMap;
import java.util.Vector;


public class IeArt extends B2InfoElement {
    
    public B2DataElementStringItem text =
        new B2DataElementStringItem(40);

    public Vector zeilen = new Vector();

    public HashMap zeilenMap = new HashMap();

    public IeArt() {
    }
    
    public IeArt(IeArt iea) {
        text.copyFrom(iea.text);
    }
    
    public void addArt(IeArt iea) {
        for (int i = 0; i < iea.zeilen.size(); i++) {
            IeZeile iez = (IeZeile) iea.zeilen.get(i);
            // A new year gets a year-only copy that is put into both collections, which keeps them
            // in step. E.g. merging 2020:5 and 2021:3 into a group holding 2020:10 gives 2020:15
            // and appends a 2021 row with 3 added.
            if (!zeilenMap.containsKey(iez.jahr.toString())) {
                IeZeile iew = new IeZeile(iez);
                zeilenMap.put(iez.jahr.toString(), iew);
                zeilen.add(iew);
            }
            IeZeile iew = (IeZeile) zeilenMap.get(iez.jahr.toString());
            iew.addZeile(iez);
        }
    }

	public void analyseLine121(B2LineEDA lin) throws Exception {
		text.fromExternalString(lin.getFieldContent("150"));
	}	

}
