/*
 * Message header group with one four-character key item, filled from applId before it is
 * registered and with attributes switched off.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataGroupItem;

public class MessageVorspann extends B2DataGroupItem {
    public B2DataElementKeyItem vorspann = new B2DataElementKeyItem(4);

    public MessageVorspann(String applId) throws Exception {
        super();
        vorspann.fromExternalString(applId);
        registerItem(vorspann);
        vorspann.setWithAttributes(false);
    }
}
