/*
 * Keeps entries whose bucKr equals the stop bucKr or is linked to it by
 * Methods.checkHaushaltIsInherit; input keys are kept, sorted by TreeMap.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.data.CacheableData;

import java.util.Map;
import java.util.TreeMap;

public class InheritedFilter<C extends CacheableData> extends AbstractCacheFilter<C> {

	private String stopBucKr;

	public InheritedFilter(CacheableData parent, String stopBucKr, CacheFilter<C> nextFilter) {
		super(nextFilter);
		this.stopBucKr = stopBucKr;
	}

	protected Map<String, C> filterInternal(Map<String, C> values) {
		Map<String, C> result = new TreeMap<>();

		for (Map.Entry<String, C> entry : values.entrySet()) {

			C dta = entry.getValue();

			// Calling the check with both argument orders makes it symmetric, so the link may run
			// either way.
			if (dta.getBucKr().equals(stopBucKr) ||
					Methods.checkHaushaltIsInherit(dta.getBucKr(), stopBucKr) ||
					Methods.checkHaushaltIsInherit(stopBucKr, dta.getBucKr())) {
				result.put(entry.getKey(), entry.getValue());
			}
		}

		return result;
	}
}
