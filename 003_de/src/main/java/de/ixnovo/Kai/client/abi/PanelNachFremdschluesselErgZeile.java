/*
 * Renders a foreign-key line in the post-processing list, aligned to the header panel's columns.
 * In warning mode it shows a bold notice that the key is used more than once, together with a
 * button that lists the uses. Otherwise it shows the current key, or notes that the key was
 * removed.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * In dieser Klasse wird ein Eintrag in der unteren PanelZeile des Panels
 * Nachbearbeitung in einer Fremdschluessel-Zeile dargestellt
 * 
 */
class PanelNachFremdschluesselErgZeile extends B2CustScrollZeilePanel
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
	public PanelNachFremdschluesselErgZeile(int pX, int pY, // Position
										 int pW, int pH, // Dimensionierung
										 DtaErgListe pDta,
										 boolean pSchraffiert,
										 boolean pEqual,
										 String pKey,
                                         ContextNach pContext) throws Exception
	{
		super(pX, pY, pW, pH, myRows, PanelNachKopf.myColumns, pSchraffiert, pDta, pContext);

		StringBuffer html = new StringBuffer();

		// The warning applies only when pEqual is set and the context mode is not 3; with mode 3,
		// a duplicated key falls back to the plain label.
		if (pEqual && pContext.mode != 3)
		{
			html.append("<html><body><nobr>");
			html.append("<b>Fremdschl\u00fcssel ");
			html.append(pDta.data.fremdschluessel.toString().trim());
			html.append(" mehrfach verwendet.");
			html.append(" </b></nobr></body></html>");
		}
		else
		{
			html.append("<html><body><nobr>");
			html.append("<b>Fremdschl\u00fcssel: </b>");
			// An empty key produces the text that it was removed instead of an empty value.
			if (pDta.data.fremdschluessel.isContentEmpty())
				html.append("wurde entfernt.");
			else
				html.append(pDta.data.fremdschluessel.toString().trim());
			html.append("</nobr></body></html>");
		}
		
		
		registerItem("lblFremdschluessel" + pKey,
				new B2CustPlainText2C(7, 1, 9, 1, html.toString(), 1, pContext));

		// Button zur Anzeige der mehrfachen Verwendung
		if (pEqual && pContext.mode != 3)
		{
			registerItem("btnFremdschluesselListe" + pKey, new B2CustButton(16, 1, 1, 1, "?", 3,
					1, pContext)).defineAction("SHDF", pDta);
		}
	}

}
