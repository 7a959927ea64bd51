/*
 * Builds a printed inventory list from one layout definition. The constructor reads the chosen
 * free fields, history fields and page break level and, when history is printed, appends two
 * history factories to vPeFactory; preparePrint must run after it. preparePrint pages inventories
 * from the server and turns each into a branch of the root tree through getFreeItems and
 * putToInfoNode: group nodes per sort level, then the inventory node, then history and detail
 * nodes. The tree is sorted and computed, with this class as computer summing amounts, counts and
 * quantities into parents and evaluating formula fields. printNode then walks the tree depth first
 * and places each level's paper elements from its PEFactory on peSeite, breaking pages through
 * vollH, vollF, seiteBeginnen and seiteBeenden, which share the level-indexed element arrays,
 * seite and maxGroupHead.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FormelParserElement;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.inventar.ContextInvQry;
import de.ixnovo.Kai.client.layoutdef.ContextLayoutDefQry;
import de.ixnovo.Kai.client.layoutdef.CtrlLayoutDef;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaLayoutDef;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.print.factories.AnlageGutAktiv;
import de.ixnovo.Kai.print.factories.Deckblatt;
import de.ixnovo.Kai.print.factories.InvHistorieDeta;
import de.ixnovo.Kai.print.factories.InvHistorieTop;
import de.ixnovo.Kai.print.factories.PEFactory;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.Kai.utils.comparator.InvComparator;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.AbstractDefString;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PaperElement;
import de.ixnovo.javaPrint.B2StringNodeID;

import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Inventarliste nach einer Layoutdefinition
 */
public class LayoutInvListe extends AbstractDefString implements B2Constants, AbstractComputer {
  /**
   * Walk pointer of putToInfoNode: reset to root for each inventory, moved down through the group
   * nodes, then set to the inventory node as parent of its history nodes.
   */
  B2InfoNode currentNode; // für Dynamische Totale
  private DialogController dc;
  /**
   * ';'-separated sort field lists of factories 1 up to the last original one, so entry k belongs
   * to level k+1; the last entry is the inventory level and is not used for grouping.
   */
  private List<String> vSort = new ArrayList<>();
  private List<PEFactory> vPeFactory;
  /**
   * Layout's free field names; getFreeItems compares each trimmed entry with a field's trimmed
   * name.
   */
  public String[] stringFreeItem;
  /**
   * Layout's history field names behind a leading ';', so that a search for ';NAME;' can also hit
   * the first entry; putToInfoNode searches with upper-case names.
   */
  private String stringHistItem;
  /**
   * Free field definitions for the user's manHH, by field name and then by a key of main type (3),
   * sub type (3) and name (8 characters); blanks in the type part mark the less specific
   * definitions.
   */
  public Map<String, Map<String, DtaFreeItem>> mapFreeDef = new TreeMap<>();
  /**
   * One template per free field of type "summieren" or "berechnen" met so far, filled by
   * getFreeItems; compute adds child values into parents for the "summieren" ones.
   */
  public Map<String, FreeItem> mSummenFelder = new TreeMap<>();
  /**
   * Quantity keys "MENGE-<unit>" met so far, mapped to their unit, so compute can add quantities
   * per unit.
   */
  public Map<String, String> mMengenFelder = new TreeMap<>();
  public FormelFunctions formelFunctions = null;
  /**
   * Page being laid out: seiteBeginnen reinitializes it, each put is followed by moving it down,
   * and seiteBeenden hands it to collectPage.
   */
  private B2PaperElement peSeite = new B2PaperElement(this, new int[]{75, 25, 1900, 100});
  private int seite = 0;
  /**
   * One container shared by every page's "Seite n von" text; seiteBeginnen sets it to the current
   * page number, so after the last page it holds the page count.
   */
  private B2InfoContainer lastPage;
  /**
   * Paper elements per tree level, indexed by the node ID type: pT page top, pB page bottom, pH
   * page head, pF page foot, gT group top, gB group bottom, gH group head list, gF group foot;
   * sized in preparePrint and filled by eintragenMitKindern from the level's factory.
   */
  private B2PaperElement[] pT;
  private B2PaperElement[] pB;
  private B2PaperElement[] pH;
  private B2PaperElement[] pF;
  private B2PaperElement[] gT;
  private B2PaperElement[] gB;
  private List[] gH;
  private B2PaperElement[] gF;
  /**
   * Cover sheet factory; its page top and first group head are put on page 1.
   */
  private PEFactory deckBlatt;
  public ContextLayoutDefQry cldq;
  private int seitenWechsel = 0; //Zeigt an, ab welcher Stufe ein Seitenumbruch stattfindet

  /**
   * -2 right after a page start, -1 after a break caused by a footer, otherwise the deepest level
   * whose group head has been printed; printNode tests for a page break when a new node is at that
   * level or higher, or after a footer break.
   */
  private int maxGroupHead;

  private String fussZeile;
  public boolean invHistShow = false; // Flag, ob Historie existiert
  public boolean invHistSelect = false; // Flag, ob Historie vorhanden sein muss
  private String whereKlausel;
  private B2ProgressBar pbar;

  private int invNr = 0;
  /**
   * Store handed to each FormelParserElement.getInstance call in buildFormelHash.
   */
  private Hashtable<String, String> parsedFormulas = new Hashtable<>();


  /**
   * Reads the layout definition from cldq and prepares the state preparePrint needs; the given
   * vPeFactory list is kept and, with history, grows by two entries.
   */
  public LayoutInvListe(B2ProgressBar pbar
      , ContextLayoutDefQry cldq
      , List<PEFactory> vPeFactory
      , Properties p) {
    this.pbar = pbar;
    this.cldq = cldq;
    this.vPeFactory = vPeFactory;
    whereKlausel = cldq.whereKlausel;
    //Liste der zu druckenden freien Felder aus dem Layout-Def-Record
    stringFreeItem = (cldq.selectedItem.data.freeitems1.toString().trim()
          + cldq.selectedItem.data.freeitems2.toString().trim()
          + cldq.selectedItem.data.freeitems3.toString().trim()).split(";", -1);
    dc = DialogController.getInstance();
    // seitenWechsel is still 0 here, so the first branch is taken only for an empty factory list;
    // otherwise the layout's page break level is used.
    if (seitenWechsel > vPeFactory.size() - 1) {
      seitenWechsel = 0;
    } else {
      seitenWechsel = cldq.selectedItem.data.pageBreakLevel.getContent();
    }
    properties = p;
    fussZeile = cldq.selectedItem.data.name.toString().trim(); //Name des Layout-Def Records zum drucken in Fuss
    //Nur Änderungsliste ist = mit Historie
    if (cldq.contextSelect.listArt.toString().trim().equals("Änderung")) {
      // A change list ("Änderung") requires history: putToInfoNode then drops inventories without
      // matching history.
      invHistSelect = true;
      invHistShow = true;
    } else {
      invHistSelect = false;
    }
    DtaLayoutDef ldef = cldq.selectedItem;

    // Historienfelder aus der Layoutdefinition; Historie nur drucken, wenn welche angegeben sind
    stringHistItem = ";" + ldef.data.hisFelder1.toString().trim()
          + ldef.data.hisFelder2.toString().trim()
          + ldef.data.hisFelder3.toString().trim();

    // Whether history is printed is decided here by hisFelder1 alone, replacing the value set
    // above.
    if (ldef.data.hisFelder1.toString().trim().length() > 0) {
      invHistShow = true;
    } else {
      invHistShow = false;
    }
    // Factory 0 belongs to the root, so sort fields start at factory 1.
    for (int i = 1; i < vPeFactory.size(); i++) {
      vSort.add((vPeFactory.get(i)).getSortFields());
    }

    // Last factory before any history factory is appended, i.e. the inventory level.
    PEFactory peFI = vPeFactory.get(vPeFactory.size() - 1);
    // Ohne Historien- und Zusatzfelder: Gruppenkopf der letzten Stufe
    if (ldef.data.hisFelder1.toString().trim().length() == 0 &&
          cldq.selectedItem.data.freeitems1.toString().trim().length() == 0) {
      peFI.setGroupTop(true);
    }
    // Wenn Gruppierung auf Ohne, auch keine Historie drucken!
    if (peFI.getVariante().equals("ohne")) {
      invHistShow = false;
    }

    // PEFactories für InvHistorie!
    if (invHistShow) {
      // The two factories become the history level (inventory level + 1) and the detail level (+
      // 2) used in putToInfoNode; e.g. root, two groups and inventory give levels 0 to 3, history
      // 4, details 5. A failure is logged and construction continues.
      PEFactory peF = vPeFactory.get(0);
      try {
        peF = new InvHistorieTop();
        vPeFactory.add(peF);             // invHist TOP
        peF = new InvHistorieDeta();
        vPeFactory.add(peF);             // invHist DETA
      } catch (Exception e) {
        B2Protocol.getInstance().error(e);
      }
    }

    // Bound to the user and the getBuckr value; preparePrint sets the current inventory on it
    // before each row is evaluated.
    formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dc.user.getBuckr()  );
  }

  /**
   * Fixed page settings: orientation value 1 and no margins.
   */
  public int getOrientation() {
    return 1;
  }

  public int getRandLinks() {
    return 0;
  }

  public int getRandRechts() {
    return 0;
  }

  public int getRandOben() {
    return 0;
  }

  public void analyseLine(String s) throws Exception {

  }


  /**
   * Loads the inventories, builds and computes the tree, then lays out every page; throws when an
   * AnlageGutAktiv level is used without an initialized AnlBuProxy, on a server error code and on
   * cancellation through the progress bar.
   */
  public void preparePrint() throws Exception {

    for (int ix1 = 1; ix1 < vPeFactory.size(); ix1++) {
      if (vPeFactory.get(ix1) instanceof AnlageGutAktiv) {
        if(!AnlBuProxy.getInstance().isInitialized()) throw new Exception("Die Liste kann nur mit einer konfigurierten Anlagenschnittstelle erstellt werden.");
      }
    }

    // Makes this class root's computer; mapFreeDef is then loaded before the first getFreeItems
    // call, which looks definitions up in it.
    root.setComputer(this);

    // holen aller Defs dieses Mandanten
    mapFreeDef = CtrlLayoutDef.collectFreeItemsDef(dc.user.getManHH());

    // Stapel
    if (cldq.isStapel) {
      // Batch mode: inventories come from the current Stapel selection rather than a where clause,
      // and the progress range is the size of that selection.
      int count = 0;
      pbar.setProgressRange(0, Stapel.getInstance().values().size());
      B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvStapelReq);
      B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
      // The request key is the manHH key, filled from the user.
      DtaMandantPKey manHH = (DtaMandantPKey) req.sKey;
      manHH.copyFrom(dc.user.getManHH());
      ContextInvQry contextInvQry = new ContextInvQry(dc);
      contextInvQry.suchArt.copyFrom(cldq.suchArt);
      contextInvQry.zuordnung.copyFrom(cldq.zuordnung);
      contextInvQry.isStapel=cldq.isStapel;
      contextInvQry.result = new TreeMap<>(new InvComparator());
      // Opcode by search kind: M gives STQM; A gives STQA without an assignment, otherwise STA
      // plus the Zuordnung constant's name; anything else gives STQY.
      String opCode; // bestimmen des opcodes
      if (cldq.suchArt.toString().trim().equals(SuchArt.M.getCaption())) opCode = "STQM";
      else if (cldq.suchArt.toString().trim().equals(SuchArt.A.getCaption())) {
        if (cldq.zuordnung.isContentEmpty()) opCode = "STQA";
        else opCode = "STA" + Zuordnung.fromString(cldq.zuordnung.getContent()).name();
      } else opCode = "STQY";

      int returnCode = dc.con.anfragen3("INVQRY",opCode,req,resp);

      // Paging: each response brings resp.count rows and a token, which is copied into the request
      // for the next call; the loop ends on an empty page, a nonzero code or a cancel, and a
      // nonzero code is thrown afterwards.
      while (returnCode == 0 && resp.count.getContent() != 0 && !pbar.isCancelled()
      ) {
        for (int i = 0; i < resp.count.getContent(); i++) {
          count++;
          pbar.setProgressValue(count);
          DtaInv inv = new DtaInv();
          inv.copyFrom(resp.getZeile(i));

          // The formula functions must see this inventory before its rubric visibility and free
          // fields are evaluated.
          formelFunctions.setInv(inv);

          TreeMap<String, FreeItem> map = getFreeItems(inv);

          putToInfoNode(inv, map);
          // Cancelling inside a page stops at once with an exception.
          if (pbar.isCancelled()) {
            throw new Exception("Vorgang abgebrochen.");
          }
        } //for
        req.token.copyFrom(resp.token);
        returnCode = dc.con.anfragen3("INVQRY",opCode,req,resp);
      } //end while
      if (returnCode != 0) {
        throw new Exception(dc.con.getMessage());
      }
    } // end if stapel!
    else {

    // Anzahl ermitteln, dann Inventare lesen
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
    // Non-batch mode first asks for the number of matching inventories (CNT) with the list
    // context's selection to size the progress bar; the same request key then drives the IQRY
    // paging.
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
    ((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());
    ((DtaInvSKey01) req.sKey).whereKlausel.fromExternalString(whereKlausel);
    ((DtaInvSKey01) req.sKey).kennzDatumVon.copyFrom(cldq.contextSelect.kennzDatumVon);
    ((DtaInvSKey01) req.sKey).datumVon.copyFrom(cldq.contextSelect.invDatumVon);
    ((DtaInvSKey01) req.sKey).kennzDatumBis.copyFrom(cldq.contextSelect.kennzDatumBis);
    ((DtaInvSKey01) req.sKey).datumBis.copyFrom(cldq.contextSelect.invDatumBis);
    ((DtaInvSKey01) req.sKey).listArt.copyFrom(cldq.contextSelect.listArt);
    ((DtaInvSKey01) req.sKey).status.copyFrom(cldq.contextSelect.status);
    int returnCode = dc.con.anfragen3("INVQRY", "CNT", req, resp);
    if (returnCode != 0)
      throw new Exception(dc.con.getMessage());
    // The count comes in the first row of the count response.
    int recordCount = ((DtaCountData) resp.getZeile(0)).count.getContent();
    // With no matches nothing is read and the tree stays empty.
    if (recordCount > 0) {
      pbar.setProgressRange(0, recordCount);

      // Inventory rows need the inventory response type, so resp is replaced before paging starts
      // from an empty token.
      resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
      int count = 0;
      req.token.fromExternalString("");

      returnCode = dc.con.anfragen3("INVQRY", "IQRY", req, resp);

      // Same paging as in batch mode, with opcode IQRY.
      while (returnCode == 0 && resp.count.getContent() != 0 && !pbar.isCancelled()
      ) {
        for (int i = 0; i < resp.count.getContent(); i++) {
          count++;
          pbar.setProgressValue(count);
          DtaInv inv = new DtaInv();
          inv.copyFrom(resp.getZeile(i));

          formelFunctions.setInv(inv);

          TreeMap<String, FreeItem> map = getFreeItems(inv);

          putToInfoNode(inv, map);
          if (pbar.isCancelled()) {
            throw new Exception("Vorgang abgebrochen.");
          }
        } //for
        req.token.copyFrom(resp.token);
        returnCode = dc.con.anfragen3("INVQRY", "IQRY", req, resp);
      } //end while
      if (returnCode != 0) {
        throw new Exception(dc.con.getMessage());
      }
    }
    } //ELSE

    // A cancel between pages ends the while loop without an exception, so it is checked again
    // here.
    if (pbar.isCancelled()) {
      throw new Exception("Vorgang abgebrochen.");
    }

    // Sorting and computing run once every inventory is in the tree and before any paper element
    // is built from it.
    root.sort();
    root.compute();
    seite = 0;
    // Page numbering restarts; lastPage starts as "0" and each seiteBeginnen raises it.
    lastPage = new B2InfoContainer("" + seite);

    deckBlatt = new Deckblatt();
    deckBlatt.setLayout(this);
    deckBlatt.setDC(dc);
    // The arrays cover every level, history levels included, and start empty.
    pT = new B2PaperElement[vPeFactory.size()];
    pB = new B2PaperElement[vPeFactory.size()];
    pH = new B2PaperElement[vPeFactory.size()];
    pF = new B2PaperElement[vPeFactory.size()];
    gT = new B2PaperElement[vPeFactory.size()];
    gB = new B2PaperElement[vPeFactory.size()];
    gH = new ArrayList[vPeFactory.size()];
    gF = new B2PaperElement[vPeFactory.size()];
    // Builds the elements of root and its first-child chain before the first page, because
    // seiteBeginnen and the room checks read pT, pB, pH and pF of those levels.
    eintragenMitKindern(root, true);
    seiteBeginnen(0);
    // -2 keeps the root's own head from triggering a break test.
    maxGroupHead = -2;
    printNode(root, true);
    seiteBeenden(0);
  }

  /**
   * Liefert die im Layout gewählten freien Felder mit sichtbarer Rubrik und merkt Summen- und Berechnungsfelder vor.
   */
  public TreeMap<String, FreeItem> getFreeItems(DtaInv inv) throws Exception {
    // Result holds only selected fields whose rubric is visible, keyed by trimmed name.
    TreeMap<String, FreeItem> map = new TreeMap<>();
    Map<String, FreeItem> mapFree = FidMethods.getFreeItems(dc.cacheManager, inv, null);
    Map<String, Boolean> rubrikSichtbarkeit = new HashMap<>();
    for (FreeItem fi : mapFree.values()) {
      String feldName = fi.getName().trim();
      for (int ix1 = 0; ix1 < stringFreeItem.length; ix1++) {
        if (stringFreeItem[ix1].trim().equals(feldName.trim())) {
          // Visibility is evaluated once per rubric per inventory and cached; it is judged against
          // all free fields of the inventory, not only the selected ones.
          Boolean rubrikSichtbar = rubrikSichtbarkeit.get(fi.getRubrik());
          if (rubrikSichtbar == null) {
            DtaRubrik dtaRubrik = DialogController.getInstance().cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(inv.pKey.manHH, fi.getRubrik()));
            rubrikSichtbar = Methods.isRubrikSichtbar2(formelFunctions, dtaRubrik, mapFree);
            rubrikSichtbarkeit.put(fi.getRubrik(), rubrikSichtbar);
          }
          if (rubrikSichtbar) {
            map.put(feldName, fi);
            // summieren!
            if ((fi.getNumTyp().trim().equalsIgnoreCase("summieren")
                      || fi.getNumTyp().trim().equalsIgnoreCase("berechnen"))
                  && mSummenFelder.get(feldName) == null) {
              // Definition lookup goes from most to least specific key: main type + sub type +
              // name, then main type with blank sub type, then blank types. A field is registered
              // once, from the first inventory that yields a definition; without one it is retried
              // on later inventories. The template's value is cleared.
              String nname = B2Convert.fill(feldName, 8);
              String htyp = B2Convert.fill(inv.data.hauptTyp.toString(), 3);
              String utyp = B2Convert.fill(inv.data.unterTyp.toString(), 3);
              DtaFreeItem dfi = mapFreeDef.get(feldName).get(htyp + utyp + nname);
              if (dfi == null)
                dfi = mapFreeDef.get(feldName).get(htyp + "   " + nname);
              if (dfi == null)
                dfi = mapFreeDef.get(feldName).get("      " + nname);
              if (dfi != null) {
                FreeItem nFree = new FreeItem(dfi);
                nFree.setStringValue("");
                mSummenFelder.put(feldName, nFree);
              }

            }
          } // if rubrik sichtbar
        } // if freeitem needed
      }
    }
    return map;
  }

  /**
   * Liefert alle freien Felder des Inventars, deren Rubrik sichtbar ist, nach Feldname.
   */
  public TreeMap<String, FreeItem> getFreeItemsSichtbar(DtaInv inv) throws Exception {
    // Unlike getFreeItems this ignores the layout selection and registers no sum fields;
    // putToInfoNode uses it to decide which '#' history fields may be shown.
    TreeMap<String, FreeItem> map = new TreeMap<>();
    Map<String, FreeItem> mapFree = FidMethods.getFreeItems(dc.cacheManager, inv, null);
    Map<String, Boolean> rubrikSichtbarkeit = new HashMap<>();

    for (FreeItem fi : mapFree.values()) {
      Boolean rubrikSichtbar = rubrikSichtbarkeit.get(fi.getRubrik());
      if (rubrikSichtbar == null) {
        DtaRubrik dtaRubrik = DialogController.getInstance().cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(inv.pKey.manHH, fi.getRubrik()));
        rubrikSichtbar = Methods.isRubrikSichtbar2(formelFunctions, dtaRubrik, mapFree);
        rubrikSichtbarkeit.put(fi.getRubrik(), rubrikSichtbar);
      }
      if (rubrikSichtbar) {
        String feldName = fi.getName().trim();
        map.put(feldName, fi);
      }
    }
    return map;
  }


  /**
   * Adds one inventory: finds or creates its group nodes, appends the inventory node with data,
   * free fields and quantity keys, and appends history and detail nodes; adds nothing when history
   * is required but none matches.
   */
  public void putToInfoNode(DtaInv inv, TreeMap<String, FreeItem> freeItems) throws Exception {
    // Historie des inventars holen
    ArrayList<DtaHis> aHist = new ArrayList<>();
    String histFelder = "";
    // History is read and filtered before any node is made, so a required but empty history can
    // drop the inventory cleanly.
    if (invHistShow) {
      ArrayList<DtaHis> aHist1 = getHistorie(inv);
      // freie Felder in der Historie nur, wenn sie sichtbar sind
      TreeMap<String, FreeItem> freeItemsSichtbar = getFreeItemsSichtbar(inv);

      // wenn Historie erforderlich und leer: raus
      if (invHistSelect && aHist1.size()==0) return;

      int anzHist;
      // Lesen, ob diese vorhandenen Daten auch in stringHistItem enthalten sind..
      // zum Aufbau eines Strings mit ALLEN Zusatzfeldern aus Historie
      StringBuffer sHist = new StringBuffer();
      sHist.append(";");
      // Keeps histories with at least one detail whose field is among the layout's history fields;
      // '#' free fields count only when visible for this inventory. sHist gathers each such field
      // once, upper case, in the form ";A;B;".
      for (int ix1 = 0; ix1 < aHist1.size(); ix1++) {
        DtaHis dtaHis = aHist1.get(ix1);
        anzHist = 0;
        // Details are fetched from the server here and fetched again when the detail nodes are
        // built below.
        ArrayList<DtaHisDetail> hisDetails = getHistoryDetails(dtaHis);
        if (hisDetails != null) {
          for (int ix2 = 0; ix2 < hisDetails.size(); ix2++) {
            DtaHisDetail hisDet = hisDetails.get(ix2);
            String feldName = hisDet.data.feldname.toString().trim();
            // wenn freies Feld, nur angeben wg. Fusszeile, wenn Feld sichtbar sein soll
            FreeItem dfi;
            if (feldName.startsWith("#") == true) {
              dfi = freeItemsSichtbar.get(feldName.substring(1));
            } else {
              dfi = null;
            }
            if (feldName.startsWith("#") == false || dfi != null) {
              String fiName = ";" + feldName.toUpperCase() + ";";
              // Wrapping in semicolons matches whole entries only: ";ORT;" is not found inside
              // ";STANDORT;".
              int idx = stringHistItem.indexOf(fiName);
              if (idx != -1) {
                if (sHist.indexOf(fiName) == -1){
                  sHist.append(hisDet.data.feldname.toString().trim().toUpperCase() + ";");
                }
                anzHist++;
              }
            }
          }
          if (anzHist > 0) aHist.add(dtaHis);
        }
      }
      // wenn Historie erforderlich und leer: nicht ausgeben
      if (invHistSelect && aHist.size()==0) return;

      // Later read when building detail nodes, to decide which details get a node.
      histFelder = sHist.toString();  // felder im string verfügbar
    }  // end invHistShow

    Hashtable<String, Object> hZeile = new Hashtable<String, Object>();
    // Row fields by name; free fields go in under '#' plus their name, the prefix that compute,
    // buildFormelHash and the history lookup use to tell free fields apart.
    Methods.getDataItems(hZeile, inv); //Dataklasse = DtaInv
    if (invNr == 0) {
      invNr = 1;
    }

    for (FreeItem fi : freeItems.values()) {
      hZeile.put("#" + fi.getName(), fi);
    }

    // Visibility per rubric, here judged against the selected free fields; each result is put as
    // boolean item "RubrikSichtbar-<rubric>" on root (again for every inventory), on each new
    // group node and on the inventory node.
    Map<String, Boolean> rubrikIsSichtbarMap = new HashMap<>();
    for (FreeItem freeItem : freeItems.values()) {
      if (!rubrikIsSichtbarMap.containsKey(freeItem.getRubrik())) {
        DtaRubrik dtaRubrik = dc.cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(inv.pKey.manHH, freeItem.getRubrik()));
        rubrikIsSichtbarMap.put(freeItem.getRubrik(), Methods.isRubrikSichtbar2(formelFunctions, dtaRubrik, freeItems));
      }
    }

    //Nodes erzeugen
    B2InfoNode activeNode = null;
    currentNode = root;

    //für die dynamischen Total bei Nodes. Wer steht im Vater? true oder false?
    for (Map.Entry<String, Boolean> entry : rubrikIsSichtbarMap.entrySet()) {
      B2DataElementBooleanItem b = new B2DataElementBooleanItem(entry.getValue());
      currentNode.addItem("RubrikSichtbar-" + entry.getKey(), b);
    }

    B2DataElementItem b2E;
    int stufe = 0;

    // Group levels: level k's ID is k plus the sort field values joined by toExternalString
    // without separator. An existing child with the same ID is reused, so inventories with equal
    // sort values share a group. Every sort field name must be a key of hZeile.
    for (int ix1 = 0; ix1 < vSort.size() - 1; ix1++) {  // alle bis auf die letzte Stufe - Stufen
      String[] sortFeld = vSort.get(ix1).split(";", -1);
      StringBuffer sortString = new StringBuffer("");
      for (int ix2 = 0; ix2 < sortFeld.length; ix2++) {
        b2E = (B2DataElementItem) hZeile.get(sortFeld[ix2]);
        sortString.append(b2E.toExternalString());
      }
      stufe++;
      B2StringNodeID nodeID = new B2StringNodeID(stufe, sortString.toString());
      activeNode = currentNode.findChildNode(nodeID); // Knoten mit dem Vaterknoten ermitteln!
      if (activeNode == null) {
        // New group nodes get this class as computer and carry the sort field items.
        activeNode = currentNode.addNode(nodeID, this);
        // Felder
        for (Map.Entry<String, Boolean> entry : rubrikIsSichtbarMap.entrySet()) {
          B2DataElementBooleanItem b = new B2DataElementBooleanItem(entry.getValue());
          activeNode.addItem("RubrikSichtbar-" + entry.getKey(), b);
        }
        for (int ix2 = 0; ix2 < sortFeld.length; ix2++) {
          b2E = (B2DataElementItem) hZeile.get(sortFeld[ix2]);
          activeNode.addItem(sortFeld[ix2], b2E);
        }
      }
      currentNode = activeNode;
    }

    //Inventar-Node
    stufe++;
    // Inventory node one level below the last group (level vSort.size()), identified by the
    // inventory number and added without a computer; compute counts a child without "?anzahl" as
    // one inventory.
    b2E = (B2DataElementItem) hZeile.get("nummer");
    B2StringNodeID nodeID = new B2StringNodeID(stufe, b2E.toString());
    activeNode = currentNode.addNode(nodeID, null);

    // definieren der Rubriken, die im Inventar angedruckt werden dürfen.
    for (Map.Entry<String, Boolean> entry : rubrikIsSichtbarMap.entrySet()) {
      B2DataElementBooleanItem b = new B2DataElementBooleanItem(entry.getValue());
      activeNode.addItem("RubrikSichtbar-" + entry.getKey(), b);
    }

    //Daten ziehen und einhängen!
    for (Map.Entry<String, Object> entry : hZeile.entrySet()) {
      Object value = entry.getValue();
      String feldName = entry.getKey();
      if (value instanceof B2DataElementItem) {
        activeNode.addItem(feldName, (B2DataElementItem)value);
      } else if (value instanceof FreeItem) {
        FreeItem freeItem = (FreeItem)value;
        // "Multi" fields: all data items joined into one string item exactly as long as the joined
        // text.
        if (freeItem.getDataType().trim().equals("Multi")) {
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < freeItem.getDataItemCount(); i++) {
            sb.append(freeItem.getDataItem(i).toString());
          }
          b2E = new B2DataElementStringItem(sb.length());
          b2E.fromExternalString(sb.toString());
        } else if (freeItem.getKategorie().trim().equals("Werte2")) {
          Object o = freeItem.getWerteVorrat(0, freeItems, formelFunctions);
          if (!freeItem.getDataItem(0).isContentEmpty()) {
            // hole bezeichnung
            String result = null;
            if (o instanceof Map) {
              result = (String) ((Map) o).get(freeItem.getDataItem(0).toString());
            }
            StringBuffer sb = new StringBuffer();
            sb.append(freeItem.getDataItem().toExternalString());
            // Wert erzeugen
            if (result != null) {
              sb.append(" ").append(result);
            }
            b2E = new B2DataElementStringItem(sb.length());
            b2E.fromExternalString(sb.toString());
          } else {
            b2E = freeItem.getDataItem();
          }
        } else {
          b2E = freeItem.getDataItem();
        }
        activeNode.addItem(feldName, b2E);
        // For summing and formula fields each ancestor gets a cleared copy of the field for
        // compute to fill.
        if (freeItem.getNumTyp().trim().equalsIgnoreCase("summieren")
                || freeItem.getNumTyp().trim().equalsIgnoreCase("berechnen")) {
          createResultParent(feldName, freeItem.getDataItem(), activeNode);
        }
      }
    }
    // The quantity goes into "@MENGE" and into a per-unit key: unit "kg " gives "MENGE-kg"; the
    // unit key is also made on the ancestors and registered in mMengenFelder, so totals are kept
    // per unit.
    b2E = (B2DataElementItem)hZeile.get("menge");
    activeNode.addItem("@MENGE", b2E);
    String einheit = ((B2DataElementItem) hZeile.get("einheit")).toString();
    String mengeName = "MENGE-" + einheit.trim();
    b2E = (B2DataElementItem)hZeile.get("menge");
    activeNode.addItem(mengeName, b2E);
    createResultParent(mengeName, b2E, activeNode);
    if (mMengenFelder.get(mengeName) == null) {
      mMengenFelder.put(mengeName, einheit);
    }

    //Historien-Nodes ziehen
    if (aHist != null && aHist.size() > 0) {
      currentNode = activeNode;
      Map mapFree = FidMethods.getFreeItems(dc.cacheManager, inv, null);
      for (int ix1 = 0; ix1 < aHist.size(); ix1++) {
        DtaHis dtaHis = aHist.get(ix1);
        int stufeNeu = stufe + 1;
        nodeID = new B2StringNodeID(stufeNeu, "" + ix1);
        activeNode = currentNode.addNode(nodeID, null);
        // Daten in Node
        activeNode.addItem("timestamp", dtaHis.pKey.zeitstempel.toString());
        activeNode.addItem("userid", dtaHis.data.userid.toString());
        activeNode.addItem("text1", dtaHis.data.text1.toString());
        // Kinder-Nodes der History-Nodes - Historiendetail
        List<DtaHisDetail> hisDetails = getHistoryDetails(dtaHis);
        if (hisDetails != null) {
          B2InfoNode histNode = activeNode;
          for (int ix2 = 0; ix2 < hisDetails.size(); ix2++) {
            DtaHisDetail hisDet = hisDetails.get(ix2);
            String feldName = hisDet.data.feldname.toString().trim().toUpperCase();
            String fiName = ";" + feldName + ";";
            int idx = histFelder.indexOf(fiName);
            // Only details whose field was gathered into histFelder get a node.
            if (idx != -1) {
              stufeNeu = stufe + 2;
              nodeID = new B2StringNodeID(stufeNeu, hisDet.pKey.lfdnr.toString());
              activeNode = histNode.addNode(nodeID, null);
              String feldBez;
              // Free field labels come from the field's Bezeichnung with one leading and one
              // trailing '*' removed, e.g. "*Wert*" becomes "Wert"; a free field missing from
              // mapFree keeps its name, other fields use Methods.hisFieldNameMappings.
              if (feldName.startsWith("#")) {
                 FreeItem dfi = (FreeItem) mapFree.get(feldName.substring(1));
                 if (dfi != null) {
                   feldBez = dfi.getBezeichnung().trim();
                   if (feldBez.startsWith("*")) {
                     feldBez = feldBez.substring(1);
                   }
                   if (feldBez.endsWith("*")) {
                     feldBez = feldBez.substring(0,feldBez.length()-1);
                   }
                 } else { feldBez = feldName; }
              } else {
                feldBez = Methods.hisFieldNameMappings.get(feldName);
              }
              // Without a label the detail node stays without items.
              if (feldBez != null) {
                activeNode.addItem("feldname", feldBez);
                activeNode.addItem("oldvalue", hisDet.data.oldvalue.toString().trim());
                activeNode.addItem("newvalue", hisDet.data.newvalue.toString().trim());
              }
            }
          }
        }
      }
    }
  }

  /**
   * Walks up from the node's parent, giving each ancestor a cleared clone, and stops at the first
   * ancestor that has the field; earlier calls filled their chains bottom up to root, so every
   * ancestor above that point has it too.
   */
  public void createResultParent(String feldName, B2DataElementItem b2E1, B2InfoNode activeNode) throws Exception {
    for (B2InfoNode parentNode = activeNode.getParent();
         parentNode != null && !parentNode.existField(feldName);
         parentNode = parentNode.getParent()) {
      B2DataElementItem b2E = b2E1.clone();
      b2E.fromExternalString("");
      parentNode.addItem(feldName, b2E);
    }
  }

  /**
   * Lays out one node: its group head, then its children depth first, then its footer; first is
   * true for a parent's first child.
   */
  public void printNode(B2InfoNode knoten, boolean first) throws Exception {
    // Rebuilds the elements of this node and its first-child chain from this node's data before
    // they are placed.
    eintragenMitKindern(knoten, first);

    int stufe = knoten.getID().getType();

    // A break is forced when the level is within the page break level, e.g. with seitenWechsel 1
    // every level-1 group after the first starts a new page, or when vollH finds no room.
    if (maxGroupHead >= stufe || maxGroupHead == -1) {
      if (seitenWechsel >= stufe) {
        seiteBeenden(stufe);
        seiteBeginnen(stufe);
        maxGroupHead = -2;
      }
      if (vollH(stufe, 0)) {
        seiteBeenden(stufe);
        seiteBeginnen(stufe);
        maxGroupHead = -2;
      }
    }
    // nach einem Seitenumbruch den Vorschub des Gruppenkopfs zurücknehmen
    if (!first && (maxGroupHead == -2)) {
      // Example: six levels at level 2 move up (6-2)*30 = 120, the gap a non-first group head
      // carries.
      peSeite.down(-(vPeFactory.size() - stufe) * 30);
    }

    // Each head element is checked on its own, so a long head can continue on a new page that
    // repeats headings down to this level.
    List al = gH[stufe];
    for (int ia = 0; ia < al.size(); ia++) {
      B2PaperElement pe = (B2PaperElement) al.get(ia);
      if (vollH(stufe, ia)) {
        seiteBeenden(stufe + 1);
        seiteBeginnen(stufe + 1);
      }
      peSeite.put(2, pe);
      peSeite.down(pe.getTomsHeight());
    }
    maxGroupHead = Math.max(stufe, maxGroupHead);


    B2InfoNode childNode = knoten.getFirstChild();
    // The first child is preceded by the child level's group top.
    if (childNode != null) {
      peSeite.put(2, gT[stufe + 1]);
      peSeite.down(gT[stufe + 1].getTomsHeight());
      printNode(childNode, true);
      childNode = knoten.getNextChild();
    }
    while (childNode != null) {
      printNode(childNode, false);
      childNode = knoten.getNextChild();
    }
    // A node with children closes with the child level's group bottom, then its own group foot;
    // each is preceded by a room check that restarts the page and sets maxGroupHead to -1.
    if (knoten.getFirstChild() != null) {
      if (vollF(stufe)) {
        seiteBeenden(stufe);
        seiteBeginnen(stufe);
        maxGroupHead = -1;
      }
      peSeite.put(2, gB[stufe + 1]);
      peSeite.down(gB[stufe + 1].getTomsHeight());
    }
    if (vollF(stufe)) {
      seiteBeenden(stufe);
      seiteBeginnen(stufe);
      maxGroupHead = -1;
    }
    peSeite.put(2, gF[stufe]);
    peSeite.down(gF[stufe].getTomsHeight());
  }

  /**
   * Builds the elements of this node's level from its factory, then recurses into the first child
   * only. Page and group tops and bottoms are built once per level, by the first node reaching it;
   * page head and foot, group head and foot are rebuilt for each node after setNode.
   */
  public void eintragenMitKindern(B2InfoNode knoten, boolean first) throws Exception {
    if (knoten == null) return;
    int stufe = knoten.getID().getType();

    PEFactory peFactory=vPeFactory.get(knoten.getID().getType());
    peFactory.setNode(knoten);
    peFactory.setLayout(this);
    peFactory.setDC(dc);
    // 1. Page Top
    if (pT[stufe] == null) {
      pT[stufe] = peFactory.createPageTop();
    }
    // 2. Page Bottom
    if (pB[stufe] == null) {
      pB[stufe] = peFactory.createPageBottom();
    }

    // 3. Group Top  bei Historie
    if (gT[stufe] == null) {
      // The gap grows for higher levels, (size - level) * 30, e.g. 90 at level 1 of four levels;
      // history levels get none, and a first child's group head gets none.
      if (invHistShow && (vPeFactory.size() - stufe) < 3) {
        gT[stufe] = peMitAbstand(0, peFactory.createGroupTop(), 0);
      } else {
        gT[stufe] = peMitAbstand((vPeFactory.size() - stufe) * 30, peFactory.createGroupTop(), 0);
      }
    }
    // 4. Group Bottom
    if (gB[stufe] == null) {
      gB[stufe] = peMitAbstand(0, peFactory.createGroupBottom(), 0);
    }
    // 5. PageHead
    pH[stufe] = peFactory.createPageHead();
    // 6. Page Foot
    pF[stufe] = peFactory.createPageFoot();
    // 7. Group Head

    if (invHistShow && (vPeFactory.size() - stufe) < 3) {
      gH[stufe] = peMitAbstand(0, peFactory.createGroupHead(), 0);
    } else {
      gH[stufe] = peMitAbstand((first ? 0 : (vPeFactory.size() - stufe) * 30), peFactory.createGroupHead(), 0);
    }

    // 8. Group Foot
    gF[stufe] = peMitAbstand(0, peFactory.createGroupFoot(), 0);

    // Jetzt rekursiv mit dem ersten Kind
    eintragenMitKindern(knoten.getFirstChild(), true);
  }

  /**
   * Wraps an element in a new one with vorschub above and abspann below; an element of height 0 is
   * returned unchanged so it takes no space.
   */
  private B2PaperElement peMitAbstand(int vorschub, B2PaperElement pE, int abspann) {
    if (pE.getTomsHeight() == 0) return pE;
    B2PaperElement pENeu = new B2PaperElement(this, new int[]{1});
    pENeu.initialize();
    pENeu.down(vorschub);
    pENeu.put(0, pE);
    pENeu.down(pE.getTomsHeight());
    pENeu.down(abspann);
    return pENeu;
  }

  /**
   * Rewraps the list's first element with the leading gap (only if it has height) and its last
   * with the trailing gap, changing the given list; a one-element list gets both wraps on that
   * element.
   */
  private List<B2PaperElement> peMitAbstand(int vorschub, List<B2PaperElement> al, int abspann) {
    if (al.size() == 0) return al;
    B2PaperElement pENeu = new B2PaperElement(this, new int[]{1});
    B2PaperElement pE1 = al.get(0);
    pENeu.initialize();
    if (pE1.getTomsHeight() > 0) pENeu.down(vorschub);
    pENeu.put(0, pE1);
    pENeu.down(pE1.getTomsHeight());
    al.remove(0);
    al.add(0, pENeu);
    pENeu = new B2PaperElement(this, new int[]{1});
    B2PaperElement pE2 = al.get(al.size() - 1);
    pENeu.initialize();
    pENeu.put(0, pE2);
    pENeu.down(pE2.getTomsHeight());
    if (pE2.getTomsHeight() > 0) pENeu.down(abspann);
    al.remove(al.size() - 1);
    al.add(pENeu);
    return al;
  }

  /**
   * Starts a page: header with the mandant and haushalt lines, print time and page number, then
   * repeated headings by level.
   */
  private void seiteBeginnen(int stufe) throws ServiceException {
    seite++;
    lastPage.setString("" + seite);

    B2PaperElement peManHH = new B2PaperElement(this, new int[]{200, 200});
    peManHH.initialize();
    DtaMandant mandant = PojoConverter.convertToDataGroup(dc.user.getMandant(), DtaMandant.class);
    DtaMandant haushalt = PojoConverter.convertToDataGroup(dc.user.getBuckr(), DtaMandant.class);
    // Each text is cut to the first line of its wrapped form, 650 or 850 wide, with "..." as the
    // cut marker.
    String txtMandant = B2Utils.getWrappedString(dc.user.getMandantString() + " - " + mandant.data.bezeichnung.toString().trim(), 650, getFont(13), "...")[0];
    String txtHaushalt = B2Utils.getWrappedString(dc.user.getBucKreisString() + " - " + haushalt.data.bezeichnung.toString().trim(), 850, getFont(13), "...")[0];
    peManHH.put(0, 2, 13, txtMandant, 0, 0);
    peManHH.newLine();
    peManHH.put(0, 2, 13, txtHaushalt, 0, 0);

    peSeite.initialize();
    peSeite.setPosition(150); //Abstand vom oberen Rand
    peSeite.put(2, peManHH);
    peSeite.put(2, 1, 12, new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(Calendar.getInstance().getTime()), 1, 0);
    peSeite.newLine();
    peSeite.put(2, 1, 12, new B2InfoContainer("Seite " + seite + " von ", lastPage), 1, 0);

    peSeite.newLine(-1.0);
    if (stufe == 0) {
      if (pT[0] != null) {
        peSeite.put(2, pT[0]);
        peSeite.down(pT[0].getTomsHeight());
        // Cover page top on page 1 only; errors from the cover sheet are ignored.
        if (seite == 1) {
          try {
            peSeite.put(2, deckBlatt.createPageTop());
          } catch (Exception e) {
          }
        }
      }
      peSeite.newLine(1.0);
      // On page 1 the cover sheet's first group head fills the page, which is closed at once; the
      // nested call starts page 2 with the normal level-0 heading.
      if (seite == 1) {
        peSeite.newLine(2.0);
        try {
          ArrayList al = deckBlatt.createGroupHead();
          peSeite.put(2, (B2PaperElement) al.get(0));
          peSeite.down(((B2PaperElement) al.get(0)).getTomsHeight());
          seiteBeenden(stufe);
          seiteBeginnen(stufe);
        } catch (Exception e) {
        }
      }
    } else {
      if (pT[0] != null) {
        peSeite.put(2, pT[0]);
        peSeite.down(pT[0].getTomsHeight());
      }
      if (pH[0] != null) {
        peSeite.put(2, pH[0]);
        peSeite.down(pH[0].getTomsHeight());
      }
      peSeite.newLine(2.0);
      // Example for level 3: root top and head, tops and heads of levels 1 and 2, then the top of
      // level 3.
      for (int ix1 = 1; ix1 < stufe; ix1++) {
        if (pT[ix1] != null) {
          peSeite.put(2, pT[ix1]);
          peSeite.down(pT[ix1].getTomsHeight());
        }
        if (pH[ix1] != null) {
          peSeite.put(2, pH[ix1]);
          peSeite.down(pH[ix1].getTomsHeight());
        }
      }
      peSeite.newLine();
      if ((pT.length > stufe) && pT[stufe] != null) {
        peSeite.put(2, pT[stufe]);
        peSeite.down(pT[stufe].getTomsHeight());
      }
    }
  }


  /**
   * Fills the footer from the bottom up: layout name from page 2 on, bottoms and feet of the
   * levels above stufe, then the bottom of stufe, each moved up by its height before it is placed;
   * then the page is collected.
   */
  private void seiteBeenden(int stufe) {
    peSeite.setPosition(getNutzHoehe() - 30); //fuss
    if (seite > 1) peSeite.put(2, 1, 12, fussZeile, 2); //Layoutnamen ab Seite 2 drucken
    peSeite.newLine(-2.0);
    for (int ix1 = 0; ix1 < stufe; ix1++) {
      if (pB[ix1] != null) {
        peSeite.down(-pB[ix1].getTomsHeight());
        peSeite.put(2, pB[ix1]);
      }
      if (pF[ix1] != null) {
        peSeite.down(-pF[ix1].getTomsHeight());
        peSeite.put(2, pF[ix1]);
      }
    }
    peSeite.newLine(-1.0);
    if (pB.length > stufe && pB[stufe] != null) {
      peSeite.down(-pB[stufe].getTomsHeight());
      peSeite.put(2, pB[stufe]);
    }
    collectPage(peSeite);
  }

  private boolean vollH(int stufe, int alPos) {
    // Predicts whether the next head fits: position + 100 reserve + deeper group tops + the
    // alPos-th head element of this and deeper levels + all page feet and bottoms; e.g. usable
    // height 2800 and 2450 + 100 + 60 + 90 + 150 = 2850 gives true.
    int position = peSeite.currentY + 100;
    for (int ix1 = stufe + 1; ix1 < vPeFactory.size(); ix1++) {
      if (gT[ix1] != null) {
        position += gT[ix1].getTomsHeight();
      }
    }

    for (int ix1 = stufe; (ix1 < vPeFactory.size()) && (ix1 < gH.length); ix1++) {
      List al = gH[ix1];
      if (al != null && alPos < al.size()) {
        B2PaperElement pe = (B2PaperElement) al.get(alPos);
        position += pe.getTomsHeight();
      }
    }
    for (int ix1 = 0; ix1 < vPeFactory.size(); ix1++) {
      if (pF[ix1] != null) {
        position += pF[ix1].getTomsHeight();
      }
      if (pB[ix1] != null) {
        position += pB[ix1].getTomsHeight();
      }
    }
    return position >= getNutzHoehe();
  }
  private boolean vollF(int stufe) {
    // Footer check with a 130 reserve: this level's group foot and page bottom plus page feet and
    // bottoms of the levels above; it relies on all these entries having been built.
    int position = peSeite.currentY + 130;
    position += gF[stufe].getTomsHeight();
    position += pB[stufe].getTomsHeight();
    for (int ix1 = 0; ix1 < stufe; ix1++) {
      position += pF[ix1].getTomsHeight();
      position += pB[ix1].getTomsHeight();
    }
    return position >= getNutzHoehe();
  }


  /**
   * Codes 1112 to 1120 give the barcode font at size 12 to 20 times getScale(), e.g. 1116 at scale
   * 2.0 gives 32; 1012 gives italic Dialog at 10 times scale; other codes go to the parent class.
   */
  public Font getFont(int i) {
    Font ret;
    if (i == 1120) {
      ret = Methods2.getBarcodeFont().deriveFont(Font.PLAIN, (int) (20 * getScale()));
    } else if (i == 1118) {
      ret = Methods2.getBarcodeFont().deriveFont(Font.PLAIN, (int) (18 * getScale()));
    } else if (i == 1116) {
      ret = Methods2.getBarcodeFont().deriveFont(Font.PLAIN, (int) (16 * getScale()));
    } else if (i == 1114) {
      ret = Methods2.getBarcodeFont().deriveFont(Font.PLAIN, (int) (14 * getScale()));
    } else if (i == 1112) {
      ret = Methods2.getBarcodeFont().deriveFont(Font.PLAIN, (int) (12 * getScale()));
    } else if (i == 1012) {
      Font font = new Font("Dialog", Font.ITALIC, (int) (10 * getScale()));
      ret = font;
    } else {
      ret = super.getFont(i);
    }
    return ret;
  }

  /**
   * Summiert die Werte des Kindknotens in den Vaterknoten und berechnet die Formelfelder des Vaterknotens.
   */
  public void compute(B2InfoNode vaterKnoten, B2InfoNode kind) throws Exception {
    String feldName;
    FreeItem fi;
    // Summen addieren
    Iterator it = mSummenFelder.keySet().iterator();
    while (it.hasNext()) {
      String key = it.next().toString();
      fi = mSummenFelder.get(key);
      if (fi.getNumTyp().trim().equalsIgnoreCase("summieren")) {
         feldName = "#" + key;
        try {
          B2DataElementDecimalItem vaterWert = (B2DataElementDecimalItem) vaterKnoten.getItem(feldName);
          if (kind.existField(feldName)) {
            B2DataElementDecimalItem childWert = (B2DataElementDecimalItem) kind.getItem(feldName);
            long ergebnis = vaterWert.getContentUnscaled() + childWert.getContentUnscaled();
            vaterWert.setContentUnscaled(ergebnis);
          }
        } catch (Exception e1) {
          B2Protocol.protocol(0, "---- Fehler bei Summieren von " + feldName + " " + e1.toString());
        }
      }
    }

    // Summen bei Mengen
    Iterator it1 = mMengenFelder.keySet().iterator();
    while (it1.hasNext()) {
      String key = it1.next().toString();
      try {
        if (kind.existField(key)) {
          B2DataElementDecimalItem vaterWert = (B2DataElementDecimalItem) vaterKnoten.getItem(key);
          B2DataElementDecimalItem childWert = (B2DataElementDecimalItem) kind.getItem(key);
          long ergebnis = vaterWert.getContentUnscaled() + childWert.getContentUnscaled();
          vaterWert.setContentUnscaled(ergebnis);
        }
      } catch (Exception e) {
        System.out.println(" summieren Menge " + e.toString());
      }
    }

    // Summe Menge
    try {
      B2DataElementDecimalItem vaterMen = (B2DataElementDecimalItem) vaterKnoten.getItem("@MENGE");
      if (kind.existField("@MENGE")) {
        B2DataElementDecimalItem childMen = (B2DataElementDecimalItem) kind.getItem("@MENGE");
        long ergebMen = vaterMen.getContentUnscaled() + childMen.getContentUnscaled();
        vaterMen.setContentUnscaled(ergebMen);
      }
    } catch (Exception e) {
      System.out.println(" Fehler bei Summen @MENGE " + e.toString());
    }
    // Anzahl
    try {
      // A child with "?anzahl" adds its count, any other child counts 1; two inventories plus a
      // subgroup of three give 5. A missing parent count is ignored.
      B2DataElementIntegerItem vaterAnz = (B2DataElementIntegerItem) vaterKnoten.getItem("?anzahl");
      if (kind.existField("?anzahl")) {
        B2DataElementIntegerItem childAnz = (B2DataElementIntegerItem) kind.getItem("?anzahl");
        int ergebnis = vaterAnz.getContent() + childAnz.getContent();
        vaterAnz.setContent(ergebnis);
      } else {
        int ergebnis = vaterAnz.getContent() + 1;
        vaterAnz.setContent(ergebnis);
      }
    } catch (Exception e) {
    }

    // Formelfelder berechnen
    TreeMap tMap = buildFormelHash(vaterKnoten);
    Iterator it2 = tMap.keySet().iterator();
    while (it2.hasNext()) {
      String key = it2.next().toString();
      if (tMap.get(key) instanceof FormelParserElement) {
        try {
          B2DataElementItem vaterWert = vaterKnoten.getItem(key);
          try {
            FormelParserElement fpe = (FormelParserElement) tMap.get(key);
            fpe.compute(tMap, System.currentTimeMillis());
            fpe.putResultInto(vaterWert);
          } catch (Exception e1) {
            vaterWert = new B2DataElementStringItem(30);
            vaterWert.fromExternalString(" nicht berechenbar ");
            vaterKnoten.putItem(key, vaterWert);
            B2Protocol.protocol(0, "---- Fehler bei Berechnen der Summen von " + key + " " + e1.toString());
          }
        } catch (Exception e2) {
          B2Protocol.protocol(0, "---- Fehler bei Suchen Summe von " + key + " " + e2.toString());
        }
      }
    }
  }

  /**
   * Reads all history records of the inventory: a where clause keeps timestamps after invDatumVon,
   * and the start token is invDatumBis followed by twelve nines, or twenty nines without an end
   * date. Each call's error code throws; paging ends on an empty page.
   */
  public ArrayList<DtaHis> getHistorie(DtaInv inv) throws Exception{
    ArrayList<DtaHis> result = new ArrayList<DtaHis>();
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHisReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHisResp);
    ((DtaHisSKey01) req.sKey).invPkey.copyFrom(inv.pKey);
    StringBuffer sb = new StringBuffer();
    sb.append(" ");
    if(cldq.contextSelect.invDatumVon.toInternalString().trim().length()>0)
    {
      B2DataElementStringItem datumVon = new B2DataElementStringItem(8);
      datumVon.fromInternalString(cldq.contextSelect.invDatumVon.toInternalString().trim());
      datumVon.setDbFieldName("zeitstempel");
      AbstractSql.appendToWhere(sb, datumVon, ">");
    }
    ((DtaHisSKey01) req.sKey).whereKlausel.fromExternalString(sb.toString());
    if (cldq.contextSelect.invDatumBis.toInternalString().trim().length() > 0) {
      req.token.setContent(cldq.contextSelect.invDatumBis.toInternalString().trim() + "999999999999");
    } else {
      req.token.setContent("99999999999999999999");
    }
    int returnCode = dc.con.anfragen3("HISQRY","IQRY",req,resp);
    if(returnCode != 0)
      throw  new Exception(dc.con.getMessage());
    while(returnCode == 0 && resp.count.getContent() != 0)
    {
      for (int i = 0; i < resp.count.getContent(); i++)
      {
        DtaHis dtaHis = new DtaHis();
        dtaHis.copyFrom(resp.getZeile(i));
        result.add(dtaHis);
      }
      req.token.copyFrom(resp.token);
      returnCode = dc.con.anfragen3("HISQRY","IQRY",req,resp);
      if(returnCode != 0)
        throw  new Exception(dc.con.getMessage());
    }
    return result;
  }

  /**
   * Reads every detail of one history record, starting from token 2147483647; cancellation is
   * checked per row, and a page that is not full ends paging without another request.
   */
  public ArrayList<DtaHisDetail> getHistoryDetails(DtaHis dtaHis) throws Exception{
    ArrayList<DtaHisDetail> result = new ArrayList<DtaHisDetail>();
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryHisDetailReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryHisDetailResp);
    req.sKey.copyFrom(dtaHis.pKey);
    req.token.setContent("2147483647");
    int returnCode = dc.con.anfragen3("HIDQRY",
          "IQRY",
          req,
          resp);
    if(returnCode != 0)
      throw  new Exception(dc.con.getMessage());
    while(returnCode == 0 && resp.count.getContent() != 0)
    {
      for(int i = 0; i < resp.count.getContent(); i++)
      {
        if(pbar.isCancelled())
        {
          throw  new Exception("Vorgang abgebrochen.");
        }
        DtaHisDetail dta = new DtaHisDetail();
        dta.copyFrom(resp.getZeile(i));
        result.add(dta);
      }
      if(resp.count.getContent() < resp.zeile.length) break;
      req.token.copyFrom(resp.token);
      returnCode = dc.con.anfragen3("HIDQRY",
            "IQRY",
            req,
            resp);
      if(returnCode != 0)
        throw  new Exception(dc.con.getMessage());
    }
    return result;
  }


  // Werte des Knotens, bei Formelfeldern der FormelParserElement
   private TreeMap buildFormelHash(B2InfoNode node) throws Exception
  {
    TreeMap tMap = new TreeMap();

    // For '#' fields the definition is chosen by the node's own haupttyp and untertyp items: none
    // gives the generic key, haupttyp alone main type with blank sub type, both the full key.
    // Group nodes carry these items only as sort fields.
    Enumeration en = node.dataNames();
    while (en.hasMoreElements())
    {
      String name = (String) en.nextElement();
      if (name.length() > 0 && name.substring(0, 1).equals("#") == true)
      {
        String dbName = name.substring(1);
        Map<String, DtaFreeItem> fiMap = mapFreeDef.get(dbName);
        DtaFreeItem dfi = null;
        String nname = B2Convert.fill(dbName, 8);
        if (!node.existField("haupttyp"))
        {
          dfi = fiMap.get("      " + nname);
        }
        else
        {
          if (!node.existField("untertyp"))
          {
            String htyp = B2Convert.fill(node.getData("haupttyp"), 3);
            dfi = fiMap.get(htyp + "   " + nname);
          }
          else
          {
            String htyp = B2Convert.fill(node.getData("haupttyp"), 3);
            String utyp = B2Convert.fill(node.getData("untertyp"), 3);
            dfi = fiMap.get(htyp + utyp + nname);
          }
        }
        // Fallback: the first definition whose key, past the six type characters, equals the
        // padded name.
        if (dfi == null)
        {
          for (Map.Entry<String, DtaFreeItem> entry : fiMap.entrySet()) {
            if (entry.getKey().substring(6).equals(nname)) {
              dfi = entry.getValue();
              break;
            }
          }
        }

        // '#' fields without a definition are left out of the map.
        if (dfi != null)
        {
          // "berechnen" fields map to a parsed formula element; the others map to their node
          // value.
          if (dfi.data.numtyp.toString().trim().equalsIgnoreCase("berechnen"))
          {
            FormelParserElement fpe = FormelParserElement.getInstance(dfi.data.formel.toString(), new Object[]{de.ixnovo.Basics.FormelFunctions.class,formelFunctions}, parsedFormulas);
            tMap.put(name, fpe);
          }
          else
          {
            tMap.put(name, node.getItem(name));
          }
        }
      }
      else
      {
        tMap.put(name, node.getItem(name));
      }
    }
    return tMap;
  }

  @Override
  public void createResultFields(B2InfoNode node) throws Exception {
    // Result fields of nodes with this class as computer: count and total quantity, which compute
    // fills from the children.
    node.addItem("?anzahl", new B2DataElementIntegerItem(8, 0, true, false));
    node.addItem("@MENGE", new B2DataElementDecimalItem(14,2,1,true,false));
  }
}
