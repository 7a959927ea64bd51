/*
 * Orders MengenEinheit objects through one shared comparator instance. A null first argument sorts
 * first, a null second last; each further key matters only when all earlier ones are equal, so the
 * id decides between otherwise identical units.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.MengenEinheit;

import java.util.Comparator;

/**
 * Sorts units by mandant, einheit, buckr, id.
 */
public class MengenEinheitComparator implements Comparator<MengenEinheit> {

    private static MengenEinheitComparator instance;

    private MengenEinheitComparator() {}

    @Override
    public int compare(MengenEinheit o1, MengenEinheit o2) {
        if (o1 == null)
            return -1;
        else if (o2 == null)
            return 1;

        // Mandant, einheit, buckr and id must all be non-null, since compareTo is called on each.
        int result = o1.getMandant().compareTo(o2.getMandant());
        if (result == 0)
            result = o1.getEinheit().compareTo(o2.getEinheit());
        if (result == 0)
            result = o1.getBuckr().compareTo(o2.getBuckr());
        if (result == 0)
            result = o1.getId().compareTo(o2.getId());

        return result;
    }

    /**
     * Lazy, synchronized creation of the single shared instance.
     */
    public static synchronized MengenEinheitComparator getInstance() {
        if (instance == null)
            instance = new MengenEinheitComparator();
        return instance;
    }

}
