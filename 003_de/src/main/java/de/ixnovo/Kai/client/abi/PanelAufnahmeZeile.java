/*
 * Builds one row of the upper list in the recording panel from a DtaZaehlListe entry: number,
 * description, one quantity and a flag column. Each label name ends with pKey, so the items of
 * different rows stay distinct.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

/**
 * In dieser Klasse wird ein Eintrag in der oberen Liste des Panels Aufnahme dargestellt
 *
 */
class PanelAufnahmeZeile extends B2CustScrollZeilePanel
{
	static int[] myRows =
		{
			1,
			4,
			1,
		};
	
	/**
	 * Indices 1, 3, 5 and 7 are the content cells used below; the width-1 entries between them act
	 * as spacers.
	 */
	static int[] myColumns =
		{
			1,
			10, // Inventarnummer
			1,
			21, // Bezeichnung
			1,
			5, // Menge
			1,
			3, // Kennzeichen
			1,
		};


	/**
	 * Constructor
	 */
	public PanelAufnahmeZeile(int pX, int pY, // Position
							  int pW, int pH,
							  DtaZaehlListe pDta,
							  String pKey,
							  boolean pSchraffiert,
							  String pMode,
							  ContextAufnahme pContext)
	{
		super(pX, pY, pW, pH, myRows, myColumns, pSchraffiert, pDta, pContext);
		
		// A number whose internal string starts with a backslash is shown as a question mark
		// instead of its text.
		registerItem("lblNummer" + pKey, new B2CustPlainText2(1, 1, 1, 1,
		        pDta.pKey.nummer.toInternalString().startsWith("\\") ? "?" : pDta.pKey.nummer.toString().trim(), 1, pContext));
		registerItem("lblBezeichnung" + pKey, new B2CustPlainText2(3, 1, 1, 1, pDta.data.bezeichnung.toString().trim(), 1, pContext));
		// Mode S puts the target quantity into cell 5, and any other mode puts the counted
		// quantity there.
		if (pMode.equals("S"))
		{
			registerItem("lblSollmenge" + pKey, new B2CustPlainText2(5, 1, 1, 1, pDta.data.sollmenge.toString().trim(), 2, pContext));
		}
		else
		{
			registerItem("lblIstMenge" + pKey, new B2CustPlainText2(5, 1, 1, 1, pDta.data.istmenge.toString().trim(), 2, pContext));
		}
		// Kennzeichen: F = mit Foto, N = neu erfasst
		StringBuilder flags = new StringBuilder();

		if (pDta.data.withFoto.getContent())
			flags.append("F");

		// The result is F, N or F,N; the comma is added only when F is already present.
		if (!pDta.data.neu.isContentEmpty())
		{
			if (flags.length() > 0)
				flags.append(",N");

			else
				flags.append("N");
		}
		registerItem("lblFlag" + pKey, new B2CustPlainText2(7, 1, 1, 1, flags.toString(), 1, pContext));
	}

}
