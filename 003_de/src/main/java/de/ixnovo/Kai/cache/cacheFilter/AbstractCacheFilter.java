/*
 * Runs the subclass's filterInternal on a map, then passes its result to the next filter if one is
 * set, so a chain of filters narrows the map step by step.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Kai.data.CacheableData;

import java.util.Map;

public abstract class AbstractCacheFilter<C extends CacheableData> implements CacheFilter<C> {

	private CacheFilter<C> nextFilter = null;

	public AbstractCacheFilter(CacheFilter<C> nextFilter) {
		this.nextFilter = nextFilter;
	}

	public Map<String, C> filter(Map<String, C> values) {
		Map<String, C> result = filterInternal(values);

		if (nextFilter != null) {
			return nextFilter.filter(result);
		}

		return result;
	}

	protected abstract Map<String, C> filterInternal(Map<String, C> values);
}
