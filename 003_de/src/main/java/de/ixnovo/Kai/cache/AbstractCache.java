package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.cache.cacheFilter.CacheFilter;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.data.CacheableData;
import de.ixnovo.halloServer.B2Connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Client cache of the records (C) below a parent key (P), found by their own key (K). The records
 * of a parent are loaded from the server once ({@link #loadCacheData}); {@code getAll} hands out
 * the records the filter of the parent lets through (see {@link CacheFilterFactory}). The
 * subclasses write changes to the server and then call {@code super.insert/update/delete}, which
 * keep the cache, count the cache version up as the server does and tell the listeners (the
 * CacheManager, which then refreshes the caches whose server version changed).
 */
public abstract class AbstractCache<C extends CacheableData, P extends CacheableData, K extends CacheableData>
        implements Cacheable<C, P, K> {

    private final B2Connection connection;
    private final Map<String, C> values = new TreeMap<>();
    private final Set<String> loadedParents = new HashSet<>();
    private final Map<String, Map<String, C>> filtered = new HashMap<>();
    private final List<ICacheUpdateListener> listeners = new ArrayList<>();
    private int cacheVersion;

    protected AbstractCache(B2Connection connection) {
        this.connection = connection;
    }

    public B2Connection getConnection() {
        return connection;
    }

    protected abstract P getParentKey(C element);

    protected abstract P getParentKeyFromKey(K key);

    /** Reads the records of the parent from the server into the cache ({@link #loadIntoCache}). */
    protected abstract void loadCacheData(P parent);

    /** Cache key of a record or key: mandant, BucKr and the key parts. */
    protected static String keyOf(CacheableData d) {
        return d.getMandant() + "|" + d.getBucKr() + "|" + String.join("|", d.getKey());
    }

    protected synchronized void loadIntoCache(C element) {
        values.put(keyOf(element), element);
        filtered.clear();
    }

    /** Loads the records of the parent unless done before. */
    protected synchronized void initCache(P parent) {
        String key = keyOf(parent);
        if (loadedParents.add(key)) {
            try {
                loadCacheData(parent);
            } catch (RuntimeException e) {
                loadedParents.remove(key);
                throw e;
            }
        }
    }

    protected CacheFilter<C> getFilter(P parent, String stopBucKr, List<CacheFilterModes> cacheFilterModesList) {
        return CacheFilterFactory.getFilter(parent, stopBucKr, cacheFilterModesList);
    }

    protected String getFilterKey(P parent, String stopBucKr, List<CacheFilterModes> cacheFilterModesList) {
        return keyOf(parent) + "|" + stopBucKr + "|" + CacheFilterModes.asString(cacheFilterModesList);
    }

    @Override
    public synchronized Map<String, C> getAll(P parent, String stopBucKr, List<CacheFilterModes> cacheFilterModesList) {
        initCache(parent);
        String key = getFilterKey(parent, stopBucKr, cacheFilterModesList);
        Map<String, C> result = filtered.get(key);
        if (result == null) {
            result = getFilter(parent, stopBucKr, cacheFilterModesList).filter(new TreeMap<>(values));
            filtered.put(key, result);
        }
        return new TreeMap<>(result);
    }

    @Override
    public Map<String, C> getAll(P parent, List<CacheFilterModes> cacheFilterModesList) {
        return getAll(parent, parent.getBucKr(), cacheFilterModesList);
    }

    @Override
    public Map<String, C> getAll(P parent, String stopBucKr, CacheFilterModes... cacheFilterModes) {
        return getAll(parent, stopBucKr, Arrays.asList(cacheFilterModes));
    }

    @Override
    public Map<String, C> getAll(P parent, CacheFilterModes... cacheFilterModes) {
        return getAll(parent, parent.getBucKr(), Arrays.asList(cacheFilterModes));
    }

    @Override
    public int size(P parent, List<CacheFilterModes> cacheFilterModes) {
        return getAll(parent, cacheFilterModes).size();
    }

    @Override
    public int size(P parent, CacheFilterModes... cacheFilterModes) {
        return getAll(parent, cacheFilterModes).size();
    }

    @Override
    public int size(P parent, String stopBucKr, List<CacheFilterModes> cacheFilterModes) {
        return getAll(parent, stopBucKr, cacheFilterModes).size();
    }

    @Override
    public int size(P parent, String stopBucKr, CacheFilterModes... cacheFilterModes) {
        return getAll(parent, stopBucKr, cacheFilterModes).size();
    }

    @Override
    public synchronized C get(K key) {
        initCache(getParentKeyFromKey(key));
        return values.get(keyOf(key));
    }

    @Override
    public C insert(C element) {
        return store(element);
    }

    @Override
    public C update(C element) {
        return store(element);
    }

    /** Puts the record into the cache; private, so update never reaches a subclass's insert. */
    private C store(C element) {
        synchronized (this) {
            values.put(keyOf(element), element);
            changed();
        }
        invokeCacheUpdateListeners(element.getMandant());
        return element;
    }

    @Override
    public C delete(K key) {
        C removed;
        synchronized (this) {
            removed = values.remove(keyOf(key));
            changed();
        }
        invokeCacheUpdateListeners(key.getMandant());
        return removed;
    }

    private void changed() {
        filtered.clear();
        cacheVersion++;
    }

    /** The message of the server's last answer (e.g. after insert, update or delete). */
    public String getLastMessage() {
        return connection == null ? "" : connection.getMessage();
    }

    /** The record after the element among the parent's records the filter lets through, null if none. */
    public C getNext(C element, List<CacheFilterModes> cacheFilterModesList) {
        return neighbour(element, cacheFilterModesList, 1);
    }

    /** The record before the element, null if none. */
    public C getPrev(C element, List<CacheFilterModes> cacheFilterModesList) {
        return neighbour(element, cacheFilterModesList, -1);
    }

    private C neighbour(C element, List<CacheFilterModes> cacheFilterModesList, int step) {
        List<C> list = new ArrayList<>(getAll(getParentKey(element), cacheFilterModesList).values());
        String key = keyOf(element);
        for (int i = 0; i < list.size(); i++)
            if (keyOf(list.get(i)).equals(key)) {
                int j = i + step;
                return j >= 0 && j < list.size() ? list.get(j) : null;
            }
        return null;
    }

    /** Forgets all records; they are loaded again when asked for. */
    @Override
    public synchronized void refresh() {
        values.clear();
        loadedParents.clear();
        filtered.clear();
    }

    @Override
    public synchronized int getCacheVersion() {
        return cacheVersion;
    }

    @Override
    public synchronized void setCacheVersion(int version) {
        cacheVersion = version;
    }

    @Override
    public synchronized void registerCacheUpdateListener(ICacheUpdateListener callback) {
        if (!listeners.contains(callback)) listeners.add(callback);
    }

    /** Tells the listeners that the data of the mandant changed. */
    protected void invokeCacheUpdateListeners(String mandant) {
        List<ICacheUpdateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (ICacheUpdateListener l : copy) l.refresh(mandant);
    }
}
