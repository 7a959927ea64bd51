/*
 * Handles the login screen of the SAP export client: login checks the user id, signs in with the
 * encrypted password, and stores a new UserSession in the shared DialogController. It then chooses
 * a mandant and company code, hands both to the controller, and pushes the SAP export screen onto
 * the window. handleContext only lets the initial refresh through.
 */
package de.ixnovo.Kai.utils.sapExport;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2SubCtrl;

import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Controller of the login screen of the SAP export client: signs the user in through the user
 * service, sets the session's mandant (the one given, else the user's own, else the smallest) and
 * its smallest company code, and opens the SAP export.
 */
@Component
public class CtrlLogin extends B2SubCtrl {
    @Autowired
    private ServiceProvider serviceProvider;

    public CtrlLogin() {
        // Binds this controller to the ContextLogin screen class.
        super(ContextLogin.class);
    }

    /** REFR ("LOGIN" at the start) only shows the login screen. */
    @Override
    public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
        return opecod.equals("REFR");
    }

    /**
     * The password, empty if null, is encrypted before the user service sees it, and cleared from
     * the context only after a login that did not throw.
     */
    public void login(ContextLogin context) throws Exception {
        if (context.userid == null || context.userid.isBlank()) throw new ServiceValidationException("Benutzer erforderlich.", "userid");
        User user = serviceProvider.getUserService().login(context.mandant, context.userid.trim(),
                B2Utils.encryptAES(context.password == null ? "" : context.password), false);
        context.password = null;
        DialogController dc = DialogController.getInstance();
        dc.user = new UserSession(user);
        List<Mandant> mandanten = serviceProvider.getMandantenService().getAllMandanten(user, ManBuckrMode.ALL);
        // Fails before any choice when the user sees no mandants, which also keeps the min() below
        // from running on an empty list.
        if (mandanten == null || mandanten.isEmpty()) throw new ServiceValidationException("Keine Mandanten verfügbar.", "mandant");
        // A typed mandant wins over the user's own; both are trimmed. Example: typed "" and user
        // mandant " 002 " gives "002".
        String wanted = context.mandant != null && !context.mandant.isBlank() ? context.mandant.trim()
                : user.getMandant() == null ? "" : user.getMandant().trim();
        // The smallest mandant number is the default, used only when nothing was wanted; e.g.
        // "003" and "001" give "001".
        Mandant mandant = mandanten.stream().min(Comparator.comparing(Mandant::getMandant)).get();
        if (!wanted.isEmpty()) {
            // Matching ignores case and surrounding blanks; a wanted mandant not in the list is a
            // validation error on the mandant field.
            mandant = mandanten.stream().filter(m -> m.getMandant().trim().equalsIgnoreCase(wanted)).findFirst()
                    .orElseThrow(() -> new ServiceValidationException("Mandant " + wanted + " nicht vorhanden.", "mandant"));
        }
        List<Buchungskreis> buckrs = serviceProvider.getMandantenService().getAllBuchungskreisePerMandant(user, mandant, ManBuckrMode.ALL);
        // With no company codes the session gets a null one; otherwise the smallest buckr.
        Buchungskreis buckr = buckrs == null || buckrs.isEmpty() ? null : buckrs.stream().min(Comparator.comparing(Buchungskreis::getBuckr)).get();
        dc.setManHH(serviceProvider, mandant, buckr);
        context.getWindow().pushContext(new ContextSAPExport());
    }
}
