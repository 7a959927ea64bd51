/*
 * After each chunk write, builds a list of the written FreifeldDef items through
 * PojoHelper.createPojoClone. Each result is set to the Mandant and Buchungskreis of the job's
 * buckr, and a null Haupttyp or Untertyp is replaced by an empty string. The whole list is then
 * saved through one saveFreifeldDefList call with the job's user and ImportMode.
 */
package de.ixnovo.Kai.server.batch.freifelddefs;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;
import de.ixnovo.spring.PojoHelper;

import java.util.List;

import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.item.Chunk;

public class FreifelddefImportWriteListener {

    private final ServiceProvider serviceProvider;
    private final User user;
    private final Buchungskreis buckr;
    private final ImportMode mode;

    public FreifelddefImportWriteListener(ServiceProvider serviceProvider, User user, Buchungskreis buckr, ImportMode mode) {
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.mode = mode;
    }

    @AfterWrite
    public void afterWrite(Chunk<FreifeldDef> items) throws Throwable {
        List<FreifeldDef> ffdList = items.getItems().stream()
                .map(ffd -> {
                    ffd = PojoHelper.createPojoClone(ffd);
                    // Mandant and Buchungskreis always come from the job's buckr, so values in the
                    // imported rows for these fields are overridden.
                    ffd.setMandant(buckr.getMandant());
                    ffd.setBuckr(buckr.getBuckr());
                    ffd.setHaupttyp(ffd.getHaupttyp() == null ? "" : ffd.getHaupttyp());
                    ffd.setUntertyp(ffd.getUntertyp() == null ? "" : ffd.getUntertyp());
                    return ffd;
                })
                .toList();
        // One call per chunk: with the import step's chunk size of 1000, a full chunk saves 1000
        // definitions together.
        serviceProvider.getFreifeldDefService().saveFreifeldDefList(user, buckr, mode, ffdList);
    }
}
