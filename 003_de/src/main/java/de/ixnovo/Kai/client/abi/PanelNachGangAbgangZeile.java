package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * In dieser Klasse wird ein Eintrag in der unteren PanelZeile des Panels
 * Nachbearbeitung in einer GangAbgang-Zeile dargestellt
 */
class PanelNachGangAbgangZeile extends B2CustScrollZeilePanel
{
	static int[] myRows =
	{
			1,
			10,
			1,
	};

	/**
	 * Constructor
	 */
	public PanelNachGangAbgangZeile(int pX, int pY, // Position
										 int pW, int pH, // Dimensionierung
										 DtaErgListe pDta,
										 DtaErgListe pDta000,
										 boolean pSchraffiert,
										 String pKey,
                                         ContextNach pContext) throws Exception
	{
		// pDta000 is accepted but not used in this row.
		super(pX, pY, pW, pH, myRows, PanelNachKopf.myColumns, pSchraffiert, pDta, pContext);

		
		// The exit reason is shown untrimmed, unlike the other labels.
		registerItem("lblAbgang" + pKey,
				new B2CustPlainText3(7, 1, 9, 1, "Abgangsgrund: " + pDta.data.grundabgang.toString(),
						1, pContext));
	}

}
