package de.ixnovo.halloServer.messages;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.DataItems.B2DataItem;

/**
 * Query answer of the older 02 protocol: the number of rows, the token of the last row, then
 * that many rows (at most the number given to the constructor).
 */
public class MessageQryResponse extends B2DataGroupItem {

    private static final long serialVersionUID = 1L;

    public B2DataElementIntegerItem count = new B2DataElementIntegerItem(6);
    public B2DataElementStringItem token = new B2DataElementStringItem(255);
    public B2DataItem[] zeile;

    public MessageQryResponse(Class<?> rowClass, int rows) {
        zeile = new B2DataItem[rows];
        for (int i = 0; i < rows; i++) zeile[i] = MessageQryRequest.create(rowClass);
        registerItem(count);
        registerItem(token);
    }

    public B2DataItem getZeile(int i) {
        return zeile[i];
    }

    @Override
    public void liesDich(B2ByteBuffer b) {
        count.liesDich(b);
        token.liesDich(b);
        for (int i = 0; i < count.getContent(); i++) zeile[i].liesDich(b);
    }

    @Override
    public void schreibDich(B2ByteBuffer b) {
        count.schreibDich(b);
        token.schreibDich(b);
        for (int i = 0; i < count.getContent(); i++) zeile[i].schreibDich(b);
    }
}
