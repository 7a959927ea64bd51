/*
 * Builds one row of the aisle list for a single DtaGang. It looks up the inventory master record
 * for the aisle's inventory key in the AbiStammCache. It shows the inventory number, the
 * description from that record, the aisle number, device, start and end date, and the status text.
 * The row key is appended to every item name, so items of different rows get distinct names. The
 * column widths match PanelGangSelectKopf.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.cache.AbiStammCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * Panel für die Zeile bei der Auswahl der Inventur-Gänge.
 */
class PanelGangSelectZeile extends B2CustScrollZeilePanel
{
/* statische Elemente */
/* ------------------ */
	
	static int[] myRows    = new int[]
			{ 1,6,1 };
	
	static int[] myColumns = new int[]
			{ 1,11,1,20,1,6,1,11,1,11,1,11,1,12,3 };
	   
/* Konstruktor */	
/* ----------- */
	 
	/** Konstruktor. */
	
	public PanelGangSelectZeile(
			int x,int y,int width,int height,
			DtaGang item,String key,
			boolean b,ContextGangSelect context)
	{
		// b comes from PanelGangSelectBody, which flips it for each row; item is handed to the row
		// base class as well.
		super(x,y,width,height,myRows,myColumns,b,item,context);
		
		DialogController dc = DialogController.getInstance();
		
		// jetzt wird der zugehörige Abi-Stamm geholt
		
		DtaAbiStamm abi = dc.cacheManager.get(AbiStammCache.class).get(item.pKey.abikey);
		
		registerItem("lblAbiNummer" + key,
				new B2CustPlainText3(
						1,1,1,1,item.pKey.abikey.abinummer.toString().trim(),
						1,context));
		
		// The description is the only value that does not come from the aisle itself; it is taken
		// from the cached master record.
		registerItem("lblBezeichnung" + key,
				new B2CustPlainText3(
						3,1,1,1,abi.data.bezeichnung.toString().trim(),
						1,context));

		registerItem("lblGangNr" + key,
				new B2CustPlainText2(
						5,1,1,1,item.pKey.gangnr.toString().trim(),
						1,context));
		
		registerItem("lblResourceId" + key,
				new B2CustPlainText2(
						7,1,1,1,item.data.resourceid.toString().trim(),
						1,context));
		
		registerItem("lblDatumStart" + key,
				new B2CustPlainText2(
						9,1,1,1,item.data.datumstart.toString().trim(),
						1,context));
			
		registerItem("lblDatumEnde" + key,
				new B2CustPlainText2(
						11,1,1,1,item.data.datumende.toString().trim(),
						1,context));
		
		// The status content is used directly as an index into Const.gangStatus, so status 0 shows
		// Const.gangStatus[0]. The value must lie between 0 and the array length minus one,
		// otherwise the array access throws.
		registerItem("lblGangStatus" + key,
				new B2CustPlainText2(
						13,1,1,1,Const.gangStatus[item.data.status.getContent()],
						1,context));
	}
}
