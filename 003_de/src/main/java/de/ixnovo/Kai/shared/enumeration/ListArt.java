/*
 * Lists the list selection kinds and converts them between constants and German text: toString
 * gives a short label, fromString maps that label back, and getCaption gives a longer selection
 * phrase. toString and fromString must stay in step, because fromString recognises only the exact
 * labels that toString produces.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum ListArt {

    BESTAND,
    AENDERUNG,
    ZUGANG,
    ABGANG,
    ERFASST,
    LETZTEINV,
    LETZTESTAT;

    @Override
    public String toString() {
        switch( this ) {
            case AENDERUNG:
                return "Änderung";
            case ABGANG:
                return "Abgang";
            case BESTAND:
                return "Bestand";
            case ERFASST:
                return "Erfasst";
            case LETZTEINV:
                return "Letzte Inventur";
            case LETZTESTAT:
                return "Letzte Statusänderung";
            case ZUGANG:
                return "Zugang";
            default:
                return name();
        }
    }

    /**
     * Matching is exact and case-sensitive: "Zugang" gives ZUGANG, while "zugang" or any unknown
     * text gives null. A null argument throws NullPointerException from the string switch.
     */
    public static ListArt fromString( String aValue ) {
        switch( aValue ) {
            case "Änderung":
                return ListArt.AENDERUNG;
            case "Abgang":
                return ListArt.ABGANG;
            case "Bestand":
                return ListArt.BESTAND;
            case "Erfasst":
                return ListArt.ERFASST;
            case "Letzte Inventur":
                return ListArt.LETZTEINV;
            case "Letzte Statusänderung":
                return ListArt.LETZTESTAT;
            case "Zugang":
                return ListArt.ZUGANG;
            default:
                return null;
        }
    }

    public String getCaption() {
        switch( this ) {
            case AENDERUNG:
                return "Auswahl über die Änderungen";
            case ABGANG:
                return "Auswahl über Abgänge";
            case BESTAND:
                return "Auswahl über den Bestand";
            case ERFASST:
                return "Auswahl über Erfassungsdatum";
            case LETZTEINV:
                return "Auswahl über Datum der letzten Inventur";
            case LETZTESTAT:
                return "Auswahl über Datum der letzten Statusänderung";
            case ZUGANG:
                return "Auswahl über Zugänge";
        }
        // Every current constant returns inside the switch, so the name fallback applies only to a
        // constant without a case.
        return name();
    }

}
