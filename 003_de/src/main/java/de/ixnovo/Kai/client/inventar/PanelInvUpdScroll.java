/*
 * Builds a scrollable "old value / new value" form for changing inventory data: the Haushalt, the
 * location chain Gebaeude→Etage→Raum, the type chain Haupttyp→Untertyp, the organisation chain
 * Orgeinheit→Bereich, the status and the dates. Each row uses column 1 for the label, columns 3
 * and 5 for the old value and its text, column 7 for a checkbox and column 9 for the new-value
 * control. The controls are bound to fields of the context. Every checkbox and new-value control
 * fires the action "AEND", and each new-value control is locked while its checkbox is false. The
 * choices for each child combo are loaded from a cache keyed by the parent key as it stands while
 * the constructor runs, so the lists match the parent selection at that moment.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustCheckBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustHorizontalLine;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustInputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollPanel;

import java.util.Map;

class PanelInvUpdScroll extends B2CustScrollPanel {
	static int[] myColumns = { 1, 15,
			1, 15,
			1, 45,
			2, 3,
			1, 15,
			2, 1 };
	static int[] myRows = { 1 };
	
	public PanelInvUpdScroll( int x, int y, int width, int heigth, ContextInvUpd context ) throws Exception {
		super(x, y, width, heigth, myRows, myColumns, 110, 12, context );

		DialogController dc = DialogController.getInstance();
		// Vertical position of the next row. The header and separator advance it by 5 each, and
		// each data row advances it by 10.
		int lc = 0;
		registerItem("lblAlterWert", new B2CustPlainText(3, lc, 1, 10, "alter Wert", 1, context));
		registerItem("lblNeuerWert", new B2CustPlainText(9, lc, 1, 10, "neuer Wert", 1, context));

		lc += 5;
		registerItem(new B2CustHorizontalLine(1, lc, 10, context));

        lc += 5;

        // The Haushalt row appears only if there is something to choose or an original value to
        // show. Unlike the later rows it has no checkbox, and its combo is locked unless the user
        // holds the ONLINE_IMPORTEXPORT right.
        if(context.hhMap.size()>0 || !context.origHaushalt.isContentEmpty()) {
            // Haushalt
            registerItem("lblBucKr", new B2CustPlainText(1, lc, 1, 10, "Buchungskreis", 1, context));
            registerItem("edtAltBucKr", new B2CustOutputField(3, lc, 1, 10, context.origHaushalt, 1, 4, context));
            registerItem("edtAltBucKrText", new B2CustOutputField(5, lc, 1, 10, context.origHaushaltText, 1, 4, context));
            // This combo writes context.haushalt, which is copied into manHH below, so it decides
            // which buildings, main types and org units are offered.
            registerItem("edtNeuBucKr", new B2CustComboBox(9, lc, 1, 10, context.haushalt, 4, context))
                    .defineAction("AEND")
                    .fuellen(context.hhMap, false)
                    .sperren(!dc.user.granted(UserSession.ONLINE_IMPORTEXPORT));
            lc += 10;
        }

        // Key made of the user's mandant and the currently selected Haushalt. It filters the
        // top-level lists for Gebaeude, Haupttyp and Orgeinheit. The values are copied when the
        // panel is built.
        DtaMandantPKey manHH = new DtaMandantPKey();
        manHH.mandant.copyFrom( dc.user.getManHH().mandant );
        manHH.haushalt.copyFrom( context.haushalt );

        // Gebaeude
        Map<String, DtaGebaeude> gebMap = dc.cacheManager.get(GebaeudeCache.class).getAll(manHH, CacheFilterModes.FLAT);
		// The row label comes from the mandant's own term for buildings, trimmed of padding.
		registerItem ("lblGebaeude", 		new B2CustPlainText(1, lc, 1, 10, context.dtaMandant.data.bezeichnungGebaeude.getContent().trim(), 1, context));
		registerItem ("edtAltGebaeude", 	new B2CustOutputField( 3, lc, 1, 10, context.origGebaeude, 1,4,context) );
		registerItem ("edtAltGebaeudeText", 	new B2CustOutputField( 5, lc, 1, 10, context.origGebaeudeText, 1,4,context) );
		// When the cache returns no buildings, only the old values are shown. lc still advances
		// afterwards, so the following rows keep their positions.
		if( gebMap.size()>0 ) {
			registerItem("chbChangeGebaeude", new B2CustCheckBox(7, lc, 1, 10, context.chkGebaeude, "", 1, context))
					.defineAction("AEND");
			// The selection is written into the building part of dtaRaumPKey, which is the same
			// key used just below to look up the floors.
			registerItem("cbxNeuGebaeude", new B2CustComboBox(9, lc, 1, 10, context.dtaRaumPKey.etageKey.gebaeudeKey.gebaeude, 4, context))
					.defineAction("AEND")
					.fuellen(gebMap)
					.sperren(context.chkGebaeude.isFalse());
		}
		
		lc += 10;
        // Floors are filtered by the building key as currently held in the context, so they follow
        // the building selected when the panel is built.
        Map<String, DtaEtage> etaMap = dc.cacheManager.get(EtageCache.class).getAll(context.dtaRaumPKey.etageKey.gebaeudeKey, CacheFilterModes.FLAT);
		registerItem ("lblEtage", 			new B2CustPlainText(1, lc, 1, 10, context.dtaMandant.data.bezeichnungEtage.getContent().trim(), 1, context));
		registerItem ("edtAltEtage", 		new B2CustOutputField( 3, lc, 1, 10, context.origEtage, 1,4,context) );
		registerItem ("edtAltEtageText", 	new B2CustOutputField( 5, lc, 1, 10, context.origEtageText, 1,4,context) );
		if( etaMap.size()>0 ) {
			registerItem("chbChangeEtage", new B2CustCheckBox(7, lc, 1, 10, context.chkEtage, "", 1, context))
					.defineAction("AEND");
			registerItem("chbxNeuEtage", new B2CustComboBox(9, lc, 1, 10, context.dtaRaumPKey.etageKey.etage, 4, context))
					.defineAction("AEND")
					.fuellen(etaMap)
					.sperren(context.chkEtage.isFalse());
		}

		lc += 10;
        // Rooms are filtered by the floor key, which the floor combo above edits.
        Map<String, DtaRaum> rauMap = dc.cacheManager.get(RaumCache.class).getAll(context.dtaRaumPKey.etageKey, CacheFilterModes.FLAT);
		registerItem ("lblRaum",				new B2CustPlainText(1, lc, 1, 10,  context.dtaMandant.data.bezeichnungRaum.getContent().trim(), 1, context));
		registerItem ("edtAltRaum",			new B2CustOutputField( 3, lc, 1, 10, context.origRaum, 1,4,context) );
		registerItem ("edtAltRaumText",		new B2CustOutputField( 5, lc, 1, 10, context.origRaumText, 1,4,context) );
		if( rauMap.size()>0 ) {
			registerItem("chbChangeRaum", new B2CustCheckBox(7, lc, 1, 10, context.chkRaum, "", 1, context))
					.defineAction("AEND");
			registerItem("cbxNeuRaum", new B2CustComboBox(9, lc, 1, 10, context.dtaRaumPKey.raum, 4, context))
					.defineAction("AEND")
					.fuellen(rauMap)
					.sperren(context.chkRaum.isFalse());
		}

		lc += 10;
        // Main types depend only on mandant and Haushalt, so they share the manHH key with the
        // buildings.
        Map<String, DtaHType> htMap = dc.cacheManager.get(HTypenCache.class).getAll(manHH, CacheFilterModes.FLAT);
		registerItem ("lblHaupttyp", 		new B2CustPlainText(1, lc, 1, 10,  "Haupttyp", 1, context));
		registerItem ("edtAltHaupttyp", 		new B2CustOutputField( 3, lc, 1, 10, context.origHauptTyp, 1,4,context) );
		registerItem ("edtAltHaupttypText", 		new B2CustOutputField( 5, lc, 1, 10, context.origHauptTypText, 1,4,context) );
		if( htMap.size()>0 ) {
			registerItem("chbChangeHaupttyp", new B2CustCheckBox(7, lc, 1, 10, context.chkHauptTyp, "", 1, context))
					.defineAction("AEND");
			registerItem("cbxNeuHaupttyp", new B2CustComboBox(9, lc, 1, 10, context.dtaUTypePKey.hauptTypeKey.haupttyp, 4, context))
					.defineAction("AEND")
					.fuellen(htMap)
					.sperren(context.chkHauptTyp.isFalse());
		}

		lc += 10;
        // Subtypes are filtered by hauptTypeKey, which the main-type combo above writes to.
        Map<String, DtaUType> utMap = dc.cacheManager.get(UTypenCache.class).getAll(context.dtaUTypePKey.hauptTypeKey, CacheFilterModes.FLAT);
		registerItem ("lblUntertyp", 		new B2CustPlainText(1, lc, 1, 10, "Untertyp", 1, context));
		registerItem ("edtAltUntertyp", 	new B2CustOutputField( 3, lc, 1, 10, context.origUnterTyp, 1,4,context) );
		registerItem ("edtAltUntertypText", 	new B2CustOutputField( 5, lc, 1, 10, context.origUnterTypText, 1,4,context) );
		if( utMap.size()>0 ) {
			registerItem("chbChangeUntertyp", new B2CustCheckBox(7, lc, 1, 10, context.chkUnterTyp, "", 1, context))
					.defineAction("AEND");
			registerItem("cbxNeuUntertyp", new B2CustComboBox(9, lc, 1, 10, context.dtaUTypePKey.untertyp, 4, context))
					.defineAction("AEND")
					.fuellen(utMap)
					.sperren(context.chkUnterTyp.isFalse());
		}

		lc += 10;
        // Org units again use manHH, which starts a third independent chain alongside location and
        // type.
        Map<String, DtaOrgEinheit> orgMap = dc.cacheManager.get(OrgeinheitCache.class).getAll(manHH, CacheFilterModes.FLAT);
		registerItem ("lblOrgeinheit", 		new B2CustPlainText(1, lc, 1, 10,  context.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim(), 1, context));
		registerItem ("edtAltOrgeinheit", 		new B2CustOutputField( 3, lc, 1, 10, context.origOrgEinheit, 1,4,context) );
		registerItem ("edtAltOrgeinheitText", 	new B2CustOutputField( 5, lc, 1, 10, context.origOrgEinheitText, 1,4,context) );
		if( orgMap.size()>0 ) {
			registerItem("chbChangeOrgeinheit", new B2CustCheckBox(7, lc, 1, 10, context.chkOrgEinheit, "", 1, context))
					.defineAction("AEND");
			registerItem("cbxNeuOrgeinheit", new B2CustComboBox(9, lc, 1, 10, context.dtaBereichPKey.orgEinheitKey.orgeinheit, 4, context))
					.defineAction("AEND")
					.fuellen(orgMap)
					.sperren(context.chkOrgEinheit.isFalse());
		}

		lc += 10;
        // Bereiche are filtered by orgEinheitKey, which the org-unit combo above edits.
        Map<String, DtaBereich> berMap = dc.cacheManager.get(BereichCache.class).getAll(context.dtaBereichPKey.orgEinheitKey, CacheFilterModes.FLAT);
		registerItem ("lblUEinheit", 		new B2CustPlainText(1, lc, 1, 10, context.dtaMandant.data.bezeichnungBereich.getContent().trim(), 1, context));
		registerItem ("edtAltUEinheit", 		new B2CustOutputField( 3, lc, 1, 10, context.origBereich, 1,4,context) );
		registerItem ("edtAltUEinheitText", 	new B2CustOutputField( 5, lc, 1, 10, context.origBereichText, 1,4,context) );
		if( berMap.size()>0 ) {
			registerItem("chbChangeUEinheit", new B2CustCheckBox(7, lc, 1, 10, context.chkBereich, "", 1, context))
					.defineAction("AEND");
			registerItem("cbxNeuUEinehit", new B2CustComboBox(9, lc, 1, 10, context.dtaBereichPKey.bereich, 4, context))
					.defineAction("AEND")
					.fuellen(berMap)
					.sperren(context.chkBereich.isFalse());
		}

		lc += 10;
		// The status row is always shown. Its choices are the fixed list Methods.inventarStatus
		// rather than a cache lookup.
		registerItem ("lblStatus", new B2CustPlainText(1, lc, 1, 10, "Status", 1, context));
		registerItem ("edtAltStatus", new B2CustOutputField( 3, lc, 1, 10, context.origAbgang, 1,4,context) );
        registerItem ("chbChangeStatus", 	new B2CustCheckBox(7,lc,1,10,context.chkAbgang,"",1,context) )
		    .defineAction("AEND");
		registerItem ("cbxNeuStatus", 	new B2CustComboBox( 9, lc, 1, 10, context.abgang,4,context) )
		    .defineAction("AEND")
		    .fuellen(Methods.inventarStatus)
            .sperren(context.chkAbgang.isFalse());

		lc += 10;
		// The extra rows depend on the new status and its checkbox. Status "A" with the checkbox
		// ticked adds "Datum Abgang" and "Grund Abgang" (lc +20). Any other non-empty status with
		// the checkbox ticked adds only a row labelled "Grund" (lc +10). An empty status or an
		// unticked checkbox adds neither row.
		if( context.abgang.toString().equals("A") && context.chkAbgang.isTrue() ) {
			registerItem ("lblDatumAbgang", new B2CustPlainText(1, lc, 1, 10, "Datum Abgang", 1, context));
			registerItem ("edtAltDatumAbgang", new B2CustOutputField(3, lc, 1, 10, context.origDatumAbgang, 1, 4, context));
			registerItem("chbChangeDatumAbgang", new B2CustCheckBox(7, lc, 1, 10, context.chkDatumAbgang, "", 1, context))
					.defineAction("AEND");
			// The input is bound to context.datumAbgang and locked until chkDatumAbgang is ticked.
			registerItem("edtNeuDatumAbgang", new B2CustInputField(9, lc, 1, 10, context.datumAbgang, 1, 4, context))
					.defineAction("AEND")
					.sperren(context.chkDatumAbgang.isFalse());

			lc += 10;
			registerItem("lblGrund", new B2CustPlainText(1, lc, 1, 10, "Grund Abgang", 1, context));
			registerItem("edtAltGrundAbgang", new B2CustOutputField(3, lc, 1, 10, context.origGrundabgang, 1, 4, context));
			registerItem("chbChangeGrundAbgang", new B2CustCheckBox(7, lc, 1, 10, context.chkGrundAbgang, "", 1, context))
					.defineAction("AEND");
			// Grund Abgang is an input field rather than a combo. It is locked until
			// chkGrundAbgang is ticked.
			registerItem("edtNeuGrundAbgang", new B2CustInputField(9, lc, 1, 10, context.grundabgang, 1, 4, context))
					.defineAction("AEND")
					.sperren(context.chkGrundAbgang.isFalse());
			lc += 10;
		} else if( !context.abgang.isContentEmpty() && context.chkAbgang.isTrue() ) {
			// This branch registers the same item names as the "A" branch. Only the label text
			// differs, so any code reading these items by name finds them in either case.
			registerItem ("lblGrund", new B2CustPlainText(1, lc, 1, 10, "Grund", 1, context));
			registerItem ("edtAltGrundAbgang", new B2CustOutputField(3, lc, 1, 10, context.origGrundabgang, 1, 4, context));
			registerItem("chbChangeGrundAbgang", new B2CustCheckBox(7, lc, 1, 10, context.chkGrundAbgang, "", 1, context))
					.defineAction("AEND");
			registerItem("edtNeuGrundAbgang", new B2CustInputField(9, lc, 1, 10, context.grundabgang, 1, 4, context))
					.defineAction("AEND")
					.sperren(context.chkGrundAbgang.isFalse());
			lc += 10;
		}
		// The Datum Zugang row is always the last row, whatever the status.
		registerItem ("lblDatumZugang", new B2CustPlainText(1, lc, 1, 10, "Datum Zugang", 1, context));
		registerItem ("edtAltDatumZugang", new B2CustOutputField(3, lc, 1, 10, context.origDatumZugang, 1, 4, context));
		registerItem("chbChangeDatumZugang", new B2CustCheckBox(7, lc, 1, 10, context.chkDatumZugang, "", 1, context))
				.defineAction("AEND");
		// The input is bound to context.datumZugang and locked until chkDatumZugang is ticked.
		registerItem("edtNeuDatumZugang", new B2CustInputField(9, lc, 1, 10, context.datumZugang, 1, 4, context))
				.defineAction("AEND")
				.sperren(context.chkDatumZugang.isFalse());
		lc+=10;

		// The scroll height is the final lc, but never less than 110, the same value passed to the
		// superclass. Example: with the Haushalt row and no Abgang rows, the Haushalt row sits at
		// 10, Gebaeude through Bereich at 20 to 80, Status at 90 and Datum Zugang at 100, which
		// ends at lc = 110. With status "A" ticked it ends at 130. Without the Haushalt row it
		// reaches 100 and is raised to 110.
		setRows( Math.max(lc, 110) );
		
		setUnitIncrement( 18 );
		
		setContextID("PanelInvUpdScroll_SCROLA");
	}
}
