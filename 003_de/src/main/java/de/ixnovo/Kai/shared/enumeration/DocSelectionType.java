/*
 * Names the two document selections PUBLIC and PRIVATE, whose toString yields German display
 * captions.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum DocSelectionType {

    PUBLIC,
    PRIVATE;

    @Override
    public String toString() {
        switch( this ) {
            case PUBLIC:
                return "Öffentliche Berichte";
            case PRIVATE:
                return "Meine Berichte";
            default:
                return name();
        }
    }

}
