/*
 * Reads the records of getIgnorierteNeuerfassungen for one inventory in pages of 100. It gives
 * PojoReader a supplier that builds an iterator which loads the next page only when the current
 * one is used up.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.InventarTmp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.PojoReader;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

public class IgnNeuPojoReader extends PojoReader<InventarTmp> {

    public IgnNeuPojoReader(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr, AbiStamm abiStamm) {
        super(name, serviceProvider, user, buckr, () -> new Iterator<InventarTmp>() {
            private Queue<InventarTmp> queue;
            private InventarTmp currInvTmp;
            private InventarTmp nextInvTmp;
            {
                fillQueue();
                this.nextInvTmp = this.queue.poll();
            }
            @Override
            public boolean hasNext() {
                return this.nextInvTmp != null;
            }

            @Override
            public InventarTmp next() {
                this.currInvTmp = this.nextInvTmp;
                // A refill happens only when the queue is empty after taking an element;
                // nextInvTmp is then the element just returned, e.g. item 100 of page one, and the
                // next page is fetched after it.
                if (this.nextInvTmp != null && this.queue.isEmpty()) {
                    fillQueue();
                }
                this.nextInvTmp = this.queue.poll();
                return this.currInvTmp;
            }

            // loads the next page, starting after the current last element
            private void fillQueue() {
                try {
                    // Iterator methods cannot throw checked exceptions, so ServiceException and
                    // JsonProcessingException are wrapped. ArrayDeque rejects null elements, so a
                    // page must not contain nulls.
                    this.queue = new ArrayDeque<>(serviceProvider.getInventurService().getIgnorierteNeuerfassungen(user, abiStamm, this.nextInvTmp, 100));
                } catch (ServiceException | JsonProcessingException e) {
                    throw new RuntimeException(e);
                }
            }

        });

    }


}
