/*
 * Fills a scroll list from ZaehllisteCache for the current location and the given suffix, one
 * PanelAufnahmeZeile per entry, plus a PanelAufnahmeFremdZeile right below it when the entry has a
 * foreign key.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.ZaehllisteCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRaumListePKey;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.awt.Color;
import java.util.Map;

import javax.swing.border.LineBorder;

class PanelAufnahmeScroll extends B2CustScrollPanel
{
	static int[] myRows = { 1 };

	static int[] myColumns = { 1 };

	public PanelAufnahmeScroll(int x, int y, int width, int height, String suffix, ContextAufnahme context)
	{
		// The 16 passed here matches the minimum row count set after the loop.
		super(x, y, width, height, myRows, myColumns, 16, 1, context);

		final DialogController dc = DialogController.getInstance();

		// toggles per entry so both rows of one entry share the same shading
		boolean alternate = false;
		// Counts grid rows, not entries: three entries where one has a foreign key give four rows.
		int lineCount = 0;
		DtaRaumListePKey pKey = context.standort.pKey;
		Map<String, DtaZaehlListe> zaehlListen = dc.cacheManager.get(ZaehllisteCache.class)
			.getAll(KeyConverter.getZaehlListeSKey(pKey, suffix));

		for (DtaZaehlListe dta : zaehlListen.values())
		{
			String name;
			// The key joins number and suffix, e.g. "{123-I}", so row names stay unique per entry
			// and per tab.
			String key = "{" + dta.pKey.nummer.getContent().trim() + "-" + suffix + "}";

			name = "pnlAufnahme" + key;

			registerItem(name, new PanelAufnahmeZeile(0, lineCount++, 1, 1, dta, key, alternate, suffix, context))
				.defineAction(";GO");

			if (!dta.data.fremdschluessel.isContentEmpty())
			{
				name = "pnlAufnahmeFremd" + key;
				registerItem(name, new PanelAufnahmeFremdZeile(0, lineCount++, 1, 1, dta, key, alternate, suffix, context))
					.defineAction(";GO");
			}

			alternate = !alternate;
		}

		// Short lists are padded to 16 rows: four lines give 16, twenty lines give 20.
		setRows(Math.max(lineCount, 16));

		setBorder(new LineBorder(Color.darkGray));

		// The context ID also carries the suffix, so the Ist and Soll lists each get their own ID.
		setContextID("PanelAufnahmeQry" + suffix + "_SCROL_singleMark");
	}
}
