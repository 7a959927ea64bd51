package de.ixnovo.halloServer.messages;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataGroupItem;

/**
 * Head of the messages of the older 02 protocol that host systems (KIRP) still speak: the same
 * fields in the same order as {@link MsgPrefix3}, so the two copy into each other item by item.
 */
public class MsgPrefix2 extends B2DataGroupItem {

    private static final long serialVersionUID = 1L;

    public B2DataElementStringItem versionNumber = new B2DataElementStringItem(20);
    public B2DataElementStringItem tranZustand = new B2DataElementStringItem(12);
    public B2DataElementStringItem opeCode = new B2DataElementStringItem(4);
    public B2DataElementStringItem userID = new B2DataElementStringItem(50);
    public B2DataElementStringItem returnCode = new B2DataElementStringItem(2);
    public B2DataElementStringItem fehlermeldung = new B2DataElementStringItem(255);

    public MsgPrefix2() {
        registerItem(versionNumber);
        registerItem(tranZustand);
        registerItem(opeCode);
        registerItem(userID);
        registerItem(returnCode);
        registerItem(fehlermeldung);
    }
}
