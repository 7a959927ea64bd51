package de.ixnovo.halloServer.messages;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Request to store records: up to {@code getMaxZeilen()} pairs of key and data, {@code count} of
 * them filled. Its columns are those of the first pair. On the wire: count, then the filled pairs.
 */
public class B3MessagePutRequest extends B3Message {

    private static final long serialVersionUID = 1L;

    public B2DataElementIntegerItem count = new B2DataElementIntegerItem(6);
    private final B3DataGroupItem[] pKeyZeile;
    private final B3DataGroupItem[] dataZeile;

    public B3MessagePutRequest(Class<?> pKeyClass, Class<?> dataClass) {
        this(pKeyClass, dataClass, 1);
    }

    public B3MessagePutRequest(Class<?> pKeyClass, Class<?> dataClass, int maxZeilen) {
        this(pKeyClass, dataClass, maxZeilen, true);
    }

    /** The flag of the callers is kept; all pairs are created. */
    public B3MessagePutRequest(Class<?> pKeyClass, Class<?> dataClass, int maxZeilen, boolean template) {
        pKeyZeile = new B3DataGroupItem[maxZeilen];
        dataZeile = new B3DataGroupItem[maxZeilen];
        for (int i = 0; i < maxZeilen; i++) {
            pKeyZeile[i] = create(groupClass(pKeyClass));
            dataZeile[i] = create(groupClass(dataClass));
        }
        count.setContent(1);
        registerItem(pKeyZeile[0]);
        registerItem(dataZeile[0]);
    }

    public B3DataGroupItem getPKeyZeile(int i) {
        return pKeyZeile[i];
    }

    public B3DataGroupItem getDataZeile(int i) {
        return dataZeile[i];
    }

    public int getMaxZeilen() {
        return pKeyZeile.length;
    }

    @Override
    public void liesDich(B2ByteBuffer b) {
        count.liesDich(b);
        for (int i = 0; i < count.getContent(); i++) {
            pKeyZeile[i].liesDich(b);
            dataZeile[i].liesDich(b);
        }
        fireAfterLiesDich();
    }

    @Override
    public void schreibDich(B2ByteBuffer b) {
        count.schreibDich(b);
        for (int i = 0; i < count.getContent(); i++) {
            pKeyZeile[i].schreibDich(b);
            dataZeile[i].schreibDich(b);
        }
    }
}
