/*
 * Wraps one asset record for document templates as a sorted map of field wrappers keyed "#" plus
 * field name. The record is either taken from an already loaded row map via init(Map) or fetched
 * via init(), which first rebuilds the primary-key values from the concatenated key string and
 * then asks the asset service. Either init variant runs at most once per instance. getF, getFw and
 * getFelder read fwMap, so one of the init variants must be called first. getInventare searches
 * the inventory items linked to this asset by application id and key.
 */
package de.ixnovo.Kai.server.services.documentTemplateService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AnlTabFeldDef;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public class AnlageWrapper {
    private final ServiceProvider serviceProvider;
    private final User user;
    private final Buchungskreis buckr;
    private final String applid;
    private final String anlkey;
    private final List<AnlTabFeldDef> atfdList;

    /**
     * Set by either init variant, so a second call of either returns at once and the first loaded
     * data stays.
     */
    private boolean isInitialized = false;

    /**
     * TreeMap, so getFelder returns the fields ordered by their "#"-prefixed key rather than by
     * the order of the field definitions.
     */
    private Map<String,FeldWrapper> fwMap;

    public AnlageWrapper(ServiceProvider serviceProvider, User user, Buchungskreis buckr, String applid, String anlkey, List<AnlTabFeldDef> atfdList) {
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.applid = applid;
        this.anlkey = anlkey;
        this.atfdList = atfdList;
    }

    public AnlageWrapper init(Map<String,Object> anl) {
        if(!isInitialized) {
            fwMap = new TreeMap<>();
            for(AnlTabFeldDef atfd : atfdList) {
                Object value = anl.get(atfd.getFieldname());
                // String values are trimmed so that blank padding is dropped; values of other
                // types pass through unchanged.
                if(value instanceof String)
                    value = ((String)value).trim();
                fwMap.put("#" + atfd.getFieldname(), new FeldWrapper(atfd.getFieldname(), atfd.getBezeichnung(), value, false));
            }
            isInitialized = true;
        }
        return this;
    }

    public AnlageWrapper init() throws ServiceException {
        if(!isInitialized) {
            String _anlkey = anlkey;

            /*
             * 1. Anlagenschlüssel deserialisieren
             */
            Map<String,Object> pkMap = new LinkedHashMap<>();
            for(AnlTabFeldDef atfd : atfdList) {
                if(Boolean.TRUE.equals(atfd.getIspkey())) {
                    // Cuts the key into consecutive slices, one per primary-key field in list
                    // order, each as long as that field's len. Example: key "AB12345" with key
                    // fields of len 2 and 5 gives "AB" and "12345". Math.min keeps substring in
                    // range, and once the key runs out the remaining key fields get "".
                    int atfKeyLen = Math.min(_anlkey.length(), atfd.getLen().intValue());
                    pkMap.put(atfd.getFieldname(), _anlkey.substring(0, atfKeyLen));
                    _anlkey = _anlkey.substring(atfKeyLen);
                }
            }
            /*
             * 2. Anlage laden
             */
            Map<String,Object> anl = serviceProvider.getAnlagenService().getAnlage(user, buckr, pkMap);

            fwMap = new TreeMap<>();
            for(AnlTabFeldDef atfd : atfdList) {
                // A definition field missing from the loaded map gets a null value in its
                // FeldWrapper.
                Object value = anl.get(atfd.getFieldname());
                if(value instanceof String)
                    value = ((String)value).trim();
                fwMap.put("#" + atfd.getFieldname(), new FeldWrapper(atfd.getFieldname(), atfd.getBezeichnung(), value, false));
            }
            isInitialized = true;
        }
        return this;
    }

    /**
     * Expects the full key, "#" plus field name, and returns null for unknown keys.
     */
    public FeldWrapper getF(String name) {
        return fwMap.get(name);
    }

    /**
     * Returns the raw value of the field, or null when no field has that key.
     */
    public Object getFw(String name) {
        Object result = fwMap.get(name);
        if(result instanceof FeldWrapper)
            return ((FeldWrapper)result).getWert();
        return null;
    }

    public Collection<FeldWrapper> getFelder() {
        return fwMap.values();
    }

    public Stream<InventarWrapper> getInventare() throws ServiceException {
        Suchkriterium suchkriterium = new Suchkriterium();
        suchkriterium.setMandant(buckr.getMandant());
        suchkriterium.setBuckr(buckr.getBuckr());
        suchkriterium.setApplid(applid);
        suchkriterium.setAnlkey(anlkey);
        // Results are sorted by "nummer", and no progress listener is passed.
        return new Inventare(serviceProvider, user, buckr, suchkriterium, Arrays.asList("nummer"), null).getInventare();
    }
}
