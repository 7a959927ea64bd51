/*
 * Shared state for the barcode dialog built from barcodes.xml, handed to the dialog framework
 * together with the DialogController singleton. Code working with the dialog reads and writes
 * these public fields directly, as there are no accessors.
 */
package de.ixnovo.Kai.client.barcodes;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.shared.enumeration.BarcodeMode;
import de.ixnovo.Kai.utils.comparator.DtaEtiLayComparator;
import de.ixnovo.Kai.utils.comparator.DtaEtiTypComparator;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ContextBarcodes extends B2XmlInternalFrameContext {
    public DtaMandant dtaMandant = null;
    public DtaEtiTyp etiTyp = null;
    public DtaEtiLay etiLay = null;
    /**
     * TreeSets ordered by the given comparators, so iteration is sorted, and two entries the
     * comparator ranks as equal are kept only once.
     */
    public Set<DtaEtiTyp> etiTypList = new TreeSet<DtaEtiTyp>(DtaEtiTypComparator.getInstance());
    public Set<DtaEtiLay> etiLayList = new TreeSet<DtaEtiLay>(DtaEtiLayComparator.getInstance());
    public Map<String, DtaInv> inventarCache = null; // Suchwert und DtaInv-Objekt

    /**
     * Start column and row begin at 1, not 0.
     */
    public Integer barCodeStartcol = 1;
    public Integer barCodeStartrow = 1;
    public List<String> barcodes;
    public String startNum;

    public int startCountCodes = -1;
    public DtaInvSKey01 invSKey01;
    public boolean mitKopien;
    public boolean gleicheBarcodeNummernAnzeigen = false;
    public boolean gleicheBarcodeNummern;
    public boolean standorteSortiert = false;
    public boolean standorteSeitenwechsel = false;
    public String stapelReq = null;

    /**
     * Statusvariablen für gewählten Barcodemodus etc.
     */
    public BarcodeMode barcodeMode;
    public boolean isStandortSortierungMoeglich = false;

    public ContextBarcodes() throws Exception {
        super(DialogController.getInstance(), "barcodes.xml");
    }
}
