/*
 * Orders UnterTyp objects by mandant, haupttyp, untertyp, buckr and id, falling through to the
 * next field only on a tie; getInstance lazily creates one shared instance.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.UnterTyp;

import java.util.Comparator;

public class UnterTypComparator implements Comparator<UnterTyp> {

    private static UnterTypComparator instance;

    private UnterTypComparator() {
    }

    @Override
    public int compare(UnterTyp o1, UnterTyp o2) {
        if (o1 == null)
            return -1;
        else if (o2 == null)
            return 1;

        // Every getter in the chain must return non-null values, since compareTo is called on them
        // directly; id is the last tie-breaker.
        int result = o1.getMandant().compareTo(o2.getMandant());
        if (result == 0) {
            result = o1.getHaupttyp().compareTo(o2.getHaupttyp());
            if (result == 0) {
                result = o1.getUntertyp().compareTo(o2.getUntertyp());
                if (result == 0) {
                    result = o1.getBuckr().compareTo(o2.getBuckr());
                    if (result == 0) {
                        result = o1.getId().compareTo(o2.getId());
                    }
                }
            }
        }

        return result;
    }

    public static synchronized UnterTypComparator getInstance() {
        if (instance == null) {
            instance = new UnterTypComparator();
        }
        return instance;
    }

}
