/*
 * Login response message: a B2DataGroupItem with a 4-character okayCode and an 80-character
 * fehMel, registered in that order with attributes switched off.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataGroupItem;

public class MessageIpLoginResponse extends B2DataGroupItem {
    public B2DataElementStringItem okayCode = new B2DataElementStringItem(4);
    public B2DataElementStringItem fehMel = new B2DataElementStringItem(80);

    public MessageIpLoginResponse() throws Exception {
        super();
        registerItem(okayCode);
        registerItem(fehMel);
        okayCode.setWithAttributes(false);
        fehMel.setWithAttributes(false);
    }
}
