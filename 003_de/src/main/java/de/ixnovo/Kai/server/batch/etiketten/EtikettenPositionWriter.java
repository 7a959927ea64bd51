/*
 * Import writer for label positions. Its write method leaves every chunk untouched, so the
 * positions step reads and counts items but stores or deletes nothing in any mode.
 */
package de.ixnovo.Kai.server.batch.etiketten;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.EtikettenPosition;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

import org.springframework.batch.item.Chunk;
import org.springframework.batch.item.support.AbstractItemStreamItemWriter;

public class EtikettenPositionWriter extends AbstractItemStreamItemWriter<EtikettenPosition> {
    private final ServiceProvider serviceProvider;
    private final User user;
    private final Buchungskreis buckr;
    private final ImportMode mode;

    public EtikettenPositionWriter(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr, ImportMode mode) {
        // setName names the stream, and AbstractItemStreamItemWriter uses that name for the
        // execution context keys that hold its state.
        setName(name);
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.mode = mode;
    }

    @Override
    public void write(Chunk<? extends EtikettenPosition> chunk) throws Exception {
        // Positions are read but intentionally not written.
    }
}
