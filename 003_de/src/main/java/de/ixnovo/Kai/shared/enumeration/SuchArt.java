/*
 * Names the search kinds I, M and A, each with a German caption.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum SuchArt {

    I,
    M,
    A;

    public static SuchArt fromString( String aValue ) {
        // Only the first character counts, so "M - Muster" gives M.
        return SuchArt.valueOf( aValue.substring(0,1) );
    }

    public String getCaption() {
        if( this == I )
            return "I - Inventar";
        else if( this == M )
            return "M - Muster";
        else if( this == A )
            return "A - Zuordnung Anl.";
        return name();
    }

}
