/*
 * Orders Tabelle objects by mandant, buckr, key1 through key6 and then id, a nine-level chain in
 * which each field is compared only when every earlier one was equal. getInstance lazily creates
 * the single shared comparator under synchronization, so callers never construct it.
 */
package de.ixnovo.Kai.shared.comparator;

import de.ixnovo.Kai.pojo.Tabelle;

import java.util.Comparator;

public class TabellenComparator implements Comparator<Tabelle> {

    private static TabellenComparator instance;

    private TabellenComparator() {}

    @Override
    public int compare( Tabelle o1, Tabelle o2 ) {
        // Null Tabelle arguments are ordered before non-null ones; the left side is checked first.
        if( o1 == null )
            return -1;
        else if( o2 == null )
            return 1;

        // Each getter in the chain must be non-null on both sides, because compareTo is called on
        // it directly; for example, equal mandant and buckr with differing key1 are decided at
        // key1.
        int result = o1.getMandant().compareTo( o2.getMandant() );
        if( result == 0 ) {
            result = o1.getBuckr().compareTo( o2.getBuckr() );
            if( result == 0 ) {
                result = o1.getKey1().compareTo( o2.getKey1() );
                if( result == 0 ) {
                    result = o1.getKey2().compareTo( o2.getKey2() );
                    if( result == 0 ) {
                        result = o1.getKey3().compareTo( o2.getKey3() );
                        if( result == 0 ) {
                            result = o1.getKey4().compareTo( o2.getKey4() );
                            if( result == 0 ) {
                                result = o1.getKey5().compareTo( o2.getKey5() );
                                if( result == 0 ) {
                                    result = o1.getKey6().compareTo( o2.getKey6() );
                                    if( result == 0 ) {
                                        result = o1.getId().compareTo( o2.getId() );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public static synchronized TabellenComparator getInstance() {
        if( instance == null )
            instance = new TabellenComparator();
        return instance;
    }
}
