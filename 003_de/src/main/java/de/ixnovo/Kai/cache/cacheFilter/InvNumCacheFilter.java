/*
 * Selects DtaInvNum entries under a parent key that is read level by level: haushalt, then
 * haupttyp, then untertyp. An empty level in the parent acts as a wildcard for itself and every
 * level below it. Each filled level must equal the entry's matching key part. The filter has no
 * successor, and results are rekeyed by the trimmed nummer.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Kai.data.DtaInvNum;
import de.ixnovo.Kai.data.DtaUTypePKey;

import java.util.Map;
import java.util.TreeMap;

public class InvNumCacheFilter extends AbstractCacheFilter<DtaInvNum> {

    public DtaUTypePKey parent;

    public InvNumCacheFilter(DtaUTypePKey parent) {
        super(null);
        this.parent = parent;
    }

    @Override
    protected Map<String, DtaInvNum> filterInternal(Map<String, DtaInvNum> values) {
        Map<String, DtaInvNum> result = new TreeMap<>();

        for (DtaInvNum invNum : values.values()) {
            // Example: a parent with haushalt filled and haupttyp empty keeps every entry with an
            // equal manHH, whatever its types, and drops entries with another manHH.
            if (!parent.hauptTypeKey.manHH.haushalt.isContentEmpty()) {
                if (invNum.pKey.uTypePKey.hauptTypeKey.manHH.isContentEqual(parent.hauptTypeKey.manHH)) {
                    if (!parent.hauptTypeKey.haupttyp.isContentEmpty()) {
                        if (invNum.pKey.uTypePKey.hauptTypeKey.isContentEqual(parent.hauptTypeKey)) {
                            if (!parent.untertyp.isContentEmpty()) {
                                if (invNum.pKey.uTypePKey.isContentEqual(parent)) {
                                    // Entries whose trimmed nummer is the same collide, and the
                                    // later one in the input's iteration order replaces the
                                    // earlier.
                                    result.put(invNum.pKey.nummer.getContent().trim(), invNum);
                                }
                            } else {
                                result.put(invNum.pKey.nummer.getContent().trim(), invNum);
                            }
                        }
                    } else {
                        result.put(invNum.pKey.nummer.getContent().trim(), invNum);
                    }
                }
            } else {
                result.put(invNum.pKey.nummer.getContent().trim(), invNum);
            }
        }

        return result;
    }
}
