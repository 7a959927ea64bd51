package de.ixnovo.halloServer.messages;

import de.ixnovo.DataItems.B2DataGroupItem;

/**
 * Told when a request has been read from the wire, before it is processed (e.g. to refuse a
 * locked mandant).
 */
public interface B3MessageListener {
    void afterLiesDich(B2DataGroupItem req);
}
