/*
 * Renders a FreifeldDef with its name as the visible key and its bezeichnung as the text.
 */
package de.ixnovo.Kai.renderer;

import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.jGoodies.renderer.BAbstractListCellRenderer;

public class FreifeldDefRenderer extends BAbstractListCellRenderer<FreifeldDef> {

    @Override
    public String getKey(FreifeldDef value) {
        return value.getName();
    }

    @Override
    public String getValue(FreifeldDef value) {
        // Both getters return the fields as they are, without trimming, so a null reaches the base
        // renderer unchanged.
        return value.getBezeichnung();
    }

    @Override
    public boolean isKeyVisible() {
        return true;
    }
}
