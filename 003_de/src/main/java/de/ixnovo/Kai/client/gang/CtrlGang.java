/*
 * Drives the dialogs for the Gang records of an inventory (AbiStamm) as a Spring-managed SubCtrl:
 * it fills contexts as they are entered, dispatches operation codes against the context on top of
 * the dialog stack, and validates and writes edits through GangCache and RaumListeCache. Contexts
 * hand data to each other through fields copied in onInitContext, such as standorteMap from the
 * query to the edit context, and through objects kept on the shared stack. The location tree of
 * Gebaeude, Etage and Raum is built lazily by getRaumAuswahl and memoised in
 * ContextGang.standorteMap. getStandortStatus and selectStandort walk that tree to compute
 * checkbox marks and to change the leaves held in selectedStandorte, which update then stores as
 * the Gang's RaumListe. Counting lists are printed by the static druckeZaehlliste, which
 * B2ProgressBar invokes by name with a positional nine-element parameter array.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.AbiBereichCache;
import de.ixnovo.Kai.cache.AbiStammCache;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.abi.ContextAbiStatistik;
import de.ixnovo.Kai.client.abi.ContextRaumSelect;
import de.ixnovo.Kai.client.anmeld.ContextAnmeld;
import de.ixnovo.Kai.client.anmeld.ContextSync;
import de.ixnovo.Kai.client.barcodes.ContextBarcodes;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.data.CacheableData;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaGangData;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaResID;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.pojo.AbiGang;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.print.layouts.LayoutKontrollblatt;
import de.ixnovo.Kai.print.layouts.LayoutPersonalZeitplan;
import de.ixnovo.Kai.print.layouts.LayoutZaehlliste;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.javaPrint.output.Preview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * As a Spring component this controller gets its ServiceProvider injected and can itself be
 * injected elsewhere; all dialog state lives in the contexts on the stack, not in fields of this
 * class.
 */
@Component
public class CtrlGang extends SubCtrl {

  /**
   * Gives access to the Mandanten, Inventur and Berechtigungs services. It is also placed into the
   * parameter arrays for druckeZaehlliste, because that static method cannot reach this instance
   * field.
   */
  @Autowired
  private ServiceProvider serviceProvider;

  /**
   * Hands SubCtrl the six context classes this controller serves. handleContext only dispatches on
   * four of them. ContextGangStatus is used as a nested object held in
   * ContextGangQry.contextGangStatus, and ContextGangRaum is only filled in onInitContext.
   */
  public CtrlGang() {
    super(ContextGangQry.class, ContextGang.class, ContextGangSelect.class, ContextGangRaum.class, ContextDruckAuswahl.class,
      ContextGangStatus.class);
  }

  /**
   * Prepares a context that is being entered, using the logged-in user in dc.user and, depending
   * on the type of the context being left, values taken from oldContext. Each branch handles one
   * context type, and contexts of other types are left unchanged.
   */
  @Override
  public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws ServiceException {
    if (newContext instanceof ContextGangQry) {
      ContextGangQry contextGangRaum = (ContextGangQry) newContext;
      // isBK0000 is true only when the user's current Haushalt renders as exactly "0000".
      // dtaMandant holds the user's Buchungskreis parameters converted into a DtaMandant data
      // group.
      contextGangRaum.isBK0000 = dc.user.getManHH().haushalt.toString().equals("0000");
      contextGangRaum.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
    } else if (newContext instanceof ContextGangRaum) {
      ContextGangRaum contextGangRaum = (ContextGangRaum) newContext;
      contextGangRaum.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
    } else if (newContext instanceof ContextGangSelect) {
      ContextGangSelect contextGangSelect = (ContextGangSelect) newContext;
      // Coming from login, both the user and the resource id are taken over. Coming from
      // ContextSelect, only the user is taken, so resourceid keeps the content the new context
      // already had. updateGaenge treats an empty resourceid as matching every Gang.
      if (oldContext instanceof ContextAnmeld) {
        ContextAnmeld contextAnmeld = (ContextAnmeld) oldContext;
        contextGangSelect.user = contextAnmeld.user;
        contextGangSelect.resourceid.fromExternalString(contextAnmeld.resourceid);
      } else if (oldContext instanceof ContextSelect) {
        ContextSelect contextSelect = (ContextSelect) oldContext;
        contextGangSelect.user = contextSelect.user;
      }
      // The order matters here. dtaManHH must be copied before updateGaenge runs, because
      // updateGaenge uses it for the offline permission check. getAvailableResID throws a
      // RuntimeException when the server query fails, which aborts the whole initialisation.
      contextGangSelect.availableResID = CtrlGang.getAvailableResID(dc.con, dc.user.getMandantString(), dc.user.getBucKreisString());
      contextGangSelect.dtaManHH.copyFrom(dc.user.getManHH());
      initMandantBuckr(contextGangSelect);
      updateGaenge(contextGangSelect);
    } else if (newContext instanceof ContextGang) {
      ContextGang contextGang = (ContextGang) newContext;
      contextGang.isBK0000 = dc.user.getManHH().haushalt.toString().equals("0000");
      contextGang.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
      if (oldContext instanceof ContextGangQry) {
        ContextGangQry contextGangQry = (ContextGangQry) oldContext;
        // Only the map reference is passed on, not a copy. Rooms that getRaumAuswahl loads while
        // editing are stored in the query context's map, so the next edit opened from the same
        // query reuses them.
        contextGang.standorteMap = contextGangQry.standorteMap;
      }
    } else if (newContext instanceof ContextDruckAuswahl) {
      if (oldContext instanceof ContextGangQry) {
        ContextGangQry contextGangQry = (ContextGangQry) oldContext;
        ContextDruckAuswahl contextDruckAuswahl = (ContextDruckAuswahl) newContext;
        // Requires that the query's selectedItem is a non-null DtaGang, because both the key and
        // the Gang are taken from it by cast.
        contextDruckAuswahl.dtaGangPKey = ((DtaGang) contextGangQry.selectedItem).pKey;
        DtaGang dtaGang = (DtaGang) contextGangQry.selectedItem;
        // Picks the preselected print option and its help topic from the statuses, with later
        // assignments winning. With inventory status 2 and Gang status 0, kontrollblatt is set and
        // the help topic is KONTROLL. With inventory status 3 and Gang status 1, zaehlListeListe
        // is set with ZAEHLLISTE. With Gang status 2, zaehlListeListe is set and the help topic
        // ends as ZAEHLERGLISTE. The first two conditions exclude each other, so at most one flag
        // is set.
        if (contextGangQry.abiStamm.data.status.getContent() == 2 && dtaGang.data.status.getContent() < 2) {
          contextDruckAuswahl.kontrollblatt = true;
          // default anpassen
          contextDruckAuswahl.helpParameter = "KONTROLL";
        }
        if (contextGangQry.abiStamm.data.status.getContent() >= 3 || dtaGang.data.status.getContent() >= 2) {
          contextDruckAuswahl.zaehlListeListe = true;
          // default anpassen
          contextDruckAuswahl.helpParameter = "ZAEHLLISTE";
        }
        if (dtaGang.data.status.getContent() >= 2) {
          // default anpassen
          contextDruckAuswahl.helpParameter = "ZAEHLERGLISTE";
        }
      }
    }
  }

  /**
   * Only ContextGangSelect reacts to an update. Its Gang list is rebuilt from the caches every
   * time, so changes written in other dialogs appear without reopening the context.
   */
  @Override
  public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Exception {
    if (newContext instanceof ContextGangSelect) {
      ContextGangSelect contextGangSelect = (ContextGangSelect) newContext;
      updateGaenge(contextGangSelect);
    }
  }

  /**
   * Builds manMap as Mandant key to DtaMandant and bucKrMap as Mandant key to Buchungskreis key to
   * DtaMandant. Both maps are TreeMaps, so keys iterate in sorted order, which IHAUS relies on
   * when it takes the first Buchungskreis of a Mandant. The services are only queried while
   * DialogController.abgekoppelt is set; otherwise both maps stay empty.
   */
  private void initMandantBuckr(ContextGangSelect context) throws ServiceException {
    // Man+Bucks initialisieren für Button HAUS
    context.manMap = new TreeMap<>();
    context.bucKrMap = new TreeMap<>();
    if (DialogController.abgekoppelt) {
      // Mandanten auflisten
      for (Mandant m : serviceProvider.getMandantenService()
        .getAllMandanten(context.user, ManBuckrMode.ALL)) {
        DtaMandant dtaMandant = PojoConverter.convertToDataGroup(m, DtaMandant.class);
        context.manMap.put(dtaMandant.pKey.getMandant(), dtaMandant);
      }

      // Buchungskreise auflisten
      for (Buchungskreis buckr : serviceProvider.getMandantenService()
        .getAllBuchungskreise(context.user, ManBuckrMode.ALL)) {
        DtaMandant dtaBuckr = PojoConverter.convertToDataGroup(buckr, DtaMandant.class);
        // Groups each Buchungskreis under its Mandant and creates the inner TreeMap the first time
        // a Mandant is seen. A second Buchungskreis with the same key replaces the earlier entry.
        Map<String, DtaMandant> buckrMap = context.bucKrMap.get(dtaBuckr.pKey.getMandant());
        if (buckrMap == null) {
          context.bucKrMap.put(dtaBuckr.pKey.getMandant(), buckrMap = new TreeMap<>());
        }
        buckrMap.put(dtaBuckr.pKey.getBucKr(), dtaBuckr);
      }
    }
  }

  /**
   * Handles an operation code against the context on top of the stack, checking ContextGang,
   * ContextGangQry, ContextGangSelect and ContextDruckAuswahl in that order. It returns true once
   * a code is recognised, even when validation fails and nothing is written. It returns false for
   * any code or context type it does not handle.
   */
  @Override
  public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack)
    throws Exception {
    if (contextStack.peek() instanceof ContextGang) {
      ContextGang context = (ContextGang) contextStack.peek();
      // The mode values used in this class are 1 for a Gang created by INEU, 3 for viewing by
      // IANZ, GOGO or GANG, and 2 after IAEN.
      if (opecod.equals("IAEN")) {
        // in den Änderungsmodus wechseln
        context.mode = 2;
      } else if (opecod.equals("IWRT") || opecod.equals("IUPD") || opecod.equals("IDEL")) {
        // Datenfreigabe -> Aktion ausführen
        if (update(opecod, context)) {
          // The edit context is popped only after a successful write. If the query context lies
          // beneath it, IWRT copies the written Gang into lastEdit so that the next INEU starts
          // from those values, and IDEL clears the selection because the deleted Gang no longer
          // exists.
          contextStack.pop();
          if (contextStack.peek() instanceof ContextGangQry) {
            if (opecod.equals("IWRT")) {
              ((ContextGangQry) contextStack.peek()).lastEdit.copyFrom(context.editItem);
            } else if (opecod.equals("IDEL")) {
              ((ContextGangQry) contextStack.peek()).selectedItem = null;
            }
          }
        }
      } else if (opecod.equals("SLPP") || opecod.equals("SLPM") || opecod.equals("SLCP") || opecod.equals("SLCM")) {
        // Standort aus- bzw. abwählen
        boolean isParent = opecod.equals("SLPP") || opecod.equals("SLPM");
        // The second letter pair encodes the target. SLPP and SLPM act on a whole subtree, SLCP
        // and SLCM on one leaf, and the last letter P selects while M deselects. For example, SLPM
        // gives isParent true and select false, so every leaf below the node is removed from the
        // selection.
        boolean select = opecod.equals("SLPP") || opecod.equals("SLCP");
        selectStandort(context, (CacheableData) currentDataItem, isParent, select);
      } else if (opecod.equals("SHOW")) {
        // Toggles the expansion of one tree line. Membership is decided by contains and remove,
        // and therefore by the equals method of the data items.
        if (context.openLines.contains(currentDataItem)) {
          context.openLines.remove(currentDataItem);
        } else {
          context.openLines.add((CacheableData) currentDataItem);
        }
      } else if (opecod.equals("SHAL")) {
        // Collapses everything when any line is open. Otherwise it reopens every Gebaeude and
        // Etage line in tree order; Raum lines are never added, because they have no children.
        if (context.openLines.size() > 0) {
          context.openLines.clear();
        } else {
          context.openLines = getStandortOpenLineKeyListe(context);
        }
      } else if (opecod.equals("PZVON")) {
        // berechne Prüfziffer für invnumvon
        try {
          // The check digit is computed from the number with "0" appended, and everything from
          // index nine of the calcCheckSum result onward is shown in numvonpz. Any exception, such
          // as a result shorter than nine characters, only empties the check digit field instead
          // of failing the operation.
          context.numvonpz.setContent(
            Methods.calcCheckSum(context.numvon.toString() + "0")
              .substring(9));
        } catch (Exception ex) {
          context.numvonpz.setContent("");
        }
      } else if (opecod.equals("PZBIS")) {
        // berechne Prüfziffer für invnumbis
        try {
          // Same computation as PZVON, applied to the upper number and its check digit field.
          context.numbispz.setContent(
            Methods.calcCheckSum(context.numbis.toString() + "0")
              .substring(9));
        } catch (Exception ex) {
          context.numbispz.setContent("");
        }
      } else if (opecod.equals("KONT")) {
        // Previews the Kontrollblatt from editItem converted to an AbiGang as it stands in the
        // dialog, so field values that are not yet saved appear in the printout. The preview
        // receives the trimmed inventory number and the Gang number in its title.
        new Preview().execute(null,
          "Kontrollblatt Inventur " + context.abiStamm.pKey.abinummer.getContent().trim() + " Gang "
            + context.editItem.pKey.gangnr.getContent(),
          1, 1, -1,
          new LayoutKontrollblatt(serviceProvider, dc.user.getUser(),
            PojoConverter.convertToPojo(context.editItem, new AbiGang()),
            null));
      } else {
        return false;
      }
    } else if (contextStack.peek() instanceof ContextGangQry) {
      ContextGangQry context = (ContextGangQry) contextStack.peek();
      if (opecod.equals("INEU")) {
        // EG-Inventur, Gang erstellen
        ContextGang cg = new ContextGang(dc);
        cg.mode = 1;
        cg.editItem = context.lastEdit;
        cg.selectedStandorte = new ArrayList<>();
        cg.abiStamm = context.abiStamm;
        // neuen Schlüssel
        cg.editItem.pKey.abikey.copyFrom(context.abiStamm.pKey);
        cg.editItem.pKey.gangnr.setContent("");
        cg.editItem.data.inventurleiter.copyFrom(context.abiStamm.data.inventurleiter);
        contextStack.push(cg);
      } else if (opecod.equals("IANZ") || opecod.equals("GOGO")) {
        // Gang bearbeiten
        ContextGang cg = new ContextGang(dc);
        // IANZ opens the selected Gang and GOGO the row under the cursor. Both copy into a fresh
        // DtaGang, so leaving the dialog without saving keeps the list entry unchanged. isGlobal
        // compares context.selectedItem by reference with globalGang, for both codes.
        cg.mode = 3;
        cg.abiStamm = context.abiStamm;
        cg.editItem = new DtaGang();
        cg.isGlobal = context.selectedItem == context.globalGang;
        if (opecod.equals("IANZ")) {
          cg.editItem.copyFrom(context.selectedItem);
        } else if (opecod.equals("GOGO")) {
          cg.editItem.copyFrom(currentDataItem);
        }
        cg.selectedStandorte = this.getSelectedStandorte(cg.editItem);
        // The formatter comes from the stored numvon field. Emptiness is judged against a clone of
        // cg.numvon parsed from an empty external string, so the field type's own empty form is
        // the reference. Each stored number is split into the edit fields only when it differs
        // from that empty form.
        IInvNumFormatter formatter = (IInvNumFormatter) cg.editItem.data.numvon.getFormatter();
        B2DataElementItem emptyNumItem = cg.numvon.clone();
        emptyNumItem.fromExternalString("");
        if (!cg.editItem.data.numvon.isContentEqual(emptyNumItem))
          showNummer(cg.editItem.data.numvon, cg.numvon, cg.numvonpz, formatter);
        if (!cg.editItem.data.numbis.isContentEqual(emptyNumItem))
          showNummer(cg.editItem.data.numbis, cg.numbis, cg.numbispz, formatter);
        contextStack.push(cg);
      } else if (opecod.equals("IDRU")) {
        // Liste drucken
        if (context.selectedItem == null) {
          // Without a selection, the Personalplan/Zeitplan of the whole inventory is previewed.
          // With a selection, the Gang is reloaded from GangCache by key so that its current
          // status decides which print path is taken.
          new Preview().execute(null, "Personalplan/Zeitplan " + context.abiStamm.pKey.abinummer.toString(),
            1, 1, -1,
            new LayoutPersonalZeitplan(serviceProvider, dc.user.getUser(),
              PojoConverter.convertToPojo(context.abiStamm, new AbiStamm()), null));
        } else {
          DtaGang dtaGang = dc.cacheManager.get(GangCache.class).get(((DtaGang) context.selectedItem).pKey);
          // Both statuses decide the path. Gang status 2 with inventory status 4 prints the
          // counting list directly with all options false. Gang status 2 with inventory status 3,
          // or any Gang below status 2, opens ContextDruckAuswahl so the user can choose an
          // option.
          if (dtaGang.data.status.getContent() >= 2 && context.abiStamm.data.status.getContent() > 3) {
            // B2ProgressBar is given the class and the method name druckeZaehlliste together with
            // the parameter array, whose positions must match params[0] to params[8] in that
            // method. After start, the code reads getLastException and shows its message in the
            // status line rather than letting it propagate.
            B2ProgressBar pbar =
              new B2ProgressBar("Drucke Gang " + dtaGang.pKey.gangnr.toString(),
                CtrlGang.class,
                "druckeZaehlliste",
                new Object[]{dtaGang.pKey, false, false, false, false, false, false,
                  serviceProvider, dc.user.getUser()});
            pbar.start();
            if (pbar.getLastException() != null) {
              context.getWindow().setStatusText(pbar.getLastException().getMessage());
            }
          } else {
            context.getWindow().pushContext(new ContextDruckAuswahl());
          }
        }
      } else if (opecod.equals("GO")) {
        // Auf Gang positionieren
        context.selectedItem = currentDataItem;
      } else if (opecod.equals("ISTA")) {
        // Statusänderung
        context.helpParameter = "STATUS";
        // The status dialog is kept as an object inside the query context, not pushed onto the
        // stack, and it edits a copy of the selected Gang. The chkStatus loop works as a radio
        // group: with status 2, only chkStatus[2] becomes true. A status at or beyond the array
        // length leaves every box false.
        context.contextGangStatus = new ContextGangStatus(dc);
        context.contextGangStatus.editItem = new DtaGang();
        context.contextGangStatus.editItem.copyFrom(context.selectedItem);
        for (int i = 0; i < context.contextGangStatus.chkStatus.length; i++) {
          context.contextGangStatus.chkStatus[i].setContent(context.contextGangStatus.editItem.data.status.getContent() == i);
        }
      } else if (opecod.equals("SAVE")) {
        // SAVE wraps the status edit into a temporary ContextGang so that update can validate and
        // write it under the ISTA rules. On success the list entry takes over the new values and
        // the status dialog closes. On failure it stays open and shows the message.
        ContextGang cg = new ContextGang(dc);
        cg.abiStamm = context.abiStamm;
        cg.editItem = context.contextGangStatus.editItem;
        if (update("ISTA", cg)) {
          context.selectedItem.copyFrom(context.contextGangStatus.editItem);
          context.contextGangStatus = null;
        }
      } else if (opecod.equals("CANCL")) {
        // Discards the status dialog and its edited copy, leaving the selected Gang unchanged.
        context.contextGangStatus = null;
      } else if (opecod.equals("STAT")) {
        // im Status-Fenster die Optionsfelder behandeln
        B2DataElementBooleanItem statusItem = (B2DataElementBooleanItem) currentDataItem;
        // A null item is ignored. A box that is false is only set true. A box that is already true
        // clears every other box and makes its index the new status; for example, a true
        // chkStatus[1] sets status 1. This requires chkStatus to hold at least four entries,
        // because index 3 is read.
        if (statusItem != null) {
          if (statusItem.isFalse()) {
            statusItem.setTrue();
          } else {
            for (int i = 0; i < context.contextGangStatus.chkStatus.length; i++) {
              if (context.contextGangStatus.chkStatus[i] != currentDataItem) {
                context.contextGangStatus.chkStatus[i].setFalse();
              } else {
                context.contextGangStatus.editItem.data.status.setContent(i);
              }
            }
            // A Bemerkung is kept only while status 3 is chosen. This matches update, which
            // requires a Bemerkung for status 3 and ignores it for the other statuses.
            if (context.contextGangStatus.chkStatus[3].isFalse()) {
              // alle anderen Stati als 3 löschen auch Bemerkung
              context.contextGangStatus.editItem.data.bemerkung.setContent("");
            }
          }
        }

      } else if (opecod.equals("IRAUM")) {
        // Raumliste drucken
        ContextGangRaum contextGangRaum = new ContextGangRaum(dc);
        // The room-list context receives copies of the inventory and the selected Gang, so changes
        // made there do not affect the query's objects.
        contextGangRaum.abiStamm.copyFrom(context.abiStamm);
        contextGangRaum.dtaGang.copyFrom(context.selectedItem);
        contextStack.push(contextGangRaum);
      } else {
        return false;
      }
    } else if (contextStack.peek() instanceof ContextGangSelect) {
      ContextGangSelect context = (ContextGangSelect) contextStack.peek();
      // Sets the selection directly from the clicked row; the cast requires the row to be a
      // DtaGang.
      if (opecod.equals("GO")) {
        // Auf Gang positionieren
        context.selectedItem = (DtaGang) currentDataItem;
      } else if (opecod.equals("ISLC") || opecod.equals("GOGO")) {
        // Standort auswählen
        ContextRaumSelect crs = new ContextRaumSelect(dc);
        // ISLC uses the current selection and GOGO the clicked row, which also becomes the
        // selection. Because of the short-circuit ||, the confirmation dialog appears only when
        // the Gang's resourceid differs from the context's, and only YES continues. The inventar
        // stack is cleared and the inventory is loaded from AbiStammCache before ContextRaumSelect
        // is pushed.
        if (opecod.equals("ISLC")) {
          crs.gang = context.selectedItem;
        } else if (opecod.equals("GOGO")) {
          crs.gang = (DtaGang) currentDataItem;
          context.selectedItem = (DtaGang) currentDataItem;
        }
        if (crs.gang.data.resourceid.isContentEqual(context.resourceid) ||
          JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
            "Achtung! Dieser Inventur-Gang ist einem anderen Gerät zugeordnet. Weiter?",
            "Inventur-Gang öffnen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
          // nur falls Zuordnung stimmt oder der User sich für die Arbeit im fremden
          // Inventur-Gang entscheidet
          dc.clearInventarStack();
          crs.abiStamm = dc.cacheManager.get(AbiStammCache.class).get(crs.gang.pKey.abikey);
          contextStack.push(crs);
        }
      } else if (opecod.equals("SLCT")) {
        // Resets the scroll panel's selection, stores what setSelectedItem returns as the selected
        // Gang, and rebuilds the list.
        context.selectedItem = (DtaGang) context.scrollPanel.setSelectedItem(null);
        updateGaenge(context);
      } else if (opecod.equals("GANG")) {
        // Gang anzeigen
        ContextGang cg = new ContextGang(dc);
        cg.mode = 3;
        cg.editItem = context.selectedItem;
        Map<String, DtaAbiStamm> abi = dc.cacheManager.get(AbiStammCache.class).getAll(dc.user.getManHH());
        cg.abiStamm = abi.get(cg.editItem.pKey.abikey.abinummer.toString());
        cg.selectedStandorte = getSelectedStandorte(cg.editItem);
        IInvNumFormatter formatter = (IInvNumFormatter) cg.editItem.data.numvon.getFormatter();
        if (!cg.editItem.data.numvon.isContentEmpty())
          showNummer(cg.editItem.data.numvon, cg.numvon, cg.numvonpz, formatter);
        if (!cg.editItem.data.numbis.isContentEmpty())
          showNummer(cg.editItem.data.numbis, cg.numbis, cg.numbispz, formatter);
        contextStack.push(cg);
      } else if (opecod.equals("IHAUS")) {
        // Haus wechseln
        context.selectedItem = (DtaGang) context.scrollPanel.setSelectedItem(null);
        // The Mandant and Buchungskreis chosen in dtaManHH become the user's via setMandant with
        // trimmed keys. The whole cache is cleared so that no entry loaded under the previous
        // Mandant is reused. dtaManHH is then refreshed from the user and the Gang list is
        // rebuilt.
        Map<String, DtaMandant> buckrMap = context.bucKrMap.get(context.dtaManHH.getMandant());
        // If the chosen client does not contain the current accounting unit, the first one in key
        // order is used. buckrMap is null for a client missing from the map, and then the unit is kept.
        if (buckrMap != null && !buckrMap.isEmpty() && !buckrMap.containsKey(context.dtaManHH.getBucKr())) {
          context.dtaManHH.haushalt.fromExternalString(buckrMap.values().iterator().next().getBucKr());
        }
        dc.user.setMandant(serviceProvider, context.dtaManHH.getMandant().trim(), context.dtaManHH.getBucKr().trim());
        dc.cacheManager.clear();
        context.dtaManHH.copyFrom(dc.user.getManHH());
        updateGaenge(context);
      } else if (opecod.equals("KONT")) {
        // Shows the Kontrollzahl of the selected Gang in the status line; it needs a non-null
        // selection, because its key is read.
        context.getWindow().setStatusText("Kontrollzahl: " + Methods.getKontrollZahl(serviceProvider, dc.user.getUser(), context.selectedItem.pKey));
      } else if (opecod.equals("STAT")) {
        // Status Inventur ansehen
        context.getWindow().pushContext(new ContextAbiStatistik());
      } else {
        return false;
      }
    } else if (contextStack.peek() instanceof ContextDruckAuswahl) {
      ContextDruckAuswahl context = (ContextDruckAuswahl) contextStack.peek();
      // The flags are checked in a fixed priority, and the first that is true wins: barcodes, then
      // Kontrollblatt, then the counting list with or without changes, then the list with empty
      // pages, then the empty list. If no flag is set, the method returns false. Barcodes replace
      // this dialog with ContextBarcodes, while every other option prints and then closes the
      // dialog.
      if (opecod.equals("IDRU")) {
        // OK drücken
        if (context.barcodesNeue || context.barcodesVorhandene) {
          // Barcodes generieren
          context.getWindow().popContext();
          context.getWindow().pushContext(new ContextBarcodes());
        } else if (context.kontrollblatt) {
          // Kontrollblatt drucken
          final AbiStamm abiStamm = serviceProvider.getInventurService()
            .getInventur(dc.user.getUser(), dc.user.getBuckr(),
              context.dtaGangPKey.abikey.abinummer.getContent().trim());
          AbiGang abiGang = serviceProvider.getInventurService()
            .getInventurGang(dc.user.getUser(), abiStamm, context.dtaGangPKey.gangnr.getContent());
          new Preview().execute(null, "Kontrollblatt Inventur " + abiStamm.getAbinummer() + " Gang " + abiGang.getGangnr(),
            1, 1, -1, new LayoutKontrollblatt(serviceProvider, dc.user.getUser(), abiGang, null));
          context.getWindow().popContext();
        } else if (context.zaehlListeListe || context.zaehlListeMitAenderungen) {
          // Parameter positions: 1 withEmptyPages false, 2 onlyEmptyPages false, 3 withHistory
          // from zaehlListeMitAenderungen, then Bemerkung, sorting and Beschreibung from the
          // dialog flags.
          B2ProgressBar pbar =
            new B2ProgressBar("Drucke Gang " + context.dtaGangPKey.gangnr.toString(),
              CtrlGang.class,
              "druckeZaehlliste",
              new Object[]{context.dtaGangPKey, false, false, context.zaehlListeMitAenderungen, context.zaehlListeMitBemerkung,
                context.zaehlListeSortiert, context.zaehlListeMitBeschreibung,
                serviceProvider, dc.user.getUser()});
          pbar.start();
          if (pbar.getLastException() != null) {
            context.getWindow().setStatusText(pbar.getLastException().getMessage());
          }
          context.getWindow().popContext();
        } else if (context.zaehlListeListeMitLeerSeiten) {
          // Here withEmptyPages is true, while history and sorting are forced false whatever the
          // dialog shows.
          B2ProgressBar pbar =
            new B2ProgressBar("Drucke Gang " + context.dtaGangPKey.gangnr.toString(),
              CtrlGang.class,
              "druckeZaehlliste",
              new Object[]{context.dtaGangPKey, true, false, false, context.zaehlListeMitBemerkung, false,
                context.zaehlListeMitBeschreibung, serviceProvider, dc.user.getUser()});
          pbar.start();
          if (pbar.getLastException() != null) {
            context.getWindow().setStatusText(pbar.getLastException().getMessage());
          }
          context.getWindow().popContext();
        } else if (context.leereZaehlListe) {
          // Here onlyEmptyPages is true, with history and sorting forced false.
          B2ProgressBar pbar =
            new B2ProgressBar("Drucke Gang " + context.dtaGangPKey.gangnr.toString(),
              CtrlGang.class,
              "druckeZaehlliste",
              new Object[]{context.dtaGangPKey, false, true, false, context.zaehlListeMitBemerkung, false,
                context.zaehlListeMitBeschreibung, serviceProvider, dc.user.getUser()});
          pbar.start();
          if (pbar.getLastException() != null) {
            context.getWindow().setStatusText(pbar.getLastException().getMessage());
          }
          context.getWindow().popContext();
        } else {
          return false;
        }
      } else if (opecod.equals("ICHG")) {
        // neue Radiobox ausgewählt
        // Default für Hilfe anpassen
        if (context.kontrollblatt) {
          // Maps the chosen option to a help topic. Both barcode options share BARCODE, and the
          // three counting-list options share ZAEHLLISTE. When none of these flags is set,
          // including when only zaehlListeMitAenderungen is chosen, helpParameter becomes null.
          context.helpParameter = "KONTROLL";
        } else if (context.barcodesNeue) {
          context.helpParameter = "BARCODE";
        } else if (context.barcodesVorhandene) {
          context.helpParameter = "BARCODE";
        } else if (context.zaehlListeListe) {
          context.helpParameter = "ZAEHLLISTE";
        } else if (context.zaehlListeListeMitLeerSeiten) {
          context.helpParameter = "ZAEHLLISTE";
        } else if (context.leereZaehlListe) {
          context.helpParameter = "ZAEHLLISTE";
        } else context.helpParameter = null;
      } else {
        return false;
      }

    } else {
      return false;
    }
    return true;
  }

  /**
   * While the status dialog is open inside the query context, a remove request only closes that
   * dialog and its help topic, then returns false without delegating to SubCtrl. In every other
   * case the decision is left to SubCtrl.
   */
  @Override
  public boolean beforeRemoveContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack)
    throws Throwable {
    if (contextStack.peek() instanceof ContextGangQry) {
      ContextGangQry context = (ContextGangQry) contextStack.peek();
      if (context.contextGangStatus!=null) {
        context.helpParameter = null;
        context.contextGangStatus = null;
        return false;
      }
    }
    return super.beforeRemoveContext(opecod, currentDataItem, contextStack);
  }

  /**
   * Rebuilds the Gang list from the caches. The list is cleared first, so when offline entry is
   * not allowed for dtaManHH it stays empty. Only Gaenge of inventories with status 2 are
   * included, and the order follows the iteration of the AbiStamm map and then of each Gang map.
   * The inventories come from dc.user.getManHH(), while the permission check uses dtaManHH.
   */
  private void updateGaenge(ContextGangSelect contextGangSelect)
    throws ServiceException {
    contextGangSelect.gaenge.clear();
    if (!DialogController.abgekoppelt
      || serviceProvider.getBerechtigungsService().darfOfflineErfassen(dc.user.getUser(),
      PojoConverter.convertToPojo(contextGangSelect.dtaManHH, new Buchungskreis()))) {
      // nur wenn Online oder erfassberechtigt
      Map<String, DtaAbiStamm> abiStammMap =
        dc.cacheManager.get(AbiStammCache.class).getAll(dc.user.getManHH());
      for (DtaAbiStamm abiStamm : abiStammMap.values()) {
        // Status erfasst?
        if (abiStamm.data.status.getContent() == 2) {
          Map<String, DtaGang> gangMap =
            dc.cacheManager.get(GangCache.class).getAll(abiStamm.pKey);
          for (DtaGang dtaGang : gangMap.values()) {
            // An empty resourceid in the context admits every Gang. Otherwise only Gaenge whose
            // resourceid equals it are admitted.
            if (contextGangSelect.resourceid.isContentEmpty() ||
              contextGangSelect.resourceid.isContentEqual(dtaGang.data.resourceid)) {
              // Eigene Gänge oder mich nicht an ein bestimmtes Gerät gebunden
              contextGangSelect.gaenge.add(dtaGang);
            }
          }
        }
      }
    }
  }

  /**
   * Returns the children of a location node, restricted to the inventory's Bereiche: Gebaeude for
   * null, Etagen for a DtaGebaeude, and Raeume for a DtaEtage. A DtaRaum or any other type yields
   * an empty list, which callers use to detect leaves. The list is stored in standorteMap before
   * it is filled, so later calls return the same object. For example, a Bereich with Gebaeude A
   * and no Etage admits A, every Etage of A, and every Raum of those Etagen.
   */
  public List<CacheableData> getRaumAuswahl(ContextGang context,
                                            CacheableData standort) {
    List<CacheableData> result = context.standorteMap.get(standort);
    if (result != null) {
      return result;
    } else {
      result = new ArrayList<>();
      context.standorteMap.put(standort, result);
    }
    CacheManager cm = DialogController.getInstance().cacheManager;
    Map<String, DtaAbiBereich> bereichMap =
      cm.get(AbiBereichCache.class).getAll(context.abiStamm.pKey);
    for (DtaAbiBereich dtaAbiBereich : bereichMap.values()) {
      // The Gebaeude map is fetched once per Bereich. Duplicates across Bereiche are skipped with
      // contains, which depends on the equals method of the data items.
      if (standort == null) {
        // Gebäude ziehen
        Map<String, DtaGebaeude> gebaudeMap =
          cm.get(GebaeudeCache.class).getAll(context.abiStamm.pKey.manHH);
        if (dtaAbiBereich.data.gebaeude.isContentEmpty()) {
          // alle Gebäude übernehmen
          for (DtaGebaeude gebaeude : gebaudeMap.values()) {
            if (!result.contains(gebaeude)) {
              result.add(gebaeude);
            }
          }
        } else {
          CacheableData gebaeude =
            gebaudeMap.get(dtaAbiBereich.data.gebaeude.toString());
          if (!result.contains(gebaeude)) {
            if (gebaeude != null) {
              result.add(gebaeude);
            } else {
              // Platzhalter für nicht mehr existierendes Gebäude
              DtaGebaeude deletedGebaeude = new DtaGebaeude();
              deletedGebaeude.pKey.manHH.copyFrom(dtaAbiBereich.pKey.abistammPKey.manHH);
              deletedGebaeude.pKey.gebaeude.copyFrom(dtaAbiBereich.data.gebaeude);
              deletedGebaeude.data.bezeichnung.setContent(context.dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " existiert nicht mehr");
              result.add(deletedGebaeude);
            }
          }
        }
      } else if (standort instanceof DtaGebaeude) {
        // A Bereich applies to this Gebaeude when it names no Gebaeude at all, or when its
        // Gebaeude equals the first part of the node's key.
        if (dtaAbiBereich.data.gebaeude.isContentEmpty() ||
          dtaAbiBereich.data.gebaeude.getContent().equals(standort.getKey()[0])) {
          // Etage ziehen
          DtaGebaeudePKey dtaGebaeudePKey = new DtaGebaeudePKey();
          dtaGebaeudePKey.manHH.copyFrom(context.abiStamm.pKey.manHH);
          dtaGebaeudePKey.gebaeude.fromExternalString(standort.getKey()[0]);
          Map<String, DtaEtage> etaMap =
            cm.get(EtageCache.class).getAll(dtaGebaeudePKey);
          if (dtaAbiBereich.data.etage.isContentEmpty()) {
            // alle Etagen übernehmen
            for (DtaEtage etage : etaMap.values()) {
              if (!result.contains(etage)) {
                result.add(etage);
              }
            }
          } else {
            // Etagen are keyed by the concatenated toString forms of Gebaeude and Etage, so the
            // lookup builds the same concatenation from the Bereich.
            CacheableData etage = etaMap.get(dtaAbiBereich.data.gebaeude.toString()
              + dtaAbiBereich.data.etage.toString());
            if (!result.contains(etage)) {
              if (etage != null) {
                result.add(etage);
              } else {
                // Platzhalter für nicht mehr existierende Etage
                DtaEtage deletedEtage = new DtaEtage();
                deletedEtage.pKey.gebaeudeKey.copyFrom(dtaGebaeudePKey);
                deletedEtage.pKey.etage.copyFrom(dtaAbiBereich.data.etage);
                deletedEtage.data.bezeichnung.setContent(context.dtaMandant.data.bezeichnungEtage.getContent().trim() + " existiert nicht mehr");
                result.add(deletedEtage);
              }
            }
          }
        }
      } else if (standort instanceof DtaEtage) {
        // Because && binds tighter than ||, a Bereich applies when it has no Gebaeude, when it has
        // the same Gebaeude and no Etage, or when it has the same Gebaeude and the same Etage.
        // getKey()[1] is compared as the Etage part.
        if (dtaAbiBereich.data.gebaeude.isContentEmpty() ||
          dtaAbiBereich.data.gebaeude.getContent().equals(standort.getKey()[0]) &&
            dtaAbiBereich.data.etage.isContentEmpty() ||
          dtaAbiBereich.data.gebaeude.getContent().equals(standort.getKey()[0]) &&
            dtaAbiBereich.data.etage.getContent().equals(standort.getKey()[1])) {

          // Raum ziehen
          DtaEtagePKey dtaEtagePKey = new DtaEtagePKey();
          dtaEtagePKey.gebaeudeKey.manHH.copyFrom(context.abiStamm.pKey.manHH);
          dtaEtagePKey.gebaeudeKey.gebaeude.fromExternalString(standort.getKey()[0]);
          dtaEtagePKey.etage.fromExternalString(standort.getKey()[1]);
          Map<String, DtaRaum> raumMap = cm.get(RaumCache.class).getAll(dtaEtagePKey);
          if (dtaAbiBereich.data.raum.isContentEmpty()) {
            // alle Räume übernehmen
            for (DtaRaum raum : raumMap.values()) {
              if (!result.contains(raum)) {
                result.add(raum);
              }
            }
          } else {
            // Raeume are keyed by Gebaeude, Etage and Raum concatenated in that order. A missing
            // room gets a placeholder that carries the Mandant's term for Raum.
            CacheableData raum = raumMap.get(dtaAbiBereich.data.gebaeude.toString()
              + dtaAbiBereich.data.etage.toString() + dtaAbiBereich.data.raum.toString());
            if (!result.contains(raum)) {
              if (raum != null) {
                result.add(raum);
              } else {
                // Platzhalter für nicht mehr existierenden Raum
                DtaRaum deletedRaum = new DtaRaum();
                deletedRaum.pKey.etageKey.copyFrom(dtaEtagePKey);
                deletedRaum.pKey.raum.copyFrom(dtaAbiBereich.data.raum);
                deletedRaum.data.bezeichnung.setContent(context.dtaMandant.data.bezeichnungRaum.getContent().trim() + " existiert nicht mehr");
                result.add(deletedRaum);
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Finds the Gaenge of this inventory whose RaumListe, in variant 0, contains an entry at the
   * node's position. The unused lower key parts stay null and act as wildcards. A node of any
   * other type leaves gebaeude null, so no entry matches and the result is empty.
   */
  public Map<String, DtaGang> getGangByStandort(ContextGang context,
                                                CacheableData standort) {
    // hole alle Gänge dieser Inventur
    Map<String, DtaGang> gangMap =
      DialogController.getInstance().cacheManager.get(GangCache.class)
        .getAll(context.abiStamm.pKey);

    Map<String, DtaGang> result = new TreeMap<>();

    // Suchschlüssel füllen
    String gebaeude = null;
    String etage = null;
    String raum = null;
    if (standort instanceof DtaGebaeude) {
      gebaeude = ((DtaGebaeude) standort).pKey.gebaeude.toString();
    } else if (standort instanceof DtaEtage) {
      gebaeude = ((DtaEtage) standort).pKey.gebaeudeKey.gebaeude.toString();
      etage = ((DtaEtage) standort).pKey.etage.toString();
    } else if (standort instanceof DtaRaum) {
      gebaeude = ((DtaRaum) standort).pKey.etageKey.gebaeudeKey.gebaeude.toString();
      etage = ((DtaRaum) standort).pKey.etageKey.etage.toString();
      raum = ((DtaRaum) standort).pKey.raum.toString();
    }

    for (Map.Entry<String, DtaGang> gangEntry : gangMap.entrySet()) {
      Map<String, DtaRaumListe> raumMap = DialogController
        .getInstance().cacheManager.get(RaumListeCache.class)
        .getAll(KeyConverter.getRaumListeSKey(gangEntry.getValue().pKey, 0));
      for (DtaRaumListe dtaRaumListe : raumMap.values()) {
        // The first matching entry ends the scan of that Gang's RaumListe. The Gang is added only
        // for a Raum node, or for a Gebaeude or Etage node that has no children in getRaumAuswahl.
        // For example, a Gebaeude that has Etagen never returns a Gang here, even when one of the
        // Etagen matches.
        if (dtaRaumListe.pKey.gebaeude.getContent().equals(gebaeude) &&
          (etage == null || dtaRaumListe.pKey.etage.getContent().equals(etage)) &&
          (raum == null || dtaRaumListe.pKey.raum.getContent().equals(raum))) {
          if (standort instanceof DtaGebaeude && etage == null &&
            KaiClient.getInstance().getCtrlGang().getRaumAuswahl(context, standort).size() == 0) {
            result.put(gangEntry.getKey(), gangEntry.getValue());
            break;
          } else if (standort instanceof DtaEtage && raum == null &&
            KaiClient.getInstance().getCtrlGang().getRaumAuswahl(context, standort).size() == 0) {
            result.put(gangEntry.getKey(), gangEntry.getValue());
            break;
          } else if (standort instanceof DtaRaum) {
            result.put(gangEntry.getKey(), gangEntry.getValue());
          }
          break;
        }
      }
    }
    return result;
  }

  /**
   * Queries the resource ids for one Mandant and Buchungskreis page by page via GANGQRY/IQID. A
   * page shorter than resp.zeile.length ends the loop; otherwise the response token is copied into
   * the request to fetch the next page. With 50 rows per page and 112 ids, three requests return
   * 50, 50 and 12. With exactly 100 ids, a third request returns count 0. A non-zero return code
   * throws, discarding the ids already collected.
   */
  public static List<String> getAvailableResID(B2Connection con, String mandant, String bucKr) {
    List<String> result = new ArrayList<>();
    B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryResIDReq);
    B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryResIDResp);
    ((DtaMandantPKey) req.sKey).mandant.setContent(mandant);
    ((DtaMandantPKey) req.sKey).haushalt.setContent(bucKr);
    int rc = con.anfragen3("GANGQRY", "IQID", req, resp);
    while (rc == 0 && resp.count.getContent() != 0) {
      for (int i = 0; i < resp.count.getContent(); i++) {
        DtaResID dta = new DtaResID();
        dta.copyFrom(resp.getZeile(i));
        result.add(dta.pKey.resourceid.toString());
      }
      if (resp.count.getContent() < resp.zeile.length) break;
      req.token.copyFrom(resp.token);
      rc = con.anfragen3("GANGQRY", "IQID", req, resp);
    }
    if (rc != 0) {
      throw new RuntimeException(con.getMessage());
    }
    return result;
  }

  /**
   * Puts a stored Inventarnummer into the edit fields: with a check digit the first nine
   * characters go to num and the rest to numpz, otherwise the external form goes to num.
   */
  private static void showNummer(B2DataElementFormatItem stored, B2DataElementKeyItem num, B2DataElementKeyItem numpz,
      IInvNumFormatter formatter) {
    // With a check digit, the stored content must be at least nine characters long, or substring
    // throws. Without a check digit, numpz is not touched and keeps its previous content.
    if (formatter.hasCheckSum()) {
      num.setContent(stored.getContent().substring(0, 9));
      numpz.setContent(stored.getContent().substring(9));
    } else {
      num.setContent(stored.toExternalString());
    }
  }

  /**
   * Converts the Gang's RaumListe back into cached location objects. An entry with neither Raum
   * nor Etage maps to its Gebaeude, an entry with an Etage but no Raum maps to that Etage, and any
   * other entry maps to its Raum. The keys are concatenated as in getRaumAuswahl so that contains
   * and remove find equal objects, and an entry missing from the cache adds a null element.
   */
  private ArrayList<CacheableData> getSelectedStandorte(DtaGang dtaGang) {
    ArrayList<CacheableData> result = new ArrayList<>();
    CacheManager cm = DialogController.getInstance().cacheManager;
    Map<String, DtaRaumListe> m =
      dc.cacheManager.get(RaumListeCache.class).getAll(KeyConverter.getRaumListeSKey(dtaGang.pKey, 0));
    for (DtaRaumListe dta : m.values()) {
      if (dta.pKey.raum.isContentEmpty()) {
        if (dta.pKey.etage.isContentEmpty()) {
          Map<String, DtaGebaeude> gebaudeMap =
            cm.get(GebaeudeCache.class).getAll(dtaGang.pKey.abikey.manHH);
          result.add(gebaudeMap.get(dta.pKey.gebaeude.toString()));
        } else {
          Map<String, DtaEtage> etaMap =
            cm.get(EtageCache.class).getAll(KeyConverter.getGebaudeKey(dta));
          result.add(etaMap.get(dta.pKey.gebaeude.toString()
            + dta.pKey.etage.toString()));
        }
      } else {
        Map<String, DtaRaum> raumMap =
          cm.get(RaumCache.class).getAll(KeyConverter.getEtageKey(dta));
        result.add(raumMap.get(dta.pKey.gebaeude.toString()
          + dta.pKey.etage.toString() + dta.pKey.raum.toString()));
      }
    }
    return result;
  }

  /**
   * Lists every Gebaeude, each followed by its Etagen, in tree order; this is the set of
   * expandable lines that SHAL opens. It fills standorteMap for the root and for every Gebaeude as
   * a side effect.
   */
  public ArrayList<CacheableData> getStandortOpenLineKeyListe(ContextGang context) {
    ArrayList<CacheableData> result = new ArrayList<>();
    List<CacheableData> gebList = getRaumAuswahl(context, null);
    for (CacheableData dtaGeb : gebList) {
      result.add(dtaGeb);
      List<CacheableData> etaList = getRaumAuswahl(context, dtaGeb);
      for (CacheableData dtaEta : etaList) {
        result.add(dtaEta);
      }
    }
    return result;
  }

  /**
   * Validates and then writes. IWRT and IUPD run the field checks, where the first failure marks
   * the field with F-attribute 'X', sets the status text and returns false. ISTA runs its own
   * checks and is then written as IUPD. Any other code except IDEL is also treated as IUPD.
   */
  private boolean update(String opCode, ContextGang context) {
    // Prüfen
    if (opCode.equals("IWRT") || opCode.equals("IUPD")) {
      DtaGangData data = context.editItem.data;

      if (data.ansager.isContentEmpty()) {
        data.ansager.setFAttribut('X');
        context.getWindow().setStatusText("Ansager erforderlich.");
        return false;
      }

      if (data.aufschreiber.isContentEmpty()) {
        data.aufschreiber.setFAttribut('X');
        context.getWindow().setStatusText("Aufschreiber erforderlich.");
        return false;
      }

      // The Ansager and Aufschreiber must be different persons; equal content marks both fields.
      if (data.ansager.isContentEqual(data.aufschreiber)) {
        data.ansager.setFAttribut('X');
        data.aufschreiber.setFAttribut('X');
        context.getWindow().setStatusText("Ansager darf nicht Aufschreiber sein.");
        return false;
      }

      if (data.inventurleiter.isContentEmpty()) {
        data.inventurleiter.setFAttribut('X');
        context.getWindow().setStatusText("Inventurleiter erforderlich.");
        return false;
      }

      // Dates are compared by the string order of toInternalString. Each of these checks applies
      // only when both compared values are set. A Gang's end is checked against the inventory's
      // start as well as its end.
      if (!data.datumstart.isContentEmpty() && !data.datumende.isContentEmpty()
        && data.datumstart.toInternalString().compareTo(
        data.datumende.toInternalString()) > 0) {
        data.datumstart.setFAttribut('X');
        data.datumende.setFAttribut('X');
        context.getWindow().setStatusText("Start-Datum liegt hinter dem Ende-Datum.");
        return false;
      }

      if (!data.datumstart.isContentEmpty()
        && !context.abiStamm.data.datumstart.isContentEmpty()
        && data.datumstart.toInternalString().compareTo(
        context.abiStamm.data.datumstart.toInternalString()) < 0) {
        data.datumstart.setFAttribut('X');
        context.getWindow().setStatusText("Datum liegt vor dem Start-Datum der Inventur.");
        return false;
      }
      if (!data.datumende.isContentEmpty()
        && !context.abiStamm.data.datumstart.isContentEmpty()
        && data.datumende.toInternalString().compareTo(
        context.abiStamm.data.datumstart.toInternalString()) < 0) {
        data.datumende.setFAttribut('X');
        context.getWindow().setStatusText("Datum liegt vor dem Start-Datum der Inventur.");
        return false;
      }
      if (!data.datumstart.isContentEmpty()
        && !context.abiStamm.data.datumende.isContentEmpty()
        && data.datumstart.toInternalString().compareTo(
        context.abiStamm.data.datumende.toInternalString()) > 0) {
        data.datumstart.setFAttribut('X');
        context.getWindow().setStatusText("Datum liegt hinter dem Ende-Datum der Inventur.");
        return false;
      }
      if (!data.datumende.isContentEmpty()
        && !context.abiStamm.data.datumende.isContentEmpty()
        && data.datumende.toInternalString().compareTo(
        context.abiStamm.data.datumende.toInternalString()) > 0) {
        data.datumende.setFAttribut('X');
        context.getWindow().setStatusText("Datum liegt hinter dem Ende-Datum der Inventur.");
        return false;
      }
      // The number range rules apply only when the formatter of numvon can increment. Exactly one
      // filled bound is an error: with numvon set and numbis empty, the condition is (false or
      // true) and (true or false), which is true. Both bounds empty, or both filled, pass this
      // check.
      IInvNumFormatter formatter = (IInvNumFormatter) data.numvon.getFormatter();
      B2DataElementItem emptyNumItem = context.numvon.clone();
      emptyNumItem.fromExternalString("");
      if (formatter.canIncrement()) {
        if ((context.numvon.isContentEqual(emptyNumItem)
          || context.numbis.isContentEqual(emptyNumItem))
          && (!context.numvon.isContentEqual(emptyNumItem)
          || !context.numbis.isContentEqual(emptyNumItem))
        ) {
          if (context.numvon.isContentEmpty()) context.numvon.setFAttribut('X');
          if (context.numbis.isContentEmpty()) context.numbis.setFAttribut('X');
          context.getWindow().setStatusText("Nummernkreis erforderlich.");
          return false;
        }

        // Compares the string forms, so equal bounds are accepted.
        if (context.numvon.toString().compareTo(context.numbis.toString()) > 0) {
          context.numvon.setFAttribut('X');
          context.numbis.setFAttribut('X');
          context.getWindow().setStatusText("\"Inventarnr. von\" muss kleiner als \"Inventarnr. bis\" sein.");
          return false;
        }

        // A difference above 10000 is rejected, while exactly 10000 passes. A difference below 999
        // only shows a warning and saving continues, so 500 warns and proceeds.
        if (!context.numvon.isContentEqual(emptyNumItem) &&
          !context.numbis.isContentEqual(emptyNumItem) &&
          formatter.getDifference(context.numvon.getContent(), context.numbis.getContent()) > 10000) {
          data.numvon.setFAttribut('X');
          data.numbis.setFAttribut('X');
          context.getWindow().setStatusText("Es können maximal 10000 Inventarnummern reserviert werden.");
          return false;
        }
        if (!context.numvon.isContentEqual(emptyNumItem) && !context.numbis.isContentEqual(emptyNumItem) &&
          formatter.getDifference(context.numvon.getContent(), context.numbis.getContent()) < 999){
          JOptionPane.showMessageDialog(context.getWindow().getDesktopPane(),
            "Es sind weniger als 1000 Inventarnummern für diesen Gang reserviert.\n" +
              "Eine nachträgliche Erweiterung des Nummernkreises während der Inventur ist nicht möglich! ",
            "Achtung! ", JOptionPane.WARNING_MESSAGE);
        }
      }
      // Inventarnummern mit Prüfziffer übernehmen
      if (context.numvon.isContentEqual(emptyNumItem))
        data.numvon.setContent(""); // leere Inventarnummer
      else if (formatter.hasCheckSum())
        data.numvon.setContent(
          context.numvon.toExternalString() +
            context.numvonpz.toExternalString());
      else
        data.numvon.setContent(context.numvon.toExternalString());

      // Each stored number is the edit field followed by its check digit field when the formatter
      // has a check sum, or the external form otherwise. For example, "123456789" with "5" is
      // stored as "1234567895", which showNummer later splits back into nine characters and "5".
      if (context.numbis.isContentEqual(emptyNumItem))
        data.numbis.setContent(""); // leere Inventarnummer
      else if (formatter.hasCheckSum())
        data.numbis.setContent(
          context.numbis.toExternalString() +
            context.numbispz.toExternalString());
      else
        data.numbis.setContent(context.numbis.toExternalString());

      // Inventarnummer darf nicht im Template-Bereich liegen
      if (Methods.isInTemplateRange(data.numvon.toString())) {
        context.numvon.setFAttribut('X');
        context.getWindow().setStatusText("\"Inventarnr. von\" liegt im Nummernkreis für Vorlagen.");
        return false;
      }
      // The template-range checks run on the combined stored form, after data.numvon and
      // data.numbis have already been overwritten, so a rejection leaves the new values in the
      // data fields.
      if (Methods.isInTemplateRange(data.numbis.toString())) {
        context.numbis.setFAttribut('X');
        context.getWindow().setStatusText("\"Inventarnr. bis\" liegt im Nummernkreis für Vorlagen.");
        return false;
      }

      // At least one location must be selected, and this check comes last among the IWRT and IUPD
      // checks.
      if (context.selectedStandorte.size() == 0) {
        context.getWindow().setStatusText("Für den Gang sind noch keine Standorte ausgewählt.");
        return false;
      }
    } else if (opCode.equals("ISTA")) {
      // Statuses below 2 skip every check. Status 3 needs a Bemerkung. For status 2 and above, the
      // RaumListe in variant 1 is scanned, and the first entry with status 1 or 2 triggers one
      // question: YES stops the scan and saves, NO aborts. For example, status 2 with one room at
      // status 1 asks once.
      if (context.editItem.data.status.getContent() >= 2) {
        if (context.editItem.data.status.getContent() == 3 &&
          context.editItem.data.bemerkung.isContentEmpty()) {
          context.getWindow().setStatusText("Bemerkung erforderlich.");
          context.editItem.data.bemerkung.setFAttribut('X');
          return false;
        }
        Collection<DtaRaumListe> standorte =
          dc.cacheManager.get(RaumListeCache.class)
            .getAll(KeyConverter.getRaumListeSKey(context.editItem.pKey, 1))
            .values();
        for (DtaRaumListe dta : standorte) {
          if (dta.data.status.getContent() == 1 || dta.data.status.getContent() == 2) {
            if (JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
              "Achtung! Es sind nicht alle Räume fertig gemeldet.\n\n" +
                "Zum Abschluss der Inventur werden nur Daten aus fertig gemeldeten Standorten verarbeitet\n\n" +
                "Fortfahren?",
              "Gang-Status ändern", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
              break;
            } else return false;
          }
        }
      }
      // The status change is then written through the IUPD branch, which skips the RaumListe
      // update when selectedStandorte is null.
      opCode = "IUPD";
    } else if (!opCode.equals("IDEL")) {
      opCode = "IUPD";
    }
    // Ausführen
    GangCache gangCache = dc.cacheManager.get(GangCache.class);
    RaumListeCache raumListeCache =
      dc.cacheManager.get(RaumListeCache.class);
    if (opCode.equals("IWRT")) {
      // The key gets the inventory's abikey, and the object returned by insert replaces editItem,
      // so the RaumListe is written under the key that insert returned. On failure, the
      // F-attributes set on the stored number fields are copied to the edit fields so the dialog
      // marks them.
      context.editItem.pKey.abikey.copyFrom(context.abiStamm.pKey);
      try {
        context.editItem = gangCache.insert(context.editItem);
        context.getWindow().setStatusText(gangCache.getLastMessage());
      } catch (Exception e) {
        context.numvon.setFAttribut(context.editItem.data.numvon.getFAttribut());
        context.numbis.setFAttribut(context.editItem.data.numbis.getFAttribut());
        context.getWindow().setStatusText(e.getMessage());
        return false;
      }
      try {
        raumListeCache.updateAll(context.editItem.pKey, context.selectedStandorte);
      } catch (Exception e) {
        context.getWindow().setStatusText(raumListeCache.getLastMessage());
        return false;
      }
    } else if (opCode.equals("IUPD")) {
      try {
        gangCache.update(context.editItem);
        context.getWindow().setStatusText(gangCache.getLastMessage());
      } catch (Exception e) {
        context.numvon.setFAttribut(context.editItem.data.numvon.getFAttribut());
        context.numbis.setFAttribut(context.editItem.data.numbis.getFAttribut());
        context.getWindow().setStatusText(e.getMessage());
        return false;
      }
      // A null selectedStandorte leaves the stored RaumListe unchanged.
      if (context.selectedStandorte != null) {
        try {
          raumListeCache.updateAll(context.editItem.pKey, context.selectedStandorte);
        } catch (Exception e) {
          context.getWindow().setStatusText(raumListeCache.getLastMessage());
          return false;
        }
      }
    } else if (opCode.equals("IDEL")) {
      // Deletes only by Gang key; this method does not touch the RaumListe.
      try {
        gangCache.delete(context.editItem.pKey);
        context.getWindow().setStatusText(gangCache.getLastMessage());
      } catch (Exception e) {
        context.getWindow().setStatusText(e.getMessage());
        return false;
      }
    }
    return true;
  }

  /**
   * Returns 'X' for selected, ' ' for not selected, and 'Y' for a mix. A leaf is judged by
   * membership in selectedStandorte. A Gebaeude or Etage without children is also judged as a
   * leaf. For an Etage with R1 selected and R2 not, R1 gives 'X' and counts one, then R2 gives ' '
   * with countSelected above zero, so 'Y' is returned early. A parent of any other type counts
   * nothing and yields ' '.
   */
  public char getStandortStatus(ContextGang context, CacheableData standort, boolean isParent) {
    if (isParent) {
      // wieviele Kinder oder Kinderkinder sind selektiert
      int countSelected = 0;
      int countNotSelected = 0;
      if (standort instanceof DtaGebaeude) {
        List<CacheableData> etagen = getRaumAuswahl(context, standort);
        if (etagen.size() == 0) {
          // liebes Gebäude, Du hast nur eigene Räume?
          return getStandortStatus(context, standort, false);
        }
        for (CacheableData etage : etagen) {
          List<CacheableData> raeume = getRaumAuswahl(context, etage);
          // An Etage counts as a parent only when it has Raeume, so its mark is aggregated from
          // them; otherwise its own membership is used.
          char r = getStandortStatus(context, etage, raeume.size() == 0 ? false : true);
          if (r == 'Y') return 'Y'; // mindestens 1 selektiert oder partiell
          else if (r == 'X' && countNotSelected > 0) return 'Y';
          else if (r == ' ' && countSelected > 0) return 'Y';
          else if (r == ' ') countNotSelected++;
          else if (r == 'X') countSelected++;
        }
      } else if (standort instanceof DtaEtage) {
        List<CacheableData> raeume = getRaumAuswahl(context, standort);
        if (raeume.size() == 0) {
          return getStandortStatus(context, standort, false);
        }
        for (CacheableData raum : raeume) {
          char r = getStandortStatus(context, raum, false);
          if (r == 'Y') return 'Y'; // mindestens 1 selektiert oder partiell
          else if (r == 'X' && countNotSelected > 0) return 'Y';
          else if (r == ' ' && countSelected > 0) return 'Y';
          else if (r == ' ') countNotSelected++;
          else if (r == 'X') countSelected++;
        }
      }
      if (countSelected != 0 && countNotSelected != 0) return 'Y';
      else if (countSelected > 0) return 'X';
      else return ' ';
    } else {
      // manuell gesetzt?
      return context.selectedStandorte.contains(standort) ? 'X' : ' ';
    }
  }

  /**
   * The selection counterpart of getStandortStatus. A parent passes the request down to every leaf
   * beneath it, so only leaves ever enter selectedStandorte. For example, selecting a Gebaeude
   * with two Etagen of three Raeume each adds the six Raeume but not the Gebaeude or the Etagen.
   * Adding skips duplicates, and removing an absent node changes nothing.
   */
  public void selectStandort(ContextGang context, CacheableData standort, boolean isParent, boolean select) {
    if (isParent) {
      // ganzen Unterbaum in der Selektion ausgeben
      if (standort instanceof DtaGebaeude) {
        List<CacheableData> etagen = getRaumAuswahl(context, standort);
        if (etagen.size() == 0) {
          // liebes Gebäude, Du hast nur eigene Räume?
          selectStandort(context, standort, false, select);
        } else {
          for (CacheableData etage : etagen) {
            List<CacheableData> raeume = getRaumAuswahl(context, etage);
            selectStandort(context, etage, raeume.size() == 0 ? false : true, select);
          }
        }
      } else if (standort instanceof DtaEtage) {
        List<CacheableData> raeume = getRaumAuswahl(context, standort);
        if (raeume.size() == 0) {
          selectStandort(context, standort, false, select);
        } else {
          for (CacheableData raum : raeume) {
            selectStandort(context, raum, false, select);
          }
        }
      }
    } else {
      if (select) {
        if (!context.selectedStandorte.contains(standort)) {
          context.selectedStandorte.add(standort);
        }
      } else {
        context.selectedStandorte.remove(standort);
      }
    }
  }

  /**
   * Decides whether a print option is offered, from the inventory and the Gang as currently
   * cached. Any unknown option name returns false.
   */
  public boolean isStatus(String status, ContextDruckAuswahl context) {
    DtaAbiStamm abiStamm = dc.cacheManager.get(AbiStammCache.class).get(context.dtaGangPKey.abikey);
    DtaGang dtaGang = dc.cacheManager.get(GangCache.class).get(context.dtaGangPKey);

    if (status.equals("Kontrollblatt")) {
      if (abiStamm.data.status.getContent() < 3 && dtaGang.data.status.getContent() < 2) return true;
    } else if (status.equals("BarcodesVorhandene")) {
      if (abiStamm.data.status.getContent() < 3 && dtaGang.data.status.getContent() < 2
        && abiStamm.data.ersterf.isFalse()) return true;
    } else if (status.equals("BarcodesNeue")) {
      // New barcodes additionally require both number bounds to be set and the factory's current
      // formatter to be able to increment.
      if (abiStamm.data.status.getContent() < 3 && dtaGang.data.status.getContent() < 2
        && !dtaGang.data.numvon.isContentEmpty() && !dtaGang.data.numbis.isContentEmpty()) {
        IInvNumFormatter formatter = (IInvNumFormatter) InvNumFormatterFactory.getInstance().getFormatter();
        if (formatter.canIncrement()) {
          return true;
        }
      }
    } else if (status.equals("Zaehlliste") || status.equals("Zaehlergebnisliste") || status.equals("ZaehlisteMitAenderungen")) {
      // The three counting-list variants share a gate. Either the inventory has status 2 or above
      // with ersterf false or status 4 or above, or the Gang has status 2 or above. Past the gate,
      // Zaehlliste is offered only below Gang status 2 and the other two only from 2. For example,
      // inventory status 2 with ersterf false and Gang 0 offers Zaehlliste, while the same with
      // ersterf true offers nothing.
      if ((abiStamm.data.status.getContent() >= 2 &&
        (abiStamm.data.ersterf.isFalse() || abiStamm.data.status.getContent() >= 4))
        || (dtaGang.data.status.getContent() >= 2)) {
        if (dtaGang.data.status.getContent() < 2 && status.equals("Zaehlliste")) return true;
        else if (dtaGang.data.status.getContent() >= 2 && status.equals("Zaehlergebnisliste")) return true;
        else if (dtaGang.data.status.getContent() >= 2 && status.equals("ZaehlisteMitAenderungen")) return true;
      }
    } else if (status.equals("ZaehllisteMitLeerseiten")) {
      // Empty pages are offered only with inventory status exactly 2, ersterf false, and Gang
      // status below 2.
      if (abiStamm.data.status.getContent() >= 2 && abiStamm.data.status.getContent() < 3 &&
        abiStamm.data.ersterf.isFalse() && dtaGang.data.status.getContent() < 2) return true;
    } else if (status.equals("LeereZaehlliste")) {
      if (abiStamm.data.status.getContent() < 3 && dtaGang.data.status.getContent() < 2) return true;
    }
    return false;
  }

  /**
   * Runs under B2ProgressBar with the positional array built by handleContext. It loads the
   * Buchungskreis with its parameters, then the inventory, then the Gang, all through the
   * services, with trimmed keys. Each progress callback first resets the range to the total count.
   * If the bar has been cancelled, it throws a RuntimeException from inside the layout's callback
   * before updating the value.
   */
  public static void druckeZaehlliste(B2ProgressBar sender, Object[] params)
    throws ServiceException {
    DtaGangPKey dtaGangPKey = (DtaGangPKey) params[0];
    boolean withEmptyPages = (Boolean) params[1];
    boolean onlyEmtyPages = (Boolean) params[2];
    boolean withHistory = (Boolean) params[3];
    boolean mitPlatzBemerkungen = (Boolean) params[4];
    boolean sortiert = (Boolean) params[5];
    boolean mitBeschreibung = (Boolean) params[6];
    ServiceProvider serviceProvider = (ServiceProvider) params[7];
    User user = (User) params[8];

    Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(user, dtaGangPKey.getMandant(), dtaGangPKey.getBucKr());
    buckr = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
    AbiStamm abiStamm = serviceProvider.getInventurService().getInventur(user, buckr, dtaGangPKey.abikey.abinummer.toString().trim());
    AbiGang abiGang = serviceProvider.getInventurService().getInventurGang(user, abiStamm, dtaGangPKey.gangnr.toString().trim());
    new Preview().execute(null, "Gang " + dtaGangPKey.gangnr.toString(), 1, 1, -1,
      new LayoutZaehlliste(serviceProvider, user, buckr, abiGang, withEmptyPages, onlyEmtyPages, withHistory, mitPlatzBemerkungen, sortiert, mitBeschreibung, new ProgressListener() {
        @Override
        public void onProgress(String message, int processedRecordCount, int totalRecordCount) {
          sender.setProgressRange(0, totalRecordCount);
          if (sender.isCancelled()) {
            throw new RuntimeException("Vorgang abgebrochen.");
          }
          sender.setProgressValue(processedRecordCount);
        }
      }));
  }

  /**
   * Export and import both push the same ContextSync without any argument, so the two entry points
   * open the same dialog.
   */
  public void fileExport(ContextGangSelect context) {
    context.getWindow().pushContext(new ContextSync());
  }

  public void fileImport(ContextGangSelect context) {
    context.getWindow().pushContext(new ContextSync());
  }
}
