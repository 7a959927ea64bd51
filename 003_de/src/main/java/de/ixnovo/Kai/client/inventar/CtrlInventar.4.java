package de.ixnovo.Kai.client.inventar;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvFotoPKey;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.data.DtaInvTmpData;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.utils.comparator.RubrikComparator;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.JOptionPane;
import org.springframework.stereotype.Component;

@Component
public class CtrlInventar extends SubCtrl {
  /**
   * Freie Felder eines Inventarguts fuer die Detailanzeige der Suche laden
   */
  private void initInventarDetails(DtaInv inv, ContextInvQry contextInvQry) throws Exception {
    // The free fields are loaded only once per item; on later calls the stored map is used again.
    Map<String, FreeItem> fiMap = contextInvQry.result.get(inv);
    // Nur laden, wenn noch nicht vorhanden
    if (fiMap == null) {
      fiMap = FidMethods.removeEmptyFreeItems(FidMethods.getFreeItems(dc.cacheManager, inv, null));
      // Items whose free fields are all empty are taken out of the detail and open lines, so no
      // empty detail row is shown.
      if (fiMap.size() > 0) {
        contextInvQry.result.put(inv, FidMethods.sortAndFilterFreeItems(inv, fiMap));
        if (!contextInvQry.detailLines.contains(inv)) {
          contextInvQry.detailLines.add(inv);
        }
      }
      else {
        // Keine Details vorhanden: Zeile nicht als Detailzeile fuehren
        contextInvQry.detailLines.remove(inv);
        contextInvQry.openLines.remove(inv);
      }
    }
  }

  /**
   * Erfasste Inventardaten abspeichern, unabhängig vom Opcode
   */
  public int saveInventar(String opecod, ContextInv contextInv) throws Exception {
    // Response-Code zurückliefern
    int returnCode = 0;
    // Anfrage- und Antwort-Objekte instantiieren
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvResp);
    // Zeile 0 füllen
    req.getPKeyZeile(0).copyFrom(contextInv.inv.pKey);
    req.getDataZeile(0).copyFrom(contextInv.inv.data);
    // Werte aus den Komponenten übertragen
    DtaInvPKey key = (DtaInvPKey) req.getPKeyZeile(0);
    DtaInvData data = (DtaInvData) req.getDataZeile(0);


    // AnlBuProxy initialisiert und Verbindung verfügbar?
    if (AnlBuProxy.getInstance().isInitialized() && AnlBuProxy.getInstance().canDialogVerbinden()) {
      //   applid der AnlBu und keine Koppelnummer?
      if ((data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID())) &&
          data.iskoppelnummer.isContentEmpty()) {
        //   ist der anlKey vollständig gefüllt?
        if (!data.applid.isContentEmpty() && CtrlAnl
            .isKeyComplete(contextInv.contextAnlPKey.mAtf, 2)) {
          //     Key in data uebertragen
          data.anlkey.setContent(CtrlAnl.map2Key(contextInv.contextAnlPKey.mAtf));
        }
        else {
          //     andernfalls Anlagenkey löschen und Koppelnummer-Flag zuruecksetzen
          data.anlkey.setContent("");
          data.iskoppelnummer.setFalse();
        }
      }
      // IS-Koppelnummer ist nicht vorhanden,
      //  die Applid oder der Anlagenkey haben sich geändert.
      if (data.iskoppelnummer.isContentEmpty() &&
          !data.anlkey.isContentEmpty() &&
          (!data.applid.isContentEqual(contextInv.origInv.data.applid) ||
              !data.anlkey.isContentEqual(contextInv.origInv.data.anlkey))) {
        //   Key vollständig?
        if (CtrlAnl
            .isKeyComplete(contextInv.contextAnlPKey.mAtf, 2)) {
          //   zur Kontrolle lesen
          if (KaiClient.getInstance().getCtrlAnl().getAnl(key.manHH,
              contextInv.contextAnlPKey.mAtf) != 0) {
            //   Antwort nicht Ok? Meldung abspeichern
            contextInv.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
            // RC hochsetzen, Abbruch
            return 2;
          }
        }
      }
    }
    // Verbindung nicht verfügbar
    else {
      //   Originalwerte uebernehmen
      data.noaAnlBu.copyFrom(contextInv.origInv.data.noaAnlBu);
      data.applid.copyFrom(contextInv.origInv.data.applid);
      data.anlkey.copyFrom(contextInv.origInv.data.anlkey);
      data.batchnum.copyFrom(contextInv.origInv.data.batchnum);
      data.iskoppelnummer.copyFrom(contextInv.origInv.data.iskoppelnummer);
    }
    // Applid oder Anlagenkey wurden geaendert: Batchnummer auf leer setzen
    if (!contextInv.origInv.data.applid.isContentEqual(data.applid) ||
        !contextInv.origInv.data.anlkey.isContentEqual(data.anlkey)) {
      data.batchnum.setContent("");
    }
    // Freie Inventarfelder (XML-String) erzeugen
    Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class)
        .getAll(key.manHH, CacheFilterModes.FLAT);
    data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(contextInv.freeItems, rubriken));
    // Flag ob das Inventargut ein Foto besitzt
    if (!opecod.equals("IDEL") && contextInv.contextInvFoto.invFotoFileData != null) {
      data.withFoto.setContent(true);
    }
    else {
      data.withFoto.setContent(false);
    }
    // innventar abspeichern
    // Objekt zum vergleichen aufbauen (nach dem Update verfügbar)
    DtaInv invNeu = new DtaInv();
    invNeu.pKey.copyFrom(key);
    invNeu.data.copyFrom(data);
    // The put goes out after invNeu is built, so invNeu holds exactly what was sent, not what the
    // server returned; the template cache and verschrottung compare against these sent values.
    returnCode = dc.con.anfragen3("INVPUT", opecod, req, resp);
    // ###############################################################
    //  Bei erfolgreicher Ausführung
    // ###############################################################
    if (returnCode == 0) {
      //       Ergebnis-Message übernehmen
      contextInv.getWindow().setStatusText(dc.con.getMessage());

      // Daten an AnlBU übertragen
      if (!opecod.equals("CHCK") &&
          !Methods.isInTemplateRange(key.nummer.toString())) {
        // Assets are only passed on for real items: never for the CHCK check run and never for
        // template numbers, and only while the proxy has a connection.
        if (AnlBuProxy.getInstance().isInitialized() &&
            AnlBuProxy.getInstance().canDialogVerbinden()) {
          // Gets the new state and the original state so it can work out what changed.
          KaiClient.getInstance().getCtrlAnl().verschrottung(invNeu, contextInv.origInv);
        }
      }

      // Bei Musterinventargütern
      if (Methods.isInTemplateRange(key.nummer.toString())) {
        // Bewegungen sichern
        for (ContextInvBewegungen contextInvBewegungen : contextInv.rubrikBewegungContextMap.values()) {
          // Movements of a template are saved at once, and mode 2 then marks each tab as stored.
          handleContextInventarBewegungen("BSPE", contextInvBewegungen);
          contextInvBewegungen.mode = 2;
        }
        // Aktualisieren des Musters
        Map<String, DtaInv> musterCache = getMuster(dc.con, key.manHH.getMandant(), key.manHH.getBucKr(),
            data.hauptTyp.toString(), data.unterTyp.toString(), false);

        // Muster in den Cache stellen
        if (opecod.equals("IWRT")) {
          musterCache.put(invNeu.pKey.nummer.toString(), invNeu);
        }
        else if (opecod.equals("IUPD")) {
          // IUPD may hit a template that is not cached yet; it is added then, otherwise the cached
          // object is updated in place so existing holders of it see the change.
          DtaInv tmp = musterCache.get(invNeu.pKey.nummer.toString());
          if (tmp == null) {
            musterCache.put(invNeu.pKey.nummer.toString(), invNeu);
          }
          else {
            tmp.copyFrom(invNeu);
          }
        }
        // Aus dem Cache entfernen
        else if (opecod.equals("IDEL")) {
          musterCache.remove(invNeu.pKey.nummer.toString());
        }
      }
      //       Kontext-Daten mit Daten aus Response aktualisieren
      contextInv.inv.copyFrom(resp.data);
    }
    // ###############################################################
    //  Bei abweichender Ausführung
    // ###############################################################
    else {
      // Code 91 takes the whole response record, key included; any other non-zero code keeps the
      // locally assigned number and copies the rest only if the server filled in a client.
      if (returnCode == 91) {
        // Kontext-Daten mit Daten aus Response aktualisieren
        contextInv.inv.copyFrom(resp.data);
      }
      else {
        // Invnum retten, da diese bei der Ausfuehrung der Transaktion gesetzt wurde
        String nummer = contextInv.inv.pKey.nummer.toString();
        // Kontext-Daten mit Daten aus Response aktualisieren
        DtaInv dtaInv = (DtaInv) resp.data;
        // An empty client in the response means the server sent no usable record back, so the
        // context keeps what the user entered.
        if (!dtaInv.pKey.manHH.mandant.isContentEmpty()) {
          contextInv.inv.copyFrom(resp.data);
          // Invnum restaurieren
          contextInv.inv.pKey.nummer.setContent(nummer);
          // Freies Feld ungueltig: Feld markieren
          if (!contextInv.inv.data.fiNameWithError.isContentEmpty()) {
            // The server names the rejected free field by its trimmed name; marking it with 'X'
            // flags it in the form, then the name is cleared so the next save does not flag it
            // again.
            FreeItem fi = contextInv.freeItems.get(contextInv.inv.data.fiNameWithError.toString().trim());
            fi.getDataItem().setFAttribut('X');
            contextInv.inv.data.fiNameWithError.setContent("");
          }
        }
      }
      //       Ergebnis-Message übernehmen
      contextInv.getWindow().setStatusText(dc.con.getMessage());
      //       Bei Fehlschlag invNumZu zuruecksetzen
      if (opecod.equals("IWRT") || opecod.equals("IWRI")) {
        // A failed insert gives up the number it had reserved, so the next attempt requests a new
        // one.
        contextInv.invNumZu = false;
      }
    }
    // ###############################################################
    //  Ergebnis wieder gut -> Abspeichern der Bilder
    // ###############################################################
    if (returnCode == 0 && !opecod.equals("CHCK")) {
      // Foto vorhanden?
      if (!opecod.equals("IDEL") && contextInv.contextInvFoto.invFotoFileData != null) {
        // DTA_INV_FOTO-Primärschlüssel aufbauen
        DtaInvFotoPKey invFotoPKey = new DtaInvFotoPKey();
        // The photo key is built from the context key after it was refreshed from the response, so
        // a number the server assigned is used.
        invFotoPKey.copyFrom(contextInv.inv.pKey);
        // Operation ausführen
        B2ProgressBar pbar = new B2ProgressBar("Foto speichern", CtrlInventar.class, "saveFoto",
            new Object[]{invFotoPKey, contextInv.contextInvFoto.invFotoFileData});
        pbar.start();
        // Übernahme des Status und des Servercodes
        if (pbar.getLastException() != null) {
          contextInv.getWindow().setStatusText(pbar.getLastException().getMessage());
          returnCode = 99;
        }
        // Statustext übernehmen
        else if (pbar.isCancelled()) {
          contextInv.getWindow().setStatusText("Vorgang abgebrochen.");
          returnCode = 3;
        }
        else if (pbar.getResult() != null) {
          // Rückgabe übernehmen
          if (contextInv.getWindow().getStatusText().isEmpty()) {
            contextInv.getWindow().setStatusText((String) pbar.getResult());
          }
        }
      }
      // Ansonsten für den gegebenen DTA_INV-Primärschlüssel das Inventarfoto löschen
      else {
        // Operation ausführen
        deleteFoto(contextInv.inv.pKey);
        // Objekt leeren
        contextInv.contextInvFoto.invFotoFileData = null;
      }

    }
    // RC zurueckgeben
    return returnCode;
  }

  /**
   * Inventardaten (temporär) abspeichern, unabhängig vom Opcode
   */
  public int saveInventarTmp(String opecod, ContextInv contextInv) throws Exception {

    // Anfrage- und Antwort-Objekte instantiieren
    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvTmpReq);
    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvTmpResp);

    // Zeile 0 füllen
    DtaZaehlListePKey key = (DtaZaehlListePKey) req.getPKeyZeile(0);
    DtaInvTmpData data = (DtaInvTmpData) req.getDataZeile(0);
    key.gangkey.copyFrom(contextInv.gang.pKey);
    key.nummer.copyFrom(contextInv.inv.pKey.nummer);
    // Daten zuweisen
    req.getDataZeile(0).copyFrom(contextInv.inv.data);

    // Es ist eine Änderung der Werte beabsichtigt?
    DtaInvTmp invTmpAlt = new DtaInvTmp();
    // Only IUPN reads the stored temporary record; for every other opcode invTmpAlt stays empty,
    // so the asset comparisons below treat any filled key as changed.
    if (opecod.equals("IUPN")) {
      // Bisherige Daten (wenn vorhanden) lesen
      B3MessageGetRequest reqAlt = MessageFactory.newGetReq(MessageFactory.getInvTmpReq);
      B3MessageGetResponse respAlt = MessageFactory.newGetResp(MessageFactory.getInvTmpResp);
      reqAlt.pKey.copyFrom(key);
      // Daten lesen
      if (dc.con.anfragen3("INVTMPGET", "IANZ", reqAlt, respAlt) == 0) {
        invTmpAlt.pKey.copyFrom(key);
        invTmpAlt.data.copyFrom(respAlt.data);
      }
    }
    // AnlBuProxy initialisiert und Verbindung verfügbar?
    if (AnlBuProxy.getInstance().isInitialized() && AnlBuProxy.getInstance().canDialogVerbinden()) {
      //   applid der AnlBu und keine Koppelnummer?
      if ((data.applid.toString().trim().equals(AnlBuProxy.getInstance().getApplID())) &&
          data.iskoppelnummer.isContentEmpty()) {
        //   ist der anlKey vollständig gefüllt?
        if (!data.applid.isContentEmpty() && CtrlAnl
            .isKeyComplete(contextInv.contextAnlPKey.mAtf, 2)) {
          //     Key in data uebertragen
          data.anlkey.setContent(CtrlAnl.map2Key(contextInv.contextAnlPKey.mAtf));
        }
        else {
          //     andernfalls Anlagenkey löschen und Koppelnummer-Flag zuruecksetzen
          data.anlkey.setContent("");
          data.iskoppelnummer.setFalse();
        }
      }
      // IS-Koppelnummer ist nicht vorhanden,
      //  die Applid oder der Anlagenkey haben sich geändert.
      if (data.iskoppelnummer.isContentEmpty() &&
          !data.anlkey.isContentEmpty() &&
          (!data.applid.isContentEqual(invTmpAlt.data.applid) ||
              !data.anlkey.isContentEqual(invTmpAlt.data.anlkey))) {
        //   Key vollständig?
        if (CtrlAnl
            .isKeyComplete(contextInv.contextAnlPKey.mAtf, 2)) {
          //   zur Kontrolle lesen
          if (KaiClient.getInstance().getCtrlAnl().getAnl(key.gangkey.abikey.manHH,
              contextInv.contextAnlPKey.mAtf) != 0) {
            //   Antwort nicht Ok? Meldung abspeichern
            contextInv.getWindow().setStatusText(AnlBuProxy.getInstance().getMessage());
            // RC hochsetzen, Abbruch
            return 2;
          }
        }
      }
    }
    // Verbindung nicht verfügbar
    else {
      //   Bisherige Werte uebernehmen
      data.noaAnlBu.copyFrom(invTmpAlt.data.noaAnlBu);
      data.applid.copyFrom(invTmpAlt.data.applid);
      data.anlkey.copyFrom(invTmpAlt.data.anlkey);
      data.batchnum.copyFrom(invTmpAlt.data.batchnum);
      data.iskoppelnummer.copyFrom(invTmpAlt.data.iskoppelnummer);
    }
    // Applid oder Anlagenkey wurden geaendert: Batchnummer auf leer setzen
    if (!invTmpAlt.data.applid.isContentEqual(data.applid) ||
        !invTmpAlt.data.anlkey.isContentEqual(data.anlkey)) {
      data.batchnum.setContent("");
    }
    // Freie Inventarfelder (XML-String) erzeugen
    Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class)
        .getAll(key.gangkey.abikey.manHH, CacheFilterModes.FLAT);
    data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(contextInv.freeItems, rubriken));
    // Flag ob ein Foto vorhanden ist
    if (contextInv.contextInvFoto.invFotoFileData == null) {
      data.withFoto.setContent(false);
    }
    else {
      data.withFoto.setContent(true);
    }

    // put ausfuehren
    int rc = dc.con.anfragen3("INVTMPPUT", opecod, req, resp);

    // Abhängig vom Response-Code die erhaltenen Werte übernehmen
    if (rc == 0) {
      // Antwort Ok: Meldung abspeichern
      contextInv.getWindow().setStatusText(dc.con.getMessage());
      // Kontext-Daten mit Daten aus Response aktualisieren
      contextInv.inv.pKey.nummer.copyFrom(((DtaInvTmp) resp.data).pKey.nummer);
      contextInv.inv.data.copyFrom(((DtaInvTmp) resp.data).data);
    }
    else {
      if (rc == 91) {
        // Kontext-Daten mit Daten aus Response aktualisieren
        contextInv.inv.pKey.nummer.copyFrom(((DtaInvTmp) resp.data).pKey.nummer);
        contextInv.inv.data.copyFrom(((DtaInvTmp) resp.data).data);
      }
      else {
        // Invnum merken, da sie in der Transaktion gesetzt wurde
        String nummer = contextInv.inv.pKey.nummer.toString();
        // Kontext-Daten mit Daten aus Response aktualisieren
        DtaInvTmp dtaInvTmp = (DtaInvTmp) resp.data;
        // Unlike the permanent save, only the number and the data part are taken over here; the
        // key comes from the count list and the gang, not from the response.
        if (!dtaInvTmp.pKey.gangkey.abikey.manHH.mandant.isContentEmpty()) {
          // Invnum restaurieren
          contextInv.inv.pKey.nummer.setContent(nummer);
          contextInv.inv.data.copyFrom(((DtaInvTmp) resp.data).data);
          // Freies Feld ungueltig: Feld markieren
          if (!contextInv.inv.data.fiNameWithError.isContentEmpty()) {
            FreeItem fi = contextInv.freeItems.get(contextInv.inv.data.fiNameWithError.toString().trim());
            fi.getDataItem().setFAttribut('X');
            contextInv.inv.data.fiNameWithError.setContent("");
          }
        }
      }
      // Ergebnis-Message übernehmen
      contextInv.getWindow().setStatusText(dc.con.getMessage());
      //       Bei Fehlschlag invNumZu zuruecksetzen
      if (opecod.equals("IWRI")) {
        contextInv.invNumZu = false;
      }
    }

    // Ergebnis gut: Bilder abspeichern
    if (rc == 0 && !opecod.startsWith("CHK")) {
      // Operation ausführen
      B2ProgressBar pbar = new B2ProgressBar("Foto speichern", CtrlInventar.class, "saveFotoTmp",
          new Object[]{key, contextInv.contextInvFoto.invFotoFileData});
      pbar.start();
      // Übernahme des Status und des Servercodes
      if (pbar.getLastException() != null) {
        contextInv.getWindow().setStatusText(pbar.getLastException().getMessage());
        rc = 99;
      }
      // Statustext übernehmen
      else if (pbar.isCancelled()) {
        contextInv.getWindow().setStatusText("Vorgang abgebrochen.");
        rc = 3;
      }
      else if (pbar.getResult() != null) {
        // Rückgabe übernehmen
        if (contextInv.getWindow().getStatusText().isEmpty()) {
          contextInv.getWindow().setStatusText((String) pbar.getResult());
        }

      }
    }

    // RC zurueckgeben
    return rc;

  }

  /**
   * Beim Verlassen eines Dialogs mit geänderten Daten wird nach deren Speicherung gefragt oder es
   * wird erlaubt, den Dialog ohne Speichern unverändert zu verlassen.
   */
  @Override
  public boolean beforeRemoveContext(B2DialogContext context) throws Throwable {
    // Returning false keeps the dialog open; true lets the context be removed.
    if (context instanceof ContextInv contextInv) {
      // Bei den Aktionen IWSS und SAMM ohne Abfrage verlassen
      if ("IWSS".equals(contextInv.getAction().getActionCode())) {
        return true;
      }
      if ("SAMM".equals(contextInv.getAction().getActionCode())) {
        return true;
      }

      // Prüfen, ob in der Bewegungs-Registerkarte Daten verändert wurden
      if (contextInv.contextBewegungen != null && contextInv.contextBewegungen.dataChanged) {
        int mr = JOptionPane.showConfirmDialog(contextInv.getWindow().getDesktopPane(),
            "\"" + contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim()
                + "\" wurde verändert. Sollen die Daten gespeichert werden?", "Änderungen speichern",
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (mr == JOptionPane.YES_OPTION) {
          // If the movement tab has input errors nothing is saved; that tab is made active again
          // and the dialog stays open.
          if (contextInv.contextBewegungen.getErrorComponentNames().size() > 0) {
            // Aktive Registerkarte setzen
            contextInv.hash.put("PanelInv_TAB",
                contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim());
            return false;
          }
          handleContextInventarBewegungen("BSPE", contextInv.contextBewegungen);
          return true;
        }
        // Cancel or closing the question keeps the dialog open on the movement tab; only "No" goes
        // on without saving.
        if (mr != JOptionPane.NO_OPTION) {
          // Aktive Registerkarte setzen
          contextInv.hash.put("PanelInv_TAB",
              contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim());
          return false;
        }
      }
      // Sammelerfassung -> Nachfragen, ob der Dialog wirklich verlassen werden soll
      if (contextInv.sammelList.size() > 0) {
        int mr = JOptionPane.showConfirmDialog(contextInv.getWindow().getDesktopPane(),
            "Sie haben bereits " + (contextInv.sammelList.size() + 1)
                + " Inventargüter erfasst.\nWenn Sie den Dialog verlassen, gehen die erfassten Daten verloren.\n\nSoll der Dialog wirklich verlassen werden?",
            "Sammelerfassung speichern?", JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        if (mr != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      // Daten verändert?
      else if (contextInv.origInv != null && contextInv.mode != 3 && hasInvChanged(contextInv.inv,
          contextInv.freeItems, contextInv.origInv, contextInv.origFreeItems,
          contextInv.contextInvFoto.invFotoFileData, contextInv.contextInvFoto.origInvFotoFileData)) {
        contextInv.realOpcode = context.getAction().getActionCode();
        if (contextInv.realOpcode != null) {
          if (contextInv.realOpcode.equals("UP")) {
            if (contextInv.updateMode == 2) {
              contextInv.realOpcode = contextInv.mode == 1 ? "IWRI" : "IUPI";
            }
            else if (contextInv.updateMode == 3) {
              contextInv.realOpcode = "IUPN";
            }
            else {
              contextInv.realOpcode = contextInv.mode == 1 ? "IWRT" : "IUPD";
            }
          }
          // Wollen wir die Daten vor dem Beenden sichern
          int mr = JOptionPane.showConfirmDialog(contextInv.getWindow().getDesktopPane(),
              "Das Inventargut wurde verändert. Sollen die Daten gespeichert werden?",
              "Änderungen speichern", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
          if (mr == JOptionPane.YES_OPTION) {
            // Whether the dialog may close depends on whether the save went through.
            return handleContext(contextInv.realOpcode,
                (B2DataItem) context.getAction().getActionObject(), context.getWindow().getContextStack());
          }
          if (mr != JOptionPane.NO_OPTION) {
            return false;
          }
          // With "No" the stored opcode is cleared so that no save is made later.
          contextInv.realOpcode = null;
        }
      }
      // Wurde gerade ein Popup zur Anlagensuche aufgemacht? Dann soll das Fenster nicht
      // geschlossen werden
      if (contextInv.showPopupAnlagenSuche) {
        // Flag zuruecksetzen
        contextInv.showPopupAnlagenSuche = false;
        return false;
      }
    }
    // Suchdialog
    else if (context instanceof ContextInvQry contextInvQry) {
      // Wurde gerade ein Fehler angezeigt? Dann soll das Fenster nicht geschlossen werden
      if (contextInvQry.contextInvUpdErr != null) {
        // Fehler Kontext auf null setzen
        contextInvQry.contextInvUpdErr = null;
        // Verlassen verhindern
        return false;
      }
      // Closing the edit dialog on top of the search only removes that dialog; the search window
      // stays open.
      if (contextInvQry.contextInvUpd != null) {
        // Parameter wieder auf null setzen
        contextInvQry.helpParameter = null;
        // Anwenderdialog entfernen
        contextInvQry.contextInvUpd = null;
        return false;
      }
    }
    return true;
  }

  @Override
  public void afterRemoveContext(B2DialogContext oldContext, B2DialogContext newContext) throws Throwable {
    // Nach Druckauswahl die Rubrikauswahl merken
    if (oldContext instanceof ContextInvDruckauswahl) {
      ContextInvDruckauswahl context = (ContextInvDruckauswahl) oldContext;

      // Daten der ersten und zweiten Liste sind getrennt
      Set<DtaRubrik> availableRubriken = new TreeSet<>(new RubrikComparator("Rubrik"));
      availableRubriken.addAll(context.availableRubriken1);
      availableRubriken.addAll(context.availableRubriken2);
      for (DtaRubrik rubrik : availableRubriken) {
        if (context.selectedRubriken.contains(rubrik)) {
          ContextInvDruckauswahl.savedSelectedRubriken.add(rubrik);
        }
        else {
          ContextInvDruckauswahl.savedSelectedRubriken.remove(rubrik);
        }
      }
      // Aktuelle Auswahl auch merken
      ContextInvDruckauswahl.savedSelectedRubriken.addAll(context.selectedRubriken);
    }
  }
}
