/*
 * Login request message: a B2DataGroupItem with a 30-character user id and a 15-character IP
 * address, registered in that order with attributes switched off.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataGroupItem;

public class MessageIpLoginRequest extends B2DataGroupItem {
    public B2DataElementStringItem userId = new B2DataElementStringItem(30);
    public B2DataElementStringItem ipAddress = new B2DataElementStringItem(15);

    public MessageIpLoginRequest() throws Exception {
        super();
        registerItem(userId);
        registerItem(ipAddress);
        userId.setWithAttributes(false);
        ipAddress.setWithAttributes(false);
    }
}
