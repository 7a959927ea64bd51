/*
 * Keeps one lazily built cache object per class for a single connection and mandant, and refreshes
 * those objects when the server reports new version numbers. Each cache is built by reflection
 * with the connection and stamped with the server's current version for its simple class name. The
 * manager then registers itself as that cache's update listener, so `refresh` is called back into
 * it. `refresh` reads the whole version table in one CACHE/GET call and reloads only the caches
 * whose version changed. A separate static store of TreeMaps, keyed by class name and slot index,
 * is shared by every manager in the process and guarded by synchronized blocks.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.exception.MandantenSperreException;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Verwaltet sich selbst und die unter ihrer Verwaltung stehenden Caches
 */
public class CacheManager implements ICacheUpdateListener {

    /**
     * Entries appear only through get, so refresh only ever touches caches that were requested at
     * least once.
     */
    private Map                cacheInstances = new HashMap(); // key: Class<? extends Cacheable>, value: Cacheable
    private B2Connection       connection;
    private String             mandant;
    /**
     * Last seen "MusterCache" version; refresh compares the server value against it to decide
     * whether to clear the shared MusterCache slot 0.
     */
    private int oldMusterCache = 0;


    /**
     * Keyed by the fully qualified name from getName, whereas version lookups match getSimpleName.
     */
    private static Map<String, List<Map<String, Map<String, ? extends B2DataItem>>>> cacheList = new HashMap<String, List<Map<String, Map<String, ? extends B2DataItem>>>>();

    public CacheManager(B2Connection connection, String mandant) throws ServiceException {
        this.connection = connection;
        this.mandant = mandant;
        // A non-zero server reply makes construction fail: rc 95 throws MandantenSperreException,
        // any other code throws RuntimeException.
        this.oldMusterCache = getCacheVersion("MusterCache");
    }

    public <T extends Cacheable> T get(Class<T> clazz) {

        T cache = (T) cacheInstances.get(clazz);

        if (cache == null) {

            try {
                // The version is read before the instance is built, so a failing server call
                // leaves no entry in cacheInstances.
                int cacheVersion = getCacheVersion(clazz.getSimpleName());

                // Needs a public constructor taking exactly a B2Connection; without one the
                // reflection exception is wrapped in a RuntimeException below.
                cache = clazz.getConstructor(B2Connection.class).newInstance(connection);
                cacheInstances.put(clazz, cache);

                cache.setCacheVersion(cacheVersion);
                cache.registerCacheUpdateListener(this);

            } catch (RuntimeException e) {
                // Runtime exceptions pass through unchanged; checked ones, including
                // ServiceException and reflection errors, are wrapped.
                throw e;

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return cache;
    }

    /**
     * Gets the connection
     *
     * @return Returns a B2Connection
     */
    public B2Connection getConnection() {
        return connection;
    }

    private int getCacheVersion(String cacheName) throws ServiceException {
        // ermittle aktuelle Cache-Versionen
        int result = 0;

        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getCacheVersionReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getCacheVersionResp);

        ((DtaMandantPKey) req.pKey).setMandant(mandant);

        int rc = getConnection().anfragen3("CACHE",
                "GET",
                req,
                resp);

        // Fehlerbehandlung (95: Mandant gesperrt)
        if (rc == 0) {
            // wandle Versionen
            for (String actName : resp.data.fieldNames()) {
                // A cache whose simple name is absent from the reply keeps version 0.
                if (cacheName.equals(actName)) {
                    result = ((B2DataElementIntegerItem) resp.data.getItemByFieldName(cacheName)).getContent();
                    break;
                }
            }
        }
        else if (rc == 95) {
            throw new MandantenSperreException(getConnection().getMessage());
        }
        else {
            throw new RuntimeException("getCacheVersion.init(): " + getConnection().getMessage());
        }

        return result;
    }

    @Override
    public void refresh(String mandant) {
        B2Protocol.protocol(200, "Cache Refresh f\u00fcr Mandant: " + mandant);
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getCacheVersionReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getCacheVersionResp);

        ((DtaMandantPKey) req.pKey).setMandant(mandant);

        // Uses the mandant argument, not the field set in the constructor.
        int rc = getConnection().anfragen3("CACHE",
                "GET",
                req,
                resp);

        if (rc == 0) {

            Map<String, Integer> newCacheVersions = new HashMap<String, Integer>();
            for (String cacheName : resp.data.fieldNames()) {
                // Every field in the reply is cast to an integer item, so a non-integer field
                // throws ClassCastException.
                newCacheVersions.put(cacheName, ((B2DataElementIntegerItem) resp.data.getItemByFieldName(cacheName)).getContent());
            }

            Iterator it = cacheInstances.keySet().iterator();
            while (it.hasNext()) {
                Class clazz = (Class) it.next();

                // Matching is by simple name, so two cache classes with the same simple name read
                // the same version.
                Integer newCacheVersion = newCacheVersions.get(clazz.getSimpleName());
                if (newCacheVersion != null) {
                    Cacheable cache = (Cacheable) cacheInstances.get(clazz);

                    int oldCacheVersion = cache.getCacheVersion();
                    // Compares by value after autoboxing, so any change, whether higher or lower,
                    // triggers a reload.
                    if (!newCacheVersion.equals(oldCacheVersion)) {
                        // update cache
                        cache.refresh();
                        // The new version is stored only after refresh returns, so a throwing
                        // refresh keeps the old version and is retried on the next call.
                        cache.setCacheVersion(newCacheVersion);
                    }
                }
            }

            Integer newCacheVersion = newCacheVersions.get("MusterCache");

            if (newCacheVersion != null && !newCacheVersion.equals(this.oldMusterCache)) {
                this.oldMusterCache = newCacheVersion;
                // Clears the process-wide slot 0, creating it first if missing, which affects
                // every CacheManager.
                getCache(MusterCache.class, 0).clear();
            }

        } else if (rc != 95) {
            throw new RuntimeException("CacheManager.refresh(): " + getConnection().getMessage());
        }
    }

    public void clear() {
        // Only this manager's instances are dropped; the next get rebuilds them with a fresh
        // version. The static store is untouched.
        cacheInstances.clear();
    }

    public static List<Map<String, Map<String, ? extends B2DataItem>>> getCaches(Class<?> clazz) {
        List<Map<String, Map<String, ? extends B2DataItem>>> caches;
        synchronized (cacheList) {
            // Lookup and creation share one lock, so concurrent callers receive the same list for
            // a class.
            caches = cacheList.get(clazz.getName());
            if (caches == null) {
                caches = new ArrayList<Map<String, Map<String, ? extends B2DataItem>>>();
                cacheList.put(clazz.getName(), caches);
            }
        }
        return caches;
    }

    public static Map<String, Map<String, ? extends B2DataItem>> getCache(Class<?> clazz, int idx) {
        Map<String, Map<String, ? extends B2DataItem>> res;
        List<Map<String, Map<String, ? extends B2DataItem>>> caches = getCaches(clazz);
        synchronized (caches) {
            while (caches.size() <= idx) caches.add(new TreeMap<String, Map<String, ? extends B2DataItem>>());
            res = caches.get(idx);
        }
        // The returned TreeMap is used outside this lock.
        return res;
    }

    public static void resetCaches() {
        // The map is emptied in place; lists already handed out remain with their holders.
        synchronized (cacheList) {
            cacheList.clear();
        }
        System.gc();
    }

}
