/*
 * Builds the chain from the inside out, so the last filter wrapped runs first. At run time
 * ParentCacheFilter always runs first. InheritedFilter follows when the parent's bucKr is not
 * blank. NotExtendedViewCacheFilter follows unless EXTENDEDVIEW is listed, and always with a null
 * list. MinimizeKeyCacheFilter runs last when FLAT is listed.
 */
package de.ixnovo.Kai.cache.cacheFilter;

import de.ixnovo.Kai.data.CacheableData;

import java.util.List;

public class CacheFilterFactory {

	public static <C extends CacheableData> CacheFilter<C> getFilter(CacheableData parent, String stopBucKr, List<CacheFilterModes> cacheFilterModesList) {
		CacheFilter<C> filter = null;

		if (cacheFilterModesList != null) {
			if (cacheFilterModesList.contains(CacheFilterModes.FLAT)) {
				filter = new MinimizeKeyCacheFilter<>(parent);
			}

			if (!cacheFilterModesList.contains(CacheFilterModes.EXTENDEDVIEW)) {
				filter = new NotExtendedViewCacheFilter<>(stopBucKr, filter);
			}
		}
		else {
			filter = new NotExtendedViewCacheFilter<>(stopBucKr, filter);
		}

		if (parent.getBucKr().trim().length() > 0) {
			filter = new InheritedFilter<>(parent, stopBucKr, filter);
		}

		filter = new ParentCacheFilter<>(parent, filter);

		return filter;
	}

}
