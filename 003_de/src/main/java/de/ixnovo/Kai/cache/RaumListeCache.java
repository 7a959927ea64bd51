/*
 * Caches room list entries (DtaRaumListe) grouped by a search key that holds only the corridor key
 * (gangkey), and writes single changes to the server under "RLSTPUT" before updating the base
 * cache. Filter keys and filters are built from the search key's mode, building, floor and status
 * fields. updateAll replaces a corridor's whole list on the server: one bulk delete, then batches
 * of key rows. It then raises the cache version, notifies listeners, reloads and returns the
 * corridor's entries. loadCacheData pages through "RLSTQRY" results for one corridor.
 */
package de.ixnovo.Kai.cache;

import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilter;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterFactory;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.cache.cacheFilter.RaumListeSKeyCacheFilter;
import de.ixnovo.Kai.data.CacheableData;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRaumListePKey;
import de.ixnovo.Kai.data.DtaRaumListeSKey;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache für die RaumFelder.
 */
public class RaumListeCache
        extends
        AbstractCache<DtaRaumListe, DtaRaumListeSKey, DtaRaumListePKey> {

    /**
     * ctor
     * 
     * @param serverPoolConnection
     */
    public RaumListeCache(B2Connection serverPoolConnection) {
        super(serverPoolConnection);
    }

    /**
     * Extends the base filter key with the search mode, the building and floor, and in the tree
     * modes the selected status indices, so that searches which differ in any of these get
     * separate keys.
     */
    @Override
    protected String getFilterKey(DtaRaumListeSKey sKey, String filterText,
            List<CacheFilterModes> cacheFilterMode) {

        StringBuffer tmpKey = new StringBuffer();
        tmpKey.append(super.getFilterKey(sKey, filterText, cacheFilterMode));
        tmpKey.append(sKey.suchModus);

        if (!sKey.gebaeude.isContentEmpty()) {
            tmpKey.append(sKey.gebaeude.toInternalString());

            // The floor is appended only when a building is set, so a floor given without a
            // building adds nothing to the key.
            if (!sKey.etage.isContentEmpty()) {
                tmpKey.append(sKey.etage.toInternalString());
            }
        }

        if (sKey.suchModus == DtaRaumListeSKey.SUCHMODUS_TREE
                || sKey.suchModus == DtaRaumListeSKey.SUCHMODUS_TREE_OHNE_RAEUME) {
            // In diesen Suchmodi gehen die gefilterten Stati in den Schlüssel ein.

            for (int i = 0; i < Const.raumStatus.length; i++) {
                // A null or empty status filter counts as all statuses: with three entries in
                // Const.raumStatus it adds "-0-1-2".
                if (sKey.filterStati == null || sKey.filterStati.length == 0) {
                    tmpKey.append("-");
                    tmpKey.append(i);
                } else {
                    // Indices are written in ascending order whatever the order of filterStati, so
                    // {2, 0} and {0, 2} both give "-0-2". Values outside the range of
                    // Const.raumStatus are skipped.
                    for (int actStatus : sKey.filterStati) {
                        if (actStatus == i) {
                            tmpKey.append("-");
                            tmpKey.append(i);
                            break;
                        }
                    }
                }
            }
        }

        return tmpKey.toString();
    }

    @Override
    protected CacheFilter<DtaRaumListe> getFilter(DtaRaumListeSKey sKey,
            String filterText, List<CacheFilterModes> cacheFilterMode) {

        CacheFilter<DtaRaumListe> lastFilter = CacheFilterFactory.getFilter(
                sKey, filterText, cacheFilterMode);
        // In corridor-key mode the factory filter is used alone; in every other mode it is wrapped
        // in a RaumListeSKeyCacheFilter, which gets this cache, the search key and the inner
        // filter.
        if (sKey.suchModus == DtaRaumListeSKey.SUCHMODUS_GANGKEY)
            return lastFilter;
        return new RaumListeSKeyCacheFilter(this, sKey, lastFilter);
    }

    @Override
    protected DtaRaumListeSKey getParentKey(DtaRaumListe data) {
        // Delegates to the key-based lookup so that an entry and its key map to the same parent.
        return getParentKeyFromKey(data.pKey);
    }

    @Override
    protected DtaRaumListeSKey getParentKeyFromKey(DtaRaumListePKey pKey) {
        // The parent is a new search key with only the corridor key copied. All entries of one
        // corridor therefore share one group, whatever the other search fields hold.
        DtaRaumListeSKey result = new DtaRaumListeSKey();
        result.gangkey.copyFrom(pKey.gangkey);
        return result;
    }

    /**
     * Einfügen eines neuen Elementes.
     * 
     * @param raumListenElement
     *            das neue Element
     * @return das Native Java Element
     */
    @Override
    public DtaRaumListe insert(DtaRaumListe raumListenElement) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putRlstReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putRlstResp);

        putReq.getPKeyZeile(0).copyFrom(raumListenElement.pKey);
        putReq.getDataZeile(0).copyFrom(raumListenElement.data);

        // A server error throws before the base class is reached; on success the server's data
        // replaces the caller's data, and a clone is cached.
        if (getConnection().anfragen3("RLSTPUT", "IWRT", putReq, putResp) != 0)
            throw new RuntimeException(getConnection().getMessage());

        raumListenElement.data.copyFrom(putResp.data);

        return super.insert((DtaRaumListe) raumListenElement.clone());
    }

    /**
     * Update eines Elementes.
     * 
     * @param itemElement
     *            das Element
     * @return das Native Java Element
     */
    @Override
    public DtaRaumListe update(DtaRaumListe itemElement) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putRlstReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putRlstResp);

        putReq.getPKeyZeile(0).copyFrom(itemElement.pKey);
        putReq.getDataZeile(0).copyFrom(itemElement.data);

        // Same sequence as insert, but the caller's own object, now holding the server's data, is
        // passed to the base update.
        if (getConnection().anfragen3("RLSTPUT", "IUPD", putReq, putResp) != 0)
            throw new RuntimeException(getConnection().getMessage());

        itemElement.data.copyFrom(putResp.data);

        return super.update(itemElement);
    }

    /**
     * Löschen eines Elementes
     * 
     * @param raumListePKey
     *            der PrimärKey des zu löschenden Elementes
     * @return das Native Java Element
     */
    @Override
    public DtaRaumListe delete(DtaRaumListePKey raumListePKey) {

        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putRlstReq);
        B3MessagePutResponse putResp = MessageFactory
                .newPutResp(MessageFactory.putRlstResp);

        putReq.getPKeyZeile(0).copyFrom(raumListePKey);

        // Only the key row is sent for deletion; the base cache is updated only after the server
        // accepts it.
        if (getConnection().anfragen3("RLSTPUT", "IDEL", putReq, putResp) != 0)
            throw new RuntimeException(getConnection().getMessage());

        return super.delete(raumListePKey);
    }

    /**
     * Update der Raumliste für einen bestimmten Gang.
     * <p>
     * Löscht alle Einträge des Gangs auf dem Server, schreibt die neuen
     * Einträge und lädt den Cache neu.
     * 
     * @param gangpKey
     * @param raumListe
     * @return die Raumliste des Gangs nach dem Neuladen
     */
    public List<DtaRaumListe> updateAll(DtaGangPKey gangpKey,
            List<CacheableData> raumListe) {

        // The version is counted locally and stored once at the end: one step for the bulk delete
        // and one for each write batch.
        int actCacheVersion = getCacheVersion();

        // Zuerst alles löschen...
        B3MessagePutRequest putReq = MessageFactory
                .newPutReq(MessageFactory.putRlstReq);
        ((DtaRaumListePKey) putReq.getPKeyZeile(0)).gangkey.copyFrom(gangpKey);

        // Only the corridor key in row 0 is filled and no response object is passed, so this
        // single call removes the corridor's entries without reading anything back.
        if (getConnection().anfragen3("RLSTPUT", "ADEL", putReq, null) != 0)
            throw new RuntimeException(getConnection().getMessage());
        actCacheVersion++;

        // dann die neuen Daten hereinschreiben.
        int zeileCounter = 0;
        int actualZeile = 0;
        // Entries are sent in batches of at most getMaxZeilen rows. For example, 25 entries with
        // 10 rows per request go as 10, 10 and 5, and the version rises by 4. An empty list sends
        // only the delete and raises it by 1.
        while (zeileCounter < raumListe.size()) {

            actualZeile = 0;
            while (zeileCounter < raumListe.size()
                    && actualZeile < putReq.getMaxZeilen()) {

                // Only key rows are filled, each built by KeyConverter from the corridor key and
                // one list element; no data rows are set.
                putReq.getPKeyZeile(actualZeile).copyFrom(
                        KeyConverter.getRaumListeKey(gangpKey,
                                raumListe.get(zeileCounter)));

                zeileCounter++;
                actualZeile++;
            }

            // The count tells the server how many rows of this batch to use; rows left over from a
            // larger earlier batch lie beyond it.
            putReq.count.setContent(actualZeile);

            if (getConnection().anfragen3("RLSTPUT", "IWRT", putReq, null) != 0)
                throw new RuntimeException(getConnection().getMessage());

            actCacheVersion++;
        }

        // If any request throws, this line is not reached, so neither the version nor the
        // listeners are updated, although the server delete has already run.
        setCacheVersion(actCacheVersion);

        // Listeners are notified with the mandant of the corridor key before the reload.
        invokeCacheUpdateListeners(gangpKey.getMandant());

        // und nochmal alles neu laden
        refresh();

        List<DtaRaumListe> resultList = new ArrayList<>();
        DtaRaumListeSKey sKey = new DtaRaumListeSKey();
        sKey.gangkey.copyFrom(gangpKey);
        // The result comes from a search key holding only the corridor key, copied into a new
        // list.
        resultList.addAll(getAll(sKey).values());

        return resultList;
    }

    @Override
    protected void loadCacheData(DtaRaumListeSKey parent) {

        B3MessageQryRequest qryReq = MessageFactory
                .newQryReq(MessageFactory.qryRlstReq);
        B3MessageQryResponse qryResp = MessageFactory
                .newQryResp(MessageFactory.qryRlstResp);

        int rc;

        // Only the corridor key of the parent search key goes into the query; the other search
        // fields are not sent.
        qryReq.sKey.copyFrom(parent.gangkey);

        rc = getConnection().anfragen3("RLSTQRY", "IQRY", qryReq, qryResp);
        while (rc == 0 && qryResp.count.getContent() != 0) {

            for (int i = 0; i < qryResp.count.getContent(); i++) {

                DtaRaumListe raumliste = new DtaRaumListe();
                raumliste.copyFrom(qryResp.getZeile(i));

                loadIntoCache(raumliste);
            }

            if (qryResp.count.getContent() < qryResp.zeile.length) {
                // A page shorter than the response's row capacity ends the paging, so no extra
                // request is sent after the last page.
                break;
            }

            qryReq.token.copyFrom(qryResp.token);
            rc = getConnection().anfragen3("RLSTQRY", "IQRY", qryReq, qryResp);
        }

        // Return code 95 is accepted like 0; any other nonzero code throws with the connection
        // message.
        if (rc != 0 && rc != 95)
            throw new RuntimeException(getConnection().getMessage());
    }
}
