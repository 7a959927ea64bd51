package de.ixnovo.Kai.client.inventar;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.Map;

/**
 * Collective entry query, loaded from inventarSammelAbfrage.xml on the shared DialogController.
 */
public class ContextInvSammelAbfrage extends B2XmlInternalFrameContext {
    
    /** Einzel oder Sammeleingabe */
    public boolean isEinzel = true;

    /**
     *  Anzahl <b>true</b>
     *  <br>Nummern mit vorgegebener Anzahl
     *  <br><b>false</b>
     *  <br>Nummern über Nummernselektion
     */
    public boolean isAnzahl;
    
    /**
     * Holds whether automatic numbering may be used here.
     */
    public boolean isNummernvergabeAutomatischMoeglich;
    
    /** Nummern sind fortlaufend */
    public boolean isFortlaufend;
    /** Sammelnummer ist enthält die Inventarnummer */
    public boolean isMitInvnr;
    /** Sammelnummer enthält  eine Fremdsl */
    public boolean isMitFremdsl;
    
    /** verwendete Anzahl */
    public B2DataElementIntegerItem anzahl = new B2DataElementIntegerItem(3, 0, true, false, true);
    
    /**
     * Null until set.
     */
    public DtaInv dtaInv;
    
    /** Freien Felder für Sammel Inventar */
	public Map<String,FreeItem> freeItems = null;
	
	
	/**
	 * Starts empty.
	 */
	public java.util.List<DtaInv> inventarList = new java.util.ArrayList<DtaInv>();
	
	/** Eingabe - Inventarfoto */
	public byte[] invFotoFileData = null;
	
	/**
	 * Always uses DialogController.getInstance().
	 */
	public ContextInvSammelAbfrage() 
	{
		super(DialogController.getInstance(), "inventarSammelAbfrage.xml");
	}
}
