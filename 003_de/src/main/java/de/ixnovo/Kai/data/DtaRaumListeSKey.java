/*
 * Holds the search criteria for a room list: a corridor key, building and floor key items, a
 * search mode and an optional status filter. It exposes them through CacheableData by passing
 * every key, Mandant and BucKr accessor on to gangkey and its nested manHH.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaRaumListeSKey extends B3DataGroupItem implements CacheableData {
    public static final int SUCHMODUS_GANGKEY = 0;
    public static final int SUCHMODUS_TREE = 1;
    public static final int SUCHMODUS_TREE_OHNE_RAEUME = 2;

    public DtaGangPKey gangkey = new DtaGangPKey();
    public B2DataElementKeyItem gebaeude = new B2DataElementKeyItem(10);
    public B2DataElementKeyItem etage = new B2DataElementKeyItem(4);
    // one of the SUCHMODUS_* constants
    public int suchModus = SUCHMODUS_GANGKEY;
    public Integer[] filterStati = null;

    {
        // Runs after the field initializers above, since Java executes initializers in textual
        // order, so the items being registered already exist.
        registerItems(true);
    }

    @Override
    public String getBucKr() {
        return this.gangkey.abikey.manHH.getBucKr();
    }

    @Override
    public String[] getKey() {
        // The key comes from the corridor key alone; building, floor, search mode and filter are
        // not part of it.
        return this.gangkey.getKey();
    }

    @Override
    public String getMandant() {
        return this.gangkey.abikey.manHH.getMandant();
    }

    @Override
    public void setBucKr(String s) {
        this.gangkey.abikey.manHH.setBucKr(s);
    }

    @Override
    public void setKey(String... v) {
        this.gangkey.setKey(v);
    }

    @Override
    public void setMandant(String s) {
        this.gangkey.abikey.manHH.setMandant(s);
    }

}
