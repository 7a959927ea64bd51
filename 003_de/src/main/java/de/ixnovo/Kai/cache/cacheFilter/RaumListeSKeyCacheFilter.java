/*
 * Selects room list entries from a cached map according to a room list search key and puts them
 * into a new sorted map under a key built from their primary key. The search mode can drop entries
 * that carry a room, and a non-empty status list narrows the entries to matching statuses.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRaumListeSKey;

import java.util.Map;
import java.util.TreeMap;

public class RaumListeSKeyCacheFilter extends AbstractCacheFilter<DtaRaumListe> {

    private DtaRaumListeSKey sKey;

    public RaumListeSKeyCacheFilter(RaumListeCache raumListeCache, DtaRaumListeSKey sKey, CacheFilter<DtaRaumListe> nextFilter) {
        super(nextFilter);

        this.sKey = sKey;
    }

    protected Map<String, DtaRaumListe> filterInternal(Map<String, DtaRaumListe> values) {
        Map<String, DtaRaumListe> result = new TreeMap<>();

        for (DtaRaumListe dtaRaumListe : values.values()) {
            // In tree mode without rooms, only entries whose room is empty pass, so the result
            // holds building and floor levels only.
            if (sKey.suchModus == DtaRaumListeSKey.SUCHMODUS_TREE_OHNE_RAEUME && !dtaRaumListe.pKey.raum.isContentEmpty()) {
                continue;
            }

            // A null or zero-length status list means no status filter is applied.
            if (sKey.filterStati != null && sKey.filterStati.length != 0) {
                boolean bFound = false;

                for (int status : sKey.filterStati) {
                    if (dtaRaumListe.data.status.getContent() == status) {
                        bFound = true;
                        break;
                    }
                }

                if (bFound) {
                    // The map key adds the processing number, gang number and household to the
                    // location, so entries for the same room with different gangs stay apart.
                    StringBuffer buff = new StringBuffer();
                    buff.append(dtaRaumListe.pKey.gebaeude.toString());
                    buff.append(dtaRaumListe.pKey.etage.toString());
                    buff.append(dtaRaumListe.pKey.raum.toString());
                    buff.append(dtaRaumListe.pKey.gangkey.abikey.abinummer.toString());
                    buff.append(dtaRaumListe.pKey.gangkey.gangnr.toString());
                    buff.append(dtaRaumListe.pKey.gangkey.abikey.manHH.haushalt.toString());

                    result.put(buff.toString(), dtaRaumListe);
                }
            } else {
                // Without a status filter, the key is only building, floor and room, so a later
                // entry for the same room replaces the earlier one.
                String key = dtaRaumListe.pKey.gebaeude.toString() + dtaRaumListe.pKey.etage.toString() + dtaRaumListe.pKey.raum.toString();
                result.put(key, dtaRaumListe);
            }
        }

        return result;
	}
}
