/*
 * Drives the unit-of-measure maintenance dialog. handleContext takes action codes from the
 * ContextMengenEinheit on top of the stack and routes them to saving, printing, selecting or
 * toggling the extended view. F5 clears the selection. The context holds the selected item, a
 * separate edit item and the filter list used when moving through the cache. resetEditFields
 * rebuilds the edit item whenever the selection changes or a save succeeds, and update writes
 * through MengeneinheitCache, showing either the cache's message or the exception text in the
 * status line.
 */
package de.ixnovo.Kai.client.mengeneinheiten;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.MengeneinheitCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.print.layouts.LayoutStammMengen;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Stack;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlMengenEinheit extends SubCtrl {
    public CtrlMengenEinheit() {
        super(ContextMengenEinheit.class);
    }

    @Override
    public void onInitContext(final String sProgID, B2DialogContext currentContext, B2DialogContext newContext) throws ServiceException {
        ContextMengenEinheit ctx = (ContextMengenEinheit) newContext;

        ctx.dtaMandant = PojoConverter.convertToDataGroup(this.dc.user.getBuckrParams(), DtaMandant.class);
        resetEditFields(ctx);
        ctx.extended.setFalse();
        // The list starts empty; EXT adds or removes EXTENDEDVIEW, and IDEL passes the list to
        // getNext/getPrev so the neighbour is found under the same filters as the view.
        ctx.cacheFilterModesList = new ArrayList<>();
    }

    @Override
    public boolean handleContext(final String sProgID, final B2DataItem currentElement, final Stack<B2DialogContext> contextStack) throws Exception {
        // Acts only when this dialog's context is on top; otherwise, and for unknown codes, it
        // returns false.
        if (contextStack.peek() instanceof ContextMengenEinheit) {
            ContextMengenEinheit ctx = (ContextMengenEinheit) contextStack.peek();

            if (sProgID.equals("IWRT") || sProgID.equals("IUPD") || sProgID.equals("IDEL")) {
                // Edit fields are rebuilt only after a successful save, so on failure the user's
                // input stays and the field marked with 'X' keeps its attribute.
                if (update(sProgID, ctx)) {
                    resetEditFields(ctx);
                }
            } else if (sProgID.equals("DRUC")) {
                // Mengeneinheiten drucken

                final boolean hkbenutzer = !dc.user.getBuckr().getBuckr().equals("0000") || ctx.extended.isTrue();

                // hkbenutzer is true when the user's Buckr is anything other than "0000" or the
                // extended view is on; the layout receives it as a flag.
                new Preview().execute(null,"Mengeneinheiten", 1, 1, -1,
                		new LayoutStammMengen(serviceProvider, dc.user.getUser(), dc.user.getBuckr(), hkbenutzer, null));

            } else if (sProgID.equals("GO")) {
                // The clicked element becomes the selection, and the edit item is rebuilt as a
                // copy of it.
                ctx.selectedItem = (DtaMengenEinheit) currentElement;
                resetEditFields(ctx);

            } else if (sProgID.equals("EXT")) {

                // The selection is cleared before the filter changes. If EXTENDEDVIEW is absent,
                // remove leaves the list unchanged.
                resetDialog(ctx);

                if (ctx.extended.isTrue())
                    ctx.cacheFilterModesList.add(CacheFilterModes.EXTENDEDVIEW);
                else
                    ctx.cacheFilterModesList.remove(CacheFilterModes.EXTENDEDVIEW);
            } else
                return false;

            return true;
        }
        return false;

    }

    /**
     * With no selection, the edit item is a new item carrying only the context's manHH key part,
     * and focus goes to the unit field. With a selection, it is a separate instance filled from
     * the selected item, and focus goes to the description.
     */
    private void resetEditFields(ContextMengenEinheit ctx) {
        ctx.editItem = new DtaMengenEinheit();
        if (ctx.selectedItem == null) {
            ctx.editItem.pKey.manHH.copyFrom(ctx.manHH);
            ctx.setFocusCandidateName("edtMengeneinheit");
        } else {
            ctx.editItem.copyFrom(ctx.selectedItem);
            ctx.setFocusCandidateName("edtBezeichnung");
        }
    }


    private void resetDialog(ContextMengenEinheit ctx) {
        // The selection takes whatever the scroll panel returns after being told to select
        // nothing.
        ctx.selectedItem = (DtaMengenEinheit) ctx.scrollPanel.setSelectedItem(null);
        resetEditFields(ctx);
    }

    /**
     * Returns true only when a cache call succeeded. IWRT needs no selection, and IUPD and IDEL
     * need one; any other combination falls through to false.
     */
    private boolean update(String opeCod, ContextMengenEinheit ctx) {
        MengeneinheitCache mengeneinheitCache = dc.cacheManager.get(MengeneinheitCache.class);

        if (ctx.selectedItem == null) {
            if (opeCod.equals("IWRT")) {
                try {
                    mengeneinheitCache.insert(ctx.editItem);
                    ctx.getWindow().setStatusText(mengeneinheitCache.getLastMessage());
                    return true;
                } catch (Exception e) {
                    // A failed insert marks the key field with attribute 'X'.
                    ctx.editItem.pKey.einheit.setFAttribut('X');
                    ctx.getWindow().setStatusText(e.getMessage());
                }
            }

        } else {
            if (ctx.selectedItem instanceof DtaMengenEinheit) {
                if (opeCod.equals("IUPD")) {
                    try {
                        mengeneinheitCache.update(ctx.editItem);
                        ctx.getWindow().setStatusText(mengeneinheitCache.getLastMessage());
                        return true;
                    } catch (Exception e) {
                        ctx.editItem.data.bezeichnung.setFAttribut('X');
                        ctx.getWindow().setStatusText(e.getMessage());
                    }

                } else if (opeCod.equals("IDEL")) {
                    try {
                        // The neighbour is looked up before deleting, so the selection moves to
                        // the next item, or to the previous one when the deleted item was the
                        // last.
                        DtaMengenEinheit selectedMengeneinheit = mengeneinheitCache.getNext(ctx.selectedItem, ctx.cacheFilterModesList);
                        if (selectedMengeneinheit == null) {
                            selectedMengeneinheit = mengeneinheitCache.getPrev(ctx.selectedItem, ctx.cacheFilterModesList);
                        }
                        mengeneinheitCache.delete(ctx.selectedItem.pKey);
                        ctx.selectedItem = (DtaMengenEinheit) ctx.scrollPanel.setSelectedItem(selectedMengeneinheit);
                        ctx.getWindow().setStatusText(mengeneinheitCache.getLastMessage());
                        return true;
                    } catch (Exception e) {
                        ctx.getWindow().setStatusText(e.getMessage());
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            if (!e.isConsumed()) {
                if (e.getKeyCode() == KeyEvent.VK_F5) {
                    resetDialog((ContextMengenEinheit) contextStack.peek());
                }
            }
        }
        // F5 resets the dialog, but the event is still passed to the superclass.
        return super.onKeyEvent(contextStack, e);
    }

    @Autowired
    private ServiceProvider serviceProvider;
}
