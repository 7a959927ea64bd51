/*
 * Writes imported label types through the label service according to the import mode. Except in
 * INSERT mode, each item is matched by its etityp in the given Buchungskreis and takes over the
 * stored id, or null if none exists. The later save or delete therefore carries the stored
 * record's id.
 */
package de.ixnovo.Kai.server.batch.etiketten;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.EtikettenTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

import org.springframework.batch.item.Chunk;
import org.springframework.batch.item.support.AbstractItemStreamItemWriter;

public class EtikettenTypWriter extends AbstractItemStreamItemWriter<EtikettenTyp> {
    private final ServiceProvider serviceProvider;
    private final User user;
    private final Buchungskreis buckr;
    private final ImportMode mode;

    public EtikettenTypWriter(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr, ImportMode mode) {
        setName(name);
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.mode = mode;
    }

    @Override
    public void write(Chunk<? extends EtikettenTyp> chunk) throws Exception {
        for (EtikettenTyp value : chunk.getItems()) {
            if (mode == ImportMode.INSERT) {
                serviceProvider.getEtikettenService().saveEtikettenTyp(user, value);
                continue;
            }
            EtikettenTyp origValue = serviceProvider.getEtikettenService().getEtikettenTyp(user, buckr, value.getEtityp());
            value.setId(origValue != null ? origValue.getId() : null);

            if (mode == ImportMode.INSUPD) {
                serviceProvider.getEtikettenService().saveEtikettenTyp(user, value);
                continue;
            }
            if (value.getId() == null)
                throw new ServiceException("ARGH!");

            if (mode == ImportMode.UPDATE) {
                serviceProvider.getEtikettenService().saveEtikettenTyp(user, value);
                continue;
            }
            if (mode == ImportMode.DELETE) {
                serviceProvider.getEtikettenService().deleteEtikettenTyp(user, value, true);
            }
        }
    }
}
