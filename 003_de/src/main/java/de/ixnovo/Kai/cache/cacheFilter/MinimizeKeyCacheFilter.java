package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Kai.data.CacheableData;

import java.util.Map;
import java.util.TreeMap;

/**
 * Re-keys each entry by the parts of its key after the parent's key length. For example, a parent
 * key of length 2 and a value key {a,b,c,d} give "cd".
 */
public class MinimizeKeyCacheFilter<C extends CacheableData> extends AbstractCacheFilter<C> {

	private CacheableData parent;

	public MinimizeKeyCacheFilter(CacheableData parent) {
		super(null);
		this.parent = parent;
	}

	protected Map<String, C> filterInternal(Map<String, C> values) {
		Map<String, C> result = new TreeMap<>();

		for (Map.Entry<String, C> entry : values.entrySet()) {
			C value = entry.getValue();
			String[] key = value.getKey();
			StringBuffer minimizedKey = new StringBuffer();

			for (int i = parent.getKey().length; i < key.length; i++) {
				minimizedKey.append(key[i]);
			}

			CacheableData oldValue = result.get(minimizedKey.toString());

			// When two entries collapse to the same short key and their toString differs, the key
			// is kept but mapped to null. That marks it as ambiguous, and it stays null for any
			// later entry with that key.
			if (result.containsKey(minimizedKey.toString())
					&& (oldValue == null || !oldValue.toString().equals(value.toString()))) {
				result.put(minimizedKey.toString(), null);
			} else {
				result.put(minimizedKey.toString(), value);
			}
		}

		return result;
	}
}
