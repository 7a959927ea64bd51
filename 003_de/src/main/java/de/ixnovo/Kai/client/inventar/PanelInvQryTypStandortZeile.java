/*
 * Builds one result row of the inventory query list as read-only text cells for a DtaInv record,
 * laid out on the column grid of PanelInvQryKopf so that the cells line up under the header. Which
 * cells appear depends on four things: the record itself, the logged-in user's household, the
 * query's search mode, and whether AnlBuProxy is initialized.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelInvQryTypStandortZeile extends B2CustScrollZeilePanel
{
	/**
	 * Three row bands of heights 1, 6 and 1; every cell below sits in row 1, the middle band.
	 */
	static int[] myRows = {1,6,1};

	public PanelInvQryTypStandortZeile(int x, int y, int hs, int vs, DtaInv inv, boolean r1, final String key, ContextInvQry context)
	{
		// The key parameter is appended to every item name below, so rows built with different
		// keys get different item names.
		super(x,y,hs,vs,myRows,PanelInvQryKopf.myColumns,r1,inv,context);
		DialogController dc = DialogController.getInstance();

		// Ein "S", wenn auf dem Stapel
		if (Stapel.getInstance().contains(inv))
			registerItem("lblStapel"+key,new B2CustPlainText3(1, 1, 1, 1, "S", 3, context));
		// The household cell appears only when the record's household differs by content from the
		// current user's household.
		if (!inv.pKey.manHH.haushalt.isContentEqual(dc.user.getManHH().haushalt))
			registerItem("lblHaushalt"+key,new B2CustPlainText2C(3, 1, 1, 1, inv.pKey.manHH.haushalt.toString().trim(), 1, context));
		registerItem("lblUTyp"+key,new B2CustPlainText2(5, 1, 1, 1, inv.data.unterTyp.toString().trim(), 1, context));
		// When the trimmed search mode equals the caption of SuchArt.M, the location columns 9 to
		// 23 stay empty.
		if (!context.suchArt.getContent().trim().equals(SuchArt.M.getCaption()))
		{
			registerItem("lblGebaeude"+key,new B2CustPlainText2(9, 1, 1, 1, inv.data.gebaeude.toString().trim(), 1, context));
			registerItem("lblEtage"+key,new B2CustPlainText2(11, 1, 1, 1, inv.data.etage.toString().trim(), 1, context));
			registerItem("lblRaum"+key,new B2CustPlainText2(13, 1, 1, 1, inv.data.raum.toString().trim(), 1, context));
			registerItem("lblOrgeinheit"+key,new B2CustPlainText2(15, 1, 1, 1, inv.data.orgEinheit.toString().trim(), 1, context));
			registerItem("lblBereich"+key,new B2CustPlainText2(17, 1, 1, 1, inv.data.bereich.toString().trim(), 1, context));
			registerItem("lblDatumAbgang"+key,new B2CustPlainText2(19, 1, 1, 1, inv.data.datumAbgang.toString().trim(), 1, context));
			registerItem("lblMuster"+key,new B2CustPlainText2(21, 1, 1, 1, inv.data.invMuster.toString().trim(), 1, context));
			// The assignment status is only fetched and shown while the proxy is initialized.
			if (AnlBuProxy.getInstance().isInitialized())
				registerItem("lblAnlagenbuchStatus"+key,new B2CustPlainText2(23, 1, 1, 1, KaiClient.getInstance().getCtrlAnl().getZuordnungStatus(inv), 1, context));
		}
	}
}
