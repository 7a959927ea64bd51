/*
 * Item reader that hands out an iterator's elements one at a time, building the iterator from a
 * supplier each time the stream opens. The serviceProvider, user and buckr fields are only stored
 * here, for subclasses.
 */
package de.ixnovo.Kai.server.batch;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.Iterator;

import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemStreamException;
import org.springframework.batch.item.support.AbstractItemStreamItemReader;
import org.springframework.util.function.ThrowingSupplier;

public class PojoReader<T> extends AbstractItemStreamItemReader<T> {

    protected final ServiceProvider serviceProvider;
    protected final User user;
    protected final Buchungskreis buckr;
    private final ThrowingSupplier<Iterator<T>> iteratorCreator;
    private Iterator<T> it;

    public PojoReader(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr, ThrowingSupplier<Iterator<T>> iteratorCreator) {
        setName(name);
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.iteratorCreator = iteratorCreator;
    }

    /**
     * Because the iterator is built here, each open starts over. read must not run before open,
     * since the iterator is null until then. A supplier failure is logged through the protocol and
     * wrapped.
     */
    @Override
    public void open(ExecutionContext executionContext) throws ItemStreamException {
        try {
            it = iteratorCreator.get();
        } catch (Exception e) {
            throw new ItemStreamException(B2Protocol.getInstance().error(e));
        }
    }

    @Override
    public T read() {
        // Null tells Spring Batch the input is exhausted, so a null element from the iterator ends
        // reading early.
        if (it.hasNext())
            return it.next();
        return null;
    }

    @Override
    public void close() throws ItemStreamException {
        // After close, read throws until open runs again.
        it = null;
    }
}
