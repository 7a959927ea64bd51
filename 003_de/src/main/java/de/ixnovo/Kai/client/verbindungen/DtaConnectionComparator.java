/*
 * Orders DtaConnection objects for sorting: nulls come first, then connections are compared by the
 * compare string of pKey.name and, on a tie, by that of pKey.manHH.haushalt. One shared instance
 * is created on first request through a synchronized accessor and reused afterwards.
 */
package de.ixnovo.Kai.client.verbindungen;

import de.ixnovo.Kai.data.DtaConnection;

import java.util.Comparator;

public class DtaConnectionComparator implements Comparator<DtaConnection> {

    // hier erfolgt die Singleton-Erzeugung des Comparators
    // ******************************************************************
    //	 -------------------- Statics -------------------------
    // ******************************************************************
    private static DtaConnectionComparator instance;

    // ******************************************************************
    //	 ---------------- Konstruktoren -----------------------
    // ******************************************************************
    /** Das Singleton-Pattern
     *
     */
    private DtaConnectionComparator() {
    }

    // ******************************************************************
    //	 -------------------- Methoden ------------------------
    // ******************************************************************
    @Override
    public int compare(DtaConnection o1, DtaConnection o2) {

        // Null sorts first; two nulls compare as equal.
        if(o1 == null) {
            return o2 == null ? 0 : -1;
        }

        // Mirrors the case above so that a non-null o1 sorts after a null o2, keeping the ordering
        // symmetric.
        if(o2 == null) {
            return 1;
        }

        int result = o1.pKey.name.toCompareString().compareTo(o2.pKey.name.toCompareString());

        // The secondary key is consulted only when the names tie, so two connections with equal
        // names are ordered by haushalt instead.
        if (result == 0) {
            result = o1.pKey.manHH.haushalt.toCompareString().compareTo(o2.pKey.manHH.haushalt.toCompareString());
        }

        return result;
    }

    // ******************************************************************
    //	 -------------------- StaticMethoden ------------------
    // ******************************************************************
    public static synchronized DtaConnectionComparator getInstance() {
        // Because the method is synchronized, concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new DtaConnectionComparator();
        }
        return instance;
    }
}
