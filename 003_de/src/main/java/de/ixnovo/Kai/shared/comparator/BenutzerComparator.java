/*
 * Orders users for sorting through one shared instance from getInstance. A null first argument
 * sorts first, a null second argument last, and userid only decides between users of the same
 * mandant.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.User;

import java.util.Comparator;

/**
 * Sorts users by mandant, userid.
 */
public class BenutzerComparator implements Comparator<User> {

    private static BenutzerComparator instance;

    private BenutzerComparator() {}

    @Override
    public int compare(User o1, User o2) {
        if (o1 == null)
            return -1;
        else if (o2 == null)
            return 1;

        // Both mandant and userid must be non-null, since compareTo is called on them.
        int result = o1.getMandant().compareTo(o2.getMandant());
        if (result == 0)
            result = o1.getUserid().compareTo(o2.getUserid());

        return result;
    }

    /**
     * Lazy, synchronized creation of the single shared instance.
     */
    public static synchronized BenutzerComparator getInstance() {
        if (instance == null)
            instance = new BenutzerComparator();
        return instance;
    }

}
