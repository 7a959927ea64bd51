/*
 * Picks, from a map of table entries, the direct children of a parent table key with the same
 * mandant, and can drop entries that lack data. The constructor copies mandant, key and filter
 * mode from the parent, which must be a DtaTabellenSKey or the cast fails.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.data.CacheableData;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.Kai.data.DtaTabellenSKey;
import de.ixnovo.Kai.utils.TableKeyKonverterInfo;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class TabellenCacheFilter extends AbstractCacheFilter<DtaTabellen> {

	private String mandant;
	private String[] key;
	private int filterModus;

	public TabellenCacheFilter(CacheableData parent, CacheFilter<DtaTabellen> nextFilter) {
		super(nextFilter);
		mandant = parent.getMandant();
		key = parent.getKey();
		filterModus = ((DtaTabellenSKey)parent).filtermodus;
	}

	protected Map<String, DtaTabellen> filterInternal(Map<String, DtaTabellen> values) {
		Map<String, DtaTabellen> result = new TreeMap<>();

		for (Map.Entry<String, DtaTabellen> entry : values.entrySet()) {
			DtaTabellen dta = entry.getValue();

			if (mandant.equals(dta.getMandant())) {
				String[] otherKey = dta.getKey();

				if (otherKey.length > key.length) {
					// key2 is one slot shorter than otherKey, but only key.length slots are
					// filled, and Arrays.equals needs equal lengths. So only entries one level
					// deeper match: with a 2-part parent key, a 3-part entry gives a 2-slot key2
					// and is compared, while a 4-part entry gives 3 slots and never matches.
					String[] key2 = new String[otherKey.length-1];
					System.arraycopy(otherKey, 0, key2, 0, key.length);

					if (Arrays.equals(key, key2)) {
						if (filterModus == DtaTabellenSKey.FILTER_MODUS_MIT_LEEREN_DEFAULT_WERTEN) {
							result.put(entry.getKey(), entry.getValue());
						}
						else {
							// For key1 values listed in TABELLE_KEY1_NAMES (trailing blanks
							// removed), an entry is kept only if its key at the listed position is
							// empty or its data is filled.
							if (Const.TABELLE_KEY1_NAMES.containsKey(B2Convert.withoutTrailingBlanks(entry.getValue().pKey.key1.getContent()))) {
								TableKeyKonverterInfo tkki = Const.TABELLE_KEY1_NAMES.get(B2Convert.withoutTrailingBlanks(entry.getValue().pKey.key1.getContent()));
								int keyLen = tkki.getKeyPos();

								if (entry.getValue().pKey.keys[keyLen].isContentEmpty() || !entry.getValue().data.daten.isContentEmpty()) {
									result.put(entry.getKey(), entry.getValue());
								}
							}
							else {
								result.put(entry.getKey(), entry.getValue());
							}
						}
					}
				}
			}
		}

		return result;
	}
}
