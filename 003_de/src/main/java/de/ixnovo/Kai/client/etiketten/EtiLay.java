/*
 * Tree node for one label layout, reading description, Buchungskreis and key from the wrapped
 * DtaEtiLay.
 */
package de.ixnovo.Kai.client.etiketten;

import de.ixnovo.Kai.data.DtaEtiLay;

/**
 * Ein bestimmtes Layout
 */
public class EtiLay extends AbstractEtiValue<DtaEtiLay> {
    public EtiLay(DtaEtiLay value) {
        super(value);
    }

    @Override
    public String getBeschreibung() {
        return getValue().data.bezeichnung.getContent();
    }

    @Override
    public String getHaushalt() {
        return getValue().getBucKr();
    }

    @Override
    public String getKey() {
        // "Einrücken"
        return "   "+getValue().pKey.etilay.getContent();
    }
}
