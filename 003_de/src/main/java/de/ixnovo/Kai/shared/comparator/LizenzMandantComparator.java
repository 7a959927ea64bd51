/*
 * Orders licence mandants through one shared comparator instance. A null first argument sorts
 * first, a null second last; bezeichnung only breaks ties between equal names, by plain String
 * order.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.LizenzMandant;

import java.util.Comparator;

/**
 * Sorts licence mandants by name, bezeichnung.
 */
public class LizenzMandantComparator implements Comparator<LizenzMandant> {

    private static LizenzMandantComparator instance;

    private LizenzMandantComparator() {}

    @Override
    public int compare(LizenzMandant o1, LizenzMandant o2) {
        if (o1 == null)
            return -1;
        else if (o2 == null)
            return 1;

        // Name and bezeichnung must be non-null; compareTo is case-sensitive, so "Z" sorts before
        // "a".
        int result = o1.getName().compareTo(o2.getName());
        if (result == 0)
            result = o1.getBezeichnung().compareTo(o2.getBezeichnung());

        return result;
    }

    /**
     * Lazy, synchronized creation of the single shared instance.
     */
    public static synchronized LizenzMandantComparator getInstance() {
        if (instance == null)
            instance = new LizenzMandantComparator();
        return instance;
    }

}
