/*
 * Lists the rooms cached for the context's gang as scrolling rows. A building or floor value is
 * blanked when it equals the previous row's, so repeated groups show once. Every row is wired to
 * the "GOGO;GO" action.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.Map;

import javax.swing.border.LineBorder;

class PanelGangRaumBody extends B2CustScrollPanel {

	static int[] myColumns = new int[] { 1 };
	static int[] myRows = new int[] { 1 };

	public PanelGangRaumBody(int x, int y, int w, int h, ContextGangRaum myContext) {
		
		super(x, y, w, h, myRows, myColumns, 12, 1, myContext);

		DialogController dc = DialogController.getInstance();
		
		// b is flipped before each row, so the highlight alternates starting with false.
		boolean b=true;
		int lineCount = 0;
		
		Map<String, DtaRaumListe> map = dc.cacheManager.get(
				RaumListeCache.class
		).getAll(KeyConverter.getRaumListeSKey(myContext.dtaGang.pKey, 0));
		
		String gebaeude = "";
		String etage = "";
		
		for ( DtaRaumListe value: map.values() ) {
			
			// The key is built from value before any blanking, so it always holds the full
			// building, floor and room.
			String key = "{"+value.pKey.gebaeude.toString().trim() +"-"+value.pKey.etage.toString().trim() +"-"+value.pKey.raum.toString().trim()+"}";
			DtaRaumListe rlst = (DtaRaumListe) value.clone(); 
			
			// gleiche Gebäude/Etagen in Folgezeilen nicht wiederholen
			if ( rlst.pKey.gebaeude.toString().equals(gebaeude) ) {
				rlst.pKey.gebaeude.setContent("");
			}
			else {
				gebaeude = rlst.pKey.gebaeude.toString();
			}
			
			if ( rlst.pKey.etage.toString().equals(etage) ) {
				rlst.pKey.etage.setContent("");		
			}
			else {
				etage = rlst.pKey.etage.toString();
			}
			
			registerItem("pnlGangRaumZeile" + key, new PanelGangRaumZeile(0,lineCount++,1,1,rlst, b=!b, key ,myContext) ).defineAction("GOGO;GO");
			
		}


		// At least 12 rows are kept even for short lists.
		setRows(Math.max(lineCount, 12));

		setBorder(new LineBorder(Color.darkGray));
		applyContextInfos();
	}

}
