/*
 * Keeps entries on one side of the stop bucKr by plain string comparison, and rekeys them by their
 * joined key parts.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Kai.data.CacheableData;

import java.util.Map;
import java.util.TreeMap;

public class NotExtendedViewCacheFilter<C extends CacheableData> extends AbstractCacheFilter<C> {

	private String stopBucKr;

	public NotExtendedViewCacheFilter(String stopBucKr, CacheFilter<C> nextFilter) {
		super(nextFilter);
		this.stopBucKr = stopBucKr;
	}

	protected Map<String, C> filterInternal(Map<String, C> values) {
		Map<String, C> result = new TreeMap<>();

		for (Map.Entry<String, C> entry : values.entrySet()) {
			// The comparison is lexicographic, not numeric. A stop value at or above "0000" keeps
			// bucKr values up to and including it: stop "0500" keeps "0300" and "0500" but drops
			// "0700". A stop value sorting below "0000" keeps the values at or above it.
			if (stopBucKr.compareTo("0000") >= 0) {
				if (stopBucKr.compareTo(entry.getValue().getBucKr()) >= 0) {
					result.put(getKey(entry.getValue()), entry.getValue());
				}
			}
			else {
				if (stopBucKr.compareTo(entry.getValue().getBucKr()) <= 0) {
					result.put(getKey(entry.getValue()), entry.getValue());
				}
			}
		}

		return result;
	}

  /**
   * Joins key parts with no separator, e.g. [AB, C] and [A, BC] both give "ABC"; of two equal
   * keys, the later entry stays.
   */
  private String getKey(C value) {
    StringBuffer key = new StringBuffer();
    for (String actKey : value.getKey()) {
      key.append(actKey);
    }
    return key.toString();
  }
}
