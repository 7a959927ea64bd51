package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Key of copying a mandant (with its BucKr) to another one.
 */
public class DtaCopyMandant extends B3DataGroupItem {
    public DtaMandantPKey sourceManHH = new DtaMandantPKey();
    public DtaMandantPKey targetManHH = new DtaMandantPKey();

    public DtaCopyMandant() {
        registerItems(true);
    }
}
