/*
 * Dialog context for PanelAnlData, the panel class the constructor passes to B2DialogContext; that
 * panel reads mode, cadXml and contextAnlInfo from these public fields to choose its layout.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.Map;

public class ContextAnlDlg extends B2DialogContext {

	public Map<String,AnlTabField> mAtf = null;
	public int mode;

	public boolean formatDlg = false;
	public FormelParser formelParser = null;
	public String infoCaption = null;
	/**
	 * When set, PanelAnlData adds an info panel in the middle column of the main row.
	 */
	public ContextAnlDlg contextAnlInfo = null;
	public String xmlFileName = null;
	public FormelFunctions formelFunctions = null;
	/**
	 * When set, PanelAnlData shows an XML panel instead of the field panel.
	 */
	public ContextAnlXmlDlg cadXml = null;
	
	public ContextAnlDlg(DialogController controller) {
		super(controller, PanelAnlData.class);
	}
	
	
}
