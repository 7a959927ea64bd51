/*
 * Orders HauptTyp objects through one shared comparator instance. A null first argument sorts
 * before, a null second after; each following key is compared only on a tie of all keys before it,
 * ending with the id.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.HauptTyp;

import java.util.Comparator;

/**
 * Sorts main types by mandant, haupttyp, buckr, id.
 */
public class HauptTypComparator implements Comparator<HauptTyp> {

    private static HauptTypComparator instance;

    private HauptTypComparator() {}

    @Override
    public int compare(HauptTyp o1, HauptTyp o2) {
        if (o1 == null)
            return -1;
        else if (o2 == null)
            return 1;

        // All four compared values must be non-null and comparable, since compareTo is called on
        // each directly.
        int result = o1.getMandant().compareTo(o2.getMandant());
        if (result == 0)
            result = o1.getHaupttyp().compareTo(o2.getHaupttyp());
        if (result == 0)
            result = o1.getBuckr().compareTo(o2.getBuckr());
        if (result == 0)
            result = o1.getId().compareTo(o2.getId());

        return result;
    }

    /**
     * Lazy, synchronized creation of the single shared instance.
     */
    public static synchronized HauptTypComparator getInstance() {
        if (instance == null)
            instance = new HauptTypComparator();
        return instance;
    }

}
