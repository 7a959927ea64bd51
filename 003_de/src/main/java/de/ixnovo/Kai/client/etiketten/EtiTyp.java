/*
 * Tree node for one label type, taking key, description and getHaushalt value from the wrapped
 * DtaEtiTyp; its key is not indented, unlike a layout's.
 */
package de.ixnovo.Kai.client.etiketten;

import de.ixnovo.Kai.data.DtaEtiTyp;

/**
 * Ein Etikettentyp
 */
public class EtiTyp extends AbstractEtiValue<DtaEtiTyp> {
    public EtiTyp(DtaEtiTyp value) {
        super(value);
    }

    @Override
    public String getBeschreibung() {
        return getValue().data.bezeichnung.getContent();
    }

    @Override
    public String getKey() {
        return getValue().pKey.etityp.getContent();
    }

    @Override
    public String getHaushalt() {
        return getValue().getBucKr();
    }
}
