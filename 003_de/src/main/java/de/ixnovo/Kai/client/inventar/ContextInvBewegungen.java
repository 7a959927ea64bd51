/*
 * Holds the state of one movement (Bewegung) dialog whose layout comes from an XML file, and
 * passes focus changes on to the owning inventory context. Its fields keep the table model, the
 * selected row and a second item reference named orignalItem, the free fields and a column-sorted
 * view of them, the movement rows and the rubric they belong to.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.data.DtaBewegungenPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.ScreenItems2.B2DialogController;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.util.Map;
import java.util.SortedMap;

public class ContextInvBewegungen extends B2XmlContext {
	
	/**
	 * The owning inventory context is not set by the constructor, so whoever creates this object
	 * must assign it before any focus call.
	 */
	public ContextInv contextInv;
	
	public ContextInvBewegungen(B2DialogController dialogController, String xmlFileName)
	{
		super(dialogController, xmlFileName);
	}
	
        /**
         * contextInv gets the focus candidate before the base class does; because contextInv is
         * used without a null check, a call before it is assigned throws a NullPointerException.
         */
        @Override
	public void setFocusCandidateName(String focusCandidateName) {
		contextInv.setFocusCandidateName(focusCandidateName);
		super.setFocusCandidateName(focusCandidateName);
	}
	
	public XmlTableModel<B3DataGroupItem> model;
	public B3DataGroupItem              selectedItem;
	public B3DataGroupItem              orignalItem;
	public Map<String,FreeItem>         freeItems;
	
	public B3DataGroupItem              musterItem;
	public SortedMap<String, FreeItem>  columSortedFreeItems;
	public java.util.List<B3DataGroupItem> bewegungen = new java.util.ArrayList<B3DataGroupItem>();
	public DtaRubrik dtaRubrik;
	public DtaBewegungenPKey lastAnfragenKey;
	public boolean isMuster = false;
	/** Der Modus in welchem der Dialog geöffnet ist (anlegen, ändern, anzeigen, löschen) */
	public int mode = 3;
	public String hauptTyp = "";
	public String unterTyp = "";
	
	public String musterNummer = "";
	
	/** Kennzeichen, ob sich Daten geändert haben */
	public boolean dataChanged = false;

        public int recordCount;
        public FormelFunctions formelFunctions;
}
