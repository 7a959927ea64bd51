/*
 * Fills the scrollable field list in two passes, one row per field. The first pass adds the fixed
 * fields from Methods.hisFieldNameMappings. The second adds one free item per group in
 * freeItemsDef. Rows are numbered by a shared counter, and their shading alternates through the sw
 * flag. At the end the panel gets at least 12 rows.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;

import javax.swing.border.LineBorder;

/**
* Teilpanel: Feldauswahl für Anzeige und Auswahl
* 
* 
*
*/
class PanelLayoutDef02Scroll extends B2CustScrollPanel {

	static final int[] myColumns = 	{1};
	static final int[] myRows = 	{1};

	public PanelLayoutDef02Scroll(int x,int y,int width,int height,ContextLayoutDef aContext) {
		super(x,y,width,height,myRows,myColumns,12,1,aContext);

		// sw is flipped before each row is added, so the first row receives false.
		boolean sw  = true;
		int     cnt = 0;

		// Ein Feld für jede Definition in hisFieldNameMappings
		for (Iterator<String> kit = Methods.hisFieldNameMappings.keySet().iterator(); kit.hasNext(); ) {
			String key  = kit.next();
			// Keys starting with ZAEHLBEMERKUNG get no row.
			if ( key.startsWith("ZAEHLBEMERKUNG") ) continue;
			String name = Methods.hisFieldNameMappings.get(key);
            // The item is created with the key's length, so the key fits in full.
            B2DataElementStringItem it = new B2DataElementStringItem(key.length());
            it.setContent(key);
			String id = "{"+name+"}";
			registerItem("pnlLayoutDefFesteFelder"+key, new PanelLayoutDefFesteFelder(0,cnt++,1,1,it,id,name,sw=!sw,aContext));
		}

		// Ein Feld für jede Definition in FreeItemsDef
		DialogController dc = DialogController.getInstance();
	    // freeItemsDef must be set before this panel is built, because a null map here throws.
	    for (Map.Entry<String, Map<String, DtaFreeItem>> entry : aContext.freeItemsDef.entrySet()) {
	        Map<String, DtaFreeItem> m  = entry.getValue();
	        // The first entry stands for the whole group. An empty inner map would throw
	        // NoSuchElementException.
	        DtaFreeItem				 fi = m.values().iterator().next();
	        
			DtaRubrik rubrik = dc.cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(
					dc.user.getManHH(), 
					fi.data.rubrik.toString()));
			// Only items whose rubric exists in the cache and has bewegung false get a row.
			if ( rubrik == null || !rubrik.data.bewegung.isFalse() ) continue;

			String id = "{"+fi.getFieldName()+"}";
			registerItem("pnlLayoutDef02Zeile"+id, new PanelLayoutDef02Zeile(0,cnt++,1,1,fi,id,sw=!sw,aContext));
	    }

		// Panel mindestens 12 Zeilen hoch
	    setRows(Math.max(cnt, 12));
		setBorder(new LineBorder(Color.DARK_GRAY));
		setContextID("PanelLayoutDef_SCROL_singleMark");	
	}
}
