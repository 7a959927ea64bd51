package de.ixnovo.Kai.client.verbindungen;

import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.List;

/**
 * Kontext für den Dialog "Verbindung"
 */
public class ContextVerbindung extends B2XmlInternalFrameContext {
	/**
	 * die Verbindung so, wie sie gerade verwaltet wird
	 */
	public DtaConnection dtaConnection;
	
	/**
	 * der Dialogtitel
	 */
	public String dialogTitle;
	
	/**
	 * wird ein Proxyserver verwendet?
	 */
	public boolean proxy;

	/**
	 * die angepaßten Parameter
	 */
	public String parameter;
	
	/**
	 * das Passwort 
	 */
	public String password;
	
	/**
	 * Passwort Wdhlg
	 */
	public String password2;
	
	/**
	 * die Liste aller Cache-Filtermodi
	 */
	public List<CacheFilterModes> cacheFilterModesList;
	
	/**
	 * die Verbindung, wie sie beim Laden dieses Dialogs war
	 */
	public DtaConnection origDtaConnection;

	/**
	 * der Proxy
	 */
	public boolean origProxy;

	/**
	 * das Passwort
	 */
	public String origPassword;

	/**
	 * Passwort2
	 */
	public String origPassword2;
	
	/**
	 * Pararmeter
	 */
	public String origParameter;
	
	/**
	 * zeigt den Button Hinzufügen an
	 */
	public boolean isBtnVerbindungHinzufuegenVisible;

	/**
	 * zeigt den Button Ändern an
	 */
	public boolean isBtnVerbindungAendernVisible;

	/**
	 * zeigt den Button Löschen an
	 */
	public boolean isBtnVerbindungLoeschenVisible;
	
	/**
	 * zeigt Zertifikate an
	 */
	public boolean isBtnVerbindungHttpsVisible;

	/**
	 * zeigt die User-Credentials an
	 */
	public boolean isUsercredentialsVisible;

	/**
	 * der Returncode
	 */
	public String returnCode;
	
	/**
	 * Binds this context to the dialog description in verbindung.xml; the orig fields are set once
	 * on entry and compared on exit to detect edits.
	 */
	public ContextVerbindung() throws Exception {
		super(DialogController.getInstance(), "verbindung.xml");
	}
}
