/*
 * Renders a DtaMandant with the mandant code as a key reported as not visible, and shows the
 * haushalt code as the text.
 */
package de.ixnovo.Kai.renderer;

import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

public class MandantBuckrRenderer extends BAbstractListCellRenderer<DtaMandant> {

    @Override
    public String getKey(DtaMandant value) {
        return value.pKey.mandant.toExternalString();
    }

    @Override
    public String getValue(DtaMandant value) {
        // Falls back to the mandant code when haushalt has no content; mandant 01 with an empty
        // haushalt shows 01, and with haushalt 1000 shows 1000.
        if (value.pKey.haushalt.isContentEmpty()) {
            return value.pKey.mandant.toExternalString();
        } else {
            return  value.pKey.haushalt.toExternalString();
        }
    }

    @Override
    public boolean isKeyVisible() {
        return false;
    }
}
