/*
 * Holds the state of the batch-inventory dialog loaded from sammelInventar.xml: the rows being
 * entered, the table model and selection over them, the free items, per-row error texts and the
 * flags taken over from the dialog that opened it.
 */
package de.ixnovo.Kai.client.sammelInventar;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.IXmlTableModel;

import java.util.List;
import java.util.Map;

public class ContextSammelInventar extends B2XmlContext {

    public List<DtaInv> inventarList;

    public IXmlTableModel<DtaInv> tableModel;
    public DtaInv selectedItem = null;

    public Map<String, FreeItem> freeItems = null;
    /**
     * Maps a row object to its server error text. It is null until a save fails, and handleContext
     * resets it to null at the start of every save.
     */
    public Map<DtaInv,String> fehler = null;

    public boolean isNummernvergabeAutomatischMoeglich;

    public boolean isMitInvnr;

    public boolean isMitFremdsl;

    public Integer invNumLen;

    public String bezeichnung;

    public String menge;

    public boolean isEinzel;

    public byte[] invFotoFileData = null;

    public ContextSammelInventar() {
        super(DialogController.getInstance(), "sammelInventar.xml");
    }
}
