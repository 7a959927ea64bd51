package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.Map;

import javax.swing.border.LineBorder;

/**
 * Klasse zur Anzeige des gesamten PanelBodys
 */
class PanelNachBody extends B2CustScrollPanel
{
	static int[] myColumns =
	{ 1 };

	static int[] myRows =
	{ 1 };

	/**
	 * Constructor
	 */

	public PanelNachBody(int pX, int pY, // Position
			int pW, int pH, // Dimensionierung
			ContextNach pContext) throws Exception
	{
		// 16 is the minimum number of visible rows, which setRows at the end also keeps.
		super(pX, pY, pW, pH, myRows, myColumns, 16, 1, pContext);

		int row = 0;

		// The loop depends on resultMap yielding all entries of one number together, starting with
		// its "000" entry and including a "999" entry. Each header row is only built when the
		// number changes.
		String invOld = null;
		DtaErgListe soll000 = null;
		DtaErgListe ist999 = null;
		boolean open = false;
		boolean schraffiert = false;
		boolean stopped = false;
		
		boolean skipLine =false;
		
		/**
		 * Durch alle Eintraege in der Ergebnismap der Datenbank durchlaufen
		 * Aus dem Schluessel die Gangnr und Inventarnummer extrahieren und
		 * checken
		 */
		for (DtaErgListe data : pContext.resultMap.values())
		{
			String key = "{" + data.pKey.gangnr.getContent().trim() + "-" + data.pKey.nummer.getContent().trim() + "}";

			if (!data.pKey.nummer.getContent().equals(invOld))
			{
				//
				// neue Inventarnummer
				//
				invOld = data.pKey.nummer.getContent();

				// Sollwert
				soll000 = pContext.resultMap.get(data.pKey.nummer.getContent() + "000");

				// Ist
				ist999 = pContext.resultMap.get(data.pKey.nummer.getContent() + "999");

				// If an entry with suffix "999" is missing for this number, ist999 is null and
				// this line throws.
				stopped = ist999.data.chkfertig.toString().equals("X");

				// Entries that are not finished are always open. Finished ones are open only if
				// the user has expanded them.
				open = !stopped || pContext.openLines.contains(invOld);

				/**
				 * Es kann eingestellt werden, ob fertige Zeilen angezeigt
				 * werden oder ausgeblendet
				 */
				if (pContext.filter.toString().equals("fertige ausblenden"))
					skipLine = stopped;

				// "nur Differenzen anzeigen
				if (pContext.filter.toString().equals("nur Differenzen   "))
					skipLine = CtrlAbi.isSollEqualIst(soll000, ist999) && stopped;

				// "nur ignorierte anzeigen
				if (pContext.filter.toString().equals("nur Ignorierte    "))
					skipLine = data.data.chkignore.toString().trim().equals("");

				if (!skipLine)
				{
					//
					// Neue Zeile mit der PanelNachBezeichnungZeile
					//
					registerItem("pnlNachBezeichnungZeile" + key,
							new PanelNachBezeichnungZeile(0, row++, 1, 1, data, schraffiert = !schraffiert, stopped, open, key, pContext));

					/**
					 * Bei vorhandenem Fremdschluessel wird ein Eintrag erzeugt
					 */
					Map<String, Object> map = pContext.fremdschluesselMap.get(data);

					if (map != null)
					{
						for (Object entry : map.values())
						{

							/**
							 * Durch die Map der Fremdschluessel laufen und fuer
							 * den ersten Inventareintrag mit Fremdschluessel
							 * eine Zeile erzeugen
							 */
							if (entry instanceof DtaInv)
							{
								if (!((DtaInv) entry).data.fremdschluessel.isContentEmpty())
								{
									registerItem("pnlNachFremdslZeile" + key,
											new PanelNachFremdschluesselInvZeile(0, row++, 1, 1, (DtaInv) entry, schraffiert,
													key, pContext));
									// Only the first foreign-key entry that is not empty gets a
									// row.
									break;
								}
							}
						}
					}

					/**
					 * Erzeugung der Zeilen mit Nachbemerkung
					 */
					if (!data.data.nachbemerkung.isContentEmpty())
					{
						// The limit -1 keeps empty trailing lines, so each line of the remark gets
						// its own row.
						String[] dta = data.data.nachbemerkung.toString().trim().split("\\n", -1);

						for (String zeile : dta)
						{
							registerItem("pnlNachNBZeile" + key, new PanelNachNBZeile(0, row++, 1, 1, data, zeile, schraffiert, key, pContext));
						}
					}
				}
			}

			// skipLine is set only when the number changes, so it hides every entry of the same
			// number.
			if (skipLine)
				continue;

			//
			// die Richtige Zeilenart je nach Inventargang anzeigen...
			//
			if (data.pKey.gangnr.toString().equals("000"))
				registerItem("pnlNachSollZeile" + key,
						new PanelNachSollZeile(0, row++, 1, 1, data, schraffiert, open, key, pContext));

			else if (data.pKey.gangnr.toString().equals("999"))
				registerItem("pnlNachIstZeile" + key, new PanelNachIstZeile(0, row++, 1, 1, data, schraffiert, key, pContext));

			else if (open)
			{
				/**
				 * Wenn die Inventargangnummer nicht 000 oder 999 entspricht,
				 * muessen ggf. weitere Details angezeigt werden
				 * 
				 * Die Zeile mit dem Inventargang
				 */
				boolean detailOpen = !stopped || pContext.openDetails.contains(data);
				registerItem("pnlNachGangZeile" + key, new PanelNachGangZeile(0, row++, 1, 1, data, schraffiert, detailOpen, stopped, key, pContext));

				/**
				 * Flag chkAbgang zeigt alle abgehenden Gegenstaende an
				 */
				if (data.data.chkabgang.toString().equals("A"))
					registerItem("pnlNachGangAbgangZeile" + key,
							new PanelNachGangAbgangZeile(0, row++, 1, 1, data, soll000, schraffiert, key, pContext));

				boolean nextLine = false;

				Map<String, Object> fsMap = pContext.fremdschluesselMap.get(data);

				// More than one entry in the map means the foreign key may be shared. The entry
				// itself is skipped, and the first entry with a different number produces the
				// warning.
				if (fsMap != null && fsMap.size() > 1)
				{
					for (Object entry : fsMap.values())
					{
						if (entry == data)
							continue;

						// Wird der Fremdschluessel auch bei einer anderen
						// Inventarnummer verwendet, so wird eine Warnzeile erzeugt
						if (entry instanceof DtaInv)
						{
							if (!((DtaInv) entry).pKey.nummer.isContentEqual(data.pKey.nummer))
							{
								registerItem("pnlNachDoppelterFremdschluesselZeile" + key,
										new PanelNachFremdschluesselErgZeile(0, row++, 1, 1, data, schraffiert, true, key,
												pContext));
								nextLine = true;
								break;
							}
						}

						else if (entry instanceof DtaErgListe)
						{
							if (!((DtaErgListe) entry).pKey.nummer.isContentEqual(data.pKey.nummer))
							{
								registerItem("pnlNachDoppelterFremdschluesselZeile" + key,
										new PanelNachFremdschluesselErgZeile(0, row++, 1, 1, data, schraffiert, true, key,
												pContext));
								nextLine = true;
								break;
							}
						}
					}
				}

				// The plain foreign-key row is shown only when no duplicate warning was shown and
				// the key differs from the target entry. An "unbekanntes Inventargut" entry must
				// also match the target description or have a backslash number.
				if (!nextLine)
				{
					if (!soll000.data.fremdschluessel.isContentEqual(data.data.fremdschluessel))
					{
						if (data.data.neu.isContentEmpty()
								&& ((data.data.bezeichnung.toString().trim().equals("unbekanntes Inventargut")
										&& (data.data.bezeichnung.isContentEqual(soll000.data.bezeichnung)
										|| data.pKey.nummer.getContent().startsWith("\\")))
								|| !data.data.bezeichnung.toString().trim().equals("unbekanntes Inventargut")))
						{
							// Zeile mit dem Fremdschluessel
							registerItem("pnlNachFremdschluesselZeile" + key,
									new PanelNachFremdschluesselErgZeile(0, row++, 1, 1, data, schraffiert, false, key,
											pContext));
						}
					}
				}

				if (!data.data.bezeichnung.isContentEqual(soll000.data.bezeichnung))
				{
					// Zeile mit der Bezeichnung
					registerItem("pnlNachZaehlBezeichnungZeile" + key,
							new PanelNachZaehlBezeichnungZeile(0, row++, 1, 1, data, soll000, schraffiert, key, pContext));
				}

				if (detailOpen)
				{
					//
					// die Info-und Bemerkungszeilen nur, wenn die ganze Zaehlung
					// noch nicht fertig ist oder die Details aufgeklappt sind
					//

					if (!data.data.zaehlbemerkung1.isContentEmpty())
					{
						// Zeile mit der Zaehlbemerkung1
						registerItem("pnlNachZB1Zeile" + key,
								new PanelNachZB1Zeile(0, row++, 1, 1, data, schraffiert, key, pContext));
					}

					if (!data.data.zaehlbemerkung2.isContentEmpty())
					{
						// Zeile mit der Zaehlbemerkung2
						registerItem("pnlNachZB2Zeile" + key,
								new PanelNachZB2Zeile(0, row++, 1, 1, data, schraffiert, key, pContext));
					}

					if (!data.data.raumbemerkung.isContentEmpty())
					{
						// Zeile mit der Raumbemerkung
						registerItem("pnlNachRBZeile" + key,
								new PanelNachRBZeile(0, row++, 1, 1, data, schraffiert, key, pContext));
					}

				}
			}
		}

		/**
		 * Es werden mindestens 16 Zeilen angelegt
		 */
		setRows(Math.max(row, 16));

		setBorder(new LineBorder(Color.darkGray));

		this.setContextID("PanelNach_SCROL_singleMark");
	}

}
