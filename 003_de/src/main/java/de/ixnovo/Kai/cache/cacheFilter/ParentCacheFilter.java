/*
 * Keeps entries with the parent's mandant whose key array starts with all of the parent's key
 * parts. The parent's mandant and key are read once, at construction.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Kai.data.CacheableData;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;


public class ParentCacheFilter<C extends CacheableData> extends AbstractCacheFilter<C> {

	private String mandant;
	private String[] key;

	public ParentCacheFilter(CacheableData parent, CacheFilter<C> nextFilter) {
		super(nextFilter);
		mandant = parent.getMandant();
		key = parent.getKey();
	}

	protected Map<String, C> filterInternal(Map<String, C> values) {
		Map<String, C> result = new TreeMap<>();

		for (Map.Entry<String, C> entry : values.entrySet()) {
			C dta = entry.getValue();

			if (mandant.equals(dta.getMandant())) {
				String[] otherKey = dta.getKey();

				// The entry's key must be strictly longer than the parent's, so the parent itself
				// is dropped. Example: parent [M, 01] keeps [M, 01, 7] but not [M, 01] or [M, 02,
				// 7].
				if (otherKey.length > key.length) {
					String[] key2 = new String[key.length];
					System.arraycopy(otherKey, 0, key2, 0, key.length);

					if (Arrays.equals(key, key2)) {
						result.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}

		return result;
	}
}
