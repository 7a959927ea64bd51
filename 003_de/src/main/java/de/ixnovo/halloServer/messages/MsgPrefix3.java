package de.ixnovo.halloServer.messages;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataGroupItem;

/**
 * Head of every message of the 02.03 protocol: protocol version, transaction (e.g. INVQRY),
 * operation code, user, and in the answer the return code and the message text.
 */
public class MsgPrefix3 extends B2DataGroupItem {

    private static final long serialVersionUID = 1L;

    public B2DataElementStringItem versionNumber = new B2DataElementStringItem(20);
    public B2DataElementStringItem tranZustand = new B2DataElementStringItem(12);
    public B2DataElementStringItem opeCode = new B2DataElementStringItem(4);
    public B2DataElementStringItem userID = new B2DataElementStringItem(50);
    public B2DataElementStringItem returnCode = new B2DataElementStringItem(2);
    public B2DataElementStringItem fehlermeldung = new B2DataElementStringItem(255);

    public MsgPrefix3() {
        registerItem(versionNumber);
        registerItem(tranZustand);
        registerItem(opeCode);
        registerItem(userID);
        registerItem(returnCode);
        registerItem(fehlermeldung);
    }
}
