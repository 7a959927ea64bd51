package de.ixnovo.Kai.client.inventar;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaBewegungen;
import de.ixnovo.Kai.data.DtaBewegungenPutResponse;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.print.layouts.LayoutInvBlatt;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;
import de.ixnovo.Kai.utils.Stapel;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.B2Connection;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import org.springframework.stereotype.Component;

@SuppressWarnings("unchecked")
@Component
public class CtrlInventar extends SubCtrl {

    /**
     * Liefert einen für die Oberfläche geeigneten Tabellennamen
     */
    public String getTabName(ContextInvBewegungen contextBewegungen) {
        return "tbl"+contextBewegungen.dtaRubrik.pKey.rubrik.getContent().trim();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Bearbeitung aller Aktionen, die in einem Bewegungs-Dialog ausgeführt
    // werden sollen
    ////////////////////////////////////////////////////////////////////////////
    private void handleContextInventarBewegungen(String opecod, ContextInvBewegungen contextInvBewegungen) {
        // neue Bewegung
        if (opecod.equals("BNEU")) {
            // Mode 1 marks a new, unsaved row; BABR then removes it again instead of restoring it.
            contextInvBewegungen.mode = 1;
            DtaBewegungen dtaBewegungen = new DtaBewegungen();
            dtaBewegungen.pKey.invPKey.copyFrom(contextInvBewegungen.contextInv.inv.pKey);
            dtaBewegungen.pKey.rubrik.copyFrom(contextInvBewegungen.dtaRubrik.pKey.rubrik);
            if (contextInvBewegungen.selectedItem==null) {
                contextInvBewegungen.selectedItem = Methods.createNewBewegungGroupItem(contextInvBewegungen.freeItems.values(), dtaBewegungen, false);
            } else {
                contextInvBewegungen.selectedItem = Methods.createNewBewegungGroupItem(contextInvBewegungen.selectedItem, dtaBewegungen);
            }
            initNewGroupValueWithMuster(contextInvBewegungen, contextInvBewegungen.selectedItem, false);
            // New rows go at the top of the list and the table model is rebuilt so the view shows
            // them.
            contextInvBewegungen.bewegungen.add(0, contextInvBewegungen.selectedItem);
            contextInvBewegungen.model = new XmlTableModel(contextInvBewegungen.bewegungen);
            return;
        }

        // Bewegung bearbeiten
        if (opecod.equals("BBEA")) {
            // zu wenig Berechtigung
            if (!dc.user.granted(2)) {
                return;
            }
            contextInvBewegungen.mode = 2;
            // A copy of the row before editing is kept so BABR can restore it in mode 2.
            contextInvBewegungen.orignalItem = new B3DataGroupItem();
            contextInvBewegungen.orignalItem.copyFrom(contextInvBewegungen.selectedItem);
            // Only "H" flagged pattern values are applied when editing; if that changed the row,
            // it already counts as modified.
            initNewGroupValueWithMuster(contextInvBewegungen, contextInvBewegungen.selectedItem, true);
            if (!contextInvBewegungen.orignalItem.isContentEqual(contextInvBewegungen.selectedItem)) {
                contextInvBewegungen.dataChanged = true;
            }
            return;
        }

        // Bearbeiten abbrechen
        if (opecod.equals("BABR")) {
            if (contextInvBewegungen.mode==2) {
                contextInvBewegungen.selectedItem.copyFrom(contextInvBewegungen.orignalItem);
                contextInvBewegungen.clearErrorComponent();
            } else if (contextInvBewegungen.mode==1) {
                contextInvBewegungen.bewegungen.remove(contextInvBewegungen.selectedItem);
                contextInvBewegungen.model = new XmlTableModel(contextInvBewegungen.bewegungen);
                contextInvBewegungen.selectedItem = null;
            }
            contextInvBewegungen.orignalItem = null;
            // Mode 3 is the plain viewing state reached after cancel or a successful save.
            contextInvBewegungen.mode = 3;
            contextInvBewegungen.dataChanged = false;
            return;
        }

        // Saving (BSPE) and deleting (BDEL) share one put request; only the operation code
        // differs.
        if (opecod.equals("BSPE") || opecod.equals("BDEL")) {
        	// A save is refused while any field is still marked as erroneous; a delete is sent
        	// regardless.
        	if (opecod.equals("BSPE") && ((ContextInvBewegungen)contextInvBewegungen).getErrorComponentNames().size() > 0) {
                return;
        	}
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putBewReq);
            B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putBewResp);
            DtaBewegungen bewegungen = new DtaBewegungen();
            bewegungen.copyFrom(contextInvBewegungen.selectedItem.getItemByFieldName("_DTA_BEWEGUNGEN_"));
            bewegungen.pKey.invPKey.copyFrom(contextInvBewegungen.contextInv.inv.pKey);
            bewegungen.pKey.rubrik.copyFrom(contextInvBewegungen.dtaRubrik.pKey.rubrik);
            // Deregistering must happen after the key was copied out and before the data line is
            // copied into the request, so the key travels only in the pKey line.
            contextInvBewegungen.selectedItem.deRegister("_DTA_BEWEGUNGEN_");
            req.getPKeyZeile(0).copyFrom(bewegungen);
            req.getDataZeile(0).copyFrom(contextInvBewegungen.selectedItem);
            // The data line is sent without the "_DTA_BEWEGUNGEN_" key item, which is deregistered
            // just before and re-registered right after the call; the operation is IDEL for BDEL,
            // IWRT while a new row is being edited (mode 1) and IUPD otherwise.
            int rc = dc.con.anfragen3("BEWPUT", opecod.equals("BDEL") ? "IDEL" : contextInvBewegungen.mode==1 ? "IWRT" : "IUPD", req, resp);
            // Re-registered before rc is checked, so the selected row keeps its key item even when
            // the put fails and the method throws.
            contextInvBewegungen.selectedItem.registerItem("_DTA_BEWEGUNGEN_", bewegungen);
            if (rc==0) {    // Update erfolgreich
                if (opecod.equals("BDEL")) {    // Bewegung löschen
                    // The index is taken before removal so the selection can move to the row that
                    // follows; if the last row was deleted, it moves to the new last row, e.g.
                    // deleting index 4 of 5 rows selects index 3.
                    int idx = contextInvBewegungen.bewegungen.indexOf(contextInvBewegungen.selectedItem);
                    contextInvBewegungen.bewegungen.remove(contextInvBewegungen.selectedItem);
                    contextInvBewegungen.model = new XmlTableModel(contextInvBewegungen.bewegungen);
                    if (contextInvBewegungen.bewegungen.isEmpty()) {
                        contextInvBewegungen.selectedItem = null;
                    } else {
                        if (idx > contextInvBewegungen.bewegungen.size()-1) {
                            idx = contextInvBewegungen.bewegungen.size()-1;
                        }
                        contextInvBewegungen.selectedItem = contextInvBewegungen.bewegungen.get(idx);
                    }
                    return;
                }
                if (opecod.equals("BSPE")) {
                }
                contextInvBewegungen.mode = 3;
                DtaBewegungenPutResponse bewegungenPutResponse = new DtaBewegungenPutResponse();
                bewegungenPutResponse.copyFrom(resp.data);
                // The server returns the row's key, which for a new row replaces the one built
                // locally and makes later saves of the same row updates.
                bewegungen.pKey.copyFrom(bewegungenPutResponse.bewegungenPKey);
                contextInvBewegungen.dataChanged = false;
            } else {        // Update fehlerhaft
            	bewegungen.pKey.copyFrom(bewegungen.pKey);
                // Return code 1 means the server named a faulty field; that field, or every
                // element of a group field, gets the error attribute 'X' before the exception is
                // raised.
                if (rc==1) {
                    DtaBewegungenPutResponse bewegungenPutResponse = new DtaBewegungenPutResponse();
                    bewegungenPutResponse.copyFrom(resp.data);
                    B2DataItem errorDataItem = contextInvBewegungen.selectedItem.getItemByFieldName(bewegungenPutResponse.fehlerFeldname.getContent().trim());
                    if (errorDataItem instanceof B2DataElementItem) {   // B2DataElementItem
                    	((B2DataElementItem)errorDataItem).setFAttribut('X');
                    } else {    // B3DataGroupItem
                        // Anything not an element item is treated as a group item; a field name
                        // that resolves to null fails here.
                        for (String multiName : ((B3DataGroupItem)errorDataItem).fieldNames()) {
                            B2DataElementItem errorMultDataItem = (B2DataElementItem)((B3DataGroupItem)errorDataItem).getItemByFieldName(multiName);
                            errorMultDataItem.setFAttribut('X');
                        }
                    }
                }
                // Every nonzero return code ends in an exception carrying the server message; mode
                // and dataChanged stay as they were, so editing can continue.
                throw new RuntimeException(dc.con.getMessage());
            }

            return;
        }

        if (opecod.equals("BMEH")) {
            B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBewReq);
            B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBewResp);
            B3DataGroupItem sourceRowValue = Methods.createNewBewegungGroupItem(contextInvBewegungen.freeItems.values(), null, false);
            DtaBewegungen dtaBewegungen = new DtaBewegungen();
            // lastAnfragenKey is dereferenced here, so BMEH must only be issued while it is not
            // null.
            dtaBewegungen.pKey.copyFrom(contextInvBewegungen.lastAnfragenKey);
            dtaBewegungen.pKey.rubrik.copyFrom(contextInvBewegungen.dtaRubrik.pKey.rubrik);
            sourceRowValue.registerItem("_bewegungen", dtaBewegungen);
            req.sKey.copyFrom(sourceRowValue);
            if (dc.con.anfragen3("BEWQRY", "IQRY", req, resp) == 0) {
                for (int i = 0; i < resp.count.getContent(); i++) {
                    contextInvBewegungen.bewegungen.add((B3DataGroupItem) resp.getZeile(i));
                }
                contextInvBewegungen.model = new XmlTableModel(contextInvBewegungen.bewegungen);
                // A page shorter than the response capacity, or an empty page, means the list is
                // complete, so lastAnfragenKey becomes null and no further page is requested.
                if (resp.count.getContent() == 0 || resp.count.getContent() < resp.zeile.length) {
                    contextInvBewegungen.lastAnfragenKey = null;
                } else {
                	DtaBewegungen tmp = (DtaBewegungen)((B3DataGroupItem) resp.getZeile(resp.count.getContent() - 1)).getItemByFieldName("_DTA_BEWEGUNGEN_");
                    // The key of the last received row becomes the start key of the next BMEH
                    // request.
                    contextInvBewegungen.lastAnfragenKey.copyFrom(tmp.pKey);
                }
            }
            // ermittle jetzt noch die Anzahl der Bewegungen
            if (contextInvBewegungen.lastAnfragenKey!=null) {   // Anzahl erfragen
                // The count query reuses the same search request with a count response; only a
                // single-row answer updates recordCount.
                resp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
                if (dc.con.anfragen3("BEWQRY", "CNT", req, resp) != 0) {
                    throw new RuntimeException(dc.con.getMessage());
                }
                if (resp.count.getContent()==1) {
                    contextInvBewegungen.recordCount = ((DtaCountData)resp.zeile[0]).count.getContent();
                }
            } else {    // sonst ist die Liste bereits vollständig
                // With the list complete, the loaded rows are the total.
                contextInvBewegungen.recordCount = contextInvBewegungen.bewegungen.size();
            }
        }

        // wenn der Anfang mit BA- beginnt, versucht B2Utils die Url zu starten
        if (opecod.startsWith("BA-")) {
            String reason = null;
            try {
                // The text after "BA-" is quoted and passed to explorer; a nonzero exit status or
                // an exception both lead to the error dialog.
                if (B2Utils.exec(B2Protocol.getLogLevel(), new String[]{"explorer", String.format("\"%s\"", opecod.substring(3))}, false) != 0) {
                    reason = "unbekannt";
                }
            } catch (Exception e) {
                reason = e.getMessage();
            }
            if (reason != null) {
                JOptionPane.showConfirmDialog(contextInvBewegungen.getWindow().getDesktopPane(), "Die Url kann nicht angezeigt werden.\n\nGrund: " + reason, "URL öffnen", JOptionPane.CLOSED_OPTION, JOptionPane.ERROR_MESSAGE);
            }
        }

        // wenn der Anfang mit BS- beginnt, wird der Suffix der Name eines Feldes
        // diesen können wir befüllen
        if (opecod.startsWith("BS-")) {
            FileDialog.setDefaultDirectory(null);
            String source = FileDialog.execute(DialogController.getInstance().getRootPane(), "Url", "Übernehmen", "");
            if (source != null) {
                // The text after "BS-" is a field name of the selected row; it must name an
                // element item.
                B2DataElementItem item = (B2DataElementItem) contextInvBewegungen.selectedItem.getItemByFieldName(opecod.substring(3));
                item.fromExternalString(source);
            }
        }

    }

    public void initBewegungMuster(ContextInvBewegungen contextInvBewegungen) {
        // Cleared first so an inventory without pattern, or a failed query, leaves no stale
        // pattern from before.
        contextInvBewegungen.musterItem = null;
        if (contextInvBewegungen.contextInv.inv.data.invMuster.getContent().trim().length() == 0) {
            return;
        }
        B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryBewReq);
        B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryBewResp);
        B3DataGroupItem sourceRowValue = Methods.createNewBewegungGroupItem(contextInvBewegungen.freeItems.values(), null, true);
        DtaBewegungen dtaBewegungen = new DtaBewegungen();
        dtaBewegungen.pKey.invPKey.copyFrom(contextInvBewegungen.contextInv.inv.pKey);
        // The pattern row is looked up with running number 2 under the pattern's inventory number;
        // the first row returned becomes musterItem.
        dtaBewegungen.pKey.lfdnr.setContent(2);
        dtaBewegungen.pKey.invPKey.nummer.copyFrom(contextInvBewegungen.contextInv.inv.data.invMuster);
        dtaBewegungen.pKey.rubrik.copyFrom(contextInvBewegungen.dtaRubrik.pKey.rubrik);
        sourceRowValue.registerItem("_bewegungen", dtaBewegungen);
        req.sKey.copyFrom(sourceRowValue);
        if (dc.con.anfragen3("BEWQRY", "IQRY", req, resp) != 0
                || resp.count.getContent() <= 0) {
            return;
        }
        contextInvBewegungen.musterItem = (B3DataGroupItem) resp.getZeile(0);
    }

    private void initNewGroupValueWithMuster(ContextInvBewegungen contextInvBewegungen, B3DataGroupItem selectedItem, boolean onlyHardValues) {
        if (contextInvBewegungen.contextInv.inv.data.invMuster.getContent().trim().length() == 0
                || contextInvBewegungen.musterItem == null) {
            return;
        }
        for (FreeItem freeItem : contextInvBewegungen.freeItems.values()) {
            // Flag "N" is never copied; with onlyHardValues only flag "H" is copied, otherwise
            // every other flag is.
            if (freeItem.getMusterFlag().equals("N") || (onlyHardValues && !freeItem.getMusterFlag().equals("H"))) {
                continue;
            }
            B2DataItem source = selectedItem.getItemByFieldName(freeItem.getName());
            B2DataItem destination = contextInvBewegungen.musterItem.getItemByFieldName(freeItem.getName());
            // Fields present in only one of the two rows are skipped.
            if (source != null && destination != null) {
                source.copyFrom(destination);
            }
        }
    }

    public String getRubrikName(DtaRubrik dtaRubrik) {
        return dtaRubrik.data.bezeichnung.toString().trim();
    }

/////////////////////////////////////////////////////////////////////////////////////
// Druckdialog
/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Prüfe, ob die angegebene Rubrik bereits ausgewählt ist 
	 */
    public boolean isDruckRubrik(ContextInvDruckauswahl context, DtaRubrik rubrik) {
        return context.selectedRubriken.contains(rubrik);
    }

	/**
	 * Setze oder lösche eine Rubrik als ausgewählt
	 */
    public void setDruckRubrik(ContextInvDruckauswahl context, DtaRubrik rubrik, boolean value) {
        if (value) {
            context.selectedRubriken.add(rubrik);
        } else {
            context.selectedRubriken.remove(rubrik);
        }
    }

	/**
	 * Erstelle ein Stammblatt für alle Inventare in der Liste aus ContextInvDruckauswahl
	 */
    public void druckeStammblaetter(B2ProgressBar sender, Object params[]) {
        ContextInvDruckauswahl context = (ContextInvDruckauswahl) params[0];
        boolean isFotoSelected=  context.selectedRubriken.contains(ContextInvDruckauswahl.fotoRubrik);
        boolean isHistorySelected=  context.selectedRubriken.contains(ContextInvDruckauswahl.historyRubrik);
        boolean isAnlagegutSelected=  context.selectedRubriken.contains(ContextInvDruckauswahl.anlagegutRubrik);

        sender.setProgressRange(0, context.inventarList.size());
        sender.setProgressValue(0);
        // A single inventory gets its number in the preview title.
        if (context.inventarList.size()==1) {
            new Preview().execute(null, "Stammblatt-"+context.inventarList.get(0).pKey.nummer.toString(), 1, 1, -1, new LayoutInvBlatt(sender, context.inventarList, context.selectedRubriken,
                    isHistorySelected, isAnlagegutSelected, isFotoSelected));
        } else {
            new Preview().execute(null, "Stammblätter", 1, 1, -1, new LayoutInvBlatt(sender, context.inventarList, context.selectedRubriken,
                    isHistorySelected, isAnlagegutSelected, isFotoSelected));
        }
    }



///////////////////////////////////////////////////////////////////////////////////////
// Anpassung der Fotogröße
///////////////////////////////////////////////////////////////////////////////////////
    public byte[] shrinkFoto(B2ProgressBar sender, Object params[]) throws Exception {
        return Methods2.shrinkFoto(Files.readAllBytes(new File((String)params[0]).toPath()), sender::isCancelled);
    }

////////////////////////////////////////////////////////////////////////////
// ausgewählte Inventare löschen
////////////////////////////////////////////////////////////////////////////
    public String loescheInventare(B2ProgressBar sender, Object params[]) {

        String result = null;
        ContextInvQry contextInvQry = (ContextInvQry) params[0];
        Vector<DtaInv> selectedItems = contextInvQry.scrollPanel.getAllSelectedItems();
        int delCount = selectedItems.size();
        int counter = 0;
        sender.setProgressRange(0, delCount);
        for (DtaInv dtaInv : selectedItems) {
            B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putInvReq);
            ((DtaInvPKey) req.getPKeyZeile(0)).copyFrom(dtaInv.pKey);
            // Deletion stops at the first failed request and returns its message; earlier
            // deletions stay done and the progress bar shows how far it got.
            int rc = dc.con.anfragen3("INVPUT", "IDEL", req, null);
            result = dc.con.getMessage();
            if (rc == 0) {
                deleteFoto(dtaInv.pKey);
                DialogController.getInstance().removeFromInventarStack(dtaInv.pKey.nummer.toString());
                // auch im Stapel entfernen
                Stapel.getInstance().remove(dtaInv, Zuordnung.fromString(contextInvQry.zuordnung.getContent()));
                // For numbers in the template range the entry is also removed from the map
                // returned by getMuster.
                if (Methods.isInTemplateRange(dtaInv.pKey.nummer.toString())) {
                    Map<String, DtaInv> m = getMuster(dc.con, dtaInv.pKey.manHH.mandant.toString(), dtaInv.pKey.manHH.haushalt.toString(), dtaInv.data.hauptTyp.toString(), dtaInv.data.unterTyp.toString(), false);
                    m.remove(dtaInv.pKey.nummer.toString());
                }
                // aus der Ergebnisliste entfernen
                contextInvQry.result.remove(dtaInv);
                contextInvQry.deleteItems.remove(dtaInv);
                contextInvQry.scrollPanel.setSelectedItem(dtaInv);
                // Both counters drop by one per deleted inventory so the displayed totals stay in
                // step with the list.
                contextInvQry.listedRecordCount--;
                contextInvQry.totalRecordCount--;
            } else {
                return dc.con.getMessage();
            }
            counter++;
            sender.setProgressValue(counter);
        }
        // For more than one inventory the summary replaces the last server message.
        if (delCount>1) {
            result = delCount+" Inventargüter gelöscht.";
        }
        return result;
    }

	/**
	 * Liest ein Inventar vom Server; liefert null, wenn die Anfrage fehlschlägt.
	 */
	public static DtaInv getInventar(B2Connection con, DtaInvPKey dtaInvPKey) {
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
        ((DtaInvPKey)req.pKey).copyFrom(dtaInvPKey);
        DtaInv result = null;
        // Any nonzero return code yields null.
        if (con.anfragen3("INVGET", "IANZ", req, resp) == 0) {
        	result = new DtaInv();
            result.copyFrom(resp.data);
        } 
    	return result;
	}

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // aufgefangene globale KeyPress-Events
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
        if (e.getID()==KeyEvent.KEY_PRESSED && !e.isConsumed() && e.getKeyCode()==KeyEvent.VK_ESCAPE) {
            // speziell für JComboboxen
            if (e.getSource() instanceof JComboBox && ((JComboBox)e.getSource()).isPopupVisible()) {
                return false;
            }
            // Wir horchen, ob wir uns in einem Inventarfenster befinden und ob einer der Dialoge
            // für die Bearbeitung offen ist.
            if (contextStack.peek() instanceof ContextInv) {
                ContextInv contextInv = (ContextInv)contextStack.peek();
                // Escape cancels an edit in progress (mode 1 or 2) through the same BABR action,
                // except in the pattern dialog.
                if (contextInv.contextBewegungen!=null && !contextInv.contextBewegungen.isMuster && (contextInv.contextBewegungen.mode==2 || contextInv.contextBewegungen.mode==1)) {
                    B2ActionQueue.getInstance().addAndExecute(new B2Action(contextStack.peek(), "BABR", null));
                    e.consume();
                    return true;
                }
            }
        }

        return super.onKeyEvent(contextStack, e);
    }

}
