/*
 * One step that narrows a key-to-data map and returns the narrowed map.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Kai.data.CacheableData;

import java.util.Map;

public interface CacheFilter<C extends CacheableData> {

	Map<String, C> filter(Map<String, C> values);
}
