/*
 * Orders Zaehlliste objects by mandant, abinummer, gangnr, nummer, buckr and id, with each field
 * deciding only when all earlier ones tie; getInstance lazily creates one shared instance under
 * synchronization.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.Zaehlliste;

import java.util.Comparator;

public class ZaehllisteComparator implements Comparator<Zaehlliste> {

    private static ZaehllisteComparator instance;

    private ZaehllisteComparator() {
    }

    @Override
    public int compare(Zaehlliste o1, Zaehlliste o2) {
        // A null left argument always sorts first, and a null right argument sorts last.
        if (o1 == null)
            return -1;
        else if (o2 == null)
            return 1;

        // These getters must be non-null on both sides, because compareTo is called on them
        // directly.
        int result = o1.getMandant().compareTo(o2.getMandant());
        if (result == 0) {
            result = o1.getAbinummer().compareTo(o2.getAbinummer());
            if (result == 0) {
                result = o1.getGangnr().compareTo(o2.getGangnr());
                if (result == 0) {
                    result = o1.getNummer().compareTo(o2.getNummer());
                    if (result == 0) {
                        result = o1.getBuckr().compareTo(o2.getBuckr());
                        if (result == 0) {
                            result = o1.getId().compareTo(o2.getId());
                        }
                    }
                }
            }
        }

        return result;
    }

    public static synchronized ZaehllisteComparator getInstance() {
        if (instance == null) {
            instance = new ZaehllisteComparator();
        }
        return instance;
    }

}
