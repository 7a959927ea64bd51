/*
 * Shows one where condition as a label and value pair, where the value is taken from
 * context.whereLines under the given key.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

class PanelInvQryWhereZeile extends B2CustScrollZeilePanel
{
	static int[] myRows = {1,6,1};
	static int[] myColumns = {1, 38, 1, 60};

	public PanelInvQryWhereZeile(int x, int y, int hs, int vs, String key, ContextInvQry context)
	{
		super(x,y,hs,vs,myRows,myColumns,false,null,context);
		// konfigurierbare Texte (Gebäude, Etage usw.)
		String translatedkey = key;
		// The five location keys are replaced by the client-specific captions from dtaMandant.
		// Because the keys are distinct, at most one of these checks matches, and any other key is
		// shown as is.
		if (key.equals("Gebäude"))
			translatedkey = context.dtaMandant.data.bezeichnungGebaeude.getContent().trim();
		if (key.equals("Etage"))
			translatedkey = context.dtaMandant.data.bezeichnungEtage.getContent().trim();
		if (key.equals("Raum"))
			translatedkey = context.dtaMandant.data.bezeichnungRaum.getContent().trim();
		if (key.equals("Org.-Einheit"))
			translatedkey = context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim();
		if (key.equals("U.-Einheit"))
			translatedkey = context.dtaMandant.data.bezeichnungBereich.getContent().trim();

		// The item names use the trimmed original key, not the displayed caption.
		registerItem("lblWhereKey{"+key.trim()+"}",new B2CustPlainText2(1, 1, 1, 1, translatedkey, 1, context));
		// The key must be present in whereLines, because the looked-up value is converted with
		// toString.
		registerItem("lblWhereValue{"+key.trim()+"}",new B2CustPlainText2(3, 1, 1, 1, context.whereLines.get(key).toString(), 1, context));
	}
}
