/*
 * Sets or resets a user's password from two entry points, the login dialog and the user-management
 * dialog. onInitContext fills ContextPassword from the parent dialog, and
 * isMandantBenutzerVisible, which only the login path sets true, later picks the branch that save
 * takes. init generates a password, stores or sends it, and copies it to the system clipboard;
 * save checks the two new entries before changing the password. Both close the dialog with
 * popContext after success.
 */
package de.ixnovo.Kai.client.password;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Methods2;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.anmeld.ContextAnmeld;
import de.ixnovo.Kai.client.benutzer.ContextBenutzer;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlPassword extends SubCtrl implements ClipboardOwner {
    @Autowired
    private ServiceProvider serviceProvider;

    public CtrlPassword() {
        super(ContextPassword.class);
    }

    @Override
    public void onInitContext(B2Action action, B2DialogContext newContext) {
        // Contexts other than ContextPassword, and parents other than these two dialog types,
        // leave the new context unchanged.
        if (newContext instanceof ContextPassword) {
            ContextPassword context = (ContextPassword) newContext;

            if (action.getContext() instanceof ContextAnmeld) {
                ContextAnmeld parentContext = (ContextAnmeld) action.getContext();

                // From the login dialog the mode is always update and the User is blank; only the
                // copied mandant and userid identify the user, and save resolves the real User by
                // logging in.
                context.setModeUpdate();
                context.isMandantBenutzerVisible = true;
                context.isBtnInitVisible = false;
                context.user = new User();
                context.mandant = parentContext.mandant;
                context.userid = parentContext.userid;
            } else if (action.getContext() instanceof ContextBenutzer) {
                ContextBenutzer parentContext = (ContextBenutzer) action.getContext();
                context.setMode(parentContext.getMode());
                context.isMandantBenutzerVisible = false;
                // The init button is hidden when the edited user equals adminUser.
                context.isBtnInitVisible = !parentContext.adminUser.equals(parentContext.editValue);
                context.adminUser = parentContext.adminUser;
                context.user = parentContext.editValue;
            }
        }
    }

    public void init(ContextPassword context) throws ServiceException, UnsupportedEncodingException, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        context.user.setIsinitpwd(true);
        String pwd = Methods2.generateInitPwd();

        // In insert mode no service call is made and the plain password is only set on the User;
        // otherwise it is passed through B2Utils.encryptAES to changePassword, with adminUser as
        // the acting user.
        if (context.isModeInsert()) {
            context.user.setPasswd(pwd);
        } else {
            try {
                serviceProvider.getUserService().changePassword(context.adminUser, context.user, B2Utils.encryptAES(pwd));
            } catch (Exception e) {
                // Undoes the flag set above, so the in-memory user is not left marked as having an
                // initial password after a failed change.
                context.user.setIsinitpwd(false);
                throw e;
            }
        }

        StringSelection stringSelection = new StringSelection(pwd);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, null);

        context.getWindow().setStatusText("Passwort initialisiert und in die Zwischenablage kopiert.");
        context.getWindow().popContext();
    }

    public void save(ContextPassword context) throws ServiceException, UnsupportedEncodingException, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        // The two entries must match exactly, including letter case and surrounding blanks.
        if (context.neuesPasswort.equals(context.neuesPasswortBestaetigt)) {

            if (context.isMandantBenutzerVisible) {
                // The login with the old password must succeed first; the User it returns is both
                // actor and target of changePassword.
                User user = serviceProvider.getUserService().login(context.mandant, context.userid, B2Utils.encryptAES(context.password), true);
                user.setIsinitpwd(false);
                serviceProvider.getUserService().changePassword(user, user, B2Utils.encryptAES(context.neuesPasswort));
            } else {
                context.user.setIsinitpwd(false);
                // As in init, insert mode only sets the plain password on the User, with no
                // service call.
                if (context.isModeInsert()) {
                    context.user.setPasswd(context.neuesPasswort);
                } else {
                    serviceProvider.getUserService().changePassword(context.adminUser, context.user, B2Utils.encryptAES(context.neuesPasswort));
                }
            }

            context.getWindow().setStatusText("Passwort geändert.");
            context.getWindow().popContext();
        } else {
            throw new ServiceException("Eingegebene Passwörter sind nicht identisch.", "newpassword");
        }
    }

    /**
     * Nothing happens when another program replaces the clipboard contents.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {

    }
}
