/*
 * Holds the assignment states, which are parsed from caption text and shown through getCaption.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum Zuordnung {
    O,
    X,
    F,
    N,
    K,
    A;

    public static Zuordnung fromString( String aValue ) {
        // Blank or whitespace-only text gives null. A leading question mark maps to F, matching
        // the "? - offen" caption. Any other text uses its first character, so "X - zugeordnet"
        // gives X.
        if( aValue.trim().isEmpty() ) {
            return null;
        }
        if( aValue.startsWith( "?" ) ) {
            return F;
        }
        return Zuordnung.valueOf( aValue.substring(0,1) );
    }

    public String getCaption() {
        if( this == O )
            return "O - ohne";
        else if( this == X )
            return "X - zugeordnet";
        else if( this == F )
            return "? - offen";
        else if( this == N )
            return "N - nicht zuordnen";
        else if( this == K )
            return "K - Koppelnummer";
        else if( this == A )
            return "A - alte Zuordnung";
        return name();
    }

}
