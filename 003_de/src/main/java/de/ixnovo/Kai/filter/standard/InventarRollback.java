/*
 * Exports an inventory asset as it stood at a user-chosen earlier moment by undoing, in memory,
 * every recorded change made after that moment. On the first record a dialog asks for date and
 * time, which is validated and kept as an 18-digit sortable stamp for all later records of the
 * same filter instance. For each asset, the history entries and their details are read page by
 * page from the server until an entry older than the stamp appears. Each detail then restores one
 * plain field or free item to its old value, and the result is handed to the inherited export.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaHis;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Used only for export; the null import name keeps it out of the import list.
 */
public class InventarRollback extends Inventar {

  @Override
  public String getImportName() {
    return null;
  }

  @Override
  public String getExportName() {
    return "Historischer Inventarbestand";
  }
  
  /**
   * Parses the user's input; the same pattern is used to format it back for the strictness check.
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
  /**
   * Produces a fixed-width digit string, so plain string comparison against history stamps matches
   * time order. The four S give zero-padded milliseconds, which are always 0000 here because the
   * input has none.
   */
  private static SimpleDateFormat sdfTimeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
  /**
   * Null means "not asked yet"; once set it is reused for every further record of this filter
   * instance.
   */
  private String targetTimeStamp = null;

  @Override
  public Object processExportRecord(Object[] data) throws Exception {
    DialogController dc = DialogController.getInstance();

    // The dialog repeats until a valid stamp is entered; cancelling throws out of the loop and
    // ends the export.
    while(targetTimeStamp == null) {
      targetTimeStamp = datePickerDialog();
      if(targetTimeStamp == null) throw new Exception("Operation abgebrochen.");
      try {
        Date d = sdf.parse(targetTimeStamp);
        if(d.after(new Date()))
          throw new Exception("Das Datum kann nicht in der Zukunft liegen.");
        // Formatting the parsed date back and comparing it rejects input that SimpleDateFormat
        // accepts leniently. For example, "31.02." rolls over into March, and "1.2." lacks the
        // leading zeros, so in both cases the text differs.
        if(!sdf.format(d).equals(targetTimeStamp))
          throw new Exception("Ungültige Eingabe.");
        targetTimeStamp = sdfTimeStamp.format(d);
      } catch (Exception e) {
        B2Protocol.getInstance().error(e);
        // Clearing the stamp keeps the loop going, so the user is asked again after the error box.
        targetTimeStamp = null;
        JOptionPane.showConfirmDialog(
                DialogController.getInstance().getDesktopPane(),
                e.getMessage(), 
                getExportName(), 
                JOptionPane.DEFAULT_OPTION, 
                JOptionPane.ERROR_MESSAGE);
      }
    }
    
    DtaInv dtaInv = (DtaInv)data[0];

    // Details are collected newest first, so the oldest change is applied last and its old value
    // wins for each field.
    List<DtaHisDetail> hisDetailList = getHistoryDetailList(dtaInv, targetTimeStamp);
    if(hisDetailList.size() == 0)
      B2Protocol.protocol(0, dtaInv.pKey.nummer.toString().trim() + ": Keine Änderungen.");
    
    Map<String,FreeItem> freeItems = FidMethods.getFreeItems(dc.cacheManager, dtaInv, null);
    for (DtaHisDetail hisDetail : hisDetailList) {
      resetInvData(dtaInv, freeItems, hisDetail);
    }
    
    // resetInvData changed only the free-item map, so the map is serialised back into the record
    // before export.
    dtaInv.data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(freeItems, null));
    return super.processExportRecord(data);
  }

  /**
   * Ermittelt alle Historiendetails des Inventarguts, die <b>nach</b> dem gegebenen Zeitpunkt liegen.
   * @param dtaInv Der DtaInv-Record, dessen Historie gelesen wird.
   * @param targetTimeStamp Zeitpunkt als String im Format <u>yyyyMMddHHmmssSSSS</u>.
   * @return List&lt;DtaHisDetail&gt;
   */
  private List<DtaHisDetail> getHistoryDetailList(DtaInv dtaInv, String targetTimeStamp) throws ImportException {
    List<DtaHisDetail> result = new ArrayList<>();
    
    B3MessageQryRequest  reqHis  = MessageFactory.newQryReq(MessageFactory.qryHisReq);
    B3MessageQryResponse respHis = MessageFactory.newQryResp(MessageFactory.qryHisResp);
    ((DtaHisSKey01)reqHis.sKey).invPkey.copyFrom(dtaInv.pKey);
    ((DtaHisSKey01)reqHis.sKey).whereKlausel.fromExternalString("");
    // Lets the inner loop end the outer paging loop as soon as the target time is passed.
    boolean breakit = false;
    // Starting with the largest token begins the query at the newest end of the history.
    reqHis.token.setContent("999999999999999999");

    while(DialogController.getInstance().con.anfragen3("HISQRY", "IQRY", reqHis, respHis)==0) {
      for (int i = 0; i < respHis.count.getContent(); i++) {
        DtaHis dtaHis = (DtaHis)respHis.getZeile(i);
        // An entry whose stamp sorts before the target is older than the chosen moment, so it and
        // everything after it stay untouched. This works only while entries arrive newest first.
        if(targetTimeStamp.compareTo(dtaHis.pKey.zeitstempel.toString().trim()) > 0) {
          breakit = true;
          break;
        }
        // Meeting the creation entry while still after the target means the asset did not exist
        // yet, so the whole record fails.
        if(dtaHis.data.text1.toString().startsWith("Inventargut angelegt"))
          throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Inventargut war zum Stichtag noch nicht vorhanden.");
        
        // Frage die Details ab
        B3MessageQryRequest  reqHid  = MessageFactory.newQryReq(MessageFactory.qryHisDetailReq);
        B3MessageQryResponse respHid = MessageFactory.newQryResp(MessageFactory.qryHisDetailResp);
        reqHid.sKey.copyFrom(dtaHis.pKey);
        // Each history entry's details are paged separately, starting again from the largest
        // token.
        reqHid.token.setContent(Integer.toString(Integer.MAX_VALUE));
        while(DialogController.getInstance().con.anfragen3("HIDQRY", "IQRY", reqHid, respHid)==0) {
          for (int j = 0; j < respHid.count.getContent(); j++) {
            DtaHisDetail dta = new DtaHisDetail();
            dta.copyFrom(respHid.getZeile(j));
            result.add(dta);
          }
          // A page with fewer rows than the response array holds is the last one; otherwise the
          // returned token continues the query.
          if(respHid.count.getContent() < respHid.zeile.length) break;
          reqHid.token.copyFrom(respHid.token);
        }
      }
      // Paging stops either at the target time or after a short final page.
      if(breakit || respHis.count.getContent() < respHis.zeile.length) break;
      reqHis.token.copyFrom(respHis.token);
    }
    return result;
  }
  
  /**
   * Setzt das Feld des Inventarguts bzw. das freie Feld, auf das sich das Historiendetail
   * bezieht, in Memory auf dessen alten Wert zurueck.
   * @param inv Der zu veraendernde DtaInv-Record
   * @param freeItems Die freien Felder des Inventarguts
   * @param hisDetail Das zurueckzusetzende Historiendetail
   * @throws ImportException
   */
  private void resetInvData(DtaInv inv, final Map<String,FreeItem> freeItems, DtaHisDetail hisDetail) throws ImportException {
    
    // Bemerkungsfelder werden nicht zurueckgesetzt
    String fieldName = hisDetail.data.feldname.toString().trim();

    if(fieldName.equalsIgnoreCase("zaehlbemerkung1")
            || fieldName.equalsIgnoreCase("zaehlbemerkung2")
            || fieldName.equalsIgnoreCase("nachbemerkung") ) return;

    String oldValue = hisDetail.data.oldvalue.toString().trim();
    
    // The history stamp starts with yyyyMMddHHmmss. Positions 0–3 are the year, 4–5 the month, 6–7
    // the day, and 8–13 the time, rearranged into dd.MM.yyyy HH:mm:ss for the log line.
    String zeitstempel = hisDetail.pKey.hisPKey.zeitstempel.toString();
    String datum = zeitstempel.substring(6,8) + "." + zeitstempel.substring(4,6) + "." + zeitstempel.substring(0,4);
    String uhrzeit = zeitstempel.substring(8,10) + ":" + zeitstempel.substring(10,12) + ":" + zeitstempel.substring(12,14);
    B2Protocol.protocol(0, "[" + datum + " " + uhrzeit + "]: " + inv.pKey.nummer.toString().trim() + ": " + fieldName + "= <" + oldValue +">");
    
    // Names starting with "#" refer to free items, stored in the map without the "#".
    if(fieldName.startsWith("#")) {
      FreeItem fi = freeItems.get(fieldName.substring(1));
      // A free item that no longer exists cannot be restored, so the record fails. A value that
      // the item rejects, by contrast, is only logged.
      if(fi == null)
        throw new ImportException("***", inv.pKey.nummer.toString().trim(), "Feld " + fieldName + ": Historischer Wert konnte nicht ermittelt werden.");
      try {
        fi.setStringValue(oldValue);
      } catch (Exception e) {
        // Fehler beim Setzen werden nur protokolliert
        B2Protocol.getInstance().error(e);
      }
      return;
    }
    
    if(fieldName.equalsIgnoreCase("standort")) {
      // The combined old value holds building, floor and room joined by " - ". For example, "Haus
      // 1 - EG" yields building "Haus 1", floor "EG" and an empty room. The -1 limit keeps
      // trailing empty parts.
      String[] s = oldValue.split(" - ", -1);
      if(s.length > 0) 
        inv.data.gebaeude.setContent(s[0].trim());
      else
        inv.data.gebaeude.setContent("");
      
      if(s.length > 1) 
        inv.data.etage.setContent(s[1].trim());
      else
        inv.data.etage.setContent("");
      
      if(s.length > 2)
        inv.data.raum.setContent(s[2].trim());
      else
        inv.data.raum.setContent("");
      
      return;
    }

    if(fieldName.equalsIgnoreCase("organisation")) {
      // Split the same way into org unit and area.
      String[] s = oldValue.split(" - ", -1);
      if(s.length > 0) 
        inv.data.orgEinheit.setContent(s[0].trim());
      else
        inv.data.orgEinheit.setContent("");
      
      if(s.length > 1) 
        inv.data.bereich.setContent(s[1].trim());
      else
        inv.data.bereich.setContent("");
      
      return;
    }

    if(fieldName.equalsIgnoreCase("typ")) {
      // Split into main and sub type.
      String[] s = oldValue.split(" - ", -1);
      if(s.length > 0) 
        inv.data.hauptTyp.setContent(s[0].trim());
      else
        inv.data.hauptTyp.setContent("");
      
      if(s.length > 1) 
        inv.data.unterTyp.setContent(s[1].trim());
      else
        inv.data.unterTyp.setContent("");
      
      return;
    }

    if(fieldName.equalsIgnoreCase("anlkey")) {
      // The first part goes to applid and the second to anlkey.
      String[] s = oldValue.split(" - ", -1);
      if(s.length > 0) 
        inv.data.applid.setContent(s[0].trim());
      else
        inv.data.applid.setContent("");
      
      if(s.length > 1) 
        inv.data.anlkey.setContent(s[1].trim());
      else
        inv.data.anlkey.setContent("");
      
      return;
    }

    if(fieldName.equalsIgnoreCase("noaanlbu")) {
      inv.data.noaAnlBu.fromExternalString(oldValue);
      return;
    }

    if(fieldName.equalsIgnoreCase("koppelnummer")) {
      inv.data.iskoppelnummer.fromExternalString(oldValue);
      return;
    }

    if(fieldName.equalsIgnoreCase("datumzugang")) {
      inv.data.datumZugang.fromExternalString(oldValue);
      return;
    }
    
    if(fieldName.equalsIgnoreCase("datumabgang")) {
      inv.data.datumAbgang.fromExternalString(oldValue);
      return;
    }
    
    if(fieldName.equalsIgnoreCase("fremdschlüssel")) {
      inv.data.fremdschluessel.fromExternalString(oldValue);
      return;
    }

    if(fieldName.equalsIgnoreCase("bezeichnung")) {
      inv.data.bez.fromExternalString(oldValue);
      return;
    }

    if(fieldName.equalsIgnoreCase("beschreibung")) {
      inv.data.beschreib.fromExternalString(oldValue);
      return;
    }

    // Every other history name is looked up directly as a field of the record's data.
    B2DataElementItem item = (B2DataElementItem)inv.data.getItemByFieldName(fieldName);
    
    if(item == null) {
      // Anzeigename fuer die Fehlermeldung
      if(fieldName.equalsIgnoreCase("haushalt"))
        fieldName = "Buchungskreis";
      
      throw new ImportException("***", inv.pKey.nummer.toString().trim(), "Feld: " + fieldName + " konnte nicht zurückgesetzt werden.");
    }
    
    item.fromExternalString(oldValue);
  }
  
  /**
   * Asks for date and time, pre-filled with today at midnight. It returns "date time" as typed, or
   * null when the user cancels or closes the dialog.
   */
  public String datePickerDialog() {
    JTextField datumTextfield = new JTextField();
    datumTextfield.setText(new SimpleDateFormat("dd.MM.yyyy").format(new Date()));

    JTextField zeitTextfield = new JTextField();
    zeitTextfield.setText("00:00:00");

    Object[] message = {
        "Datum", datumTextfield,
        "Uhrzeit", zeitTextfield,
    };

    JOptionPane pane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    pane.createDialog(DialogController.getInstance().getDesktopPane(), getExportName()).setVisible(true);
    // beim Schliessen des Dialogs ohne Auswahl ist der Wert kein Integer
    Object value = pane.getValue();

    // Closing the window leaves a non-Integer value, which is treated like cancel.
    return value instanceof Integer && (Integer)value == JOptionPane.OK_OPTION ? datumTextfield.getText() + " " + zeitTextfield.getText() : null;
  }

}
