package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText3;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * In dieser Klasse wird ein Eintrag in der unteren PanelZeile des Panels
 * Nachbearbeitung in einer Fremdschluessel-Zeile dargestellt
 */
class PanelNachFremdschluesselInvZeile extends B2CustScrollZeilePanel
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
	public PanelNachFremdschluesselInvZeile(int pX, int pY, // Position
										 int pW, int pH, // Dimensionierung
										 DtaInv pDta,
										 boolean pSchraffiert,
										 String pKey,
                                         ContextNach pContext) throws Exception
	{
		// Shares the header columns, so the label at column 7, width 9, lines up with the
		// description column.
		super(pX, pY, pW, pH, myRows, PanelNachKopf.myColumns, pSchraffiert, pDta, pContext);

		registerItem("lblFremdschluessel" + pKey,
				new B2CustPlainText3(7, 1, 9, 1, "Fremdschl\u00fcssel: " + pDta.data.fremdschluessel.toString().trim(),
						1, pContext));
	}

}
