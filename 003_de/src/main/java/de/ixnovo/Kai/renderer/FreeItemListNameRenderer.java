/*
 * Renders a DtaFreeItem by its trimmed bezeichnung, with the name as a key that is reported as not
 * visible.
 */
package de.ixnovo.Kai.renderer;

import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

public class FreeItemListNameRenderer extends BAbstractListCellRenderer<DtaFreeItem> {

    @Override
    public String getKey(DtaFreeItem value) {
        // Unlike the value, the name is returned untrimmed.
        return value.pKey.name.getContent();
    }

    @Override
    public String getValue(DtaFreeItem value) {
        return value.data.bezeichnung.getContent().trim();
    }

    @Override
    public boolean isKeyVisible() {
        return false;
    }
}
