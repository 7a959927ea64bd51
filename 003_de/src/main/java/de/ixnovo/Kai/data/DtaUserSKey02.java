/*
 * Search key combining a full DtaUserPKey with a 20-character passwd item, the same width as
 * DtaUserData.passwd.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaUserSKey02 extends B3DataGroupItem {

    public DtaUserPKey userPKey = new DtaUserPKey();
    public B2DataElementKeyItem passwd = new B2DataElementKeyItem(20);

    public DtaUserSKey02() {
        registerItems(true);
    }

}
