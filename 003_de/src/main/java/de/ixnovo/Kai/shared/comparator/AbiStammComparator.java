/*
 * Orders AbiStamm records by mandant, then buckr, then abinummer, with null records first;
 * getInstance creates the single shared instance on first use.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.AbiStamm;

import java.util.Comparator;

/**
 * Sorts stock-takes by mandant, buckr, abinummer.
 */
public class AbiStammComparator implements Comparator<AbiStamm> {

    private static AbiStammComparator instance;

    private AbiStammComparator() {}

    @Override
    public int compare(AbiStamm o1, AbiStamm o2) {
        // A null record sorts before any non-null one, and two nulls compare as equal.
        if (o1 == null)
            return o2 == null ? 0 : -1;
        else if (o2 == null)
            return 1;

        int result = o1.getMandant().compareTo(o2.getMandant());
        if (result == 0)
            result = o1.getBuckr().compareTo(o2.getBuckr());
        if (result == 0)
            result = o1.getAbinummer().compareTo(o2.getAbinummer());

        return result;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AbiStammComparator getInstance() {
        if (instance == null)
            instance = new AbiStammComparator();
        return instance;
    }

}
