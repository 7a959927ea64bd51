/*
 * Returns the given map instance unchanged and only forwards it to the next filter, if one is set.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Kai.data.CacheableData;

import java.util.Map;

public class NoCacheFilter<C extends CacheableData> extends AbstractCacheFilter<C> {

	public NoCacheFilter (CacheFilter<C> nextFilter) {
		super(nextFilter);
	}

	protected Map<String, C> filterInternal(Map<String, C> values) {
		return values;
	}
}
