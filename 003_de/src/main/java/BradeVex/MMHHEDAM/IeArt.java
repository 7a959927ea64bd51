/*
 * Holds one named category of a funding request together with its rows. addArt merges another
 * category's rows into it by year: a year seen for the first time gets a new IeZeile copied from
 * the incoming row and is appended to zeilen. Every incoming row is then added onto the stored row
 * for its year.
 */
package BradeVex.MMHHEDAM;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.javaPrint.B2InfoElement;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.HashMap;
import java.util.Vector;

  public class IeArt extends B2InfoElement {

    public B2DataElementStringItem text = new B2DataElementStringItem(40);
    public Vector zeilen = new Vector();
    public HashMap zeilenMap = new HashMap();

    public IeArt() {
    }

    /**
     * Only the text is copied, so the new object starts with no rows and addArt has to fill them.
     */
    public IeArt(IeArt iea) {
      text.copyFrom(iea.text);
    }

    public void addArt(IeArt iea) {
      int ix1;
      for(ix1 = 0; ix1 < iea.zeilen.size(); ix1++) {
        IeZeile iez = (IeZeile)iea.zeilen.get(ix1);
        if (!zeilenMap.containsKey(iez.jahr.toString())) {
          IeZeile iew = new IeZeile(iez);
          zeilenMap.put(iez.jahr.toString(),iew);
          zeilen.add(iew);
        }
        IeZeile iew = (IeZeile)zeilenMap.get(iez.jahr.toString());
        iew.addZeile(iez);
      }
    }

    public void analyseLine121(B2LineEDA lin) throws Exception {
      text.fromExternalString(lin.getFieldContent("150"));
    }

  }
