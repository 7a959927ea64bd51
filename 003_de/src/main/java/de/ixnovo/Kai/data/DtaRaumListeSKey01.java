/*
 * Key group of a gang key plus a 10-character building and a 4-character floor, all registered in
 * the initializer.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaRaumListeSKey01 extends B3DataGroupItem {
    public DtaGangPKey gangkey = new DtaGangPKey();
    public B2DataElementKeyItem gebaeude = new B2DataElementKeyItem(10);
    public B2DataElementKeyItem etage = new B2DataElementKeyItem(4);
    {
        registerItems(true);
    }
}
