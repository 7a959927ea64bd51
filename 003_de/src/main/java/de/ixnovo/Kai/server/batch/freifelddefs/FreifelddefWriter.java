/*
 * Supplies the import step's writer. All constructor arguments go unchanged to PojoWriter, and the
 * per-item hook is left empty, so PojoWriter's own write handling runs without this class storing
 * any item.
 */
package de.ixnovo.Kai.server.batch.freifelddefs;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.PojoWriter;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

public class FreifelddefWriter extends PojoWriter<FreifeldDef> {

    public FreifelddefWriter(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr, ImportMode mode) {
        super(name, serviceProvider, user, buckr, mode);
    }

    @Override
    public void writeItem(FreifeldDef item) throws Exception {
        // these cases are handled in afterWrite() method of FreifelddefImportWriteListener
    }

}
