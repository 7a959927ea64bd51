/*
 * Abstract item writer that stamps every item of a chunk with the mandant and buckr of the given
 * Buchungskreis, then passes it to writeItem, which subclasses implement; mode is only stored for
 * them.
 */
package de.ixnovo.Kai.server.batch;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.MaBu;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

import org.springframework.batch.item.Chunk;
import org.springframework.batch.item.support.AbstractItemStreamItemWriter;

public abstract class PojoWriter<T extends MaBu> extends AbstractItemStreamItemWriter<T> {

    protected final ServiceProvider serviceProvider;
    protected final User user;
    protected final Buchungskreis buckr;
    protected final ImportMode mode;

    public PojoWriter(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr, ImportMode mode) {
        setName(name);
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.mode = mode;
    }

    /**
     * Overwrites whatever mandant and buckr the item already carries.
     */
    protected void setMaBu(MaBu value) {
        value.setMandant(buckr.getMandant());
        value.setBuckr(buckr.getBuckr());
    }

    protected abstract void writeItem(T item) throws Exception;

    @Override
    public void write(Chunk <? extends T> chunk) throws Exception {
        for (T value : chunk.getItems()) {
            setMaBu(value);
            writeItem(value);
        }
    }
}
