package de.ixnovo.Kai.client.support;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaSupportPackage;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

/**
 * Dialog für Support
 */
public class ContextSupportAuswahl extends B2XmlInternalFrameContext {
	
	/**
	 * Dialog Titel
	 */
	public String dialogTitle="";
	
	/**
	 * Modus Client/Server
	 */
	public String clientServerModus="";
	
	/**
	 * Betriebsmodus
	 */
	public String betriebsModus="";
	
	/**
	 * Ist die Checkbox Config aktiviert, true - aktiviert, false - deaktiviert
	 */
	public boolean isChkConfigEnabled=true;
	
	/**
	 * Ist die Checkbox Logfiles aktiviert, true - aktiviert, false - deaktiviert
	 */
	public boolean isChkLogfilesEnabled=true;
	
	/**
	 * Ist die Checkbox Historie aktiviert, true - aktiviert, false - deaktiviert
	 */
	public boolean isChkHistorieEnabled=false;
	
	/**
	 * Ist die Checkbox Inventuren aktiviert, true - aktiviert, false - deaktiviert
	 */
	public boolean isChkInventurenEnabled=false;
	
	/**
	 * Ist die Checkbox Fotos aktiviert, true - aktiviert, false - deaktiviert
	 */
	public boolean isChkFotosEnabled=false;
	
	/**
	 * Ist die Checkbox Inventare aktiviert, true - aktiviert, false - deaktiviert
	 */
	public boolean isChkInventareEnabled=false;
	
	/**
	 * Ist die Checkbox Stammdaten aktiviert, true - aktiviert, false - deaktiviert
	 */
	public boolean isChkStammdatenEnabled=false;
	
	/**
	 * Ist die Checkbox Ereignisprotokoll aktiviert, true - aktiviert, false - deaktiviert
	 */
	public boolean isChkEreignisprotokollEnabled=false;
	
	/**
	 * Ist die Checkbox Benutzer aktiviert, true - aktiviert, false - deaktiviert
	 */
	public boolean isChkBenutzerEnabled=false;
	
	/**
	 * Ist die Checkbox Berechtigungen aktiviert, true - aktiviert, false - deaktiviert
	 */
	public boolean isChkBerechtigungenEnabled=false;
	
	/**
	 * Ist die Checkbox Config sichtbar
	 */
	public boolean isChkConfigVisible=true;
	
	/**
	 * Ist die Checkbox Logfiles sichtbar
	 */
	public boolean isChkLogfilesVisible=true;
	
	/**
	 * Ist die Checkbox Historie sichtbar
	 */
	public boolean isChkHistorieVisible=false;
	
	/**
	 * Ist die Checkbox Inventuren sichtbar
	 */
	public boolean isChkInventurenVisible=false;
	
	/**
	 * Ist die Checkbox Fotos sichtbar
	 */
	public boolean isChkFotosVisible=false;
	
	/**
	 * Ist die Checkbox Inventare sichtbar
	 */
	public boolean isChkInventareVisible=false;
	
	/**
	 * Ist die Checkbox Stammdaten sichtbar
	 */
	public boolean isChkStammdatenVisible=false;
	
	/**
	 * Ist die Checkbox Ereignisprotokoll sichtbar
	 */
	public boolean isChkEreignisprotokollVisible=false;
	
	/**
	 * Ist die Checkbox Benutzer sichtbar
	 */
	public boolean isChkBenutzerVisible=false;
	
	/**
	 * Ist die Checkbox Berechtigungen sichtbar
	 */
	public boolean isChkBerechtigungenVisible=false;
	
	/**
	 * Ist die Checkbox LoeschenAnlbuVerbindung sichtbar
	 */
	public boolean isChkDeleteAnlbuVerbindungVisible=false;
	
	/**
	 * Ist der Button Erstellen aktiviert,
	 * true - aktiviert, false - deaktiviert
	 */
	public boolean isBtnErstellenEnabled=false;
	
	/**
	 * Ist das Feld Kommentar editierbar
	 * true - editierbar
	 * false - nicht editierbar
	 */
	public boolean isKommentarEditable=false;
	
	/**
	 * Das aktuell selektierte Element
	 */
	public DtaSupportPackage selectedItem;
	
	/**
	 * Objekt zum anlegen des Support Paketes
	 */
	public DtaSupportPackage dtaSupportPackage;
	
	/**
	 * Constructor
	 */
	public ContextSupportAuswahl() throws Exception	
	{
		// The dialog layout is read from supportAuswahl.xml; the checkbox and button flags above
		// start in their default state until the dialog changes them.
		super(DialogController.getInstance(), "supportAuswahl.xml");
	}
}
