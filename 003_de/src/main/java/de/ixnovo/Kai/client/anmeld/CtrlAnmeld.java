package de.ixnovo.Kai.client.anmeld;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.lizenz.ContextLizenz;
import de.ixnovo.Kai.client.mandanten.ContextMandant;
import de.ixnovo.Kai.client.password.ContextPassword;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.DataItems.B2DataItem;

import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Controller of the login screen: signs the user in through the user service, sets the client
 * organisation and company code of the session (the given one, else the one with the smallest
 * key) and opens the main menu. Without any client organisation the first one is created
 * (ContextMandant); a password change, the licence editor and the laptop synchronisation are
 * opened from here. Closing the main menu signs the user out.
 */
@Component
public class CtrlAnmeld extends SubCtrl {
    @Autowired
    private ServiceProvider serviceProvider;

    public CtrlAnmeld() {
        super(ContextAnmeld.class);
    }

    @Override
    public void onInitContext(B2Action action, B2DialogContext newContext) throws Throwable {
        ContextAnmeld context = (ContextAnmeld) newContext;
        context.mandant = B2Parameter.getInstance().get("Mandant", "");
        context.userid = B2Parameter.getInstance().get("User", "");
        context.resourceid = B2Parameter.getInstance().get("ResourceID", "");
    }

    /** REFR ("LOGIN" at the start) only shows the login screen. */
    @Override
    public boolean handleContext(String opecod, B2DataItem currentDataItem, Stack<B2DialogContext> contextStack) throws Exception {
        return opecod.equals("REFR");
    }

    /** The main menu was closed: sign out. */
    @Override
    public void onUpdateContext(B2Action action, B2DialogContext newContext) throws Throwable {
        ContextAnmeld context = (ContextAnmeld) newContext;
        if (action.getContext() instanceof ContextSelect && context.user != null) {
            serviceProvider.getUserService().logout(context.user);
            context.user = null;
            context.password = null;
            context.getWindow().setStatusText("Abgemeldet.");
        }
    }

    public void login(ContextAnmeld context) throws Exception {
        if (context.userid == null || context.userid.isBlank()) throw new ServiceValidationException("Benutzer erforderlich.", "userid");
        // as the synchronisation does it (CtrlSync): mandant, user id, the password AES-encrypted
        User user = serviceProvider.getUserService().login(context.mandant, context.userid.trim(),
                B2Utils.encryptAES(context.password == null ? "" : context.password), false);
        context.password = null;
        context.user = user;
        dc.user = new UserSession(user);

        List<Mandant> mandanten = serviceProvider.getMandantenService().getAllMandanten(user, ManBuckrMode.ALL);
        if (mandanten == null || mandanten.isEmpty()) {
            context.getWindow().pushContext(new ContextMandant());
            return;
        }
        // the mandant given, else the user's own, else the one with the smallest key
        String wanted = context.mandant != null && !context.mandant.isBlank() ? context.mandant.trim()
                : user.getMandant() == null ? "" : user.getMandant().trim();
        Mandant mandant = mandanten.stream().min(Comparator.comparing(Mandant::getMandant)).get();
        if (!wanted.isEmpty()) {
            mandant = mandanten.stream().filter(m -> m.getMandant().trim().equalsIgnoreCase(wanted)).findFirst()
                    .orElseThrow(() -> new ServiceValidationException("Mandant " + wanted + " nicht vorhanden.", "mandant"));
        }
        List<Buchungskreis> buckrs = serviceProvider.getMandantenService().getAllBuchungskreisePerMandant(user, mandant, ManBuckrMode.ALL);
        Buchungskreis buckr = buckrs == null || buckrs.isEmpty() ? null : buckrs.stream().min(Comparator.comparing(Buchungskreis::getBuckr)).get();
        dc.setManHH(serviceProvider, mandant, buckr);
        if (buckr == null) dc.user.setMandant(serviceProvider, mandant.getMandant(), null);

        String info = serviceProvider.getServerInfoService().getInfoText();
        context.userInfoText = info == null || info.isBlank() ? null : info;
        context.getWindow().pushContext(new ContextSelect(DialogController.getInstance()));
    }

    public void password(ContextAnmeld context) throws ServiceValidationException {
        if (context.userid == null || context.userid.isBlank()) throw new ServiceValidationException("Benutzer erforderlich.", "userid");
        context.getWindow().pushContext(new ContextPassword());
    }

    /** The licence editor for the signed-in user. */
    public void lizenz(ContextAnmeld context) throws ServiceValidationException {
        if (context.user == null) throw new ServiceValidationException("Bitte zuerst anmelden.", "userid");
        context.getWindow().pushContext(new ContextLizenz());
    }

    public void sync(ContextAnmeld context) {
        context.getWindow().pushContext(new ContextSync());
    }

    public boolean isLaptop(ContextAnmeld context) {
        return DialogController.abgekoppelt;
    }
}
