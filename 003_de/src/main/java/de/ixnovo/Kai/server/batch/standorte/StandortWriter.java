/*
 * Applies each imported location row to the database at the level its key fields imply. writeItem
 * looks at the second and third key parts: a blank or missing part turns the row into a level-1 or
 * level-2 record, and otherwise the Standort3 row itself is used. Each level has a method that
 * follows the import mode inherited from PojoWriter. INSERT saves without a lookup, while the
 * other modes first look up the existing record by its key and take over its id.
 */
package de.ixnovo.Kai.server.batch.standorte;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.pojo.Standort2;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.batch.PojoWriter;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

public class StandortWriter extends PojoWriter<Standort3> {

    public StandortWriter(String name, ServiceProvider serviceProvider, User user, Buchungskreis buckr, ImportMode mode) {
        super(name, serviceProvider, user, buckr, mode);
    }

    /**
     * Copies only client, Buchungskreis, first key part and description. The row's id is not
     * copied, so impStandort1 decides the id.
     */
    private Standort1 createStandort1(Standort3 value) {
        Standort1 result = new Standort1();
        result.setMandant(value.getMandant());
        result.setBuckr(value.getBuckr());
        result.setStandort1(value.getStandort1());
        result.setBezeichnung(value.getBezeichnung());
        return result;
    }

    /**
     * Same as createStandort1, but also copies the second key part.
     */
    private Standort2 createStandort2(Standort3 value) {
        Standort2 result = new Standort2();
        result.setMandant(value.getMandant());
        result.setBuckr(value.getBuckr());
        result.setStandort1(value.getStandort1());
        result.setStandort2(value.getStandort2());
        result.setBezeichnung(value.getBezeichnung());
        return result;
    }

    /**
     * INSERT saves the record as built, with no lookup. Any other mode looks up the record by
     * Buchungskreis and first key part and sets its id, or null when none exists; INSUPD then
     * saves in either case. Other modes throw a ServiceException when nothing matched, with the
     * text built from buckr.getBezeichnunggebaeude(), the key and "nicht vorhanden.". After a
     * match, UPDATE saves and DELETE deletes.
     */
    private void impStandort1(Standort1 value) throws ServiceException {
        if (mode == ImportMode.INSERT) {
            serviceProvider.getStandortService().saveStandort1(user, value);
        } else {
            Standort1 origValue = serviceProvider.getStandortService().getStandort1(user, buckr, value.getStandort1());
            value.setId(origValue != null ? origValue.getId() : null);
            if (mode == ImportMode.INSUPD) {
                serviceProvider.getStandortService().saveStandort1(user, value);
            } else {
                if (value.getId() == null) {
                    throw new ServiceException(buckr.getBezeichnunggebaeude() + " " + value.getStandort1() + " nicht vorhanden.");
                }
                if (mode == ImportMode.UPDATE) {
                    serviceProvider.getStandortService().saveStandort1(user, value);
                } else if (mode == ImportMode.DELETE) {
                    serviceProvider.getStandortService().deleteStandort1(user, value, true);
                }
            }
        }
    }

    /**
     * Works like impStandort1, but matches on the first two key parts and builds the error text
     * from getBezeichnungetage() and "A/01"-style keys.
     */
    private void impStandort2(Standort2 value) throws ServiceException {
        if (mode == ImportMode.INSERT) {
            serviceProvider.getStandortService().saveStandort2(user, value);
        } else {
            Standort2 origValue = serviceProvider.getStandortService().getStandort2(user, buckr, value.getStandort1(), value.getStandort2());
            value.setId(origValue != null ? origValue.getId() : null);
            if (mode == ImportMode.INSUPD) {
                serviceProvider.getStandortService().saveStandort2(user, value);
            } else {
                if (value.getId() == null) {
                    throw new ServiceException(buckr.getBezeichnungetage() + " " + value.getStandort1() + "/" + value.getStandort2() + " nicht vorhanden.");
                }
                if (mode == ImportMode.UPDATE) {
                    serviceProvider.getStandortService().saveStandort2(user, value);
                } else if (mode == ImportMode.DELETE) {
                    serviceProvider.getStandortService().deleteStandort2(user, value, true);
                }
            }
        }
    }

    /**
     * Same pattern on all three key parts, with getBezeichnungraum() in the error text; unlike the
     * other two levels, deleteStandort3 takes no extra flag.
     */
    private void impStandort3(Standort3 value) throws ServiceException {
        if (mode == ImportMode.INSERT) {
            serviceProvider.getStandortService().saveStandort3(user, value);
        } else {
            Standort3 origValue = serviceProvider.getStandortService().getStandort3(user, buckr, value.getStandort1(), value.getStandort2(), value.getStandort3());
            // In these modes the id always comes from the database, so any id already on the
            // imported row is overwritten.
            value.setId(origValue != null ? origValue.getId() : null);
            if (mode == ImportMode.INSUPD) {
                serviceProvider.getStandortService().saveStandort3(user, value);
            } else {
                if (value.getId() == null) {
                    throw new ServiceException(buckr.getBezeichnungraum() + " " + value.getStandort1() + "/" + value.getStandort2() + "/" + value.getStandort3() + " nicht vorhanden.");
                }
                if (mode == ImportMode.UPDATE) {
                    serviceProvider.getStandortService().saveStandort3(user, value);
                } else if (mode == ImportMode.DELETE) {
                    serviceProvider.getStandortService().deleteStandort3(user, value);
                }
            }
        }
    }

    @Override
    public void writeItem(Standort3 value) throws Exception {
        // The checks run in order, so a row with a blank second part becomes a level-1 record even
        // if its third part is filled. Example: A/blank/blank imports Standort1 A, A/01/blank
        // imports Standort2 A/01, and A/01/101 imports the row itself as Standort3.
        if (value.getStandort2() == null || value.getStandort2().isBlank()) {
            impStandort1(createStandort1(value));
        } else if (value.getStandort3() == null || value.getStandort3().isBlank()) {
            impStandort2(createStandort2(value));
        } else {
            impStandort3(value);
        }
    }

}
