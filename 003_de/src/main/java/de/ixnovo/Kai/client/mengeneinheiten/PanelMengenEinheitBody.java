/*
 * Fills the scrollable list with one row per unit of measure. The rows come from the cache for the
 * user's mandant/haushalt under the context's current filters. They are sorted by
 * DtaMengeneinheitComparator in the mode chosen by the extended flag. Row shading alternates, and
 * each row carries the GO action.
 */
package de.ixnovo.Kai.client.mengeneinheiten;

import de.ixnovo.Kai.cache.MengeneinheitCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.utils.comparator.DtaMengeneinheitComparator;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.border.LineBorder;

class PanelMengenEinheitBody extends B2CustScrollPanel
{
	static int myColumns[] = 
    {
    	1};
    
	static int myRows[] = 
    {     
    	1
    };

    public PanelMengenEinheitBody(int x, int y, int dx, int dy,ContextMengenEinheit ctx)
    {
    	super (x,y,dx,dy,myRows,myColumns,12,1,ctx);
        final DialogController dc = (DialogController) ctx.controller;
		
        // Liste der Mengeneinheiten
    	boolean dunkel = true;
		int rowCount = 0;
		
		// The TreeSet drops entries that the comparator reports as equal.
		Set<DtaMengenEinheit> m =  new TreeSet<DtaMengenEinheit>(DtaMengeneinheitComparator.getInstance(ctx.extended.isTrue()));
		m.addAll(dc.cacheManager.get(MengeneinheitCache.class).getAll(dc.user.getManHH(), ctx.cacheFilterModesList).values());
		for (DtaMengenEinheit dtaMengenEinheit : m) {
	    	// The row key is built from BucKr and unit, for example "{0001-KG". It is also the
	    	// suffix of the item names inside that row.
	    	String key="{"+dtaMengenEinheit.getBucKr().trim()+"-"+dtaMengenEinheit.pKey.einheit.getContent().trim();
	    	registerItem("pnlMengenEinheitZeile"+key, new PanelMengenEinheitZeile(0,rowCount++,1,1,dtaMengenEinheit,key,dunkel=!dunkel,ctx)).defineAction(";GO");			
		}
		
        // At least 12 rows are kept even when fewer units exist, matching the 12 passed to the
        // superclass.
        this.setRows(Math.max(rowCount, 12));
        this.setBorder(new LineBorder(Color.darkGray));
        this.setContextID("PanelMengenEinheitQry_SCROL_singleMark");
    }    
    
}
