package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.data.CacheableData;

import java.util.List;
import java.util.Map;

/**
 * Interface für cachfähige Objekte
 */
public interface Cacheable<C extends CacheableData, P extends CacheableData, K extends CacheableData> {

    /**
     * Liefert die gefilterten Elemente eines Parents aus dem Cache
     *
     * @param parent               zugehöriger Parent
     * @param stopBucKr            BucketKeySuffix, bei dem der Folgenkey anfangen soll (NULL, wenn allle)
     * @param cacheFilterModesList Modi der Cachefilterung
     */
    Map<String, C> getAll(P parent, String stopBucKr, List<CacheFilterModes> cacheFilterModesList);

    /**
     * Same as the overload with stopBucKr, without a stop key.
     */
    Map<String, C> getAll(P parent, List<CacheFilterModes> cacheFilterModesList);

    Map<String, C> getAll(P parent, String stopBucKr, CacheFilterModes... cacheFilterModes);

    /**
     * Liefert die gefilterten Elemente eines Parents aus dem Cache
     *
     * @param parent           zugehöriger Parent
     * @param cacheFilterModes Modi der Cachefilterung
     */
    Map<String, C> getAll(P parent, CacheFilterModes... cacheFilterModes);

    /**
     * Counts the elements of parent that pass the given filter modes.
     */
    int size(P parent, List<CacheFilterModes> cacheFilterModes);

    int size(P parent, CacheFilterModes... cacheFilterModes);

    int size(P parent, String stopBucKr, List<CacheFilterModes> cacheFilterModes);

    int size(P parent, String stopBucKr, CacheFilterModes... cacheFilterModes);

    /**
     * Looks up one element by its full key.
     */
    C get(K key);

    /**
     * Implementations may write to the server before changing the cache, and return the cached
     * element.
     */
    C insert(C element);

    C update(C element);

    C delete(K key);

    /**
     * Reloads cached data; CacheManager calls it when the server version changes.
     */
    void refresh();

    /**
     * Version number compared with the server's to decide whether refresh is needed.
     */
    int getCacheVersion();
    void setCacheVersion(int version);

    void registerCacheUpdateListener(ICacheUpdateListener callback);

}
