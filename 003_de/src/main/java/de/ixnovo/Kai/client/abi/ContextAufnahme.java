/*
 * Carries the state of the stock-taking dialog built by PanelAufnahme: the selected client,
 * inventory, Gang and location, the row being picked or edited, input settings and the tab panels.
 * PanelAufnahme reads abistamm and contextRaumExit while it builds itself and stores its tabbed
 * panel back into tabbedPanel, so abistamm must be set before the panel is created.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustTabbedPanel;

import java.util.List;
import java.util.Map;

public class ContextAufnahme extends B2DialogContext {
    public DtaMandant dtaMandant = null;
    public DtaAbiStamm abistamm = null;
    public DtaGang gang = null;
    public DtaRaumListe standort = null;
    /**
     * When this is not null, PanelAufnahme also registers a PanelRaumExit built on this context.
     */
    public ContextRaumExit contextRaumExit = null;

    public DtaZaehlListe selectedItem = null;
    public DtaZaehlListe editItem = null;

    public boolean sperren = true;

    public DtaInvData lastInvData  = new DtaInvData();

    public int activePanelIdx = 0;
    /**
     * Filled by the PanelAufnahme constructor, not here.
     */
    public B2CustTabbedPanel tabbedPanel;
    public B2CustScrollAndSlidePanel sollScrollPanel = null;
    public B2CustScrollAndSlidePanel istScrollPanel = null;

    public B2DataElementBooleanItem autoErfassung = new B2DataElementBooleanItem(false);
    public Map<String, DtaZaehlListe> dtaZaehlListeMap = null;
    public List<String> inputModeList = null;
    public B2DataElementStringItem inputMode = new B2DataElementStringItem(15);

    public B2DataElementItem nummer = null;

    /**
     * Takes its formatting from the InvNumFormatterFactory singleton.
     */
    public B2DataElementItem invNumTemplate = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());

    /**
     * Constructor
     */
    public ContextAufnahme(DialogController dc) {
        // Names PanelAufnahme as the panel class for this context.
        super(dc, PanelAufnahme.class);
    }
}
