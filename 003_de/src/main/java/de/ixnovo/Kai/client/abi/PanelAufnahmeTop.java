/*
 * Builds the header strip of the recording screen, with captions in row 0 and values in row 1. It
 * shows the client and BucKr from the current user, inventory number and description from the
 * inventory master in AbiStammCache, the gang number, and the current building, floor and room.
 * The captions for the three location levels come from context.dtaMandant, so they read the same
 * as in the other recording panels. All values are trimmed strings or output fields and are shown
 * read-only.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.cache.AbiStammCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelAufnahmeTop extends B2CustSubPanel
{
	/**
	 * Content occupies the odd columns 1 to 15, split by one-unit spacers; each caption spans two
	 * columns and each value one.
	 */
	static int[] myColumns = { 1, 5, 2, 7, 1, 11, 1, 38, 1, 7, 1, 10, 1, 5, 1, 5, 1 };

	static int[] myRows = { 6, 8 };

	public PanelAufnahmeTop(int x, int y, int width, int height, ContextAufnahme context)
	{
		super(x, y, width, height, myRows, myColumns, context);

		DialogController dc = DialogController.getInstance();
		// The inventory master is looked up by the abikey of the current gang; the number and
		// description below come from it.
		DtaAbiStamm dtaAbiStamm = dc.cacheManager.get(AbiStammCache.class).get(context.gang.pKey.abikey);
		
		registerItem("lblMandant", new B2CustPlainText(1, 0, 2, 1, "Mandant", 1, context));
		// Client and BucKr are both parts of the user's ManHH, the same value the caches use to
		// build their keys.
		registerItem("edtMandant", new B2CustOutputField(1, 1, 1, 1, dc.user.getManHH().mandant, 1, 4, context));

		registerItem("lblBucKr", new B2CustPlainText(3, 0, 2, 1, "BucKr", 1, context));
		registerItem("edtBucKr", new B2CustOutputField(3, 1, 1, 1, dc.user.getManHH().haushalt, 1, 4, context));

		registerItem("lblInventur", new B2CustPlainText(5, 0, 2, 1, "Inventur", 1, context));
		registerItem("lblInventurValue", new B2CustPlainText3(5, 1, 1, 1, dtaAbiStamm.pKey.abinummer.toString().trim(), 1, context));

		registerItem("lblBezeichnungTop", new B2CustPlainText(7, 0, 2, 1, "Bezeichnung", 1, context));
		registerItem("lblBezeichnungValueTop", new B2CustPlainText3(7, 1, 1, 1, dtaAbiStamm.data.bezeichnung.toString().trim(), 1, context));
		
		registerItem("lblGang", new B2CustPlainText(9, 0, 2, 1, "Gang-Nr.", 1, context));
		registerItem("lblGangValue", new B2CustPlainText3(9, 1, 1, 1, context.gang.pKey.gangnr.toString().trim(), 1, context));

		// The location captions come from client data, while the values are the trimmed key parts
		// of context.standort.
		registerItem("lblGebaeudeTop", new B2CustPlainText(11, 0, 2, 1, context.dtaMandant.data.bezeichnungGebaeude.getContent().trim(), 1, context));
		registerItem("lblGebaeudeValueTop", new B2CustPlainText3(11, 1, 1, 1, context.standort.pKey.gebaeude.toString().trim(), 1, context));

		registerItem("lblEtageTop", new B2CustPlainText(13, 0, 2, 1, context.dtaMandant.data.bezeichnungEtage.getContent().trim(), 1, context));
		registerItem("lblEtageValueTop", new B2CustPlainText3(13, 1, 1, 1, context.standort.pKey.etage.toString().trim(), 1, context));

		registerItem("lblRaumTop", new B2CustPlainText(15, 0, 2, 1, context.dtaMandant.data.bezeichnungRaum.getContent().trim(), 1, context));
		registerItem("lblRaumValueTop", new B2CustPlainText3(15, 1, 1, 1, context.standort.pKey.raum.toString().trim(), 1, context));
	}
}
