/*
 * Presents one inventory item to document templates: its rubrics with their fields, its history,
 * its photo and an optional linked asset. The constructor flattens all rubric fields into one
 * sorted map, and the fixed getters read base fields from that map by key. Further data comes from
 * services on demand: items found by a free-field value, their count, and the linked asset loaded
 * through AnlageWrapper.init().
 */
package de.ixnovo.Kai.server.services.documentTemplateService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.SuchKriteriumFreifeld;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ListArt;
import de.ixnovo.Kai.shared.enumeration.SuchArt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

public class InventarWrapper {
    private final ServiceProvider serviceProvider;
    private final User user;
    private final Buchungskreis buckr;
    private final byte[] foto;
    /**
     * Rubric wrappers keyed by rubric name, as looked up by getRubrik.
     */
    private final Map<String,RubrikWrapper> rubriken;
    private final List<HistorieWrapper> historie;
    /**
     * Flat index of all rubric fields; being a TreeMap, it makes getFelder return them sorted by
     * key.
     */
    private final Map<String, FeldWrapper> fwMap;

    private final AnlageWrapper anlage;

    public InventarWrapper(ServiceProvider serviceProvider, User user, Buchungskreis buckr, byte[] foto, Map<String, RubrikWrapper> rubriken, List<HistorieWrapper> historie, AnlageWrapper anlage) {
        this.serviceProvider = serviceProvider;
        this.user = user;
        this.buckr = buckr;
        this.foto = foto;
        this.rubriken = rubriken;
        this.historie = historie;
        this.anlage = anlage;

        /**
         * Feldermap ergänzen
         */
        fwMap = new TreeMap<>();
        // Fields of the "@GRUND" rubric are keyed by their bare name and all others by "#" plus
        // name. When two rubrics yield the same key, the one iterated last wins.
        rubriken.values().forEach(rb->rb.getFelder().forEach(fw->fwMap.put((rb.getName().equals("@GRUND")? "" : "#") + fw.getName(), fw)));
    }
    public Object getBuckr() { return getFw("@BUCKR"); }
    public Object getInvnum() { return getFw("@INVNUM"); }
    public Object getBez() { return getFw("@BEZ"); }
    public Object getBes() { return getFw("@BES"); }
    public Object getMenge() { return getFw("@MENGE"); }
    public Object getEinheit() { return getFw("@EINHEIT"); }
    public Object getZudat() { return getFw("@ZUDAT"); }
    public Object getAbdat() { return getFw("@ABDAT"); }
    public Object getStatus() { return getFw("@STATUS"); }
    public Object getTyp() { return getFw("@TYP"); }
    public Object getUtyp() { return getFw("@UTYP"); }
    public Object getStandort1() { return getFw("@STANDORT1"); }
    public Object getStandort2() { return getFw("@STANDORT2"); }
    public Object getStandort3() { return getFw("@STANDORT3"); }
    public Object getVorlage() { return getFw("@VORLAGE"); }
    public Object getOrgeinh() { return getFw("@ORGEINH"); }
    public Object getUeinh() { return getFw("@UEINH"); }
    public Object getApplid() { return getFw("@APPLID"); }
    public Object getAnlkey() { return getFw("@ANLKEY"); }
    public Object getNzuo() { return getFw("@NZUO"); }
    public Object getIskoppel() { return getFw("@ISKOPPEL"); }
    public Object getAbgrund() { return getFw("@ABGRUND"); }
    public Object getFremdsl() { return getFw("@FREMDSL"); }
    public Object getInventur() { return getFw("@INVENTUR"); }
    public Object getLidat() { return getFw("@LIDAT"); }
    public Object getErdat() { return getFw("@ERDAT"); }
    public Object getStdat() { return getFw("@STDAT"); }
    public Object getStuid() { return getFw("@STUID"); }

    public FeldWrapper getF(String name) {
        return fwMap.get(name);
    }

    public Object getFw(String name) {
        Object result = fwMap.get(name);
        // Returns the value of the field, or null when the key is absent.
        if(result instanceof FeldWrapper)
            return ((FeldWrapper)result).getWert();
        return null;
    }

    public Collection<FeldWrapper> getFelder() {
        return fwMap.values();
    }

    public RubrikWrapper getRubrik(String name) {
        return rubriken.get(name);
    }

    public Collection<RubrikWrapper> getRubriken() {
        return rubriken.values();
    }

    /**
     * With true, only rubrics whose hasValues is true are returned, as an unmodifiable list; with
     * false, all rubrics.
     */
    public Collection<RubrikWrapper> getRubriken(boolean withValues) {
        if(withValues) {
            return rubriken.values().stream().filter(r->r.hasValues()).toList();
        } else {
            return rubriken.values();
        }
    }

    public Collection<HistorieWrapper> getHistorie() {
        return historie;
    }

    /**
     * Returns an empty array instead of null; getHasfoto is false both for null and for
     * zero-length data.
     */
    public byte[] getFoto() { return foto == null? new byte[0] : foto; }

    public Boolean getHasfoto() { return foto != null && foto.length > 0; }

    /**
     * Takes the first free-field definition whose search field number equals suchfeldnr as an int.
     * It then searches items of this user and Buchungskreis with SuchArt.I and ListArt.BESTAND
     * where that free field equals value. The value is compared in the form
     * Freifeld.getCompareValue produces. Returns null, not an empty stream, when no definition has
     * that number.
     */
    public Stream<InventarWrapper> getInventare(BigDecimal suchfeldnr, String value) throws ServiceException {
            Optional<FreifeldDef> optFFd = serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, true).stream().filter(ff -> ff.getSuchfeldnr().equals(suchfeldnr.intValue())).findFirst();
            if(optFFd.isPresent()) {
                FreifeldDef ffd = optFFd.get();
                Suchkriterium suchkriterium = new Suchkriterium();
                suchkriterium.setMandant(buckr.getMandant());
                suchkriterium.setBuckr(buckr.getBuckr());
                suchkriterium.setUserid(user.getUserid());
                suchkriterium.setSuchart(SuchArt.I);
                suchkriterium.setListart(ListArt.BESTAND);

                SuchKriteriumFreifeld sk = new SuchKriteriumFreifeld();
                sk.setIndex(suchfeldnr.intValue());
                sk.setKey("      " + ffd.getName());
                sk.setOp1("=");
                Freifeld ff = new Freifeld(ffd, null);
                ff.setValue(value);
                sk.setCv1(ff.getCompareValue());

                List<SuchKriteriumFreifeld> freeitemswerte = new ArrayList<>();
                freeitemswerte.add(sk);
                suchkriterium.setFreeitemswerte(freeitemswerte);

                // Results are sorted by "nummer", and no progress listener is passed.
                return new Inventare(serviceProvider, user, buckr, suchkriterium, Arrays.asList("nummer"), null).getInventare();
            }
            return null;
    }

    /**
     * Builds the same criterion as getInventare but only asks the inventory service for a count.
     * Returns true when at least one item matches, and false also when no definition has that
     * search field number.
     */
    public Boolean getHasinventare(BigDecimal suchfeldnr, String value) throws ServiceException {
            Optional<FreifeldDef> optFFd = serviceProvider.getFreifeldDefService().getAllFreifeldDef(user, buckr, true).stream().filter(ff -> ff.getSuchfeldnr().equals(suchfeldnr.intValue())).findFirst();
            if(optFFd.isPresent()) {
                FreifeldDef ffd = optFFd.get();
                Suchkriterium suchkriterium = new Suchkriterium();
                suchkriterium.setMandant(buckr.getMandant());
                suchkriterium.setBuckr(buckr.getBuckr());
                suchkriterium.setUserid(user.getUserid());
                suchkriterium.setSuchart(SuchArt.I);
                suchkriterium.setListart(ListArt.BESTAND);

                SuchKriteriumFreifeld sk = new SuchKriteriumFreifeld();
                sk.setIndex(suchfeldnr.intValue());
                sk.setKey("      " + ffd.getName());
                sk.setOp1("=");
                Freifeld ff = new Freifeld(ffd, null);
                ff.setValue(value);
                sk.setCv1(ff.getCompareValue());

                List<SuchKriteriumFreifeld> freeitemswerte = new ArrayList<>();
                freeitemswerte.add(sk);
                suchkriterium.setFreeitemswerte(freeitemswerte);

                return serviceProvider.getInventarService().getInventarCount(user, buckr, suchkriterium).intValue() > 0;
            }
            return false;
    }

    /**
     * Loads the asset on first access; later calls return the same wrapper without another service
     * call, since init() runs only once. Returns null when no asset is linked.
     */
    public AnlageWrapper getAnlage() throws ServiceException {
        if(anlage != null)
            anlage.init();
        return anlage;
    }

    /**
     * True when an asset wrapper was supplied, even before it has been loaded.
     */
    public Boolean getHasanlage() { return anlage != null; }
}
