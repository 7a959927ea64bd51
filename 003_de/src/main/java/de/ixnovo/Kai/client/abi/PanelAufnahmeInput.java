/*
 * Builds the input area of the recording screen, binding every field straight to context data so
 * typed values land in context.editItem or context.nummer. A mode combo chooses which value the
 * entry field edits. When context.sperren is true, only capture or search controls follow.
 * Otherwise the full form for editItem appears: description, a building/floor/room chain resolved
 * through the caches, target and counted quantity with unit, condition, remark and the action
 * buttons. Horizontal lines in rows 0 and 19 frame the area.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.MengeneinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Map;

class PanelAufnahmeInput extends B2CustSubPanel
{
	/**
	 * Content uses the odd columns 1, 3 and 5, with spacer columns between them.
	 */
	static int[] myColumns = { 1, 30, 1, 17, 1, 48, 1 };

	/**
	 * Twenty rows: thin rows 0 and 19 hold the framing lines, then rows alternate height 8 for
	 * labels (even indices) and 12 for fields (odd indices).
	 */
	static int[] myRows = { 1, 1, 8, 12, 8, 12, 8, 12, 8, 12, 8, 12, 8, 12, 8, 12, 8, 12, 1, 1 };

	public PanelAufnahmeInput(int x, int y, int width, int height, ContextAufnahme context) throws Exception
	{
		super(x, y, width, height, myRows, myColumns, context);
		// The shared controller supplies the caches and the user's ManHH that every lookup key
		// below is built from.
		final DialogController dc = DialogController.getInstance();

		registerItem(new B2CustHorizontalLine(0, 0, 7, context));

		// The combo and the entry fields receive the negation of context.sperren, so they are
		// passed false exactly when context.sperren is true.
		registerItem("cbxInputMode", new B2CustComboBox(1, 2, 3, 1, context.inputMode, 4, context))
			.sperren(!context.sperren)
			.fuellen(context.inputModeList, false)
			.defineAction("CHMO");

		// Modes are compared after trimming; any mode other than the two named strings falls to
		// the inventory-number branch.
		if (context.inputMode.toString().trim().equals("Fremdschlüssel"))
		{
			// Unlocked editing binds the foreign key of editItem; with context.sperren the field
			// edits the free-standing context.nummer instead.
			if (!context.sperren)
			{
				registerItem("edtInventargut", new B2CustInputField(1, 3, 1, 1, context.editItem.data.fremdschluessel, 1, 1, context)
						.sperren(!context.sperren))
						.markAsDefaultFocus();
			}
			else
			{
				registerItem("edtInventargut", new B2CustInputField(1, 3, 1, 1, context.nummer, 1, 1, context)
						.sperren(!context.sperren))
						.markAsDefaultFocus();
			}
		}
		else if (context.inputMode.toString().trim().equals("InvNr & FS"))
		{
			if (!context.sperren)
			{
				// numbers starting with a backslash are placeholders, not real inventory numbers
				if (context.editItem.pKey.nummer.isContentEmpty() || context.editItem.pKey.nummer.toString().startsWith("\\"))
				{
					// In this mode the foreign key is edited until the item carries a real number,
					// then the number itself is edited.
					registerItem("edtInventargut", new B2CustInputField(1, 3, 1, 1, context.editItem.data.fremdschluessel, 1, 1, context)
							.sperren(!context.sperren))
							.markAsDefaultFocus();
				}
				else
				{
					registerItem("edtInventargut", new B2CustInputField(1, 3, 1, 1, context.editItem.pKey.nummer, 1, 1, context)
							.sperren(!context.sperren))
							.markAsDefaultFocus();
				}
			}
			else
			{
				registerItem("edtInventargut", new B2CustInputField(1, 3, 1, 1, context.nummer, 1, 1, context)
						.sperren(!context.sperren))
						.markAsDefaultFocus();
			}
		}
		else
		{
			// Here the placeholder test comes before the sperren test, so a placeholder number
			// shows a read-only "?" in both states, and no field gets default focus.
			if (context.editItem.pKey.nummer.toInternalString().startsWith("\\"))
			{
				registerItem("edtInventargut", new B2CustOutputField(1, 3, 1, 1, "?", 1, 1, context));
			}
			else
			{
				if (!context.sperren)
				{
					registerItem("edtInventargut", new B2CustInputField(1, 3, 1, 1, context.editItem.pKey.nummer, 1, 1, context)
							.sperren(!context.sperren))
							.markAsDefaultFocus();

				}
				else
				{
					registerItem("edtInventargut", new B2CustInputField(1, 3, 1, 1, context.nummer, 1, 1, context)
							.sperren(!context.sperren))
							.markAsDefaultFocus();
				}
			}
		}

		// In this state the form offers capture only: with ersterf true an Erfassen button (INEU);
		// otherwise an auto-capture checkbox (REFR) and an Erfassen button that sends SUCH.
		if (context.sperren)
		{
			if(context.abistamm.data.ersterf.isTrue())
			{
				registerItem("btnErfassen", new B2CustButton(5, 3, 1, 1, "Erfassen", 3, 3, context))
						.defineAction("INEU")
						.markAsDefaultButton()
						.setMnemonic(KeyEvent.VK_E);
			}
			else
			{
				registerItem("chbAutoErfassen", new B2CustCheckBox(3, 3, 3, 1, context.autoErfassung, "automatisch erfassen", 4, context))
						.setFocusable(false)
						.defineAction("REFR");

				registerItem("btnSuchen", new B2CustButton(5, 3, 1, 1, "Erfassen", 3, 3, context))
						.defineAction("SUCH")
					.markAsDefaultButton()
					.setMnemonic(KeyEvent.VK_E);
			}
		}
		else
		{
			// The description spans columns 3 to 5 of the entry field's row.
			registerItem(new B2CustOutputField(3, 3, 3, 1, context.editItem.data.bezeichnung, 1, 4, context));

			String geb, eta, rau;
			// The actual location replaces the planned one only when istgebaeude is filled, and
			// all three parts come from the same set, so planned and actual parts are never mixed.
			if (context.editItem.data.istgebaeude.isContentEmpty())
			{
				geb = context.editItem.data.sollgebaeude.toString();
				eta = context.editItem.data.solletage.toString();
				rau = context.editItem.data.sollraum.toString();
			}
			else
			{
				geb = context.editItem.data.istgebaeude.toString();
				eta = context.editItem.data.istetage.toString();
				rau = context.editItem.data.istraum.toString();
			}

			// Each level is shown only if its code is non-blank and the level above was found in
			// the cache; e.g. geb "A" with a blank eta shows only the building. The caption is
			// registered before the lookup, so a cache miss leaves a caption without values.
			if (geb.trim().length() != 0)
			{
				registerItem("lblGebaeude", new B2CustPlainText(1, 4, 3, 1, context.dtaMandant.data.bezeichnungGebaeude.getContent().trim(), 1, context));
				final DtaGebaeude dtaGeb = dc.cacheManager.get(GebaeudeCache.class).get(KeyConverter.getGebaudeKey(dc.user.getManHH(), geb));
				if (dtaGeb != null)
				{
					registerItem("edtGebaeude", new B2CustOutputField(1, 5, 1, 1, dtaGeb.pKey.gebaeude, 4, 1, context));
					registerItem("edtGebaeudeBezeichnung", new B2CustOutputField(3, 5, 3, 1, dtaGeb.data.bezeichnung, 4, 1, context));

					if (eta.trim().length() != 0)
					{
						registerItem("lblEtage", new B2CustPlainText(1, 6, 3, 1, context.dtaMandant.data.bezeichnungEtage.getContent().trim(), 1, context));
						final DtaEtage dtaEta = dc.cacheManager.get(EtageCache.class).get(KeyConverter.getEtageKey(dc.user.getManHH(), geb, eta));
						if (dtaEta != null)
						{
							registerItem("edtEtage", new B2CustOutputField(1, 7, 1, 1, dtaEta.pKey.etage, 4, 1, context));
							registerItem("edtEtageBezeichnung", new B2CustOutputField(3, 7, 3, 1, dtaEta.data.bezeichnung, 4, 1, context));

							if (rau.trim().length() != 0)
							{
								registerItem("lblRaum", new B2CustPlainText(1, 8, 3, 1, context.dtaMandant.data.bezeichnungRaum.getContent().trim(), 1, context));
								final DtaRaum dtaRau = dc.cacheManager.get(RaumCache.class).get(KeyConverter.getRaumKey(dc.user.getManHH(), geb, eta, rau));
								if (dtaRau != null)
								{
									registerItem("edtRaum", new B2CustOutputField(1, 9, 1, 1, dtaRau.pKey.raum, 4, 1, context));
									registerItem("edtRaumBezeichnung", new B2CustOutputField(3, 9, 3, 1, dtaRau.data.bezeichnung, 4, 1, context));
								}
							}
						}
					}
				}
			}

			// BigDecimal.compareTo ignores scale, so a target of 0.00 counts as zero just like 0,
			// and no target block appears for it or for items marked neu.
			if (context.editItem.data.neu.isContentEmpty() && context.editItem.data.sollmenge.getContent().compareTo(new BigDecimal("0")) != 0)
			{
				registerItem("lblSollMenge", new B2CustPlainText(1, 10, 3, 1, "Soll-Menge", 1, context));
				registerItem("edtSollMenge", new B2CustOutputField(1, 11, 3, 1, context.editItem.data.sollmenge, 1, 4, context));
				// The unit is glued next to the target quantity in the same cell (1,11).
				registerItem("edtSollEinheit", new B2CustOutputField(1, 11, 3, 1, context.editItem.data.einheit, 1, 4, context))
					.glueTo(1);
			}

			registerItem("lbIstMenge", new B2CustPlainText(5, 10, 1, 1, "gezählte Menge", 1, context));
			// In the unlocked form the counted quantity, not the entry field, takes default focus.
			registerItem("edtIstMenge", new B2CustInputField(5, 11, 1, 1, context.editItem.data.istmenge, 1, 4, context))
				.markAsDefaultFocus();

			// With no target quantity the unit can be chosen from all units in the cache; an empty
			// cache leaves no unit control, and fuellen gets true only for more than one unit.
			if (context.editItem.data.sollmenge.getContent().compareTo(new BigDecimal("0")) == 0)
			{
				Map<String, DtaMengenEinheit> uniMap = dc.cacheManager.get(MengeneinheitCache.class).getAll(dc.user.getManHH(), CacheFilterModes.FLAT);
				if (uniMap.size() > 0)
				{
					registerItem("cbxIstEinheit", new B2CustComboBox(5, 11, 1, 1, context.editItem.data.einheit, 3, context))
						.fuellen(uniMap, uniMap.size() > 1);
				}
			}
			else
			{
				// With a target quantity the unit is shown read-only, glued after the counted
				// quantity.
				registerItem("edtIstEinheit", new B2CustOutputField(5, 11, 1, 1, context.editItem.data.einheit, 1, 4, context))
					.glueTo(1);
			}

			registerItem("lblZustand", new B2CustPlainText(1, 12, 5, 1, "Zustand", 1, context));

			// The condition combo writes into bemerkung1, with choices from Const.inventarZustand.
			registerItem("cbxZustand", new B2CustComboBox(1, 13, 5, 1, context.editItem.data.bemerkung1, 1, context))
					.fuellen(Const.inventarZustand);

			registerItem("lblSonstigeBemerkung", new B2CustPlainText(1, 14, 4, 1, "Bemerkung zur Zählung", 1, context));

			// The separate save-remark button (BEME) appears only on panel 0 with a selected item.
			if (context.activePanelIdx == 0 && context.selectedItem != null)
			{
				registerItem("btnSonstigeBemerkung", new B2CustButton(1, 14, 5, 1, "Speichern", 3, 3, context))
						.defineAction("BEME")
						.setMnemonic(KeyEvent.VK_S);
			}

			// The free-text remark is stored in bemerkung2.
			registerItem("edtSonstigeBemerkung", new B2CustInputField(1, 15, 5, 1, context.editItem.data.bemerkung2, 1, 1, context));

			// Both variants send IWRT; only the caption and mnemonic change, Erfassen/E on panel 0
			// without ersterf and Speichern/S otherwise.
			if(context.activePanelIdx == 0 && context.abistamm.data.ersterf.isFalse())
			{
				registerItem("btnErfassen", new B2CustButton(1, 17, 5, 1, "Erfassen", 3, 4, context))
						.defineAction("IWRT")
						.markAsDefaultButton()
						.setMnemonic(KeyEvent.VK_E);
			}
			else
			{
				registerItem("btnErfassen", new B2CustButton(1, 17, 5, 1, "Speichern", 3, 4, context))
					.defineAction("IWRT")
					.markAsDefaultButton()
					.setMnemonic(KeyEvent.VK_S);
			}

			// Deleting a capture needs a timestamp on the item, a selected item, and either panel
			// 1 or ersterf true.
			if(context.editItem !=null && !context.editItem.data.zeitstempel.isContentEmpty() && (context.activePanelIdx == 1 || context.abistamm.data.ersterf.isTrue()))
			{
				if (context.selectedItem != null)
				{
					registerItem("btnErfassenLoeschen", new B2CustButton(1, 17, 5, 1, "Erfassung löschen", 3, 2, context))
							.defineAction("IDEL")
							.setMnemonic(KeyEvent.VK_L);
				}
			}

			// Every button in row 17 shares cell (1,17), so they appear in registration order.
			registerItem("btnAbbrechen", new B2CustButton(1, 17, 5, 1, "Abbrechen", 3, 3, context))
					.defineAction("ICAN")
					.setMnemonic(KeyEvent.VK_C);
		}

		registerItem(new B2CustHorizontalLine(0, 19, 7, context));
	}
}
