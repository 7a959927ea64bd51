package de.ixnovo.halloServer.messages;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Answer to a query: up to {@code zeile.length} records, {@code count} of them filled, and the
 * token to ask for the next page. On the wire: count, token, then the filled records.
 */
public class B3MessageQryResponse extends B3Message {

    private static final long serialVersionUID = 1L;

    public B2DataElementIntegerItem count = new B2DataElementIntegerItem(6);
    public B2DataElementStringItem token = new B2DataElementStringItem(255);
    public B3DataGroupItem[] zeile;

    public B3MessageQryResponse(Class<?> rowClass, int rows) {
        this(rowClass, rows, true);
    }

    /** {@code rows} records of the class; the flag of the callers is kept, all records are created. */
    public B3MessageQryResponse(Class<?> rowClass, int rows, boolean template) {
        zeile = new B3DataGroupItem[rows];
        for (int i = 0; i < rows; i++) zeile[i] = create(groupClass(rowClass));
        registerItem(zeile[0]);
    }

    public B3DataGroupItem getZeile(int i) {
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
