/*
 * Controls a query list of DtaConnection rows for the current user's manHH and the detail dialogs
 * opened from it. onInitContext fills the table model from ConnectionCache, filtered by the
 * context's cacheFilterModesList and sorted by DtaConnectionComparator, and then sets button
 * visibility. handleContext turns operation codes either into a pushed ContextVerbindung or into a
 * filter change and model rebuild. onUpdateContext is called with a ContextVerbindung as the old
 * context; it reads that context's returnCode and applies the add, change or delete to the model
 * and selectedItem. The state these methods share lives in ContextVerbindungQry: model,
 * selectedItem, the button flags, erweitert and the filter list.
 */
package de.ixnovo.Kai.client.verbindungen;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.cache.ConnectionCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.jGoodies.look.LookAndFeel;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.awt.Font;
import java.util.Stack;

import org.springframework.stereotype.Component;

@Component
public class CtrlVerbindungQry extends SubCtrl {

    public CtrlVerbindungQry() {
        super(ContextVerbindungQry.class);
    }

    // ******************************************************************
	//	 -------------------- Methoden ------------------------
	// ******************************************************************
    @Override
    public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) {
        if (newContext instanceof ContextVerbindungQry contextVerbindungQry) {
            initModel(contextVerbindungQry);
            initButtons(contextVerbindungQry);
        }
    }

    @Override
    public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws Exception {
        if (newContext instanceof ContextVerbindungQry context &&
                oldContext instanceof ContextVerbindung contextVerbindung) {
            // VADD: the values go into a new DtaConnection, so the table row is a separate object
            // from the one the detail context still holds.
            if (contextVerbindung.returnCode.equals("VADD")) {
                DtaConnection dtaConnection = new DtaConnection();
                dtaConnection.copyFrom(contextVerbindung.dtaConnection);
                context.model.addRowValue(dtaConnection);
            } else if (contextVerbindung.returnCode.equals("VUPD")) {
                // VUPD: values are copied into the existing row object, so the table keeps the
                // same reference. For rows of the user's own manHH, the proxy's error state is
                // also reset.
                context.selectedItem.copyFrom(contextVerbindung.dtaConnection);
                if (context.selectedItem.pKey.manHH.isContentEqual(dc.user.getManHH())) {
                    AnlBuProxy.getInstance().resetError();
                }
            } else if (contextVerbindung.returnCode.equals("VDEL")) {
                // VDEL: the index is read before removal, and then the row above becomes selected.
                // Removing row 3 selects row 2, removing row 0 selects the new row 0, and an empty
                // model leaves no selection.
                int idx = context.model.getRowIndexFrom(context.selectedItem);
                context.model.removeRowValue(context.selectedItem);
                --idx;
                if(idx < 0) {
                    idx = 0;
                }
                if (!context.model.isEmpty()) {
                    context.selectedItem = context.model.getRowValue(idx);
                } else {
                    context.selectedItem = null;
                }
            } else if (contextVerbindung.isModeUpdate() && opecod.equals("UP")) {
                context.selectedItem.copyFrom(contextVerbindung.origDtaConnection);
            }

            // Runs after every branch, since the selection may have changed or become null.
            initButtons(context);
        }
    }

    /**
     * Replaces the model rather than reloading it; the cache query uses the user's manHH and the
     * current filter modes.
     */
    private void initModel(ContextVerbindungQry context) {
        context.model = new XmlTableModel<>(
                dc.cacheManager.get(ConnectionCache.class).getAll(dc.user.getManHH(), context.cacheFilterModesList).values(),
                DtaConnectionComparator.getInstance()
        );
    }

    /**
     * Add is always offered. With a selection, Show appears only for rows of another manHH, and
     * Change and Delete only for the user's own, so the two groups never show together. Without a
     * selection only Add is shown.
     */
    private void initButtons(ContextVerbindungQry context) {
        context.isBtnVerbindungAnzeigenVisible = context.selectedItem != null && !context.selectedItem.pKey.manHH.isContentEqual(dc.user.getManHH());
        context.isBtnVerbindungHinzufuegenVisible = true;
        context.isBtnVerbindungAendernVisible = context.selectedItem != null && context.selectedItem.pKey.manHH.isContentEqual(dc.user.getManHH());
        context.isBtnVerbindungLoeschenVisible = context.selectedItem != null && context.selectedItem.pKey.manHH.isContentEqual(dc.user.getManHH());
    }

    @Override
    public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
        // Returns true for each handled code, even when UPD or DEL push nothing because there is
        // no selection. Returning false lets other handlers take the code.
        if( contextStack.peek() instanceof ContextVerbindungQry) {
            ContextVerbindungQry context = (ContextVerbindungQry) contextStack.peek();
            if( opecod.equals("SELE") ) {
                initButtons(context);
                return true;
            } else if (opecod.equals("SHOW")) { // even if currentDataItem is null
                context.getWindow().pushContext( new ContextVerbindung());
                return true;
            } else if (opecod.equals("ADD")) {
                context.getWindow().pushContext( new ContextVerbindung());
                return true;
            } else if (opecod.equals("UPD")) {
                if (context.selectedItem != null) {
                    context.getWindow().pushContext(new ContextVerbindung());
                }
                return true;
            } else if (opecod.equals("DEL")) {
                if (context.selectedItem != null) {
                    context.getWindow().pushContext(new ContextVerbindung());
                }
                return true;
            } else if( opecod.equals("ERWE")) {
                // The erweitert flag decides whether EXTENDEDVIEW is in the filter list, and the
                // model is rebuilt so the change takes effect.
                if( context.erweitert) {
                    context.cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
                } else {
                    context.cacheFilterModesList.remove(CacheFilterModes.EXTENDEDVIEW);
                }
                initModel(context);
                return true;
            }
        }
        return false;
    }



    public boolean isBk0000() {
        return dc.user.getBucKreisString().equals("0000");
    }
    /**
     * Rows whose haushalt text equals the user's BucKreis string use the default font; all others
     * use italic.
     */
    public Font getFont(DtaConnection connection) {
        if( connection.pKey.manHH.haushalt.toString().equals(dc.user.getBucKreisString())) {
            return LookAndFeel.getInstance().getDefaultFont();
        } else {
            return LookAndFeel.getInstance().getDefaultFontItalic();
        }
    }
    /**
     * True exactly for the rows that getFont shows in italic.
     */
    public boolean showBucKr(DtaConnection value) {
        return !value.pKey.manHH.haushalt.toString().equals(dc.user.getBucKreisString());
    }

    /**
     * A double-click edits when Change is visible and otherwise falls back to SHOW.
     */
    public String getDblClickAction(ContextVerbindungQry context) {
        if (context.isBtnVerbindungAendernVisible) {
            return "UPD";
        } else {
            return "SHOW";
        }
    }
}
