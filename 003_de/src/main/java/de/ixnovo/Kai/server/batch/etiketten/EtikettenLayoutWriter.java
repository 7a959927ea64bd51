/*
 * Writes imported label layouts through the label service, choosing the action per item by the
 * import mode. Except in INSERT mode, each item is first matched against the stored layout with
 * the same etityp and etilay in the given Buchungskreis. The stored id, or null if there is no
 * match, is copied onto the item before it is saved or deleted.
 */
package de.ixnovo.Kai.server.batch.etiketten;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.EtikettenLayout;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

import java.util.ArrayList;

import org.springframework.batch.item.Chunk;
import org.springframework.batch.item.support.AbstractItemStreamItemWriter;

public class EtikettenLayoutWriter extends AbstractItemStreamItemWriter<EtikettenLayout> {
    private final ServiceProvider serviceProvider;
    private final User user;
    private final Buchungskreis buckr;
    private final ImportMode mode;

    public EtikettenLayoutWriter(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr, ImportMode mode) {
        setName(name);
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.mode = mode;
    }

    @Override
    public void write(Chunk<? extends EtikettenLayout> chunk) throws Exception {
        for (EtikettenLayout value : chunk.getItems()) {
            if (mode == ImportMode.INSERT) {
                serviceProvider.getEtikettenService().saveEtikettenLayout(user, value, new ArrayList<>());
                continue;
            }
            EtikettenLayout origValue = serviceProvider.getEtikettenService().getEtikettenLayout(user, buckr, value.getEtityp(), value.getEtilay());
            value.setId(origValue != null ? origValue.getId() : null);

            if (mode == ImportMode.INSUPD) {
                serviceProvider.getEtikettenService().saveEtikettenLayout(user, value, new ArrayList<>());
                continue;
            }
            if (value.getId() == null)
                throw new ServiceException("ARGH!");

            if (mode == ImportMode.UPDATE) {
                serviceProvider.getEtikettenService().saveEtikettenLayout(user, value, new ArrayList<>());
                continue;
            }
            if (mode == ImportMode.DELETE) {
                serviceProvider.getEtikettenService().deleteEtikettenLayout(user, value);
            }
        }
    }
}
