/*
 * Builds an edit sub-panel of labelled combo boxes in three independent cascades: building, floor
 * and room; organisational unit and area; main type and subtype. Each top-level list comes from a
 * cache filtered by the user's getManHH value, and each child list is fetched only when the parent
 * field of context.editItem already holds a value, keyed by that value and the user's
 * getBucKreisString. Labels sit in grid column 0 and combos in column 1, on rows 3 to 15 in steps
 * of two. When a list is not shown, the dependent fields of editItem are set to an empty string.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

import java.util.Map;

class PanelSachplanEdit extends B2CustSubPanel {

	/**
	 * Row specification handed to the superclass; being static and non-final, the array is shared
	 * by every panel instance.
	 */
	static int[] myRows = {4,6};

	public PanelSachplanEdit ( int x, int y, int width, int height, ContextBereich context ) throws Exception {
		super ( x, y, width, height, myRows, PanelSachplanKopf.myColumns, context );
		Map<String,DtaGebaeude>		gebMap;
		Map<String,DtaEtage>		etaMap;
		Map<String,DtaRaum>			rauMap;
		Map<String,DtaOrgEinheit>	orgMap;
		Map<String,DtaBereich>		berMap;
		Map<String,DtaHType>		htMap;
		Map<String,DtaUType>		utMap;

		DialogController dc = DialogController.getInstance();
		// FLAT is used for every cache lookup here, both for top-level lists keyed by getManHH and
		// for child lists keyed by their parent.
		gebMap = dc.cacheManager.get ( GebaeudeCache.class ).getAll(dc.user.getManHH(),CacheFilterModes.FLAT);
		
		// An empty building list hides the whole location cascade and blanks building, floor and
		// room together.
		if ( gebMap.size() > 0 ) {
			// Gebäude
			registerItem("lblGebaeude",
					new B2CustPlainText(3,0,1,1,context.mandant.data.bezeichnungGebaeude.getContent().trim(),1,context)
			);

			// The combo is bound to editItem.data.gebaeude and gets action code ISGB; the floor,
			// org-unit and main-type combos get their own codes, while room, area and subtype get
			// none.
			registerItem("cbxGebaeude",
					new B2CustComboBox(3,1,1,1,false,context.editItem.data.gebaeude,4,context)
			)
			.defineAction("ISGB")
			.fuellen(gebMap);

			if ( !context.editItem.data.gebaeude.isContentEmpty() ) {
				// KeyConverter derives the floor lookup key from the building stored in editItem,
				// so the floor list reflects the value present when the panel is built.
				etaMap = dc.cacheManager.get(EtageCache.class).getAll(KeyConverter.getGebaudeKey(context.editItem),dc.user.getBucKreisString(),CacheFilterModes.FLAT);
				if ( etaMap.size() > 0 ) {
					// Etage
					registerItem("lblEtage",
							new B2CustPlainText(5,0,1,1,context.mandant.data.bezeichnungEtage.getContent().trim(),1,context)
					);

					registerItem("cbxEtage",
							new B2CustComboBox(5,1,1,1,false,context.editItem.data.etage,4,context)
					)
					.defineAction("ISET")
					.fuellen(etaMap);
				}
				// Room depends on a stored floor, checked even when no floor combo was registered
				// because etaMap was empty.
				if ( !context.editItem.data.etage.isContentEmpty() ) {
				rauMap = dc.cacheManager.get(RaumCache.class).getAll(KeyConverter.getEtageKey(context.editItem),dc.user.getBucKreisString(),CacheFilterModes.FLAT);
					if ( rauMap.size() > 0 ) {
						// Raum
						registerItem("lblRaum",
								new B2CustPlainText(7,0,1,1,context.mandant.data.bezeichnungRaum.getContent().trim(),1,context)
						);

						registerItem("cbxRaum",
								new B2CustComboBox(7,1,1,1,false,context.editItem.data.raum,4,context)
						)
						.fuellen( rauMap );
					}
				}
				else {
					// With no floor selected, any room value is cleared so it cannot outlive its
					// parent.
					context.editItem.data.raum.setContent("");
				}
			}
			else {
				// No building selected means floor and room have no valid parent, so both are
				// blanked.
				context.editItem.data.etage.setContent("");
				context.editItem.data.raum.setContent("");
			}
		}
		else {
			context.editItem.data.gebaeude.setContent("");
			context.editItem.data.etage.setContent("");
			context.editItem.data.raum.setContent("");
		}

		// The organisational-unit cascade runs regardless of the location outcome above.
		orgMap = dc.cacheManager.get(OrgeinheitCache.class).getAll(dc.user.getManHH(),CacheFilterModes.FLAT);
		if ( orgMap.size() > 0 ) {
			// OrgEinheit
			registerItem("lblOrgeinheit",
					new B2CustPlainText(9,0,1,1,context.mandant.data.bezeichnungOrgeinheit.getContent().trim(),1,context)
			);

			registerItem("cbxOrgeinheit",
					new B2CustComboBox(9,1,1,1,false,context.editItem.data.orgeinheit,4,context)
			)
			.defineAction("ISOR")
			.fuellen(orgMap);

			if ( !context.editItem.data.orgeinheit.isContentEmpty() ) {
				// Area entries are looked up under the stored org unit, mirroring the floor
				// lookup.
				berMap = dc.cacheManager.get(BereichCache.class).getAll(KeyConverter.getOrgeinheitKey(context.editItem),dc.user.getBucKreisString(),CacheFilterModes.FLAT);
				if ( berMap.size() > 0 ) {
					// UEinheit
					registerItem("lblUEinheit",
							new B2CustPlainText(11,0,1,1,context.mandant.data.bezeichnungBereich.getContent().trim(),1,context)
					);

					registerItem("cbxUEinheit",
							new B2CustComboBox(11,1,1,1,false,context.editItem.data.bereich,4,context)
					)
					.fuellen( berMap );
				}
			}
			else {
				// An empty org unit leaves the area without a parent, so it is blanked.
				context.editItem.data.bereich.setContent("");
			}
		}
		else {
			context.editItem.data.orgeinheit.setContent("");
			context.editItem.data.bereich.setContent("");
		}

		// Type labels use the fixed texts "Typ" and "U-Typ" instead of client-specific names from
		// context.mandant.
		htMap = dc.cacheManager.get(HTypenCache.class).getAll(dc.user.getManHH(),CacheFilterModes.FLAT);
		if ( htMap.size() > 0 ) {
			// Haupttyp
			registerItem("lblHTyp",
					new B2CustPlainText(13,0,1,1,"Typ",1,context)
			);

			registerItem("cbxHTyp",
					new B2CustComboBox(13,1,1,1,false,context.editItem.data.hauptTyp,4,context)
			)
			.defineAction("ISHTYP")
			.fuellen(htMap);

			if ( !context.editItem.data.hauptTyp.isContentEmpty() ) {
				utMap = dc.cacheManager.get(UTypenCache.class).getAll(KeyConverter.getHTypeKey(context.editItem),dc.user.getBucKreisString(),CacheFilterModes.FLAT);
				if ( utMap.size() > 0 ) {
					// Untertyp
					registerItem("lblUTyp",
							new B2CustPlainText(15,0,1,1,"U-Typ",1,context)
					);

					registerItem("cbxUTyp",
							new B2CustComboBox(15,1,1,1,false,context.editItem.data.unterTyp,4,context)
					)
					.fuellen( utMap );
				}
				else {
					// Here the subtype is cleared when its list is empty, whereas an empty room or
					// area list leaves those fields unchanged.
					context.editItem.data.unterTyp.setContent("");
				}
			}
		}
		else {
			// With no main types available, both type fields are blanked, like the other cascades.
			context.editItem.data.hauptTyp.setContent("");
			context.editItem.data.unterTyp.setContent("");
		}
	}
}
