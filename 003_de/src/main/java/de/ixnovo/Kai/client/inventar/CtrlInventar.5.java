package de.ixnovo.Kai.client.inventar;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.utils.comparator.RubrikComparator;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import org.springframework.stereotype.Component;

@Component
public class CtrlInventar extends SubCtrl {

    /**
     * The haushalt is copied into all three keys first, because the cache lookups below use these
     * keys and would otherwise search in another budget.
     */
    private void setUpdateDialogStatus(ContextInvUpd ctxInvUpd) throws Exception {
        String hau = ctxInvUpd.haushalt.toString();
        ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.manHH.haushalt.fromExternalString(hau);
        ctxInvUpd.dtaBereichPKey.orgEinheitKey.manHH.haushalt.fromExternalString(hau);
        ctxInvUpd.dtaUTypePKey.hauptTypeKey.manHH.haushalt.fromExternalString(hau);

        // Folgefelder leeren, falls übergeordneter Wert in Dialog nicht mehr gültig
        if (dc.cacheManager.get(GebaeudeCache.class).get(ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey) == null) {
            ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.gebaeude.fromExternalString("");
            ctxInvUpd.dtaRaumPKey.etageKey.etage.fromExternalString("");
            ctxInvUpd.dtaRaumPKey.raum.fromExternalString("");
        } else if (dc.cacheManager.get(EtageCache.class).get(ctxInvUpd.dtaRaumPKey.etageKey) == null) {
            ctxInvUpd.dtaRaumPKey.etageKey.etage.fromExternalString("");
            ctxInvUpd.dtaRaumPKey.raum.fromExternalString("");
        } else if (dc.cacheManager.get(RaumCache.class).get(ctxInvUpd.dtaRaumPKey) == null) {
            ctxInvUpd.dtaRaumPKey.raum.setContent("");
        }

        if (dc.cacheManager.get(HTypenCache.class).get(ctxInvUpd.dtaUTypePKey.hauptTypeKey) == null) {
            ctxInvUpd.dtaUTypePKey.hauptTypeKey.haupttyp.setContent("");
            ctxInvUpd.dtaUTypePKey.untertyp.setContent("");
        } else if (dc.cacheManager.get(UTypenCache.class).get(ctxInvUpd.dtaUTypePKey) == null) {
            ctxInvUpd.dtaUTypePKey.untertyp.setContent("");
        }

        if (dc.cacheManager.get(OrgeinheitCache.class).get(ctxInvUpd.dtaBereichPKey.orgEinheitKey) == null) {
            ctxInvUpd.dtaBereichPKey.orgEinheitKey.orgeinheit.setContent("");
            ctxInvUpd.dtaBereichPKey.bereich.setContent("");
        } else if (dc.cacheManager.get(BereichCache.class).get(ctxInvUpd.dtaBereichPKey) == null) {
            ctxInvUpd.dtaBereichPKey.bereich.setContent("");
        }

        // bei leerem Abgangsdatum die Checkbox triggern
        if (ctxInvUpd.abgang.toString().equals("A") && ctxInvUpd.chkAbgang.isTrue() &&
                ctxInvUpd.datumAbgang.isContentEmpty() && !ctxInvUpd.origDatumAbgang.isContentEmpty()) {
            // When disposal is set to "A", no date is entered and an original date existed, a date
            // is forced: today's date, entered via the external dd.MM.yyyy format.
            ctxInvUpd.chkDatumAbgang.setContent(true);
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            ctxInvUpd.datumAbgang.fromExternalString(sdf.format(new Date()));
        }
        if (ctxInvUpd.chkDatumAbgang.isTrue() &&
                ctxInvUpd.datumAbgang.isContentEmpty() && ctxInvUpd.origDatumAbgang.isContentEmpty()) {
            // setContent takes the internal yyyyMMdd form, for example 20240131, while
            // fromExternalString above takes the display form.
            ctxInvUpd.datumAbgang.setContent(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        }

        // Änderungen feststellen
        ctxInvUpd.changes = false;
        ctxInvUpd.changes |= !ctxInvUpd.origHaushalt.isContentEqual(ctxInvUpd.haushalt);
        ctxInvUpd.changes |= ctxInvUpd.chkGebaeude.isTrue() && !ctxInvUpd.origGebaeude.isContentEqual(ctxInvUpd.dtaRaumPKey.etageKey.gebaeudeKey.gebaeude);
        ctxInvUpd.changes |= ctxInvUpd.chkEtage.isTrue() && !ctxInvUpd.origEtage.isContentEqual(ctxInvUpd.dtaRaumPKey.etageKey.etage);
        ctxInvUpd.changes |= ctxInvUpd.chkRaum.isTrue() && !ctxInvUpd.origRaum.isContentEqual(ctxInvUpd.dtaRaumPKey.raum);
        ctxInvUpd.changes |= ctxInvUpd.chkHauptTyp.isTrue() && !ctxInvUpd.origHauptTyp.isContentEqual(ctxInvUpd.dtaUTypePKey.hauptTypeKey.haupttyp);
        ctxInvUpd.changes |= ctxInvUpd.chkUnterTyp.isTrue() && !ctxInvUpd.origUnterTyp.isContentEqual(ctxInvUpd.dtaUTypePKey.untertyp);
        ctxInvUpd.changes |= ctxInvUpd.chkOrgEinheit.isTrue() && !ctxInvUpd.origOrgEinheit.isContentEqual(ctxInvUpd.dtaBereichPKey.orgEinheitKey.orgeinheit);
        ctxInvUpd.changes |= ctxInvUpd.chkBereich.isTrue() && !ctxInvUpd.origBereich.isContentEqual(ctxInvUpd.dtaBereichPKey.bereich);
        // differentAbgang marks a change even when the values compare equal.
        ctxInvUpd.changes |= ctxInvUpd.chkAbgang.isTrue() && (!ctxInvUpd.origAbgang.isContentEqual(ctxInvUpd.abgang) || ctxInvUpd.differentAbgang);
        ctxInvUpd.changes |= ctxInvUpd.chkDatumAbgang.isTrue() && !ctxInvUpd.origDatumAbgang.isContentEqual(ctxInvUpd.datumAbgang);
        ctxInvUpd.changes |= ctxInvUpd.chkDatumZugang.isTrue() && !ctxInvUpd.origDatumZugang.isContentEqual(ctxInvUpd.datumZugang);
        // The disposal reason only counts when both the disposal and the reason checkboxes are
        // set.
        ctxInvUpd.changes |= ctxInvUpd.chkAbgang.isTrue() && ctxInvUpd.chkGrundAbgang.isTrue() && !ctxInvUpd.origGrundabgang.isContentEqual(ctxInvUpd.grundabgang);
    }

    private void initMusterFelder(final ContextInv contextInv) throws Exception {
        // The pattern counts as an existing inventory when its number is filled and lies outside
        // the template range. In that case only the pattern is reloaded, and the method returns
        // before copying any content.
        boolean templateIsInventar = contextInv.musInv!=null ? !contextInv.musInv.inv.pKey.nummer.isContentEmpty() && !Methods.isInTemplateRange(contextInv.musInv.inv.pKey.nummer.toString()) : false;

        /* vom bisherigen Muster uebernommene Freitextfeldinhalte loeschen */
        if (!templateIsInventar) {
            // This only runs in mode 1 with a previous pattern. Free-item values that still equal
            // that pattern's values count as inherited and are emptied, while values the user
            // changed are kept. It relies on the old pattern having at least as many data items
            // per field as the current one.
            if (contextInv.musInv != null && !contextInv.inv.data.invMuster.isContentEmpty() && contextInv.mode == 1) {
                for (String key : contextInv.freeItems.keySet()) {
                    FreeItem fi = contextInv.freeItems.get(key);
                    FreeItem fmus = contextInv.musInv.freeItems.get(key);
                    if (fmus != null) {
                        for (int i = 0; i < fi.getDataItemCount(); i++) {
                            if (fi.getDataItem(i).toString().equals(fmus.getDataItem(i).toString())) {
                                fi.getDataItem(i).fromExternalString("");
                            }
                        }
                    }
                }
            }
        }

        /* Muster neu laden */
        getNewMusInv(contextInv);

        if (templateIsInventar) {
            return;
        }

        // und nun die Inhalte der Muster-Freitextfelder uebernehmen
        if (contextInv.musInv != null && !contextInv.inv.data.invMuster.isContentEmpty()) {

            boolean isTemplate = Methods.isInTemplateRange(contextInv.inv.data.invMuster.toString());
            if (isTemplate) { /* eingetragenes muster ist vorlage und keine nummer eines inventars */

                // Bezeichnung uebernehmen
                contextInv.inv.data.bez.copyFrom(contextInv.musInv.inv.data.bez);
                contextInv.inv.data.einheit.copyFrom(contextInv.musInv.inv.data.einheit);

                if (contextInv.mode == 1) {
                    contextInv.inv.data.beschreib.copyFrom(contextInv.musInv.inv.data.beschreib);

                    if (B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true")) {
                        contextInv.contextInvFoto.invFotoFileData = readFoto(contextInv.musInv.inv);
                    }
                }
            } else { /* muster feld wurde auf ein inventar gebogen */
                String gebaeude;
                String etage;
                String raum;

                if (contextInv.updateMode == 1) {
                    gebaeude = contextInv.musInv.inv.data.gebaeude.toString();
                    etage = contextInv.musInv.inv.data.etage.toString();
                    raum = contextInv.musInv.inv.data.raum.toString();
                } else {
                    gebaeude = contextInv.inv.data.gebaeude.toString();
                    etage = contextInv.inv.data.etage.toString();
                    raum = contextInv.inv.data.raum.toString();
                }

                String orgEinheit = contextInv.musInv.inv.data.orgEinheit.toString();
                String bereich = contextInv.musInv.inv.data.bereich.toString();

                Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(contextInv.inv.pKey.manHH, CacheFilterModes.FLAT);
                // The free-item values are serialized to XML before the copy. copyFrom replaces
                // the data, including the main and sub type, so the free-item definitions have to
                // be rebuilt, and the values are then restored from this XML.
                String xml = FreeItem.freeItemsToXMLString(contextInv.freeItems, rubriken);
                // This copies all data from the source inventory. The identity and interface
                // fields below are then emptied, so the new record does not carry its asset, batch
                // or foreign-key links.
                contextInv.inv.data.copyFrom(contextInv.musInv.inv.data);
                contextInv.inv.data.abinummer.setContent("");
                contextInv.inv.data.applid.fromExternalString("");
                contextInv.inv.data.anlkey.fromExternalString("");
                contextInv.inv.data.noaAnlBu.fromExternalString("");
                contextInv.inv.data.batchnum.fromExternalString("");
                contextInv.inv.data.iskoppelnummer.setFalse();
                contextInv.inv.data.fremdschluessel.setContent("");

                // Location comes from the pattern only in updateMode 1 and otherwise keeps the
                // record's own values. Organisational unit and area always come from the pattern.
                // The copyFrom above overwrote all of them, so they are set again here.
                contextInv.inv.data.gebaeude.setContent(gebaeude);
                contextInv.inv.data.etage.setContent(etage);
                contextInv.inv.data.raum.setContent(raum);
                contextInv.inv.data.orgEinheit.setContent(orgEinheit);
                contextInv.inv.data.bereich.setContent(bereich);

                if (B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true")) {
                    if (contextInv.updateMode == 1) {
                        contextInv.contextInvFoto.invFotoFileData =readFoto(contextInv.musInv.inv);
                    } else if (contextInv.updateMode == 2) {
                        DtaZaehlListePKey pKey = new DtaZaehlListePKey();
                        pKey.gangkey.copyFrom(contextInv.gang.pKey);
                        pKey.nummer.copyFrom(contextInv.musInv.inv.pKey.nummer);
                        contextInv.contextInvFoto.invFotoFileData = readFotoTmp(pKey);
                    }
                }

                // The definitions are rebuilt for the types just copied. xmlStringToFreeItems then
                // refills the values, and the formulas are recomputed from them.
                contextInv.freeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.inv, null);

                FreeItem.xmlStringToFreeItems(xml, contextInv.freeItems);

                // nochmal alle Formeln komplett neu rechnen
                contextInv.formelParser.init(contextInv.freeItems, contextInv.formelFunctions);
                contextInv.formelParser.computeAllFormeln(false);

                // AnlBu pruefen
                initAnlBu(contextInv);
            }

            for (String key : contextInv.freeItems.keySet()) {
                FreeItem fi = contextInv.freeItems.get(key);
                FreeItem fmus = contextInv.musInv.freeItems.get(key);
                // && binds tighter than ||. A field is copied when its flag is "H", or when it is
                // "W" in mode 1, or always when the pattern is an inventory rather than a
                // template. Fields missing in the pattern are skipped.
                if (fmus != null &&
                        (fi.getMusterFlag().equals("H") ||
                                fi.getMusterFlag().equals("W") && contextInv.mode == 1 || !isTemplate))
                {
                    for (int i = 0; i < fi.getDataItemCount(); i++) {
                        // This assumes the pattern field has at least as many data items as the
                        // target field.
                        fi.getDataItem(i).copyFrom(fmus.getDataItem(i));
                    }
                }
            }
        }
    }
    
    /**
     * Checks run from cheapest to most expensive: the record, then the photo bytes, then the free
     * items. Two null photos count as equal.
     */
    public static boolean hasInvChanged(DtaInv newInv, Map<String, FreeItem> newFi, DtaInv oldInv, Map<String, FreeItem> oldFi, byte[] newFoto, byte[] oldFoto) {
        // zunächst die Inventardatensätze vergleichen
        if (!newInv.isContentEqual(oldInv)) {
            return true;
        }
        // dann das Foto
        if (newFoto == null && oldFoto != null) {
            return true;
        } else if (newFoto != null && oldFoto == null) {
            return true;
        } else if (newFoto == null && oldFoto == null) {
            // ok
        } else if (!Arrays.equals(newFoto,oldFoto)) {
            return true;
        }

        // schließlich die Freitextfelder des Inventars
        if (newFi.size() != oldFi.size()) {
            return true;
        }
        for (Map.Entry<String, FreeItem> entry : newFi.entrySet()) {
            String fiName = entry.getKey();
            if (oldFi.containsKey(fiName)) {
                FreeItem fi = entry.getValue();
                FreeItem fiOrig = oldFi.get(fiName);
                if (fi.getDataItemCount() == fiOrig.getDataItemCount()) {
                    for (int i = 0; i < fi.getDataItemCount(); i++) {
                        if (!fi.getDataItem(i).toString().trim().equals(fiOrig.getDataItem(i).toString().trim())) {
                            return true;
                        }
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    private void getNewMusInv(final ContextInv contextInv) throws Exception {
        if (contextInv.inv.data.invMuster.isContentEmpty()) {
            contextInv.musInv = null;
            return;
        }

        int rc;

        // The pattern is fetched from the inventory table in updateMode 1 or 5, or when its number
        // is in the template range. Otherwise it is read from the temporary count-list data of the
        // current gang.
        if (contextInv.updateMode == 1 || contextInv.updateMode == 5 ||
                contextInv.updateMode != 1 && Methods.isInTemplateRange(contextInv.inv.data.invMuster.toString())) {
            B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
            B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);

            ((DtaInvPKey) req.pKey).manHH.copyFrom(contextInv.inv.pKey.manHH);
            ((DtaInvPKey) req.pKey).nummer.copyFrom(contextInv.inv.data.invMuster);

            rc = dc.con.anfragen3("INVGET","IANZ",req,resp);

            if (rc==0) {
                contextInv.musInv = new ContextInv(dc);
                contextInv.musInv.inv.copyFrom(resp.data);
            }
        } else {
            B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
            B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);

            ((DtaZaehlListePKey) req.pKey).gangkey.copyFrom(contextInv.gang.pKey);
            ((DtaZaehlListePKey) req.pKey).nummer.copyFrom(contextInv.inv.data.invMuster);

            rc = dc.con.anfragen3("INVTMPGET","IANZ",req,resp);

            if (rc==0) {
                contextInv.musInv = new ContextInv(dc);
                // The temporary response only carries data, so the pattern's key is rebuilt from
                // the request's gang key and number.
                contextInv.musInv.inv.pKey.manHH.copyFrom(((DtaZaehlListePKey) req.pKey).gangkey.abikey.manHH);
                contextInv.musInv.inv.pKey.nummer.copyFrom(((DtaZaehlListePKey) req.pKey).nummer);
                contextInv.musInv.inv.data.copyFrom(resp.data);
            }
        }

        if (rc == 0) {
            contextInv.musInv.freeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.musInv.inv, null);
            contextInv.musInv.formelParser.init(contextInv.musInv.freeItems, new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()).setInv(contextInv.musInv.inv));
            contextInv.musInv.formelParser.computeAllFormeln(false);
            // The loaded pattern is always treated as updateMode 1, independent of the caller's
            // mode.
            contextInv.musInv.updateMode = 1;
        } else {
            if (Methods.isInTemplateRange(contextInv.inv.data.invMuster.toString())) {
                contextInv.getWindow().setStatusText("Muster "+contextInv.inv.data.invMuster.toString()+" nicht vorhanden.");
            } else {
                contextInv.getWindow().setStatusText("Inventar "+contextInv.inv.data.invMuster.toString()+" nicht vorhanden.");
            }
            // On any nonzero return code musInv becomes null, so callers must check for null
            // before using it.
            contextInv.musInv = null;
        }
    }

    private void initRubrikenTabDatenMap(final ContextInv contextInv) throws Exception {
        /* Alle Rubriken holen */
        contextInv.hasBewegungen = false;
        // The tabs are sorted by Position. A rubric without free-item definitions for the current
        // types gets no tab.
        contextInv.rubrikTabDatenSet = new TreeSet<>(new RubrikComparator("Position"));
        Map<String, DtaRubrik> rubrikenMap = dc.cacheManager.get(RubrikCache.class).getAll(contextInv.inv.pKey.manHH);

        for (DtaRubrik dtaRubrik : rubrikenMap.values()) {
            // hasBewegungen is taken across all rubrics, including ones that end up without a tab.
            contextInv.hasBewegungen |= dtaRubrik.data.bewegung.isTrue();
            TreeMap<String, DtaFreeItem> freeItemsMap = FidMethods.getFreeItemsDef(
                dc.cacheManager,
                contextInv.inv.pKey.manHH.mandant.toString(),
                contextInv.inv.pKey.manHH.haushalt.toString(),
                contextInv.inv.data.hauptTyp.toString(),
                contextInv.inv.data.unterTyp.toString(),
                dtaRubrik.pKey.rubrik.toString()
            );

            if (freeItemsMap.size() > 0) {
                /* bei Mustern wird der Rubriktab nur angelegt, wenn die Rubrik
                 * ein Feld mit Musterflag ungleich N enthaelt, das weder
                 * Formel noch Werte2 ist. */
                if (Methods.isInTemplateRange(contextInv.inv.pKey.nummer.toString())) {
                    boolean bFound = false;
                    for (DtaFreeItem dtaFreeItem : freeItemsMap.values()) {
                        if (!dtaFreeItem.data.musterflag.getContent().equals("N") &&
                                !dtaFreeItem.data.kategorie.getContent().trim().equals("Formel") &&
                                !dtaFreeItem.data.kategorie.getContent().trim().equals("Werte2")) {
                            bFound = true;
                            break;
                        }
                    }
                    if (!bFound) {
                        continue;
                    }
                }
                contextInv.rubrikTabDatenSet.add(dtaRubrik);
            }
        }
    }

    private void completeInvContext(final ContextInv contextInv) throws Exception {
        contextInv.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);

        // With noaAnlBu set, applid is emptied before anything else reads it.
        if (contextInv.inv.data.noaAnlBu.isTrue()) {
            contextInv.inv.data.applid.setContent("");
        }

        initHauptTyp(contextInv);
        initEinheit(contextInv);
        initGebaeude(contextInv);
        initOrgeinheit(contextInv);

        contextInv.freeItems = FidMethods.getFreeItems(dc.cacheManager, contextInv.inv,null);
        // These are three independent copies for the temporary, original and old states, so
        // editing one does not affect the others.
        contextInv.tempFreeItems = B2Utils.deepCopyMap(contextInv.freeItems);
        contextInv.origFreeItems = B2Utils.deepCopyMap(contextInv.freeItems);
        contextInv.oldFreeItems = B2Utils.deepCopyMap(contextInv.freeItems);
        initRubrikenTabDatenMap(contextInv);

        // The pattern and the history are only loaded outside mode 1.
        if (contextInv.mode != 1) {
            /* hole das neue Muster falls eingetragen */
            getNewMusInv(contextInv);

            /* HISTORIE */
            contextInv.historie.clear();
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHisReq);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHisResp);
            ((DtaHisSKey01) req.sKey).invPkey.copyFrom(contextInv.inv.pKey);
            ((DtaHisSKey01) req.sKey).whereKlausel.fromExternalString("");
            // The maximal token requests the history from the start.
            req.token.setContent("999999999999999999");
            if (dc.con.anfragen3("HISQRY","IQRY",req,resp) == 0) {
                contextInv.histToken.copyFrom(resp.token);
                for (int i=0; i < resp.count.getContent(); i++) {
                    contextInv.historie.add((DtaHis)resp.getZeile(i));
                }
                // The more button appears when a full page came back, so further rows may exist.
                // An exactly full last page still shows it.
                contextInv.histMoreButton = resp.count.getContent() == resp.zeile.length;
            }
        }

        contextInv.formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), DialogController.getInstance().user.getUser()).setInv(contextInv.inv);

        initAnlBu(contextInv);

        // The snapshot is taken after all init steps, so changes made by initialisation do not
        // count as user edits.
        contextInv.oldInv = new DtaInv();
        contextInv.oldInv.copyFrom(contextInv.inv);

        contextInv.mMuster = CtrlInventar.getMuster(dc.con, contextInv.inv.pKey.manHH.mandant.toString(), contextInv.inv.pKey.manHH.haushalt.toString(), contextInv.inv.data.hauptTyp.toString(), contextInv.inv.data.unterTyp.toString(), contextInv.mode == 1);
    }

}
