/*
 * Orders Mandant objects by their getMandant value, handing out one shared comparator that
 * getInstance creates on the first call.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.Mandant;

import java.util.Comparator;

public class MandantComparator implements Comparator<Mandant> {

    private static MandantComparator instance;

    private MandantComparator() {}

    @Override
    public int compare( Mandant o1, Mandant o2 ) {
        if( o1 == null )
            return -1;
        else if( o2 == null )
            return 1;

        // Both getMandant values must be non-null, because compareTo is invoked on them directly.
        return o1.getMandant().compareTo( o2.getMandant() );
    }

    public static synchronized MandantComparator getInstance() {
        if( instance == null )
        {
            instance = new MandantComparator();
        }
        return instance;
    }

}
