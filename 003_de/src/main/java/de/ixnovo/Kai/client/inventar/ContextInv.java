package de.ixnovo.Kai.client.inventar;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.ArrayList;
import java.util.Map;

/**
 * Dialog state for one inventory item, shared by PanelInv and its tabs; PanelInv reads mode,
 * updateMode, inv, historie, rubrikTabDatenSet and contextInvFoto while building.
 */
public class ContextInv extends B2DialogContext {

	public ContextInv(DialogController  dialogController) 
	{
            // The panel class passed here is built from this context, so contextInvFoto and
            // rubrikTabDatenSet must be set before the panel is created.
            super(dialogController, de.ixnovo.Kai.client.inventar.PanelInv.class);
    }

	
    /** Mode, Erfassen, Bewegung, Ändern, Anzeigen */
	public int mode;
	/** UpdateModus für die Bewegung - Anlage, Änderung */
	public int updateMode;
	
	/** Darf Sammel Nummernvergabe/Erfassung "Automatisch" benutzt werden? */
	public boolean isSammelNummernvergabeAutomatischMoeglich;
	
	/** Sammelnummer ist die Inventarnummer */
	public boolean isSammelMitInvnr   = false;
	/** Sammelnummer ist eine Fremdsl */
	public boolean isSammelMitFremdsl = false;
	
	/** Einzel oder Sammeleingabe */
	public boolean isEinzel;
	/**
	 * Holds whether the user may delete inventory.
	 */
	public boolean deleteInventarGranted;
	public boolean userDarfOeffnen = true;
	
	/** Das aktuelle Inventar */
	public DtaInv inv = new DtaInv();
	
	/** Kopie vor Änderungen */
	public DtaInv oldInv = null;
	
	/** Kopie vor Inventar Update */
	public DtaInv origInv = null;
	
	/** Rückgabe Muster-Inventar */
	public ContextInv musInv = null;
	
        /**
         * Lookup maps keyed by String; they start as null until filled.
         */
        public Map<String,DtaHType> htMap;
        public Map<String,DtaUType> utMap;
        public Map<String,DtaMengenEinheit> uniMap;
        public Map<String,DtaGebaeude> gebMap;
        public Map<String,DtaEtage> etaMap;
        public Map<String,DtaRaum> rauMap;
        public Map<String,DtaOrgEinheit> orgMap;
        public Map<String,DtaBereich> berMap;
        
	/** Die Freien Felder für aktuelles Inventar */
	public Map<String,FreeItem> freeItems = null;
	
	/** Temporary Kopie der Freien Felder */
	public Map<String,FreeItem> tempFreeItems = null;
	
	/** Kopie der Freien Felder */
	public Map<String,FreeItem> oldFreeItems = null;
	
	/** Kopie der Freien Felder vor Inventar Update */
	public Map<String,FreeItem> origFreeItems = null;
	
	/** History */
	public ArrayList<DtaHis> historie = new ArrayList<DtaHis>();
	/**
	 * Keyed by DtaHis; Hashtable rejects null keys and null values.
	 */
	public java.util.Hashtable<DtaHis,ArrayList<DtaHisDetail>> openHistoryLines = new java.util.Hashtable<DtaHis,ArrayList<DtaHisDetail>>();
	/**
	 * Key item of length 100.
	 */
	public B2DataElementKeyItem histToken = new B2DataElementKeyItem(100);
	
	public boolean histMoreButton = false;
	
	/** Anwendungs Context für Inventarfoto */
	public ContextInvFoto contextInvFoto = null;
	
	/** Soll popupAnlagenSuche angezeigt werden */
	public boolean showPopupAnlagenSuche;
	
	/** FormelParser für Freies Feld, Formel */
	public FormelParser formelParser = new FormelParser();
	
	/** Der letzte benutze Gang aus Anlagengut Dialog */
	public DtaGang gang = null;
	
	/** Kennzeichen ob sich was im Anlagengut geändert hat */
	public boolean changed = false;
	
	/** Anwendungs Context für Anlagengut Dialog */
	public ContextAnlDlg contextAnlDlg = null;
	
	/** Context für Anlagengut PKey Eingabe */
	public ContextAnlDlg contextAnlPKey = null;
	
	/** Context für Anlagengut SKey Eingabe */
	public ContextAnlDlg contextAnlSKey = null;
	
	/**
	 * Starts false.
	 */
	public B2DataElementBooleanItem hasAnlZuo = new B2DataElementBooleanItem(false);
	
	
	
	/** Wenn Zuordnung == true, dann kann Inventarnummer geändert werden */
	public boolean invNumZu = true;
	
	/** Für Änderungsmodus - gibt an, ob schon Bewegungen angelegt wurden */
	public boolean hasBewegungen;
	
	/**
	 * Context of the collective entry query; null until set.
	 */
	public ContextInvSammelAbfrage contextInvSammelAbfrage = null;
	
	/**
	 * PanelInv iterates this set without a null check, so it must be set before the panel is
	 * built.
	 */
	public java.util.Set<DtaRubrik> rubrikTabDatenSet = null;
	
	public ContextInvBewegungen contextBewegungen = null;
	/**
	 * One movement context per rubric; starts empty.
	 */
	public java.util.Map<DtaRubrik,ContextInvBewegungen> rubrikBewegungContextMap = new java.util.HashMap<DtaRubrik,ContextInvBewegungen>();
	
	/**
	 * Items and photos of a collective entry; both lists start empty.
	 */
	public java.util.List<DtaInv> sammelList = new java.util.ArrayList<DtaInv>();
	public java.util.List<byte[]> sammelListFoto = new java.util.ArrayList<byte[]>();
	
	public boolean isTabInventarDaten = true;
	
	/**
	 * Template items keyed by String; null until loaded.
	 */
	public Map<String,DtaInv> mMuster = null;
	
	public DtaMandant dtaMandant = null;
	
	/**
	 * Null until set.
	 */
	public String realOpcode = null;
	
	/** Hier wird das Recht für "Offline-Erfassen" gehalten */
	public boolean darfOfflineErfassen;
	
	public boolean hideTimes;
	
	/**
	 * Both string items hold up to 18 characters.
	 */
	public B2DataElementStringItem suchArt = new B2DataElementStringItem(18);
	public B2DataElementStringItem zuordnung = new B2DataElementStringItem(18);
	
	public FormelFunctions formelFunctions;
}
