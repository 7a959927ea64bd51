/*
 * Drives the dialog that adds, changes or deletes a Mandant. onInitContext takes the user and row
 * from the Mandanten query, or starts a new Mandant after login. It then sets the mode and caption
 * from the action code, sets the file-path flag and snapshots origValue. The action methods save
 * or delete through the Mandanten service and pop the context, and a cancel with unsaved changes
 * first asks whether to save.
 */
package de.ixnovo.Kai.client.mandanten;

import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.anmeld.ContextAnmeld;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2DialogWindow;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.spring.PojoHelper;

import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlMandant extends B2SubCtrl {

    @Autowired
    private ServiceProvider serviceProvider;

    public CtrlMandant() {
        super(ContextMandant.class);
    }

    @Override
    public void onInitContext(B2Action action, B2DialogContext newContext) throws Throwable {
        if (newContext instanceof ContextMandant) {
            ContextMandant context = (ContextMandant) newContext;
            // From the query, a selected Mandant is edited through a clone, otherwise a new one is
            // started; from the login context a new Mandant is always created.
            if (action.getContext() instanceof ContextMandantenQry) {
                ContextMandantenQry contextMandantenQry = (ContextMandantenQry) action.getContext();
                context.user = contextMandantenQry.user;
                if (contextMandantenQry.selectedValue instanceof Mandant) {
                    context.editValue = PojoHelper.createPojoClone((Mandant) contextMandantenQry.selectedValue);
                } else {
                    context.editValue = new Mandant();
                }
            } else if (action.getContext() instanceof ContextAnmeld) {
                context.editValue = new Mandant();
                context.user = ((ContextAnmeld) action.getContext()).user;
            }

            initDialog(action, context);
            initButtons(context);

            // Insert mode clears id and key after initialization, so a cloned Mandant becomes a
            // new record that the user must name.
            if (context.isModeInsert()) {
                context.editValue.setId(null);
                context.editValue.setMandant(null);
            }
            // Taken after the clearing, so confirmChanges compares against what the dialog first
            // showed.
            context.origValue = PojoHelper.createPojoClone(context.editValue);
        }
    }

    @Override
    public boolean beforeRemoveContext(B2DialogContext context) throws Exception {
        // Only the "!cancel" action on a ContextMandant runs the save prompt; every other case
        // returns true.
        if (context.getAction().getActionCode().equals("!cancel") && context instanceof ContextMandant) {
            return confirmChanges((ContextMandant) context);
        }
        return true;
    }

    private boolean confirmChanges(ContextMandant context) throws Exception {
        // Compares with PojoHelper.equals. Cancel or closing the prompt returns false, and No
        // returns true without saving. After Yes and a save, the context's action is replaced by
        // "!insert" or "!update", so the context records the save instead of the cancel.
        if (!PojoHelper.equals(context.editValue, context.origValue)) {
            B2DialogWindow window = context.getWindow();
            int rc = JOptionPane.showConfirmDialog(window.getDesktopPane(), "Sollen die Änderungen gespeichert werden?", "Mandant speichern?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION)
                return false;
            else if (rc == JOptionPane.YES_OPTION) {
                if (context.isModeInsert()) {
                    doInsert(context);
                    context.setAction(new B2Action(context, "!insert", null));
                } else {
                    doUpdate(context);
                    context.setAction(new B2Action(context, "!update", null));
                }
            }
        }
        return true;
    }

    private void initDialog(B2Action action, ContextMandant context) {
        // Both the insert action and the login action open the dialog in insert mode; other codes
        // leave the mode unchanged.
        if (action.getActionCode().equals("!insertMandant") || action.getActionCode().equals("!login")) {
            context.setModeInsert();
            context.setCaption("Mandant hinzufügen");
        } else if (action.getActionCode().equals("!updateMandant")) {
            context.setModeUpdate();
            context.setCaption("Mandant ändern");
        } else if (action.getActionCode().equals("!deleteMandant")) {
            context.setModeDelete();
            context.setCaption("Mandant löschen");
        }
    }

    private void initButtons(ContextMandant context) {
        // The flag comes from the session user held by DialogController, not from context.user,
        // and is true only when granted(UserSession.GLOBAL, UserSession.ADMIN) holds.
        context.isAllowedfilepathsEnabled = DialogController.getInstance().user.granted(UserSession.GLOBAL, UserSession.ADMIN);
    }

    private void doInsert(ContextMandant context) throws DatabaseException, ServiceException {
        context.editValue = serviceProvider.getMandantenService().saveMandant(context.user, context.editValue);
        // The status text reads the Mandant key from the object returned by the service.
        context.getWindow().setStatusText("Mandant \"" + context.editValue.getMandant() + "\" hinzugefügt.");
    }

    private void doUpdate(ContextMandant context) throws DatabaseException, ServiceException {
        context.editValue = serviceProvider.getMandantenService().saveMandant(context.user, context.editValue);
        context.getWindow().setStatusText("Mandant \"" + context.editValue.getMandant() + "\" geändert.");
    }

    private void doDelete(ContextMandant context) throws DatabaseException, ServiceException {
        serviceProvider.getMandantenService().deleteMandant(context.user, context.editValue, true, true);
        context.getWindow().setStatusText("Mandant \"" + context.editValue.getMandant() + "\" gelöscht.");
    }

    // ----------------------------------------------------------------------------
    // Actions
    // ----------------------------------------------------------------------------
    public void insert(ContextMandant context) throws DatabaseException, ServiceException {
        doInsert(context);
        context.getWindow().popContext();
    }

    public void update(ContextMandant context) throws DatabaseException, ServiceException {
        doUpdate(context);
        context.getWindow().popContext();
    }

    public void delete(ContextMandant context) throws DatabaseException, ServiceException {
        doDelete(context);
        context.getWindow().popContext();
    }

    /**
     * Pops without saving; any save prompt has to come from beforeRemoveContext.
     */
    public void cancel(ContextMandant context) throws DatabaseException, ServiceException {
        context.getWindow().popContext();
    }

}
