package de.ixnovo.Kai.client.verbindungen;

import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Kontext für den Dialog "Verbindungauswahl"
 */
public class ContextVerbindungQry extends B2XmlContext {
	/**
	 * Tabellenmodell für die Verbindungen
	 */
	public XmlTableModel<DtaConnection> model;
	
	/**
	 * Die ausgewählte Verbindung
	 */
	public DtaConnection selectedItem;
	
	/**
	 * false=einfache Ansicht, true=komplette Ansicht
	 */
	public boolean erweitert=false;
	
	/**
	 * die Liste aller Cache-Filtermodi
	 */
	public List<CacheFilterModes> cacheFilterModesList=new ArrayList<>();

	/**
	 * Button Anzeigen sichtbar?
	 */
	public boolean isBtnVerbindungAnzeigenVisible;

	/**
	 * Button Hinzufügen sichtbar?
	 */
	public boolean isBtnVerbindungHinzufuegenVisible;

	/**
	 * Button Ändern sichtbar?
	 */
	public boolean isBtnVerbindungAendernVisible;

	/**
	 * Button Löschen sichtbar?
	 */
	public boolean isBtnVerbindungLoeschenVisible;
	
	/**
	 * Selected connection is read by CtrlVerbindung.onInitContext, which copies it into the edit
	 * dialog.
	 */
	public ContextVerbindungQry() throws Exception {
		super(DialogController.getInstance(), "verbindungQry.xml");
	}
}
