/*
 * Lists document categories as three-letter codes, and getCaption maps each one to a German
 * display caption.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum DocumentCategory {
    INV,
    STA,
    RUB,
    TYP,
    FRE,
    ORG,
    MEN,
    ANL,
    TAB;

    public String getCaption() {
        if( this == ANL )
            return "Anlagen-Tableaus";
        else if( this == FRE )
            return "Freifelder";
        else if( this == INV )
            return "Inventare";
        else if( this == MEN )
            return "Mengeneinheiten";
        else if( this == ORG )
            return "Org.-Einheiten & Bereiche";
        else if( this == STA )
            return "Standorte";
        else if( this == TAB )
            return "Tabellen";
        else if( this == TYP )
            return "Typen & Untertypen";
        else if( this == RUB )
            return "Rubriken";
        // Every current constant returns in the chain above, so this fallback is reached only by a
        // constant without its own branch.
        return "?";
    }
}
