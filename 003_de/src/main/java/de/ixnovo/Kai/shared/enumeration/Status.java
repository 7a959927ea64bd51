/*
 * Converts status values to and from display text: toString gives the short label, getCaption adds
 * the letter before the A, U and L labels, and fromString reads the short labels back, so the two
 * string forms must stay in step.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum Status {
    ALLES,
    NICHTS,
    A,
    U,
    L;

    @Override
    public String toString() {
        switch( this ) {
            case ALLES:
                return "alles";
            case NICHTS:
                return "keine A/U/L";
            case A:
                return "abgegangen";
            case L:
                return "gelöscht";
            case U:
                return "ungeklärt";
            default:
                return name();
        }
    }

    /**
     * Empty text yields null and null input throws a NullPointerException from the string switch.
     */
    public static Status fromString( String aValue ) {
        switch( aValue ) {
            case "alles":
                return Status.ALLES;
            case "keine A/U/L":
                return Status.NICHTS;
            case "abgegangen":
                return Status.A;
            case "ungeklärt":
                return Status.U;
            case "gelöscht":
                return Status.L;
            case "":
                return null;
            default:
                // Other text is resolved by its first character, so the caption "A - abgegangen"
                // gives A, while text starting with any other letter throws
                // IllegalArgumentException.
                return Status.valueOf( aValue.substring(0,1) );
        }
    }

    public String getCaption() {
        if( this == ALLES )
            return "alles";
        else if( this == NICHTS )
            return "keine A/U/L";
        else if( this == A )
            return "A - abgegangen";
        else if( this == L )
            return "L - gelöscht";
        else if( this == U )
            return "U - ungeklärt";
        return name();
    }
}
