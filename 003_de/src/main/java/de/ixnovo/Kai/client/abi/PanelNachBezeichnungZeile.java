package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * In dieser Klasse wird ein Eintrag in der unteren PanelZeile des Panels
 * Nachbearbeitung in einer Kopfzeile dargestellt
 */
class PanelNachBezeichnungZeile extends B2CustScrollZeilePanel
{
	static int[] myRows =
	{
			1,
			10,
			1,
	};

	public PanelNachBezeichnungZeile(int pX, int pY, // Position
			int pW, int pH,
			DtaErgListe pDta, boolean pSchraffiert, boolean pStopped, boolean pIsOpen, String pKey, ContextNach pContext) throws Exception
	{
		// Uses the column layout of PanelNachKopf so that these rows line up with the header.
		super(pX, pY, pW, pH, myRows, PanelNachKopf.myColumns, pSchraffiert, pDta, pContext);

		// The expand button is only offered for finished entries, because unfinished ones are
		// always shown open.
		if (pStopped)
		{
			// Button mit + oder - (+ wenn ausgeklappt werden kann oder ein -, wenn es schon ausgeklappt ist)
			registerItem("btnMore" + pKey, new B2CustButtonSmall(1, 1, 1, 1, pIsOpen ? "-" : "+",
					3, 1, pContext)).defineAction(
					"SHOW", pDta);
		}

		// A number starting with a backslash is shown as "?".
		if (pDta.pKey.nummer.getContent().startsWith("\\"))
			registerItem("lblNummer" + pKey,
					new B2CustPlainText3(3, 1, 3, 1, "?", 1, pContext));

		else
			registerItem("lblNummer" + pKey,
					new B2CustPlainText3(3, 1, 3, 1, pDta.pKey.nummer.getContent().trim(), 1, pContext));

		registerItem("lblBezeichnung" + pKey,
				new B2CustPlainText3(7, 1, 9, 1, pDta.data.bezeichnung.toString().trim(), 1, pContext));
		
		// Mode 3 gets no remark button.
		if (pContext.mode != 3)
		{
			registerItem("btnNachBemerkung" + pKey, new B2CustButton(16, 1, 1, 1, "B", 3, 1, pContext)).defineAction(
					"NBEM", pDta);
		}
	}

}
