/*
 * Orders OrgEinheit objects through one shared comparator instance. A null first argument sorts
 * first, a null second last; keys are compared one after another, each only on a tie of the
 * previous ones.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.OrgEinheit;

import java.util.Comparator;

/**
 * Sorts org units by mandant, orgeinheit, buckr, id.
 */
public class OrgEinheitComparator implements Comparator<OrgEinheit> {

    private static OrgEinheitComparator instance;

    private OrgEinheitComparator() {}

    @Override
    public int compare(OrgEinheit o1, OrgEinheit o2) {
        if (o1 == null)
            return -1;
        else if (o2 == null)
            return 1;

        // Mandant, orgeinheit, buckr and id must all be non-null, since compareTo is called on
        // each.
        int result = o1.getMandant().compareTo(o2.getMandant());
        if (result == 0)
            result = o1.getOrgeinheit().compareTo(o2.getOrgeinheit());
        if (result == 0)
            result = o1.getBuckr().compareTo(o2.getBuckr());
        if (result == 0)
            result = o1.getId().compareTo(o2.getId());

        return result;
    }

    /**
     * Lazy, synchronized creation of the single shared instance.
     */
    public static synchronized OrgEinheitComparator getInstance() {
        if (instance == null)
            instance = new OrgEinheitComparator();
        return instance;
    }

}
