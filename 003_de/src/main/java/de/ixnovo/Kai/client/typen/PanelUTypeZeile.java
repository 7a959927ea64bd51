/*
 * Builds one display row for a subtype in the types panel, laid out on a three-row grid with the
 * columns taken from PanelTypenKopf. The row shows the subtype key, its description, the search
 * field definition from CtrlFid and, when positive, the count that FreeItemCache reports for that
 * key and the user's BucKreis. Which label class is used depends on whether the subtype's haushalt
 * matches the user's BucKreis string. Only the non-matching case adds a haushalt column.
 */
package de.ixnovo.Kai.client.typen;

import de.ixnovo.Kai.cache.FreeItemCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.freeitemsdef.CtrlFid;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * Der UTypenzeile im Hauptypenmpanel
 */
class PanelUTypeZeile extends B2CustScrollZeilePanel {
	/**
	 * Shared by every row instance and passed to the superclass on each construction.
	 */
	static int[] myRows={1,6,1};

	public PanelUTypeZeile(int x, int y, int width, int height,
			DtaUType dtaUType, String key, boolean readonly, ContextTypen context) {
		// The column layout comes from the header panel so that the row cells line up with the
		// header.
		super(x, y, width, height, myRows, PanelTypenKopf.myColumns, readonly, dtaUType, context);
		
		DialogController dc=(DialogController) context.controller;
		CtrlFid ctrlFid=KaiClient.getInstance().getCtrlFid();
		
		// A subtype whose haushalt equals the logged-in user's BucKreis string uses
		// B2CustPlainText2 labels. Any other subtype uses B2CustPlainText2C labels and gets an
		// extra haushalt column at position 13.
		if (dc.user.getBucKreisString().equals(dtaUType.pKey.hauptTypeKey.manHH.haushalt.toString())) {
			// Each item name is suffixed with the key so that names stay distinct between rows.
			registerItem("lblUnterTyp"+key,		new B2CustPlainText2(5	,1,1,1,dtaUType.pKey.untertyp.toString().trim(),1,context));
			registerItem("lblBezeichnung"+key,	new B2CustPlainText2(7	,1,1,1,dtaUType.data.bezeichnung.toString().trim(),1,context));
			registerItem("lblSuchfelder"+key,	new B2CustPlainText2(9	,1,1,1,ctrlFid.getSuchfeldDef(
					dtaUType.pKey.hauptTypeKey.manHH.mandant.toString(),
					dtaUType.pKey.hauptTypeKey.manHH.haushalt.toString(),
					dtaUType.pKey.hauptTypeKey.haupttyp.toString(),
					dtaUType.pKey.untertyp.toString()
					),3,context));
			int count=dc.cacheManager.get(FreeItemCache.class).size(
					dtaUType.pKey,
					dc.user.getBucKreisString()
					);
			// A count of zero leaves column 11 without a registered item rather than showing "0".
			if (count>0)
				registerItem("lblAnzahl"+key,		new B2CustPlainText2(11	,1,1,1,""+count,3,context));
		} else {
			registerItem("lblUnterTyp"+key,		new B2CustPlainText2C(5	,1,1,1,dtaUType.pKey.untertyp.toString().trim(),1,context));
			registerItem("lblBezeichnung"+key,	new B2CustPlainText2C(7	,1,1,1,dtaUType.data.bezeichnung.toString().trim(),1,context));
			registerItem("lblSuchfelder"+key,	new B2CustPlainText2C(9	,1,1,1,ctrlFid.getSuchfeldDef(
					dtaUType.pKey.hauptTypeKey.manHH.mandant.toString(),
					dtaUType.pKey.hauptTypeKey.manHH.haushalt.toString(),
					dtaUType.pKey.hauptTypeKey.haupttyp.toString(),
					dtaUType.pKey.untertyp.toString()
					),3,context));
			int count=dc.cacheManager.get(FreeItemCache.class).size(
					dtaUType.pKey,
					dc.user.getBucKreisString()
					);
			if (count>0)
				registerItem("lblAnzahl"+key,		new B2CustPlainText2C(11	,1,1,1,""+count,3,context));
			// The haushalt is shown only in this branch, because in the matching branch it always
			// equals the user's own BucKreis.
			registerItem("lblHaushalt"+key,		new B2CustPlainText2C(13	,1,1,1,dtaUType.pKey.hauptTypeKey.manHH.haushalt.toString().trim(),1,context));
		}
	}

}
