/*
 * Declares the import operations, from INSERT to REORG, and gives each a German caption through
 * getCaption.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum ImportMode {

    INSERT,
    UPDATE,
    INSUPD,
    DELETE,
    EXCHANGE,
    REORG;

    public String getCaption() {
        if( this == INSERT )
            return "Neuanlage";
        else if( this == UPDATE )
            return "Veränderung";
        else if( this == INSUPD )
            return "Neuanlage & Veränderung";
        else if( this == DELETE )
            return "Löschen";
        else if( this == EXCHANGE )
            return "Ersetzen";
        else if( this == REORG )
            return "Reorganisieren";
        // The current constants never reach this line, since each has a branch above.
        return "?";
    }

}
