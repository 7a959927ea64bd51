/*
 * Holds the state of the bulk-update dialog shown by PanelInvUpd. The orig items keep the old key
 * values and their display texts. The new targets are the haushalt, abgang, date and grundabgang
 * items, and the three selected keys for room, area and subtype. Each chk boolean item marks
 * whether its field is to be changed. Errors from the change are collected as DtaProto entries,
 * and hhMap caches mandants by a string key.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.filterCtrl.DtaProto;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.ArrayList;

public class ContextInvUpd extends B2DialogContext {

	public ContextInvUpd(DialogController  dialogController) 
	{
            super(dialogController, PanelInvUpd.class);
    }

	/**
	 * Starts null; it is not filled here.
	 */
	public DtaMandant dtaMandant = null;
	
	/* Inventar Alt */
	
	public B2DataElementKeyItem origHaushalt = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem origGebaeude = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem origEtage = new B2DataElementKeyItem(4);
	public B2DataElementKeyItem origRaum = new B2DataElementKeyItem(6);
	
	/**
	 * Main type and subtype keys are both sized 3; the new subtype target is not a key item but is
	 * held in dtaUTypePKey below.
	 */
	public B2DataElementKeyItem origHauptTyp = new B2DataElementKeyItem(3);
	public B2DataElementKeyItem origUnterTyp = new B2DataElementKeyItem(3);
	
	public B2DataElementKeyItem origOrgEinheit = new B2DataElementKeyItem(10);
	public B2DataElementKeyItem origBereich = new B2DataElementKeyItem(4);
	
	public B2DataElementStringItem origAbgang = new B2DataElementStringItem(1);
	/**
	 * The old disposal and receipt dates; their new values are datumAbgang and datumZugang further
	 * down, which are built with the same argument.
	 */
	public B2DataElementDateItem origDatumAbgang = new B2DataElementDateItem(4);
	public B2DataElementDateItem origDatumZugang = new B2DataElementDateItem(4);
	public B2DataElementStringItem origGrundabgang = new B2DataElementStringItem(50);
	
	/**
	 * Each old key has a display text item of size 50 next to it, so the old code and its
	 * description are kept apart.
	 */
	public B2DataElementStringItem origHaushaltText = new B2DataElementStringItem(50);
	public B2DataElementStringItem origGebaeudeText = new B2DataElementStringItem(50);
	public B2DataElementStringItem origEtageText = new B2DataElementStringItem(50);
	public B2DataElementStringItem origRaumText = new B2DataElementStringItem(50);
	
	public B2DataElementStringItem origHauptTypText = new B2DataElementStringItem(50);
	public B2DataElementStringItem origUnterTypText = new B2DataElementStringItem(50);
	
	public B2DataElementStringItem origOrgEinheitText = new B2DataElementStringItem(50);
	public B2DataElementStringItem origBereichText = new B2DataElementStringItem(50);
	
	
	/* Hier wird die ausgewählte Raumreferenz gehalten */
	public DtaRaumPKey dtaRaumPKey = new DtaRaumPKey();
	
	/* Hier wird die ausgewählte Bereichreferenz gehalten */
	public DtaBereichPKey dtaBereichPKey = new DtaBereichPKey();
	
	/* Hier wird die ausgewählte Unterreferenz gehalten */
	public DtaUTypePKey dtaUTypePKey = new DtaUTypePKey();
	
	
	/**
	 * New Haushalt value, the same size as origHaushalt; the new building, floor and room go
	 * through dtaRaumPKey instead of separate key items.
	 */
	public B2DataElementKeyItem haushalt = new B2DataElementKeyItem(4);
	
	public B2DataElementStringItem abgang = new B2DataElementStringItem(1);
	public B2DataElementDateItem datumAbgang = new B2DataElementDateItem(4);
	public B2DataElementDateItem datumZugang = new B2DataElementDateItem(4);
	public B2DataElementStringItem grundabgang = new B2DataElementStringItem(50);
	
	/* Aktivierung der Änderungen */
	
	public B2DataElementBooleanItem chkGebaeude = new B2DataElementBooleanItem();
	/**
	 * There is one check item for each changeable field except Haushalt, which has no chk item in
	 * this class.
	 */
	public B2DataElementBooleanItem chkEtage = new B2DataElementBooleanItem();
	public B2DataElementBooleanItem chkRaum = new B2DataElementBooleanItem();
	
	public B2DataElementBooleanItem chkHauptTyp = new B2DataElementBooleanItem();
	public B2DataElementBooleanItem chkUnterTyp = new B2DataElementBooleanItem();
	
	public B2DataElementBooleanItem chkOrgEinheit = new B2DataElementBooleanItem();
	public B2DataElementBooleanItem chkBereich = new B2DataElementBooleanItem();
	
	public B2DataElementBooleanItem chkAbgang = new B2DataElementBooleanItem();
	public B2DataElementBooleanItem chkDatumAbgang = new B2DataElementBooleanItem();
	public B2DataElementBooleanItem chkDatumZugang = new B2DataElementBooleanItem();
	public B2DataElementBooleanItem chkGrundAbgang = new B2DataElementBooleanItem();
	
	
	/** Kennzeichen, ob sich der Abgang geändert hat */
	public boolean differentAbgang = false;
	
	/** Das Kennzeichen ob sich etwas verändert hat */
	public boolean changes = false;
	
	/** Fehlermeldungen der Änderung */
	public ArrayList<DtaProto> errors = new ArrayList<DtaProto>();
	
	/** Zwischenspeicher der Haushalte */
	public java.util.Map<String,DtaMandant> hhMap = null;

	/**
	 * Only hands the caption to the base class, so captions behave exactly as in B2DialogContext.
	 */
	@Override
	public void setCaption(String caption) {
		super.setCaption(caption);
	}

    
}
