/*
 * Orders Standort1 objects through one shared comparator instance. A null first argument sorts
 * first, a null second last; each later key is compared only when every earlier key is equal.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.Standort1;

import java.util.Comparator;

/**
 * Sorts buildings by mandant, standort1, buckr, id.
 */
public class Standort1Comparator implements Comparator<Standort1> {

    private static Standort1Comparator instance;

    private Standort1Comparator() {}

    @Override
    public int compare(Standort1 o1, Standort1 o2) {
        if (o1 == null)
            return -1;
        else if (o2 == null)
            return 1;

        // Mandant, standort1, buckr and id must all be non-null, since compareTo is called on
        // each.
        int result = o1.getMandant().compareTo(o2.getMandant());
        if (result == 0)
            result = o1.getStandort1().compareTo(o2.getStandort1());
        if (result == 0)
            result = o1.getBuckr().compareTo(o2.getBuckr());
        if (result == 0)
            result = o1.getId().compareTo(o2.getId());

        return result;
    }

    /**
     * Lazy, synchronized creation of the single shared instance.
     */
    public static synchronized Standort1Comparator getInstance() {
        if (instance == null)
            instance = new Standort1Comparator();
        return instance;
    }

}
