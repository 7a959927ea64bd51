/*
 * Persists each imported UnterTyp row according to the job's import mode. A row with a non-blank
 * sub-type key is handled as a sub-type; otherwise it is turned into a HauptTyp first. Both kinds
 * follow the same mode rules through the type service.
 */
package de.ixnovo.Kai.server.batch.typen;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.PojoWriter;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

/**
 * Datensatz anhand des Importmodus persistieren.
 *
 */
public class TypWriter extends PojoWriter<UnterTyp> {


    public TypWriter(
            String name,
            ServiceProvider serviceProvider,
            User user,
            Buchungskreis buckr,
            ImportMode mode
    ) {
        super(name, serviceProvider, user, buckr, mode);
    }

    /**
     * Only mandant, buckr, main type key and description are copied, so no other column of the row
     * reaches the main type.
     */
    private HauptTyp createHauptTyp(UnterTyp value) {
        HauptTyp result = new HauptTyp();
        result.setMandant(value.getMandant());
        result.setBuckr(value.getBuckr());
        result.setHaupttyp(value.getHaupttyp());
        result.setBezeichnung(value.getBezeichnung());
        return result;
    }

    /**
     * INSERT saves without any lookup. Every other mode first looks up the stored main type by the
     * job's buckr and the main type key. INSUPD then saves whether or not a match was found.
     * UPDATE and DELETE need a match, or a ServiceException names the missing key. Any other mode
     * that finds a match writes nothing.
     */
    private void impHauptTyp(HauptTyp value) throws ServiceException {
        if(mode == ImportMode.INSERT) {
            serviceProvider.getTypService().saveHaupttyp(user, value);
        } else {
            HauptTyp origValue = serviceProvider.getTypService().getHaupttyp(user, buckr, value.getHaupttyp());
            // The id read from the file is overwritten, so only the match by key decides which
            // stored record is touched; with no match the id becomes null.
            value.setId(origValue != null ? origValue.getId() : null);
            if (mode == ImportMode.INSUPD) {
                serviceProvider.getTypService().saveHaupttyp(user, value);
            } else {
                if (value.getId() == null) {
                    throw new ServiceException("Haupttyp " + value.getHaupttyp() + " nicht vorhanden.");
                } else {
                    if (mode == ImportMode.UPDATE) {
                        serviceProvider.getTypService().saveHaupttyp(user, value);
                    } else if (mode == ImportMode.DELETE) {
                        serviceProvider.getTypService().deleteHaupttyp(user, value, true);
                    }
                }
            }
        }
    }

    /**
     * Follows the same mode rules as impHauptTyp, with the lookup keyed by buckr, main type and
     * sub-type. A missing row in UPDATE or DELETE reports both keys, for example "Untertyp A/B
     * nicht vorhanden."
     */
    private void impUnterTyp(UnterTyp value) throws ServiceException {
        if(mode == ImportMode.INSERT) {
            serviceProvider.getTypService().saveUntertyp(user, value);
        } else {
            // The lookup uses the writer's buckr, not a value read from the row.
            UnterTyp origValue = serviceProvider.getTypService().getUntertyp(user, buckr, value.getHaupttyp(), value.getUntertyp());
            value.setId(origValue != null ? origValue.getId() : null);
            if (mode == ImportMode.INSUPD) {
                serviceProvider.getTypService().saveUntertyp(user, value);
            } else {
                if (value.getId() == null) {
                    throw new ServiceException("Untertyp " + value.getHaupttyp() + "/" + value.getUntertyp() + " nicht vorhanden.");
                } else {
                    if (mode == ImportMode.UPDATE) {
                        serviceProvider.getTypService().saveUntertyp(user, value);
                    } else if (mode == ImportMode.DELETE) {
                        serviceProvider.getTypService().deleteUntertyp(user, value, true);
                    }
                }
            }
        }
    }

    /**
     * isBlank() treats whitespace as empty, so a row whose sub-type is "  " is imported as a main
     * type. Any ServiceException from either path propagates out of writeItem to the caller.
     */
    @Override
    public void writeItem(UnterTyp value) throws Exception {
        // Ist es ein Untertyp?
        if(value.getUntertyp() != null && !value.getUntertyp().isBlank()) {
            // Untertyp
            impUnterTyp(value);
        } else {
            // Haupttyp
            impHauptTyp(createHauptTyp(value));
        }
    }
}
