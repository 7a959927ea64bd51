/*
 * Key group of an abi key plus a 10-character building, a 4-character floor and a 6-character
 * room, registered in the initializer.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaRaumListeSKey02 extends B3DataGroupItem {
    public DtaAbiStammPKey abikey = new DtaAbiStammPKey();
    public B2DataElementKeyItem gebaeude = new B2DataElementKeyItem( 10 );
    public B2DataElementKeyItem etage = new B2DataElementKeyItem( 4 );
    public B2DataElementKeyItem raum = new B2DataElementKeyItem( 6 );
    {
        registerItems(true);
    }
}
