/*
 * Validates location-related entries of the generic table before they are imported, reusing the
 * TabellenCtrl import, export and undo logic in master-data mode. The constructor limits the first
 * key to GEB, ETA and RAU. That order sets which later key TabellenCtrl.isStammdatenKeyCompleted
 * requires: GEB needs key3, ETA key4 and RAU key5. During validation, each record's location keys
 * are rebuilt as building, floor or room keys and looked up in the matching cache.
 */
package de.ixnovo.Kai.filterCtrl;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.filter.IImportFilter;

public class StandortInfoCtrl extends TabellenCtrl {

    public StandortInfoCtrl() {
        super();
        // Master-data mode makes export skip top groups whose key1 is not in valid1Keys and
        // require a filled detail key.
        isStammdaten = true;
        valid1Keys.add("GEB");
        valid1Keys.add("ETA");
        valid1Keys.add("RAU");
    }

    @Override
    protected boolean processImportValidationRecord(Object record) throws Exception {
        if (null != record) {
            // Index 0 of the filter result is taken to be the table row; its trimmed key2 to key4
            // hold building, floor and room.
            Object[] data = ((IImportFilter) filter).processImportRecord(record);
            DialogController dc = DialogController.getInstance();


            DtaTabellen dtaTabellen = (DtaTabellen) data[0];
            String key1 = dtaTabellen.pKey.key1.getContent().trim();
            String key2 = dtaTabellen.pKey.key2.getContent().trim();
            String key3 = dtaTabellen.pKey.key3.getContent().trim();
            String key4 = dtaTabellen.pKey.key4.getContent().trim();

            if (key1.equals("GEB")) {
                DtaGebaeudePKey dtaGebaeudePKey = new DtaGebaeudePKey();
                // Converting and comparing back catches values the key field cannot hold
                // unchanged: if the stored content, trimmed, differs from key2, the record is
                // rejected.
                dtaGebaeudePKey.gebaeude.fromExternalString(key2);
                // The client and household come from the imported row, not from the logged-in
                // user.
                dtaGebaeudePKey.manHH.copyFrom(dtaTabellen.pKey.manHH);

                if (!dtaGebaeudePKey.gebaeude.getContent().trim().equals(key2)) {
                    throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), "Gebäude Schlüssel ist ungültig");
                }
                // Gibt es das hier?
                if (null == dc.cacheManager.get(GebaeudeCache.class).get(dtaGebaeudePKey)) {
                    throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey),"Gebäude existiert nicht.");
                }
            } else if (key1.equals("ETA")) {
                DtaEtagePKey dtaEtagePKey = new DtaEtagePKey();
                dtaEtagePKey.gebaeudeKey.gebaeude.fromExternalString(key2);
                dtaEtagePKey.etage.fromExternalString(key3);
                dtaEtagePKey.gebaeudeKey.manHH.copyFrom(dtaTabellen.pKey.manHH);

                if (!dtaEtagePKey.gebaeudeKey.gebaeude.getContent().trim().equals(key2)) {
                    throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), "Gebäude Schlüssel ist ungültig");
                }
                if (!dtaEtagePKey.etage.getContent().trim().equals(key3)) {
                    throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), "Etagen Schlüssel ist ungültig");
                }
                // Gibt es das hier?
                if (null == dc.cacheManager.get(EtageCache.class).get(dtaEtagePKey)) {
                    throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey),"Etage existiert nicht.");
                }
            } else if (key1.equals("RAU")) {
                DtaRaumPKey dtaRaumPKey = new DtaRaumPKey();
                dtaRaumPKey.etageKey.gebaeudeKey.gebaeude.fromExternalString(key2);
                dtaRaumPKey.etageKey.etage.fromExternalString(key3);
                dtaRaumPKey.raum.fromExternalString(key4);
                dtaRaumPKey.etageKey.gebaeudeKey.manHH.copyFrom(dtaTabellen.pKey.manHH);

                if (!dtaRaumPKey.etageKey.gebaeudeKey.gebaeude.getContent().trim().equals(key2)) {
                    throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), "Gebäude Schlüssel ist ungültig");
                }
                if (!dtaRaumPKey.etageKey.etage.getContent().trim().equals(key3)) {
                    throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), "Etagen Schlüssel ist ungültig");
                }
                if (!dtaRaumPKey.raum.getContent().trim().equals(key4)) {
                    throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey), "Raum Schlüssel ist ungültig");
                }
                // Gibt es das hier?
                if (null == dc.cacheManager.get(RaumCache.class).get(dtaRaumPKey)) {
                    throw new ImportException(Methods.key2ViewString(dtaTabellen.pKey),"Raum existiert nicht.");
                }
            }
            // Rows with any other key1 pass without checks; every accepted row is logged as CHK
            // with its table data.
            protocol("CHK", Methods.key2ViewString(dtaTabellen.pKey), dtaTabellen.data.daten.getContent());
            return true;
        }

        // A null record is reported as not processed.
        return false;
    }

    /**
     * Returning true asks for the validation pass above.
     */
    @Override
    protected boolean withValidation() { return true; }
    @Override
    public String getType() {
        return "Standorte Info";
    }

}
