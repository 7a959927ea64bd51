/*
 * Renders a DtaEtiLay with its etilay code as the visible key and its bezeichnung as the text.
 */
package de.ixnovo.Kai.renderer;

import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

public class DtaEtiLayListCellRenderer extends BAbstractListCellRenderer<DtaEtiLay> {

    @Override
    public String getKey(DtaEtiLay value) {
        // Both key and value are trimmed, so padding in the stored fields never shows.
        return value.pKey.etilay.getContent().trim();
    }

    @Override
    public String getValue(DtaEtiLay value) {
        return value.data.bezeichnung.getContent().trim();
    }

    @Override
    public boolean isKeyVisible() {
        return true;
    }
}
