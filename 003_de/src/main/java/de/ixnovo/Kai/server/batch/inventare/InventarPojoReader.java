/*
 * Streams inventories for export in pages of 100 through an iterator that the base reader obtains
 * from the supplier. The iterator keeps a one-record look-ahead: the first page is loaded when the
 * iterator is built, and the next page is fetched only once the queue is used up. Each new query
 * passes the last inventory taken from the previous page as its anchor.
 */
package de.ixnovo.Kai.server.batch.inventare;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.PojoReader;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public class InventarPojoReader extends PojoReader<Inventar> {

    public InventarPojoReader(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr,
                              Suchkriterium suchkriterium, List<String> order) {
        super(name, serviceProvider, user, buckr, () -> new Iterator<>() {
            private Queue<Inventar> queue;
            private Inventar currInv;
            private Inventar nextInv;

            {
                // nextInv is still null here, so the first page is requested without an anchor.
                fillQueue();
                nextInv = queue.poll();
            }

            @Override
            public boolean hasNext() {
                return nextInv != null;
            }

            @Override
            public Inventar next() {
                currInv = nextInv;
                // nächsten Block ab dem zuletzt gelesenen Inventar nachladen
                if (nextInv != null && queue.isEmpty()) {
                    fillQueue();
                }
                nextInv = queue.poll();
                return currInv;
            }

            private void fillQueue() {
                try {
                    queue = new ArrayDeque<>(serviceProvider.getInventarService().getInventare(user, buckr, suchkriterium, order, nextInv, 100));
                } catch (ServiceException e) {
                    // ServiceException is checked, so it is wrapped in a RuntimeException to fit
                    // the Iterator methods.
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
