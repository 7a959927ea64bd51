/*
 * Drives the dialog that adds, changes or deletes a Buchungskreis of a Mandant. onInitContext
 * takes the user and the selected row from the Mandanten query context and works out the mode from
 * the action code. It then fills the context's lookup maps (label types, label layouts,
 * connections, tableaus) and the enabled flags, and finally snapshots origValue. The screen then
 * calls the getters for descriptions, and the *Changed handlers, which rebuild the dependent maps
 * and recompute the flags from the current editValue. Saving and deleting go through the Mandanten
 * service, and leaving with UP asks whether to save when editValue differs from origValue.
 */
package de.ixnovo.Kai.client.mandanten;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.IFormatter;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.AnlTableauCache;
import de.ixnovo.Kai.cache.ConnectionCache;
import de.ixnovo.Kai.cache.EtiLayCache;
import de.ixnovo.Kai.cache.EtiTypCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.Kai.data.DtaEtiTypPKey;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.formatter.StandardPattern;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.utils.comparator.DtaEtiTypStringComparator;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.spring.PojoHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlBuchungskreis extends SubCtrl {

    @Autowired
    private ServiceProvider serviceProvider;

    public CtrlBuchungskreis() {
        super(ContextBuchungskreis.class);
    }

    @Override
    public void onInitContext(B2Action action, B2DialogContext newContext) throws Throwable {
        if (newContext instanceof ContextBuchungskreis) {
            ContextBuchungskreis context = (ContextBuchungskreis) newContext;
            // User and editValue are only taken over when the dialog is opened from the Mandanten
            // query; the steps below read context.user and context.editValue, so these must
            // already be set. A selected Buchungskreis is edited through a clone. A selected
            // Mandant yields a new Buchungskreis under that Mandant with StandardPattern as its
            // number format class.
            if (action.getContext() instanceof ContextMandantenQry) {
                ContextMandantenQry contextMandantenVerwaltung = (ContextMandantenQry) action.getContext();
                context.user = contextMandantenVerwaltung.user;
                if (contextMandantenVerwaltung.selectedValue instanceof Buchungskreis) {
                    context.editValue = (Buchungskreis) PojoHelper.createPojoClone(contextMandantenVerwaltung.selectedValue);
                } else {
                    context.editValue = new Buchungskreis();
                    context.editValue.setMandant(((Mandant) contextMandantenVerwaltung.selectedValue).getMandant());
                    context.editValue.setInvnumformatclass(StandardPattern.class.getName());
                }
            }

            // Order matters: initDialog sets the mode and the license flag that initCon and
            // initTableaus read, and initTableaus looks up the connection in the conMap that
            // initCon built. initButtons tests all of these maps, so it runs last.
            initDialog(action, context);
            initEti(context);
            initCon(context);
            initTableaus(context);
            initButtons(context);

            // The clearing comes after the init steps, so those steps worked with the source row's
            // Mandant and Buckr; the user then has to enter a new key and name.
            if (context.isModeInsert()) {
                context.editValue.setId(null);
                context.editValue.setBuckr(null);
                context.editValue.setBezeichnung(null);
            } else if (context.isModeUpdate()) {
                // Buchungskreis "0000" never gets an editable number format. For any other key the
                // format stays editable only while the count of inventory rows for this Mandant
                // and Buckr is zero. If the query call does not return 0, the flag keeps the value
                // initDialog set, which is true in update mode.
                if (context.editValue.getBuckr().equals("0000")) {
                    context.isInvnumFormatClassEditable = false;
                } else {
                    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
                    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
                    ((DtaInvSKey01) req.sKey).manHH.mandant.fromExternalString(context.editValue.getMandant());
                    ((DtaInvSKey01) req.sKey).manHH.haushalt.fromExternalString(context.editValue.getBuckr());
                    if (dc.con.anfragen3("INVQRY", "CNT", req, resp) == 0) {
                        context.isInvnumFormatClassEditable = ((DtaCountData) resp.getZeile(0)).count.getContent() == 0;
                    }
                }
            }

            // The snapshot is taken after the insert-mode clearing, so confirmChanges compares
            // against the state the user first saw.
            context.origValue = PojoHelper.createPojoClone(context.editValue);
        }
    }

    /**
     * Only the UP operation with a ContextBuchungskreis on top of the stack runs the save prompt,
     * and its result is passed back; every other case returns true.
     */
    @Override
    public boolean beforeRemoveContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
        if (opecod.equals("UP") && contextStack.peek() instanceof ContextBuchungskreis) {
            return confirmChanges((ContextBuchungskreis) contextStack.peek());
        }
        return true;
    }

    /**
     * Returns true at once when nothing changed. Otherwise the user answers Yes/No/Cancel: Cancel
     * or closing the prompt returns false, Yes saves through doInsert or doUpdate depending on the
     * mode, and No returns true without saving. A failing save throws out of this method.
     */
    private boolean confirmChanges(ContextBuchungskreis context) throws Exception {
        if (!context.editValue.equals(context.origValue)) {
            B2DialogWindow window = context.getWindow();
            int rc = JOptionPane.showConfirmDialog(window.getDesktopPane(), "Sollen die Änderungen gespeichert werden?", "Mandant speichern?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION)
                return false;
            else if (rc == JOptionPane.YES_OPTION) {
                if (context.isModeInsert()) {
                    doInsert(context);
                } else {
                    doUpdate(context);
                }
            }
        }
        return true;
    }

    private void initDialog(B2Action action, ContextBuchungskreis context) throws ServiceException {

        // Action codes other than these three leave the mode and caption as they were.
        if (action.getActionCode().equals("!insertBuckr")) {
            context.setModeInsert();
            context.setCaption("Buchungskreis hinzufügen");
        } else if (action.getActionCode().equals("!updateBuckr")) {
            context.setModeUpdate();
            context.setCaption("Buchungskreis ändern");
        } else if (action.getActionCode().equals("!deleteBuckr")) {
            context.setModeDelete();
            context.setCaption("Buchungskreis löschen");
        }

        // The Mandant is fetched only to ask whether the ANLBU feature is licensed. That flag
        // decides whether the Anlagenbuch page is offered and whether connections and tableaus are
        // loaded at all.
        Mandant mandant = serviceProvider.getMandantenService().getMandant(context.user, context.editValue.getMandant());
        context.isFeatureAnlbuLicensed = serviceProvider.getLizenzService().isFeatureLizensiert(mandant, LizenzFeature.ANLBU);
        // A starting value only: update mode may narrow it in onInitContext, and delete mode gets
        // false.
        context.isInvnumFormatClassEditable = context.isModeInsert() || context.isModeUpdate();

        // LinkedHashMap keeps insertion order, so the pages appear as Grunddaten, Begriffe and
        // then, if licensed, Anlagenbuch; each page name maps to its include file.
        context.pageList = new LinkedHashMap<>();
        context.pageList.put("Grunddaten", "grunddatenInclude.xml");
        context.pageList.put("Begriffe", "begriffeInclude.xml");
        if (context.isFeatureAnlbuLicensed)
            context.pageList.put("Anlagenbuch", "anlbu.xml");
        context.selectedPage = "Grunddaten";

        context.formatterClassNameList = InvNumFormatterFactory.getFormatterClassNames();

        // Label types are sorted with DtaEtiTypStringComparator. Insert mode lists the cache
        // defaults. Other modes list the Mandant's own types with trimmed keys, so they can be
        // looked up by the value in editValue.
        context.etiTypMap = new TreeMap<>(DtaEtiTypStringComparator.getInstance());
        if(context.isModeInsert()) context.etiTypMap.putAll(dc.cacheManager.get(EtiTypCache.class).getAllDefaultValues());
        else {
            for(Map.Entry<String,DtaEtiTyp> entry: dc.cacheManager.get(EtiTypCache.class).getAll(PojoConverter.convertToDataGroup(context.editValue, DtaMandantPKey.class)).entrySet())
                context.etiTypMap.put(entry.getKey().trim(), entry.getValue());
        }

        // Written as "0000".equals so that a null Buckr gives false instead of throwing.
        context.isBK0000 = "0000".equals(context.editValue.getBuckr());
    }

    /**
     * Recomputes every enabled flag from editValue and the maps; each handler below calls it after
     * a change. The flags cascade: isInvnummerVorbEnabled needs auto numbering enabled and
     * switched on. The connection box needs editable mode, Anlagenbuch not switched off and at
     * least one connection. Each tableau box also needs a chosen connection and a non-empty list
     * of its tableaus.
     */
    private void initButtons(ContextBuchungskreis context) {
        // A null format class disables auto numbering.
        boolean canIncrement = context.editValue.getInvnumformatclass() != null && InvNumFormatterFactory.getFormatterByClassName(context.editValue.getInvnumformatclass()).canIncrement();
        boolean isEditable = context.isModeInsert() || context.isModeUpdate();
        context.isAutoInvNumEnabled = isEditable && canIncrement;
        // A null autoinvnum counts as switched off.
        context.isInvnummerVorbEnabled = context.isAutoInvNumEnabled && context.editValue.getAutoinvnum() != null && context.editValue.getAutoinvnum();
        context.isChkNoanlbuEnabled = isEditable;
        context.isCbxConEnabled = isEditable && !context.editValue.getNoanlbu() && !context.conMap.isEmpty();
        context.isCbxDlgTabEnabled = context.isCbxConEnabled && context.editValue.getConname() != null && !context.editValue.getConname().isEmpty() && !context.dlgMap.isEmpty();
        context.isCbxImpTabEnabled = context.isCbxConEnabled && context.editValue.getConname() != null && !context.editValue.getConname().isEmpty() && !context.impMap.isEmpty();
        context.isCbxExpTabEnabled = context.isCbxConEnabled && context.editValue.getConname() != null && !context.editValue.getConname().isEmpty() && !context.expMap.isEmpty();
    }

    /**
     * Rebuilds the layout map for the chosen label type, keyed by trimmed key; with no type chosen
     * the map stays empty and the layout in editValue is cleared. Insert mode takes the cache
     * defaults for that type, other modes the FLAT-filtered entries for this Mandant.
     */
    private void initEti(ContextBuchungskreis context) {
        context.etiLayMap = new TreeMap<>();
        if(context.editValue.getEtityp()!=null && !context.editValue.getEtityp().isEmpty()) {
            DtaEtiTypPKey pKey = new DtaEtiTypPKey();
            pKey.manHH.copyFrom(PojoConverter.convertToDataGroup(context.editValue, DtaMandantPKey.class));
            pKey.etityp.fromExternalString(context.editValue.getEtityp());
            if (context.isModeInsert())
                context.etiLayMap.putAll(dc.cacheManager.get(EtiLayCache.class).getAllDefaultValues(pKey));
            else {
                for(Map.Entry<String,DtaEtiLay> entry: dc.cacheManager.get(EtiLayCache.class).getAll(pKey, CacheFilterModes.FLAT).entrySet())
                    context.etiLayMap.put(entry.getKey().trim(), entry.getValue());
            }
        }
        else context.editValue.setEtilay(null);
    }

    /**
     * Connections are only loaded when ANLBU is licensed, so without the license conMap stays
     * empty and isCbxConEnabled stays false.
     */
    private void initCon(ContextBuchungskreis context) {
        context.conMap = new TreeMap<>();
        if (context.isFeatureAnlbuLicensed) {
            for (DtaConnection dta : dc.cacheManager.get(ConnectionCache.class).getAll(PojoConverter.convertToDataGroup(context.editValue, DtaMandantPKey.class)).values()) {
                context.conMap.put(dta.pKey.name.getContent().trim(), dta);
            }
        }
    }

    /**
     * The three maps are recreated on each call, so switching connections drops the previous
     * connection's tableaus. They stay empty without the license, without a connection name, or
     * when that name is not in conMap.
     */
    private void initTableaus(ContextBuchungskreis context) throws DatabaseException {
        context.dlgMap = new TreeMap<>();
        context.impMap = new TreeMap<>();
        context.expMap = new TreeMap<>();

        if (context.isFeatureAnlbuLicensed) {
            DtaConnection dtaCon = context.editValue.getConname() == null ? null : context.conMap.get(context.editValue.getConname());
            if (dtaCon != null) {
                context.dlgMap.putAll(getTableaus(context.editValue.getMandant(), context.editValue.getBuckr(), dtaCon.data.applid.toString().trim(), "Dialog"));
                context.impMap.putAll(getTableaus(context.editValue.getMandant(), context.editValue.getBuckr(), dtaCon.data.applid.toString().trim(), "Import"));
                context.expMap.putAll(getTableaus(context.editValue.getMandant(), context.editValue.getBuckr(), dtaCon.data.applid.toString().trim(), "Export"));
            }
        }
    }

    /**
     * Takes all tableaus cached under the Mandant/Buckr key and keeps those whose trimmed
     * application id and mode equal the arguments, keyed by trimmed tabname. For example, with
     * applID "X" and mode "Import", a tableau with applid "X " and applmode "Import" is kept, and
     * one with applmode "Export" is not.
     */
    private Map<String, DtaAnlTab> getTableaus(String mandant, String bucKr, String applID, String mode) throws DatabaseException {
        Map<String, DtaAnlTab> result = new TreeMap<>();

        Buchungskreis buckr = new Buchungskreis();
        buckr.setMandant(mandant);
        buckr.setBuckr(bucKr);

        Map<String, DtaAnlTab> mTabs = dc.cacheManager.get(AnlTableauCache.class).getAll(KeyConverter.getMandantKey(mandant, bucKr));
        for (DtaAnlTab dta : mTabs.values()) {
            if (dta.data.applid.toString().trim().equals(applID) && dta.data.applmode.toString().trim().equals(mode)) {
                result.put(dta.pKey.tabname.getContent().trim(), dta);
            }
        }

        return result;
    }

    private void doInsert(ContextBuchungskreis context) throws DatabaseException, ServiceException {
        // The object returned by the service replaces editValue, so any values it carries back are
        // shown afterwards.
        context.editValue = serviceProvider.getMandantenService().saveBuchungskreis(context.user, context.editValue);
        context.getWindow().setStatusText("Buchungskreis hinzugefügt.");
    }

    private void doUpdate(ContextBuchungskreis context) throws DatabaseException, ServiceException {
        context.editValue = serviceProvider.getMandantenService().saveBuchungskreis(context.user, context.editValue);
        context.getWindow().setStatusText("Buchungskreis geändert.");
    }

    /**
     * Called only from delete(); confirmChanges never deletes.
     */
    private void doDelete(ContextBuchungskreis context) throws DatabaseException, ServiceException {
        serviceProvider.getMandantenService().deleteBuchungskreis(context.user, context.editValue);
        context.getWindow().setStatusText("Buchungskreis gelöscht.");
    }

    public boolean isPageActive(ContextBuchungskreis context, String s) {
        return context.selectedPage.equals(s);
    }

    public String getSelectedPage(ContextBuchungskreis context) {
        return context.selectedPage;
    }

    /**
     * Any label that contains a page name selects that page, checked in the order Grunddaten,
     * Begriffe, Anlagenbuch. Anything else sets null, for which getIncludeFile returns null.
     */
    public void setSelectedPage(ContextBuchungskreis context, String value) {
        if (value.contains("Grunddaten"))
            context.selectedPage = "Grunddaten";
        else if (value.contains("Begriffe"))
            context.selectedPage = "Begriffe";
        else if (value.contains("Anlagenbuch"))
            context.selectedPage = "Anlagenbuch";
        else
            context.selectedPage = null;
    }

    public String getIncludeFile(ContextBuchungskreis context) {
        return context.pageList.get(context.selectedPage);
    }

    /**
     * Returns null when no type is chosen or the chosen key is not in etiTypMap; the getters below
     * follow the same pattern with their own maps.
     */
    public String getEtitypbez(ContextBuchungskreis context) {
        if (context.editValue.getEtityp() != null) {
            DtaEtiTyp dtaEtiTyp = context.etiTypMap.get(context.editValue.getEtityp());
            if (dtaEtiTyp != null) {
                return dtaEtiTyp.data.bezeichnung.toString();
            }
        }
        return null;
    }

    public String getEtilaybez(ContextBuchungskreis context) {
        if (context.editValue.getEtilay() != null) {
            DtaEtiLay dtaEtiLay = context.etiLayMap.get(context.editValue.getEtilay());
            if (dtaEtiLay != null) {
                return dtaEtiLay.data.bezeichnung.toString();
            }
        }
        return null;
    }


    /**
     * Without a format class the length falls back to 10. Otherwise it is the size reported by the
     * formatter the factory returns for that class name.
     */
    public int getInvnumlen(ContextBuchungskreis context) {
        if (context.editValue.getInvnumformatclass() == null || context.editValue.getInvnumformatclass().isEmpty())
            return 10;

        IFormatter formatter = InvNumFormatterFactory.getFormatterByClassName(context.editValue.getInvnumformatclass());
        return formatter.getSize();
    }

    public String getConbez(ContextBuchungskreis context) {
        if (context.editValue.getConname() != null) {
            DtaConnection dtaCon = context.conMap.get(context.editValue.getConname());
            if (dtaCon != null) {
                return dtaCon.data.bezeichnung.toString();
            }
        }
        return null;
    }

    /**
     * Can return null after a connection change, because initTableaus rebuilds dlgMap and a
     * previously chosen tableau may not be in it.
     */
    public String getDialogtabbez(ContextBuchungskreis context) {
        if (context.editValue.getDialogtab() != null) {
            DtaAnlTab dtaAnlTab = context.dlgMap.get(context.editValue.getDialogtab());
            if (dtaAnlTab != null) {
                return dtaAnlTab.data.bezeichnung.toString();
            }
        }
        return null;
    }

    public String getImporttabbez(ContextBuchungskreis context) {
        if (context.editValue.getImporttab() != null) {
            DtaAnlTab dtaAnlTab = context.impMap.get(context.editValue.getImporttab());
            if (dtaAnlTab != null) {
                return dtaAnlTab.data.bezeichnung.toString();
            }
        }
        return null;
    }

    public String getExporttabbez(ContextBuchungskreis context) {
        if (context.editValue.getExporttab() != null) {
            DtaAnlTab dtaAnlTab = context.expMap.get(context.editValue.getExporttab());
            if (dtaAnlTab != null) {
                return dtaAnlTab.data.bezeichnung.toString();
            }
        }
        return null;
    }

    /**
     * Saves and then pops the context; if the save throws, popContext is not reached.
     */
    public void insert(ContextBuchungskreis context) throws DatabaseException, ServiceException {
        doInsert(context);
        context.getWindow().popContext();
    }

    public void update(ContextBuchungskreis context) throws DatabaseException, ServiceException {
        doUpdate(context);
        context.getWindow().popContext();
    }

    public void delete(ContextBuchungskreis context) throws DatabaseException, ServiceException {
        doDelete(context);
        context.getWindow().popContext();
    }

    public void pageChanged(ContextBuchungskreis context) {
        initButtons(context);
    }

    /**
     * After the layout map has been rebuilt for the new type, a layout that is no longer offered
     * is cleared. initEti itself already clears the layout when no type is chosen.
     */
    public void etiTypChanged(ContextBuchungskreis context) {
        initEti(context);
        if (context.editValue.getEtilay() != null && !context.etiLayMap.containsKey(context.editValue.getEtilay()))
            context.editValue.setEtilay(null);
    }


    /**
     * A null result from the directory dialog leaves exportdir unchanged.
     */
    public void chooseFolder(ContextBuchungskreis context) {
        String docPath = Methods2.showExportDirectoryOpenDialog(context, context.user, "Import/Export-Verzeichnis", null, "Auswählen", false, false);
        if(docPath!=null)
            context.editValue.setExportdir(docPath);
    }

    /**
     * These changes only affect the enabled flags, so recomputing them is enough.
     */
    public void invNumFormatClassChanged(ContextBuchungskreis context) {
        initButtons(context);
    }

    public void autoInvNumChanged(ContextBuchungskreis context) {
        initButtons(context);
    }

    public void noanlbuChanged(ContextBuchungskreis context) {
        initButtons(context);
    }

    /**
     * The chosen connection decides which tableaus are listed, so the maps are rebuilt before the
     * flags that test them for emptiness.
     */
    public void conChanged(ContextBuchungskreis context) throws DatabaseException {
        initTableaus(context);
        initButtons(context);
    }

    public String getInvnumformatclassbez(ContextBuchungskreis context) {
        return InvNumFormatterFactory.getFormatterName(context.editValue.getInvnumformatclass());
    }
}
