/*
 * Evaluates named functions for formulas against a user, a Buchungskreis and an optional Inventar,
 * mostly by delegating to the services from the ServiceProvider. The context is set through the
 * constructors, setBuckr or setInv. setInv keeps buckr consistent with the Mandant and Buckr of
 * the current Inventar and clears the shared result cache. Every function takes its arguments as
 * an Object array and mostly converts them to strings. Several functions store their results in
 * the cache under a key that starts with the function name, so repeated calls within one context
 * reach the services only once.
 */
package de.ixnovo.Kai.freeItems;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Bereich;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.MengenEinheit;
import de.ixnovo.Kai.pojo.OrgEinheit;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.pojo.Standort2;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class FormelFunctionsNG {
    private final ServiceProvider serviceProvider;
    private final User user;
    private Buchungskreis buckr;
    private Inventar inv;
    /**
     * Results of lookup, tab, invgut, bewegsum and beweganzahl, keyed by function name plus
     * arguments; setInv empties it on every context change, so entries never outlive the Inventar
     * they were computed for.
     */
    private Map<String,Object> cache = new HashMap<>();

    public FormelFunctionsNG(ServiceProvider serviceProvider, User user) {
        this.serviceProvider = serviceProvider;
        this.user = user;
    }

    public FormelFunctionsNG(ServiceProvider serviceProvider, User user, Inventar inv) {
        this.serviceProvider = serviceProvider;
        this.user = user;

        // Inventar ist das Wichtigere!
        buckr=null;
        // Passing buckr as null into setInv forces a service lookup of the Buchungskreis that
        // matches the Inventar's Mandant and Buckr.
        setInv(inv);
    }

    public FormelFunctionsNG(ServiceProvider serviceProvider, User user, Buchungskreis buckr) {
        this.serviceProvider = serviceProvider;
        this.user = user;
        setBuckr(buckr);
    }

    public FormelFunctionsNG(ServiceProvider serviceProvider, User user, Buchungskreis buckr, Inventar inv) {
        this.serviceProvider = serviceProvider;
        this.user = user;
        // Unlike the other constructors, both values are stored without checking that they belong
        // together and without a service lookup.
        this.buckr = buckr;
        this.inv = inv;
    }

    public FormelFunctionsNG setBuckr(Buchungskreis buckr) {
        if (buckr!=null) {
            this.buckr = buckr;
            // A placeholder Inventar carrying only Mandant and Buckr; since these match the buckr
            // just stored, setInv does not load the Buchungskreis again.
            Inventar inv = new Inventar();
            inv.setMandant(buckr.getMandant());
            inv.setBuckr(buckr.getBuckr());
            return setInv(inv);
        }
        // A null Buchungskreis clears the Inventar as well, through the null branch of setInv.
        return setInv(null);
    }

    public FormelFunctionsNG setInv(Inventar inv) {
        cache.clear();
        if (inv==null) {
            this.inv = null;
            buckr = null;
        } else {
            this.inv = inv;

            // The Buchungskreis is reloaded only when none is set or its Mandant or Buckr differs
            // from the Inventar's, e.g. switching to an Inventar of another Buckr under the same
            // Mandant triggers one getBuchungskreis call.
            if (buckr == null
                    || !buckr.getMandant().equals(inv.getMandant())
                    || !buckr.getBuckr().equals(inv.getBuckr()))
            {
                try {
                    buckr = serviceProvider.getMandantenService().getBuchungskreis(user, inv.getMandant(), inv.getBuckr());
                } catch (ServiceException e) {
                    // buckr is reset before rethrowing, so every later function call fails its
                    // availability check; the new inv stays set.
                    buckr = null;
                    throw new RuntimeException(e);
                }
            }
        }

        return this;
    }

    public User getUser() {
        return user;
    }

    public Inventar getInv() {
        return inv;
    }

    public Map<String,String> anlbu(Object[] oa) throws Exception {
        // Every array element must be non-null, since each one is converted with toString.
        if (user!=null && buckr!=null) {
            String[] s = new String[oa.length];
            for(int i=0;i<oa.length;i++) {
                s[i]=oa[i].toString();
            }

            return serviceProvider.getAnlagenService().getAnlbu(user, buckr, s);

        } else
            throw new RuntimeException("Funktion \"anlbu\" nicht verfügbar.");
    }

    public Map<String,String> anlbusorted(Object[] oa) throws Exception {
        // Orders entries by ascending value and collects them into a LinkedHashMap so that this
        // order survives; keys from the source map are unique, so the merge function never has to
        // choose.
        return anlbu(oa).entrySet().stream()
                .sorted((e1,e2)->{
                    return e1.getValue().compareTo(e2.getValue());
                })
                .collect(Collectors.toMap(k->k.getKey(), v->v.getValue(), (k1, k2) -> k1, LinkedHashMap::new));
    }

    public String anllookup(Object[] oa) throws Exception {
        // The last argument is the key to look up; all earlier ones form the anlbu query, e.g.
        // ("A", "B", "X") queries with ("A", "B") and returns the value stored under "X", or "" if
        // there is none.
        String[] s = new String[oa.length-1];
        for(int i=0;i<oa.length-1;i++) {
            s[i]=oa[i].toString();
        }

        Map<String, String> anlbu = anlbu(s);
        return anlbu.getOrDefault(oa[oa.length-1], "");
    }

    public String translate(Object[] oa) {
        throw new RuntimeException("Funktion \"translate\" ist nicht implementiert.");
    }

    /**
     *
     * @param oa
     *          1. Parameter: Rubrik<br/>
     *          2. Parameter: Key1
     *          3. Parameter: Key2
     *          4. Parameter: Key3
     *          5. Parameter: Key4
     *          6. Parameter: Key5
     */
    public String lookup(Object[] oa) throws Exception {
        if (user!=null && buckr!=null) {
            String[] s = new String[oa.length];
            for(int i=0;i<oa.length;i++) {
                s[i]=oa[i].toString();
            }

            // Keys are trimmed and upper-cased, so " abc" and "ABC" hit the same table row and the
            // same cache entry; missing positions stay null and appear as "null" in the cache key.
            String key1=s.length>=1 ? s[0].trim().toUpperCase() : null;
            String key2=s.length>=2 ? s[1].trim().toUpperCase() : null;
            String key3=s.length>=3 ? s[2].trim().toUpperCase() : null;
            String key4=s.length>=4 ? s[3].trim().toUpperCase() : null;
            String key5=s.length>=5 ? s[4].trim().toUpperCase() : null;
            String key6=s.length>=6 ? s[5].trim().toUpperCase() : null;

            String cacheKey="lookup|" + key1 + "|" + key2 + "|" + key3 + "|" + key4 + "|" + key5 + "|" + key6;
            Object o=cache.get(cacheKey);
            // A null result is stored but fails the instanceof check, so it is fetched from the
            // service again on the next call.
            if (o instanceof String) {
                return (String)o;
            } else {
                String result = serviceProvider.getTabellenService().getTabellenValue(user, buckr, key1, key2, key3, key4, key5, key6);
                cache.put(cacheKey, result);
                return result;
            }
        } else
            throw new RuntimeException("Funktion \"lookup\" nicht verfügbar.");
    }

    public Map<String,String> tab(Object[] oa) throws Exception {
        if (user!=null && buckr!=null) {
            int art=0;
            int start=0;
            // An optional leading BigDecimal selects the mode (art) and shifts the keys by one;
            // start is part of the cache key, so an explicit 0 and an omitted mode are cached
            // separately.
            if (oa[0] instanceof BigDecimal) {
                art = ((BigDecimal)oa[0]).intValue();
                start=1;
            }
            String[] s = new String[oa.length-start];
            for(int i=start;i<oa.length;i++) {
                s[i-start]=oa[i].toString();
            }

            String key1=s.length>=1 ? s[0].trim().toUpperCase() : null;
            String key2=s.length>=2 ? s[1].trim().toUpperCase() : null;
            String key3=s.length>=3 ? s[2].trim().toUpperCase() : null;
            String key4=s.length>=4 ? s[3].trim().toUpperCase() : null;
            String key5=s.length>=5 ? s[4].trim().toUpperCase() : null;

            String cacheKey="tab|" + art + "|" + start + "|" + key1 + "|" + key2 + "|" + key3 + "|" + key4 + "|" + key5;
            Object o=cache.get(cacheKey);
            if (o instanceof Map) {
                return (Map<String, String>) o;
            } else {
                Map<String,String> result = new TreeMap<>();

                List<Tabelle> tabelle = serviceProvider.getTabellenService().getTabellen(user, buckr, key1, key2, key3, key4, key5);
                if (tabelle!=null) {
                    for (Tabelle value : tabelle) {
                        // The first key not supplied decides which column becomes the map key,
                        // e.g. tab("RUB") returns Key2 → Daten for every row whose Key2 is not
                        // empty, and tab("RUB", "X") uses Key3.
                        if (key2 == null) {
                            if (!value.getKey2().isEmpty())
                                result.put(value.getKey2(), value.getDaten());
                        } else if (key3 == null) {
                            if (!value.getKey3().isEmpty())
                                result.put(value.getKey3(), value.getDaten());
                        } else if (key4 == null) {
                            if (!value.getKey4().isEmpty())
                                result.put(value.getKey4(), value.getDaten());
                        } else if (key5 == null) {
                            if (!value.getKey5().isEmpty())
                                result.put(value.getKey5(), value.getDaten());
                        } else {
                            if (!value.getKey6().isEmpty())
                                result.put(value.getKey6(), value.getDaten());
                        }
                    }
                }

                // A blank entry with a null value is added; in a TreeMap it sorts before keys that
                // start with a digit or letter. In mode 1 it is added only when more than one
                // entry was found, e.g. a single row yields a one-entry map without the blank.
                // Every other mode behaves like mode 0.
                if (art==0) {
                    result.put(" ", null);
                } else if (art==1) {
                    if (result.size()>1)
                        result.put(" ", null);
                } else {
                    result.put(" ", null);
                }

                cache.put(cacheKey, result);
                return result;
            }
        } else
            throw new RuntimeException("Funktion \"tab\" nicht verfügbar.");
    }

    public String bez(Object[] oa) throws Exception {
        // Needs an Inventar as well as a Buchungskreis, because every description is taken from
        // codes stored on the Inventar.
        if (user!=null && buckr!=null && inv!=null) {
            if (oa.length != 1) {
                throw new Exception("Falsche Anzahl von Parametern.");
            } else {
                // The code name is matched case-insensitively, and several entries accept two
                // names (geb/standort1, eta/standort2, rau/standort3). A non-String argument
                // causes a ClassCastException.
                String opCode = ((String) oa[0]).trim();
                if (opCode.equalsIgnoreCase("typ")) {
                    if (!Optional.ofNullable(inv.getHaupttyp()).orElse("").isBlank()) {
                        HauptTyp ht = serviceProvider.getTypService().getHaupttyp(user, buckr, inv.getHaupttyp());
                        if (ht != null) return ht.getBezeichnung();
                    }
                } else if (opCode.equalsIgnoreCase("utyp")) {
                    // Subordinate codes are resolved only when every parent code is also filled
                    // in, because the service lookups take the full key path.
                    if (!Optional.ofNullable(inv.getHaupttyp()).orElse("").isBlank()
                            && !Optional.ofNullable(inv.getUntertyp()).orElse("").isBlank()
                    ) {
                        UnterTyp ut = serviceProvider.getTypService().getUntertyp(user, buckr, inv.getHaupttyp(), inv.getUntertyp());
                        if (ut != null) return ut.getBezeichnung();
                    }
                } else if (opCode.equalsIgnoreCase("geb") || opCode.equalsIgnoreCase("standort1")) {
                    if (!Optional.ofNullable(inv.getStandort1()).orElse("").isBlank()) {
                        Standort1 s1 = serviceProvider.getStandortService().getStandort1(user, buckr, inv.getStandort1());
                        if (s1 != null) return s1.getBezeichnung();
                    }
                } else if (opCode.equalsIgnoreCase("eta") || opCode.equalsIgnoreCase("standort2")) {
                    if (!Optional.ofNullable(inv.getStandort1()).orElse("").isBlank()
                        && !Optional.ofNullable(inv.getStandort2()).orElse("").isBlank()
                    ) {
                        Standort2 s2 = serviceProvider.getStandortService().getStandort2(user, buckr, inv.getStandort1(), inv.getStandort2());
                        if (s2 != null) return s2.getBezeichnung();
                    }
                } else if (opCode.equalsIgnoreCase("rau") || opCode.equalsIgnoreCase("standort3")) {
                    if (!Optional.ofNullable(inv.getStandort1()).orElse("").isBlank()
                        && !Optional.ofNullable(inv.getStandort2()).orElse("").isBlank()
                        && !Optional.ofNullable(inv.getStandort3()).orElse("").isBlank()
                    ){
                        Standort3 s3 = serviceProvider.getStandortService().getStandort3(user, buckr, inv.getStandort1(), inv.getStandort2(), inv.getStandort3());
                        if (s3 != null) return s3.getBezeichnung();
                    }
                } else if (opCode.equalsIgnoreCase("orgeinh")) {
                    if (!Optional.ofNullable(inv.getOrgeinheit()).orElse("").isBlank()) {
                        OrgEinheit oe = serviceProvider.getOrgEinheitService().getOrgeinheit(user, buckr, inv.getOrgeinheit());
                        if (oe != null) return oe.getBezeichnung();
                    }
                } else if (opCode.equalsIgnoreCase("ueinh")) {
                    if (!Optional.ofNullable(inv.getOrgeinheit()).orElse("").isBlank()
                        && !Optional.ofNullable(inv.getBereich()).orElse("").isBlank()
                    ) {
                        Bereich be = serviceProvider.getOrgEinheitService().getBereich(user, buckr, inv.getOrgeinheit(), inv.getBereich());
                        if (be != null) return be.getBezeichnung();
                    }
                } else if (opCode.equalsIgnoreCase("einheit")) {
                    if (!Optional.ofNullable(inv.getEinheit()).orElse("").isBlank()) {
                        MengenEinheit me = serviceProvider.getMengenEinheitService().getMengeneinheit(user, buckr, inv.getEinheit());
                        if (me != null) return me.getBezeichnung();
                    }
                } else if (opCode.length() > 0) {
                    throw new Exception("Bezeichnung " + opCode + " unbekannt.");
                }

                // im Zweifel "" zurückgeben
                return "";
            }
        } else
            throw new RuntimeException("Funktion \"bez\" nicht verfügbar.");
    }

    public Map<String,String> invgut(Object[] oa) throws Exception {
        if (user!=null && buckr!=null) {
            if (oa.length < 1 || oa.length > 3) {
                throw new Exception("Falsche Anzahl von Parametern.");
            } else {
                // The first argument is never read; optional arguments two and three give the
                // Haupttyp and Untertyp filters, defaulting to "".
                String haupttyp = ((oa.length>1?(String)oa[1]:"")).trim();
                String untertyp = ((oa.length>2?(String)oa[2]:"")).trim();

                String cacheKey="invgut|" + buckr.getMandant() + "|" + buckr.getBuckr() + "|" + haupttyp + "|" + untertyp;
                Object o=cache.get(cacheKey);
                if (o instanceof Map) {
                    return (Map<String, String>)o;
                } else {
                    Map<String, String> result = new TreeMap<>();
                    // The blank entry goes in first, so an entry with key " " returned by the
                    // service would replace it.
                    result.put(" ", null);

                    result.putAll(serviceProvider.getInventarService().getInventarNumBezList(user, buckr, haupttyp, untertyp));

                    cache.put(cacheKey, result);

                    return result;
                }
            }
        } else
            throw new RuntimeException("Funktion \"invgut\" nicht verfügbar.");
    }

    public BigDecimal bewegsum(Object[] oa) throws Exception {
        if (user!=null && buckr!=null && inv!=null) {
            if (oa.length != 2) {
                throw new Exception("Falsche Anzahl von Parametern.");
            } else {
                String rubrik = (String) oa[0];
                String fiName = (String) oa[1];

                // Includes the Inventar number, so sums for different Inventar records never share
                // a cache entry.
                String cacheKey="getBewegSum|"  + buckr.getMandant() + "|" + buckr.getBuckr() + "|" + inv.getNummer() + "|" + rubrik + "|" + fiName;
                Object o=cache.get(cacheKey);
                // As with lookup, a null sum fails the instanceof check and is queried again on
                // the next call.
                if (o instanceof BigDecimal) {
                    return (BigDecimal)o;
                } else {
                    BigDecimal result = serviceProvider.getInventarService().getBewegSum(user, inv, rubrik, fiName);
                    cache.put(cacheKey, result);
                    return result;
                }

            }
        } else
            throw new RuntimeException("Funktion \"bewegsum\" nicht verfügbar.");
    }

    public Integer beweganzahl(Object[] oa) throws Exception {
        if (user!=null && buckr!=null && inv!=null) {
            if (oa.length < 1 || oa.length > 2) {
                throw new Exception("Falsche Anzahl von Parametern.");
            } else {
                String rubrik = (String) oa[0];
                // With one argument the field name is null, which appears as "null" in the cache
                // key.
                String fiName = oa.length > 1 ? (String) oa[1] : null;

                String cacheKey="getBewegCount|" + buckr.getMandant() + "|" + buckr.getBuckr() + "|" + inv.getNummer() + "|" + rubrik + "|" + fiName;
                Object o=cache.get(cacheKey);
                if (o instanceof Integer) {
                    return (Integer)o;
                } else {
                    Integer result = serviceProvider.getInventarService().getBewegCount(user, inv, rubrik, fiName);
                    cache.put(cacheKey, result);
                    return result;
                }
            }
        } else
            throw new RuntimeException("Funktion \"bewegcount\" nicht verfügbar.");
    }

    public String randomtext(Object[] oa) throws Exception {
        if (oa.length != 2) {
            throw new Exception("Falsche Anzahl von Parametern.");
        } else {
            int leftLimit = 48;
            int rightLimit = 122;
            // The length comes from the second argument; the first is not read. A value that is
            // not an integer string causes a NumberFormatException, and a negative length makes
            // limit throw an IllegalArgumentException.
            int targetStringLength = Integer.valueOf(oa[1].toString());

            SecureRandom random = new SecureRandom();
            // nur Ziffern sowie Gross- und Kleinbuchstaben
            StringBuilder buffer = random.ints(leftLimit, rightLimit + 1)
                    .filter(i -> (i <= 57 || i >= 65) && (i <= 90 || i >= 97))
                    .limit(targetStringLength)
                    .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append);

            return buffer.toString();
        }
    }
}
