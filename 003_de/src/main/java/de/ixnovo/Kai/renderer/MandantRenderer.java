/*
 * Renders a DtaMandant with its mandant code as the visible key and its trimmed bezeichnung as the
 * text.
 */
package de.ixnovo.Kai.renderer;

import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

public class MandantRenderer extends BAbstractListCellRenderer<DtaMandant> {

    @Override
    public String getKey(DtaMandant value) {
        // The key is the mandant code, where BucKrRenderer uses the haushalt code for the same
        // record type.
        return value.pKey.mandant.toExternalString();
    }

    @Override
    public String getValue(DtaMandant value) {
        return value.data.bezeichnung.toExternalString().trim();
    }

    @Override
    public boolean isKeyVisible() {
        return true;
    }
}
