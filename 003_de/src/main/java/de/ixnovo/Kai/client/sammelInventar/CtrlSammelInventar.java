/*
 * Drives a dialog for entering several inventory records at once. onInitContext fills a
 * ContextSammelInventar from whichever context came before it, and handleContext reacts to the
 * dialog's operation codes for saving, cancelling and moving focus between rows. Saving takes one
 * of two routes. With isEinzel, saveSammelInventar sends all rows in one INVPUT request and, on
 * success, saveFoto uploads each non-null photo behind a progress bar. Otherwise the first row's
 * data and the shared photo are serialised and streamed in chunks of up to 32767 bytes, each
 * request naming the temporary file returned by the previous answer. Per-row server errors land in
 * the context's fehler map, keyed by the row object, where the table getters read them.
 */
package de.ixnovo.Kai.client.sammelInventar;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.inventar.ContextInv;
import de.ixnovo.Kai.client.inventar.ContextInvSammelAbfrage;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvFotoData;
import de.ixnovo.Kai.data.DtaInvFotoPKey;
import de.ixnovo.Kai.data.DtaInvFotoPutReq;
import de.ixnovo.Kai.data.DtaInvFotoPutResp;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvSammelPKey;
import de.ixnovo.Kai.data.DtaInvSammelPutData;
import de.ixnovo.Kai.data.DtaInvSammelPutRequest;
import de.ixnovo.Kai.data.DtaInvSammelPutResponse;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.jGoodies.table.XmlTableSettings;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.springframework.stereotype.Component;

@Component
public class CtrlSammelInventar extends SubCtrl {

    /**
     * Shown in place of the common name or quantity when the rows do not all share the same value.
     */
    private static final String UNGLEICH_TEXT = "...";

    public CtrlSammelInventar() {
        super(ContextSammelInventar.class);
    }

    /**
     * Copies rows, free items, flags and photo bytes into the new context according to the
     * previous context's type. A query context yields freshly built rows, ContextInv hands over
     * its sammelList, and an earlier ContextSammelInventar is the return from number assignment.
     * Afterwards the list must hold at least one row, because the first row becomes the selection
     * and the source of the summary name and quantity.
     */
    @Override
    public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws ServiceException {
        ContextSammelInventar contextSammelInventar = (ContextSammelInventar) newContext;
        IInvNumFormatter formatter = (IInvNumFormatter)InvNumFormatterFactory.getInstance().getFormatter();
        // invNumLen is one more than the formatter's size; a size of 8 gives 9.
        contextSammelInventar.invNumLen = formatter.getSize() + 1;

        // Hochschieben der Daten ContextInvSammelAbfrage => ContextSammelInventar
        if (oldContext instanceof ContextInvSammelAbfrage) {
            ContextInvSammelAbfrage contextInvSammelAbfrage = (ContextInvSammelAbfrage) oldContext;
            contextSammelInventar.freeItems = contextInvSammelAbfrage.freeItems;
            contextSammelInventar.isNummernvergabeAutomatischMoeglich = contextInvSammelAbfrage.isNummernvergabeAutomatischMoeglich;
            contextSammelInventar.isMitInvnr = contextInvSammelAbfrage.isMitInvnr;
            contextSammelInventar.isMitFremdsl = contextInvSammelAbfrage.isMitFremdsl;
            contextSammelInventar.isEinzel = contextInvSammelAbfrage.isEinzel;
            contextSammelInventar.invFotoFileData = contextInvSammelAbfrage.invFotoFileData;

            // Rows are only rebuilt when there are none yet or the requested count changed, so a
            // list of the right size keeps its edited numbers when the context is entered again.
            if (contextSammelInventar.inventarList == null
                    || contextSammelInventar.inventarList.size() != contextInvSammelAbfrage.anzahl.getContent()) {
                contextSammelInventar.inventarList = new ArrayList<>();
                for (int i = 0; i < contextInvSammelAbfrage.anzahl.getContent(); i++) {
                    // Every row is a clone of the template record, and only the first keeps its
                    // number and foreign key. For example, a count of 3 gives one row with the
                    // entered values and two rows with both fields empty.
                    DtaInv newDtaInv = (DtaInv) contextInvSammelAbfrage.dtaInv.clone();
                    if (i > 0) {
                        newDtaInv.pKey.nummer.fromExternalString("");
                        newDtaInv.data.fremdschluessel.fromExternalString("");
                    }
                    contextSammelInventar.inventarList.add(newDtaInv);
                }
            }
        // Hochschieben der Daten ContextInv => ContextSammelInventar
        } else if (oldContext instanceof ContextInv) {
            ContextInv contextInv = (ContextInv) oldContext;
            // The list is assigned, not copied, so edits in this dialog act on
            // contextInv.sammelList itself.
            contextSammelInventar.inventarList = contextInv.sammelList;
            contextSammelInventar.freeItems = contextInv.freeItems;
            contextSammelInventar.isNummernvergabeAutomatischMoeglich = contextInv.isSammelNummernvergabeAutomatischMoeglich;
            contextSammelInventar.isMitInvnr = contextInv.isSammelMitInvnr;
            contextSammelInventar.isMitFremdsl = contextInv.isSammelMitFremdsl;
            contextSammelInventar.isEinzel = contextInv.isEinzel;
            contextSammelInventar.invFotoFileData = contextInv.contextInvFoto.invFotoFileData;

        // Zurückspeichern aus Nummernvergabe
        } else if (oldContext instanceof ContextSammelInventar) {
            // Coming back from number assignment, the earlier instance of this context hands over
            // its rows and flags.
            ContextSammelInventar oldSammelInventar = (ContextSammelInventar) oldContext;
            contextSammelInventar.inventarList     = oldSammelInventar.inventarList;
            contextSammelInventar.freeItems        = oldSammelInventar.freeItems;
            contextSammelInventar.isEinzel         = oldSammelInventar.isEinzel;
            contextSammelInventar.isMitInvnr       = oldSammelInventar.isMitInvnr;
            contextSammelInventar.isMitFremdsl     = oldSammelInventar.isMitFremdsl;
            contextSammelInventar.invFotoFileData  = oldSammelInventar.invFotoFileData;
        }

        XmlTableSettings.clear("tblSammelInventar");

        contextSammelInventar.tableModel = new XmlTableModel<>(contextSammelInventar.inventarList);
        // get(0) throws on an empty list, so every branch above must leave at least one row.
        contextSammelInventar.selectedItem = contextSammelInventar.inventarList.get(0);

        // Name and quantity start from the first row and switch to the placeholder as soon as any
        // later row differs, comparing names trimmed. For names Stuhl, Stuhl, Tisch and quantities
        // 1, 1, 1 the summary shows the placeholder and 1.
        contextSammelInventar.bezeichnung = contextSammelInventar.inventarList.get(0).data.bez.getContent().trim();
        contextSammelInventar.menge = contextSammelInventar.inventarList.get(0).data.menge.toExternalString();
        for (int i = 1; i < contextSammelInventar.inventarList.size(); i++) {
            if (!contextSammelInventar.bezeichnung.equals(contextSammelInventar.inventarList.get(i).data.bez.getContent().trim())) {
                contextSammelInventar.bezeichnung = UNGLEICH_TEXT;
            }
            if (!contextSammelInventar.menge.equals(contextSammelInventar.inventarList.get(i).data.menge.toExternalString())) {
                contextSammelInventar.menge = UNGLEICH_TEXT;
            }
            // Once both summaries are the placeholder, no later row can change them back, so the
            // remaining rows are skipped.
            if (contextSammelInventar.bezeichnung.equals(UNGLEICH_TEXT) && contextSammelInventar.menge.equals(UNGLEICH_TEXT)) {
                break;
            }
        }
    }

    /**
     * Acts on the operation code for the context on top of the stack and returns true when the
     * code was handled here, false for any other code.
     */
    @Override
    public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {

        // Entnehmen des aktuellen Kontextes
        ContextSammelInventar contextSammelInventar = (ContextSammelInventar) contextStack.peek();

        if (opecod.equals("IWRT")) {
            // Errors from an earlier attempt are cleared so the table only shows those of this
            // save.
            contextSammelInventar.fehler = null;
            // In single mode this context is popped first, so the context underneath must be the
            // ContextInv that owns the rows, and saveSammelInventar works on that context.
            if (contextSammelInventar.isEinzel) {
                contextSammelInventar.getWindow().popContext();
                ContextInv contextInv = (ContextInv) contextSammelInventar.getWindow().peekContext();
                contextInv.isSammelMitInvnr = contextSammelInventar.isMitInvnr;
                contextInv.isSammelMitFremdsl = contextSammelInventar.isMitFremdsl;
                // Only result 1 pushes a new error context. On 3 or 99 the photo step failed and
                // ContextInv stays on top. On 0 the context now on top is popped as well.
                if (saveSammelInventar(contextInv) == 0) {

                    contextSammelInventar.inventarList = contextInv.sammelList;

                    contextSammelInventar.getWindow().popContext();
                }
                return true;
            } else {
                // In collective mode all rows share the first row's key and data; only numbers and
                // foreign keys differ per row, and those travel in the request key.
                DtaInvPKey key = contextSammelInventar.inventarList.get(0).pKey;
                DtaInvData data = contextSammelInventar.inventarList.get(0).data;

                // Freeitems als XML-String in die Inventardaten übernehmen
                Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(key.manHH, CacheFilterModes.FLAT);
                // The free items are written as XML into the first row's data, using the flat
                // rubric map for the row's manHH, before that data is copied into the payload.
                data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(contextSammelInventar.freeItems, rubriken));
                // Ende Freeitems

                DtaInvSammelPutData putData = new DtaInvSammelPutData();
                putData.dtaInvData.copyFrom(data);
                // Photo bytes are only attached when present; null or an empty array leaves
                // fotoDaten unset.
                if (contextSammelInventar.invFotoFileData != null && contextSammelInventar.invFotoFileData.length > 0) {
                    putData.fotoDaten.setByteContent(contextSammelInventar.invFotoFileData);
                }
                B2ByteBuffer b = new B2ByteBuffer();
                putData.schreibDich(b);
                // Only the first b.len bytes of the buffer hold the serialised payload.
                byte[] alleDaten = Arrays.copyOf(b.buf, b.len);

                B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvSammelReq);
                B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvSammelResp);

                DtaInvSammelPutResponse dtaInvSammelPutResponse = new DtaInvSammelPutResponse();

                // Daten in Blöcken von max. 32767 Bytes senden
                int pos = 0;
                // With 70000 bytes the chunks are 32767, 32767 and 4466. The loop ends after the
                // first chunk shorter than 32767, so exactly 65534 bytes are followed by a third
                // request with 0 bytes, and an empty payload still sends one empty request.
                int len = Math.min(32767, alleDaten.length - pos);
                byte[] datenReq = new byte[32767];
                String fileName = "";
                int returnCode = 0;

                boolean goOn = true;
                while (goOn) {
                    // goOn is cleared before sending, so the body still runs once for the short
                    // last chunk.
                    if (len != 32767) {
                        goOn = false;
                    }

                    // Each chunk gets fresh request and response messages, and the key with every
                    // row's number and foreign key is rebuilt for each one.
                    req = MessageFactory.newPutReq(MessageFactory.putInvSammelReq);
                    resp = MessageFactory.newPutResp(MessageFactory.putInvSammelResp);

                    DtaInvSammelPKey dtaInvSammelPKey = (DtaInvSammelPKey)(req.getPKeyZeile(0));
                    dtaInvSammelPKey.manHH.copyFrom(key.manHH);
                    for (int i = 0; i < contextSammelInventar.inventarList.size(); i++) {
                        B2DataElementFormatItem nummer = contextSammelInventar.inventarList.get(i).pKey.nummer;
                        B2DataElementStringItem fremdsl = contextSammelInventar.inventarList.get(i).data.fremdschluessel;
                        dtaInvSammelPKey.nummern.addNummer(nummer.toExternalString(), fremdsl.toExternalString());
                    }

                    // fortlaufend is always the inverse of isMitInvnr.
                    dtaInvSammelPKey.fortlaufend.setContent(!contextSammelInventar.isMitInvnr);

                    ((DtaInvSammelPutRequest)(req.getDataZeile(0))).fileName.setContent(fileName);
                    // The first chunk sends an empty file name; later chunks send the temporary
                    // file name returned for the previous chunk.
                    datenReq = Arrays.copyOfRange(alleDaten, pos, pos + len);
                    ((DtaInvSammelPutRequest)(req.getDataZeile(0))).daten.setByteContent(datenReq, len);

                    returnCode = dc.con.anfragen3("INVPUT", "IWRS", req, resp);
                    // Only chunks before the last abort with an exception. The return code of the
                    // last chunk is kept and decides below between success and the error table.
                    if (goOn && returnCode != 0) {
                        // Fehler beim hochladen -> Abbrechen
                        throw new RuntimeException(dc.con.getMessage());
                    }

                    dtaInvSammelPutResponse = (DtaInvSammelPutResponse) resp.data;
                    // tempFileName becomes the file name of the next chunk. After the last chunk
                    // this response holds the numbers and error texts read below.
                    fileName = dtaInvSammelPutResponse.tempFileName.getContent();
                    pos += len;
                    len = Math.min(32767, alleDaten.length - pos);
                }

                // The response's number list is read by row index, so it must have one entry per
                // row; each number is cloned into its row.
                if (returnCode == 0) { // OK => Dialog ContextSammelInventar entfernen
                    for (int i = 0; i < contextSammelInventar.inventarList.size(); i++) {
                        contextSammelInventar.inventarList.get(i).pKey.nummer.copyFrom((B2DataItem) dtaInvSammelPutResponse.nummern.nummern.get(i).clone());
                    }
                    // Removes the context just below this one and then pops this one. For a stack
                    // A, B, this: index 1 removes B and the pop removes this, leaving A.
                    contextSammelInventar.getWindow().getContextStack().remove(contextSammelInventar.getWindow().getContextStack().size() - 2);
                    contextSammelInventar.getWindow().popContext();
                } else { // Fehler => In Tabelle anzeigen
                    // On failure the dialog stays open. Returned numbers are copied into the rows,
                    // and each non-blank error text is stored under its row for the table.
                    contextSammelInventar.fehler = new HashMap<>();
                    for (int i = 0; i < contextSammelInventar.inventarList.size(); i++) {
                        DtaInv dtaInv = contextSammelInventar.inventarList.get(i);
                        dtaInv.pKey.nummer.copyFrom((B2DataItem) dtaInvSammelPutResponse.nummern.nummern.get(i).clone());
                        String fehler = dtaInvSammelPutResponse.fehlermeldungen.get(i).getContent().trim();
                        if (!fehler.isEmpty()) {
                            contextSammelInventar.fehler.put(dtaInv, fehler);
                        }
                    }
                }
                // The server message is shown for both outcomes, after the stack has changed.
                contextSammelInventar.getWindow().setStatusText(dc.con.getMessage());
                return true;
            }

        } else if (opecod.equals("ABBR")) {
            // Cancel pops this context without sending anything.
            contextSammelInventar.getWindow().popContext();
            return true;

        // Inventarnummern ab der zweiten Zeile löschen
        } else if (opecod.equals("SFLD")) {
            // Without user-entered numbers only the first row keeps one; from the second row on
            // the numbers are emptied.
            if (!contextSammelInventar.isMitInvnr) {
                for (int i = 1; i < contextSammelInventar.inventarList.size(); i++) {
                    DtaInv dtaInv = contextSammelInventar.inventarList.get(i);
                    dtaInv.pKey.nummer.fromExternalString("");
                }
            }

            return true;

        } else if (opecod.equals("SFSL")) {
            // Accepted as handled without any action.
            return true;

        // AnzeigeKnopf reagiert
        } else if (opecod.equals("SANZ")) {
            // Focussteuerung
            contextSammelInventar.setFocusCandidateName(null);

            // Focus goes to the number field when it is open for the selected row, otherwise to
            // the foreign key field when that is open, otherwise it stays unset.
            if (contextSammelInventar.selectedItem != null) {
                if (isInvnumOpen(contextSammelInventar, contextSammelInventar.selectedItem)) {
                    contextSammelInventar.setFocusCandidateName("edtInventarnummer");
                } else if (isFremdslOpen(contextSammelInventar, contextSammelInventar.selectedItem)) {
                    contextSammelInventar.setFocusCandidateName("edtFremdschluessel");
                }
            }
            return true;
        }else if (opecod.equals("NEXTI")) {
            // Leaving the number field moves to the same row's foreign key field when that is
            // open; otherwise the next row is selected. Past the last row, or for a row not in the
            // list, the selection becomes null.
            if (isFremdslOpen(contextSammelInventar, contextSammelInventar.selectedItem)) {
                contextSammelInventar.setFocusCandidateName("edtFremdschluessel");
            } else {
                int i = contextSammelInventar.inventarList.indexOf(contextSammelInventar.selectedItem);
                if (i >= 0 && i < contextSammelInventar.inventarList.size() - 1) {
                    contextSammelInventar.selectedItem = contextSammelInventar.inventarList.get(i + 1);
                } else {
                    contextSammelInventar.selectedItem = null;
                }
            }
            return true;
        } else if (opecod.equals("NEXTF")) {
            // Leaving the foreign key field always advances the row, then focuses its number field
            // when open. With no next row the selection is null, isInvnumOpen gives false, and the
            // foreign key field name is set.
            int i = contextSammelInventar.inventarList.indexOf(contextSammelInventar.selectedItem);
            if (i >= 0 && i < contextSammelInventar.inventarList.size() - 1) {
                contextSammelInventar.selectedItem = contextSammelInventar.inventarList.get(i + 1);
            } else {
                contextSammelInventar.selectedItem = null;
            }
            if (isInvnumOpen(contextSammelInventar, contextSammelInventar.selectedItem)) {
                contextSammelInventar.setFocusCandidateName("edtInventarnummer");
            } else {
                contextSammelInventar.setFocusCandidateName("edtFremdschluessel");
            }
            return true;
        }
        // Any other code is reported as not handled.
        return false;
    }

    /**
     * Sends all rows of contextInv.sammelList in one INVPUT request and then uploads their photos.
     * Returns 0 on success and 1 when the server rejected the rows. Returns 99 when the photo run
     * ended with an exception, and 3 when it was cancelled without one.
     */
    public static int saveSammelInventar(ContextInv contextInv) throws Exception {

        B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
        B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putInvSammelResp);

        // count announces one key line and one data line per row.
        req.count.setContent(contextInv.sammelList.size());

        for (int i = 0; i < contextInv.sammelList.size(); i++) {
            // Without user numbers, rows after the first are emptied in the list itself, so the
            // cleared values remain after the call.
            if (!contextInv.isSammelMitInvnr && i > 0) {
                contextInv.sammelList.get(i).pKey.nummer.setContent("");
            }
            req.getPKeyZeile(i).copyFrom(contextInv.sammelList.get(i).pKey);
            req.getDataZeile(i).copyFrom(contextInv.sammelList.get(i).data);
        }

        DialogController dc = DialogController.getInstance();
        // IWSE is used when numbers were entered and IWSF when they were not.
        int returnCode = dc.con.anfragen3("INVPUT", contextInv.isSammelMitInvnr ? "IWSE" : "IWSF", req, resp);
        if (returnCode != 0) {
            // The response lists a number and an error text for each row by index. The error
            // context built here shares sammelList and is pushed onto contextInv's window, so it
            // becomes the caller's new top context.
            DtaInvSammelPutResponse dtaInvSammelPutResponse = (DtaInvSammelPutResponse) resp.data;

            ContextSammelInventar newContext = new ContextSammelInventar();
            newContext.isMitInvnr = contextInv.isSammelMitInvnr;
            newContext.isMitFremdsl = contextInv.isSammelMitFremdsl;
            newContext.fehler = new HashMap<>();
            for (int i = 0; i < contextInv.sammelList.size(); i++) {
                DtaInv dtaInv = contextInv.sammelList.get(i);
                dtaInv.pKey.nummer.copyFrom(dtaInvSammelPutResponse.nummern.nummern.get(i));
                String fehler = dtaInvSammelPutResponse.fehlermeldungen.get(i).getContent().trim();
                if (!fehler.isEmpty()) {
                    newContext.fehler.put(dtaInv, fehler);
                }
            }
            newContext.inventarList = contextInv.sammelList;
            contextInv.getWindow().pushContext(newContext);
            contextInv.getWindow().setStatusText(dc.con.getMessage());

            return 1; // Rückgabe Fehlerfall
        } else {
            // The server message is set before the photo upload, which affects the check below.
            contextInv.getWindow().setStatusText(dc.con.getMessage());

            DtaInvSammelPutResponse dtaInvSammelPutResponse = (DtaInvSammelPutResponse) resp.data;
            for (int i = 0; i < contextInv.sammelList.size(); i++) {
                contextInv.sammelList.get(i).pKey.nummer.copyFrom(dtaInvSammelPutResponse.nummern.nummern.get(i));
            }

            // Foto speichern
            B2ProgressBar pbar = new B2ProgressBar("Foto speichern", CtrlSammelInventar.class, "saveFoto",
                        new Object[]{contextInv.sammelList, contextInv.sammelListFoto});
            // The progress bar gets this class, the name saveFoto and both lists, matching
            // saveFoto's params layout of row list first and photo list second.
            pbar.start();
            // An exception takes precedence over cancellation when choosing the result code.
            if (pbar.getLastException() != null) {
                contextInv.getWindow().setStatusText(pbar.getLastException().getMessage());
                return 99;
            } else {
                if (pbar.isCancelled()) {
                    contextInv.getWindow().setStatusText("Vorgang abgebrochen.");
                    return 3;
                } else {
                    // The photo result only replaces the status text when that text is empty, so a
                    // server message set above is kept.
                    if (pbar.getResult() != null && contextInv.getWindow().getStatusText().isEmpty()) {
                        contextInv.getWindow().setStatusText((String) pbar.getResult());
                    }
                }
            }
            return 0; // Rückgabe kein Fehlerfall
        }
    }

    /**
     * Runs inside the progress bar with the rows and photos matched by index. Rows whose photo
     * entry is null are skipped. Each other photo is sent in chunks of up to 32767 bytes under the
     * row's key, and a failed chunk or a cancellation aborts the whole run with a
     * RuntimeException.
     */
    public static String saveFoto(B2ProgressBar sender, Object[] params) {
        DialogController dc = DialogController.getInstance();
        List<DtaInv> invList = (List<DtaInv>)(params[0]);
        List<byte[]> fotoList = (List<byte[]>)(params[1]);
        // A length mismatch stops the run before anything is sent.
        if (invList.size() != fotoList.size()) {
            throw new RuntimeException("Länge der Liste der Inventargüter stimmt nicht mit Fotoliste überein.");
        }

        try {
            // The range has one step per photo entry, null entries included.
            sender.setProgressRange(0, fotoList.size());

            for (int i = 0; i < fotoList.size(); i++) {
                DtaInvPKey invPKey = invList.get(i).pKey;
                DtaInvFotoPKey pKey = new DtaInvFotoPKey();
                // The photo key is filled from the row key, which by now holds the number returned
                // by the server in saveSammelInventar.
                pKey.copyFrom(invPKey);

                byte[] data = fotoList.get(i);
                if (data != null) {

                    B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putFotoReq);
                    B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putFotoResp);

                    // Foto in Blöcken von max. 32767 Bytes senden
                    int pos = 0;
                    int len = Math.min(32767, data.length - pos);
                    byte[] daten = new byte[32767];
                    String fileName = "";
                    int returnCode = 0;

                    boolean goOn = true;
                    while (goOn) {
                        // A chunk shorter than 32767 bytes is the last, so 40000 bytes go out as
                        // 32767 and 7233. Unlike the collective upload, every chunk's return code
                        // is checked.
                        if (len != 32767) {
                            goOn = false;
                        }

                        req = MessageFactory.newPutReq(MessageFactory.putFotoReq);
                        resp = MessageFactory.newPutResp(MessageFactory.putFotoResp);

                        ((DtaInvFotoPKey)(req.getPKeyZeile(0))).copyFrom(pKey);
                        ((DtaInvFotoPutReq)(req.getDataZeile(0))).fileName.setContent(fileName);
                        daten = Arrays.copyOfRange(data, pos, pos + len);
                        DtaInvFotoData dtaInvFotoData = ((DtaInvFotoPutReq)(req.getDataZeile(0))).dtaInvFoto.data;
                        dtaInvFotoData.daten.setByteContent(daten, len);

                        returnCode = dc.con.anfragen3("FOTOPUT", "IPUT", req, resp);
                        if (returnCode != 0) {
                            // Fehler beim Hochladen
                            throw new RuntimeException(dc.con.getMessage());
                        }
                        pos += len;
                        // Progress stays at the current photo index while its chunks are sent.
                        sender.setProgressValue(i);
                        // Cancellation is checked after each chunk, so a chunk already sent
                        // completes before the run aborts.
                        if (sender.isCancelled()) {
                            throw new RuntimeException("Vorgang abgebrochen");
                        }
                        // The trimmed file name from the answer names the partial file for the
                        // next chunk; the first chunk sends an empty name.
                        fileName = ((DtaInvFotoPutResp)(resp.data)).fileName.toString().trim();
                        len = Math.min(32767, data.length - pos);
                    }
                    sender.setProgressValue(i);
                }
            }
        } catch (RuntimeException e) {
            // RuntimeExceptions pass through unchanged, and checked exceptions are wrapped because
            // the method declares none.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The caller only shows this result when the status text is empty.
        return "";
    }

    /**
     * Returns the raw content of the row's number, not the external form that setNummer parses; a
     * null row yields an empty string.
     */
    public String getNummer(DtaInv dtaInv) {
        if (dtaInv == null) {
            return "";
        } else {
            return dtaInv.pKey.nummer.getContent();
        }
    }

    /**
     * A null row throws NullPointerException, unlike the getter.
     */
    public void setNummer(DtaInv dtaInv, String s) {
        dtaInv.pKey.nummer.fromExternalString(s);
    }

    public String getFremdschluessel(DtaInv dtaInv) {
        if (dtaInv == null) {
            return "";
        } else {
            return dtaInv.data.fremdschluessel.getContent();
        }
    }

    public void setFremdschluessel(DtaInv dtaInv, String s) {
        dtaInv.data.fremdschluessel.fromExternalString(s);
    }

    /**
     * Unlike the other getters, the name goes through toString and is trimmed.
     */
    public String getBezeichnung(DtaInv dtaInv) {
        if (dtaInv == null) {
            return "";
        } else {
            return dtaInv.data.bez.toString().trim();
        }
    }

    /**
     * True only when the last failed save stored at least one error text.
     */
    public boolean isWithErrors(ContextSammelInventar context) {
        return context.fehler != null && !context.fehler.isEmpty();
    }

    /**
     * One-based position found by indexOf; a row that is not in the list gives 0.
     */
    public String getPosition(ContextSammelInventar context, DtaInv dtaInv) {
        if (dtaInv == null) {
            return "";
        } else {
            return "" + (context.inventarList.indexOf(dtaInv) + 1);
        }
    }

    /**
     * Empty string when there is no error map, no row or no entry for the row.
     */
    public String getError(ContextSammelInventar context, DtaInv dtaInv) {
        String result = null;

        if (context.fehler != null && dtaInv != null) {
            result = context.fehler.get(dtaInv);
        }

        return result == null ? "" : result;
    }

    /**
     * The open state is the same for all rows; the row only matters for being non-null.
     */
    public boolean isInvnumOpen(ContextSammelInventar context, DtaInv dtaInv) {
        if (dtaInv == null) {
            return false;
        } else {
            return context.isMitInvnr;
        }
    }

    public boolean isFremdslOpen(ContextSammelInventar context, DtaInv dtaInv) {
        if (dtaInv == null) {
            return false;
        } else {
            return context.isMitFremdsl;
        }
    }

    /**
     * The first position is always enabled, and others follow isMitInvnr. pos is unboxed for the
     * comparison, so null throws NullPointerException.
     */
    public boolean isCheckNummerEnabled(ContextSammelInventar context, Integer pos) {
        if (pos == 1) {
            return true;
        }
        return context.isMitInvnr;
    }

    /**
     * Throws when the list is empty.
     */
    public DtaInv getFirstInventar(ContextSammelInventar context) {
        return context.inventarList.get(0);
    }

}
