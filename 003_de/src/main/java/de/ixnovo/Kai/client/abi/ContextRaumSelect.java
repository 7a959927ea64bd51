/*
 * Holds the state of the location selection dialog whose panel is PanelRaumSelect: the client,
 * Gang and inventory record, the expanded lines and selected location, a hideReady item, key items
 * for gebaeude, etage and raum, and the autoErfassung and inputMode items that ContextAufnahme
 * also has.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.ArrayList;

public class ContextRaumSelect extends B2DialogContext {
    public DtaMandant dtaMandant = null;
    public DtaGang gang = null;
    /**
     * Starts empty, so callers can add expanded lines without a null check.
     */
    public ArrayList<String> openLines = new ArrayList<String>();
    public DtaRaumListe selectedItem = null;
    public DtaAbiStamm abiStamm = null;
    public B2DataElementStringItem hideReady = new B2DataElementStringItem(1);
    public B2DataElementKeyItem gebaeude = new B2DataElementKeyItem(10);
    public B2DataElementKeyItem etage = new B2DataElementKeyItem(4);
    public B2DataElementKeyItem raum = new B2DataElementKeyItem(6);
    public B2DataElementBooleanItem autoErfassung = new B2DataElementBooleanItem(false);
    public B2DataElementStringItem inputMode = new B2DataElementStringItem(15);

    /**
     * Constructor
     */
    public ContextRaumSelect(DialogController dc) {
        super(dc, PanelRaumSelect.class);
    }
}
