/*
 * Declares seven copy flags, from STAMMDATEN to BENUTZER, with no behaviour.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum ManCopyFlags {

    STAMMDATEN,
    INVENTARE,
    HISTORIE,
    FOTOS,
    INVENTUREN,
    EREIGNISPROTOKOLL,
    BENUTZER

}
