/*
 * Renders a DtaMandant with its haushalt code as the visible key and its trimmed bezeichnung as
 * the text.
 */
package de.ixnovo.Kai.renderer;

import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

public class BucKrRenderer extends BAbstractListCellRenderer<DtaMandant> {

    @Override
    public String getKey(DtaMandant value) {
        // The key comes from haushalt rather than mandant, and unlike the value it is not trimmed.
        return value.pKey.haushalt.toExternalString();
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
