/*
 * Fills the tableau's field list. It needs both applid and applmode in the tableau being edited;
 * without them no rows are built. In create mode it makes a fresh field record for each XML field
 * definition. In other modes it lists the stored fields from AnlTableauFieldCache, narrowed by the
 * context's filter text and paired with their XML definitions by field name.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.cache.AnlTableauFieldCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.swing.border.LineBorder;

import org.jdom2.Element;

class PanelAnlTabBody extends B2CustScrollPanel {

	static int[] myColumns = new int[] { 1 };

	static int[] myRows = new int[] { 1 };

	public PanelAnlTabBody(int row, int col, int width, int height, int lines, ContextAnlTab mc) throws Exception {
		
		super(row, col, width, height, myRows, myColumns, lines, 1, mc);
		
		// marked alternates per row for shading, and controlCount is both the grid row of the next
		// line and the final line count.
		boolean marked = true;
		int controlCount = 0;
		PanelAnlTabZeile zeile;
		
		DialogController dc = DialogController.getInstance();
		
		if (!mc.editItem.data.applid.isContentEmpty()
				&& !mc.editItem.data.applmode.isContentEmpty()) {
			
			// Modus Anlegen => Elemente anhand der XML-Definition ausgeben
			if (mc.mode == 1) {
				// Create mode reads every feld element for this applid/applmode. A null list
				// yields no rows, and these rows get no action.
				List<Element> l = XML.getResultList(
						mc.editItem.data.applid.toString().trim(),
						mc.editItem.data.applmode.toString().trim(),
						"//feld");
				if (l != null) {
					for (Element e : l) {
						DtaAnlTabField dta = XML.createDtaAnlTabFieldFromXml(mc.editItem.pKey, e);
						zeile = new PanelAnlTabZeile(0, controlCount++, 1, 1, dta, e, marked = !marked, mc);
						registerItem(zeile);
					}
				}
			} 
			// sonst => Elemente anhand der Tableau-Felder aus dem Cache ausgeben
			else {
				// Stored fields come from the cache for this tableau's key, and the XML
				// definitions are mapped by field name so that each row gets its definition.
				Map<String, DtaAnlTabField> fields = dc.cacheManager
						.get(AnlTableauFieldCache.class).getAll(mc.editItem.pKey);
				Map<String, Element> m = XML.getResultMap(
						mc.editItem.data.applid.toString().trim(),
						mc.editItem.data.applmode.toString().trim(),
						"//feld");

				// A field is kept when the filter text is empty or when CtrlAnl.getFilterText
				// contains the trimmed, upper-cased filter. For example, " kosten" is matched as
				// "KOSTEN".
				for (DtaAnlTabField dta : fields.values()) {
					// Filtertext aus dem DtaAnlTabField
					String filter = CtrlAnl.getFilterText(mc, dta);

					// Filtertext OK
					if (filter.indexOf(mc.filterText.toString().trim()
							.toUpperCase()) != -1
							|| mc.filterText.isContentEmpty()) {
						// A field name missing from the XML map yields a null Element for that
						// row.
						Element e = m.get(dta.pKey.fieldName.toString().trim());
						zeile = new PanelAnlTabZeile(0, controlCount++, 1, 1,
								dta, e, marked = !marked, mc);
						registerItem(zeile).defineAction("GOGO;GO");
					}
				}
			}
		}

		// The grid keeps at least the requested line count; for example, 3 matching fields and
		// lines=8 give 8 rows.
		setRows(Math.max(controlCount,lines));
		setBorder(new LineBorder(Color.darkGray));
		setContextID("PanelAnlTab_SCROL_singleMark");
		
	}
	
}
