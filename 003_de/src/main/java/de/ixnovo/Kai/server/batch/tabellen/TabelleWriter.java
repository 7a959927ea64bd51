/*
 * Applies one imported Tabelle to the store according to the import mode. In every mode except
 * INSERT, the record is first looked up by its contents. The id of the match, or null, replaces
 * the incoming id and then decides whether UPDATE and DELETE may go ahead.
 */
package de.ixnovo.Kai.server.batch.tabellen;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.PojoWriter;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

import java.util.Optional;

public class TabelleWriter extends PojoWriter<Tabelle> {

    public TabelleWriter(String name, ServiceProvider serviceProvider, User user,
                         Buchungskreis buckr, ImportMode mode) {
        super(name, serviceProvider, user, buckr, mode);
    }

    @Override
    public void writeItem(Tabelle value) throws Exception {
        // INSERT saves without any lookup, so the id is kept as it was read.
        if (mode == ImportMode.INSERT) {
            serviceProvider.getTabellenService().saveTabelle(user, value);
        } else {
            Tabelle origValue = serviceProvider.getTabellenService().getTabelle(
                    user,
                    value);
            // The id from the file is always overwritten here, so in the remaining modes only the
            // lookup result identifies the stored record.
            value.setId((origValue != null) ? origValue.getId() : null);
            if (mode == ImportMode.INSUPD) {
                serviceProvider.getTabellenService().saveTabelle(user, value);
            } else {
                // For every mode other than INSERT and INSUPD a missing record fails the row, with
                // a message naming it by its key path, e.g. "Tabelle A/B nicht vorhanden."
                if (value.getId() == null)
                    throw new ServiceException("Tabelle " + getTabelleKey(value) + " nicht vorhanden.");
                if (mode == ImportMode.UPDATE) {
                    serviceProvider.getTabellenService().saveTabelle(user, value);
                } else if (mode == ImportMode.DELETE) {
                    serviceProvider.getTabellenService().deleteTabelle(user, value, false);
                }
            }
        }
    }

    /**
     * Joins key1 and the following keys with "/" and stops at the first null: key1 A, key2 B, key3
     * null, key4 D gives A/B, so key4 is left out.
     */
    private String getTabelleKey(Tabelle tabelle) {
        StringBuilder result = new StringBuilder();
        result.append(tabelle.getKey1());
        if (Optional.ofNullable(tabelle.getKey2()).isPresent()) {
            result.append("/").append(tabelle.getKey2());
            if (Optional.ofNullable(tabelle.getKey3()).isPresent()) {
                result.append("/").append(tabelle.getKey3());
                if (Optional.ofNullable(tabelle.getKey4()).isPresent()) {
                    result.append("/").append(tabelle.getKey4());
                    if (Optional.ofNullable(tabelle.getKey5()).isPresent()) {
                        result.append("/").append(tabelle.getKey5());
                        if (Optional.ofNullable(tabelle.getKey6()).isPresent())
                            result.append("/").append(tabelle.getKey6());
                    }
                }
            }
        }
        return result.toString();
    }
}
