/*
 * Renders a DtaEtiTyp with its etityp code as the visible key and its bezeichnung as the text.
 */
package de.ixnovo.Kai.renderer;

import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

public class DtaEtiTypListCellRenderer extends BAbstractListCellRenderer<DtaEtiTyp> {

    @Override
    public String getKey(DtaEtiTyp value) {
        // Both key and value are trimmed, so padding in the stored fields never shows.
        return value.pKey.etityp.getContent().trim();
    }

    @Override
    public String getValue(DtaEtiTyp value) {
        return value.data.bezeichnung.getContent().trim();
    }

    @Override
    public boolean isKeyVisible() {
        return true;
    }
}
