package de.ixnovo.halloServer.messages;

import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the messages of the 02.03 protocol (after the {@link MsgPrefix3}). A message holds data
 * groups of given classes; its registered items are the part that maps to table columns (the key
 * of a query, the row of a put, the data of an answer). Requests tell their listeners when they
 * have been read.
 */
public abstract class B3Message extends B2DataGroupItem {

    private static final long serialVersionUID = 1L;

    private final transient List<B3MessageListener> listeners = new ArrayList<>();

    public void addMessageListener(B3MessageListener l) {
        listeners.add(l);
    }

    protected void fireAfterLiesDich() {
        for (B3MessageListener l : listeners) l.afterLiesDich(this);
    }

    /** A new data group of the class. */
    protected static <T extends B2DataItem> T create(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Datenklasse " + clazz.getName() + " kann nicht erzeugt werden", e);
        }
    }

    @SuppressWarnings("unchecked")
    protected static Class<? extends B3DataGroupItem> groupClass(Class<?> clazz) {
        return (Class<? extends B3DataGroupItem>) clazz;
    }
}
