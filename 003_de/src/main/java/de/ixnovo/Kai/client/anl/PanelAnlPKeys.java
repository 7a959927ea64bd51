/*
 * Collects every field in context.mAtf whose name starts with A and whose mode for this origin is
 * not A, and passes them as an array to a single PanelAnlPKeyZeile.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.util.ArrayList;
import java.util.Iterator;

public class PanelAnlPKeys extends B2CustSubPanel {
    
    static int[] myColumns = {1};
    static int[] myRows = {1};

    public PanelAnlPKeys (int x,
                            int y,
                            int width,
                            int height,
                            boolean zu,
                            int origin,
                            ContextAnlDlg context) {
        super(x,y,width,height,myRows,myColumns,context);
        ArrayList<AnlTabField> al = new ArrayList<AnlTabField>();
        AnlTabField atf;
        // The iteration order of mAtf's keys sets the order in which the fields appear in the row.
        Iterator it = context.mAtf.keySet().iterator();
        while (it.hasNext()) {
            atf = context.mAtf.get(it.next());
            if (atf.getName().startsWith("A") && ! atf.getMode(origin).equals("A")) {
                al.add(atf);
            }
        }
        // With no matching fields no row is registered, and the panel stays empty.
        if (al.size() > 0)
            registerItem(new PanelAnlPKeyZeile(0,0,1,1,zu,
                    al.toArray(new AnlTabField[0]),
                    origin,
                    context
                    ));
    }

}
