/*
 * Search key consisting of just the three-character mandant item.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaUserSKey01 extends B3DataGroupItem {

    public B2DataElementKeyItem mandant = new B2DataElementKeyItem(3);

    public DtaUserSKey01() {
        registerItems(true);
    }

}
