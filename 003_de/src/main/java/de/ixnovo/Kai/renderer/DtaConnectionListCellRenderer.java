/*
 * Renders map entries holding DtaConnection records, with the map key as the visible key and the
 * record's trimmed bezeichnung as the text.
 */
package de.ixnovo.Kai.renderer;

import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

import java.util.Map;

public class DtaConnectionListCellRenderer extends BAbstractListCellRenderer<Map.Entry<String, DtaConnection>> {

    @Override
    public String getKey(Map.Entry<String, DtaConnection> value) {
        // The key is the entry's map key rather than a record field, so it shows whatever key the
        // map was filled with.
        return value.getKey();
    }

    @Override
    public String getValue(Map.Entry<String, DtaConnection> value) {
        return value.getValue().data.bezeichnung.getContent().trim();
    }

    @Override
    public boolean isKeyVisible() {
        return true;
    }
}
