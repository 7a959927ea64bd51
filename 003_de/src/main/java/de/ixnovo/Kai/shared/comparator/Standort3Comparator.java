/*
 * Orders Standort3 objects by mandant, standort1, standort2, standort3, buckr and id in that
 * order, moving to the next field only when all earlier ones compare equal; getInstance lazily
 * builds the one shared instance under synchronization.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.Standort3;

import java.util.Comparator;

public class Standort3Comparator implements Comparator<Standort3> {

    private static Standort3Comparator instance;

    private Standort3Comparator() {}

    @Override
    public int compare( Standort3 o1, Standort3 o2 ) {
        // A null left argument sorts first and a null right one sorts last, and the left check
        // runs first.
        if( o1 == null )
            return -1;
        else if( o2 == null )
            return 1;

        // All six getters must return non-null values on both sides, because compareTo is called
        // on them directly.
        int result = o1.getMandant().compareTo( o2.getMandant() );
        if( result == 0 ) {
            result = o1.getStandort1().compareTo( o2.getStandort1() );
            if( result == 0 ) {
                result = o1.getStandort2().compareTo( o2.getStandort2() );
                if( result == 0 ) {
                    result = o1.getStandort3().compareTo( o2.getStandort3() );
                    if( result == 0 ) {
                        result = o1.getBuckr().compareTo( o2.getBuckr() );
                        if( result == 0 ) {
                            result = o1.getId().compareTo( o2.getId() );
                        }
                    }
                }
            }
        }

        return result;
    }

    public static synchronized Standort3Comparator getInstance() {
        if( instance == null )
            instance = new Standort3Comparator();
        return instance;
    }

}
