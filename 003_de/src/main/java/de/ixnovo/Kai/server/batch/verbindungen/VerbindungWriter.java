/*
 * Applies one imported connection according to the import mode. INSERT saves it as read. Every
 * other mode first looks up the stored connection by name in the Buchungskreis and copies its id.
 * INSUPD then saves in either case, while UPDATE and DELETE throw ServiceException when no stored
 * connection exists.
 */
package de.ixnovo.Kai.server.batch.verbindungen;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Connection;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.PojoWriter;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

public class VerbindungWriter extends PojoWriter<Connection> {

    public VerbindungWriter(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr, ImportMode mode) {
        super(name, serviceProvider, user, buckr, mode);
    }

    @Override
    public void writeItem(Connection value) throws Exception {
        if(mode==ImportMode.INSERT) {
            serviceProvider.getConnectionService().saveConnection(user, value);
        } else {
            // Wir schauen nach, ob der Datensatz vorhanden ist
            Connection origValue = this.serviceProvider.getConnectionService().getConnection(user, buckr, value.getName());
            // The id from the file is always overwritten: a stored match with id 12 gives 12, and
            // no match gives null.
            value.setId(origValue!=null ? origValue.getId() : null);

            if (mode==ImportMode.INSUPD) {
                serviceProvider.getConnectionService().saveConnection(user, value);
            } else {
                if(value.getId()==null) {
                    // Raised for UPDATE and DELETE without a match; a mode other than UPDATE or
                    // DELETE with a stored match does nothing.
                    throw new ServiceException("Verbindung " + value.getName() + " nicht vorhanden.");
                }

                if(mode==ImportMode.UPDATE) {
                    serviceProvider.getConnectionService().saveConnection(user, value);
                } else if(mode==ImportMode.DELETE) {
                    serviceProvider.getConnectionService().deleteConnection(user, value);
                }
            }
        }
    }
}
