/*
 * Search key for DtaZaehlListe built on a DtaRaumListePKey plus a one-character suchModus. Every
 * CacheableData method forwards to raumListeKey.gangkey, so suchModus and the rest of the
 * room-list key never appear in the key array, mandant or BucKr.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaZaehlListeSKey extends B3DataGroupItem implements CacheableData {

    public DtaRaumListePKey raumListeKey = new DtaRaumListePKey();
    public B2DataElementKeyItem suchModus = new B2DataElementKeyItem(1);

    public DtaZaehlListeSKey() {
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return raumListeKey.gangkey.getBucKr();
    }

    @Override
    public String getMandant() {
        return raumListeKey.gangkey.getMandant();
    }

    @Override
    public String[] getKey() {
        return raumListeKey.gangkey.getKey();
    }

    @Override
    public void setBucKr(String value) {
        raumListeKey.gangkey.setBucKr(value);
    }

    @Override
    public void setKey(String... value) {
        raumListeKey.gangkey.setKey(value);
    }

    @Override
    public void setMandant(String value) {
        raumListeKey.gangkey.setMandant(value);
    }

}
