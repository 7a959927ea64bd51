/*
 * Orders Permission objects first by mandant and then by buckr, with one shared instance created
 * on the first getInstance call.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.Permission;

import java.util.Comparator;
import java.util.Optional;

public class PermissionComparator implements Comparator<Permission> {

    private static PermissionComparator instance;

    private PermissionComparator() {
    }

    @Override
    public int compare(Permission o1, Permission o2) {
        if (o1 == null)
            return -1;
        else if (o2 == null)
            return 1;

        // A null mandant is replaced by an empty string, so a Permission without a mandant sorts
        // before any with a non-empty one instead of failing.
        int result = Optional.ofNullable(o1.getMandant()).orElse("").compareTo(Optional.ofNullable(o2.getMandant()).orElse(""));
        if (result == 0) {
            result = Optional.ofNullable(o1.getBuckr()).orElse("").compareTo(Optional.ofNullable(o2.getBuckr()).orElse(""));
        }

        return result;
    }

    public static synchronized PermissionComparator getInstance() {
        if (instance == null) {
            instance = new PermissionComparator();
        }
        return instance;
    }

}
