/*
 * Renders a string-to-string map entry, with its key reported as not visible and its value as the
 * text.
 */
package de.ixnovo.Kai.renderer;

import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

import java.util.Map;

public class TacRenderer extends BAbstractListCellRenderer<Map.Entry<String, String>> {

    @Override
    public String getKey(Map.Entry<String, String> value) {
        return value.getKey();
    }

    @Override
    public String getValue(Map.Entry<String, String> value) {
        // The value is returned untrimmed, and a null value is passed on as null.
        return value.getValue();
    }

    @Override
    public boolean isKeyVisible() {
        return false;
    }
}
