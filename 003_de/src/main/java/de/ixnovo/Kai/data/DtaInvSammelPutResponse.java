/*
 * Carries the reply to a batch put of inventory numbers. It holds a numbered list, and for each
 * entry a 2-character return code and a 250-character message, which come after the group's
 * registered items. putNummer fills the three parallel lists together. liesDich and schreibDich
 * stream the per-entry pairs using the count held in nummern.anzahl, so that count and the list
 * sizes must agree.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

import java.util.ArrayList;
import java.util.List;

public class DtaInvSammelPutResponse extends B3DataGroupItem {
  public DtaInventarNummernListe nummern =
    new DtaInventarNummernListe();
  public B2DataElementStringItem fiNameWithError =
    new B2DataElementStringItem(8);
  public List<B2DataElementStringItem> returnCodes = 
    new ArrayList<>();
  public List<B2DataElementStringItem> fehlermeldungen = 
    new ArrayList<>();
  public B2DataElementFormatItem letzteNummer = 
    new B2DataElementFormatItem(30, 
      InvNumFormatterFactory.getInstance());
  public B2DataElementStringItem tempFileName = 
    new B2DataElementStringItem(255);

  public DtaInvSammelPutResponse() {
    super();
    this.registerItems();
  }
    
  /**
   * Adds one entry at the same index in nummern, returnCodes and fehlermeldungen, which keeps the
   * per-index pairing that schreibDich and copyFrom depend on.
   */
  public void putNummer(String nummer, String fremdsl, String error, String message) {
    nummern.addNummer(nummer, fremdsl);
    B2DataElementStringItem 
      errorItem = new B2DataElementStringItem(2),
      messageItem = new B2DataElementStringItem(250);
    errorItem.fromExternalString(error);
    messageItem.fromExternalString(message);
    returnCodes.add(errorItem);
    fehlermeldungen.add(messageItem);
  }

  @Override
  public void liesDich(B2ByteBuffer b) {
    super.liesDich(b);
    // The count is taken after super.liesDich, so it is whatever that call left in nummern.anzahl.
    // Both lists are cleared first so that a second read does not append to the first.
    int i, anzahl = nummern.anzahl.getContent();
    B2DataElementStringItem errorItem, messageItem;
    returnCodes.clear();
    fehlermeldungen.clear();
    // Pairs are interleaved: with anzahl 2 the stream holds code1, message1, code2, message2.
    for(i = 0; i < anzahl; i++) {
      errorItem = new B2DataElementStringItem(2);
      errorItem.liesDich(b);
      returnCodes.add(errorItem);
      messageItem = new B2DataElementStringItem(250);
      messageItem.liesDich(b);
      fehlermeldungen.add(messageItem);
    }
  }

  @Override
  public void schreibDich(B2ByteBuffer b) {
    super.schreibDich(b);
    // Each list needs at least anzahl entries, otherwise get throws IndexOutOfBoundsException.
    int i, anzahl = nummern.anzahl.getContent();
    for(i = 0; i < anzahl; i++) {
      returnCodes.get(i).schreibDich(b);
      fehlermeldungen.get(i).schreibDich(b);
    }
  }
  
  @Override
  public void copyFrom(B2DataItem d) {
    super.copyFrom(d);
    if(d instanceof DtaInvSammelPutResponse) {
      DtaInvSammelPutResponse dtaInvSammelPutResponse = 
          (DtaInvSammelPutResponse) d;
      B2DataElementStringItem
        returnCodeItem, fehlermeldungItem;
      // Replaces this object's current lists with clones. The count of
      // clones is taken from the source's list size.
      this.returnCodes.clear();
      this.fehlermeldungen.clear();
      // The loop bound comes from returnCodes, but fehlermeldungen is read at the same index, so
      // the source lists must be equally long.
      for(int i = 0; i < 
          dtaInvSammelPutResponse.returnCodes.size(); i++) {
        returnCodeItem = (B2DataElementStringItem) dtaInvSammelPutResponse.
            returnCodes.get(i).clone();
        this.returnCodes.add(returnCodeItem);
        fehlermeldungItem = (B2DataElementStringItem) dtaInvSammelPutResponse.
            fehlermeldungen.get(i).clone();
        this.fehlermeldungen.add(fehlermeldungItem);
      }
    }
  }
}
