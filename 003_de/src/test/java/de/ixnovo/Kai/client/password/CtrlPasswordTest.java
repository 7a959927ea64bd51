/*
 * Tests CtrlPassword without a server. onInitContext sets up a ContextPassword according to the
 * screen it was opened from, which is either the login screen or the user screen. save refuses
 * differing confirmations before any service call. In insert mode, init and save keep the password
 * on a user that has not been saved yet. Every test is skipped when there is no display.
 */
package de.ixnovo.Kai.client.password;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.anmeld.ContextAnmeld;
import de.ixnovo.Kai.client.benutzer.ContextBenutzer;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2DialogWindow;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The password screen's rules (CtrlPassword, the client's controller, without a server: a rule that
 * reached the user service would fail on the missing service provider). Needs a display (Xvfb in CI).
 */
class CtrlPasswordTest {

    @BeforeAll
    static void display() {
        // Skips the whole class when headless; the insert-mode test builds a B2DialogWindow.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    }

    private static User user(String mandant, String userid) {
        User u = new User();
        u.setMandant(mandant);
        u.setUserid(userid);
        return u;
    }

    @Test
    void openedFromLoginOrUserListAndAdminMayNotInitOwnPassword() {
        CtrlPassword ctrl = new CtrlPassword();
        ContextAnmeld anmeld = new ContextAnmeld();
        anmeld.mandant = "001";
        anmeld.userid = "MEIER";
        ContextPassword fromLogin = new ContextPassword();
        // Opened from login: update mode, mandant and user fields visible, no init button, and the
        // userid taken from the login context.
        ctrl.onInitContext(new B2Action(anmeld, "!password", null), fromLogin);
        assertTrue(fromLogin.isModeUpdate());
        assertTrue(fromLogin.isMandantBenutzerVisible);
        assertFalse(fromLogin.isBtnInitVisible);
        assertEquals("MEIER", fromLogin.userid);

        ContextBenutzer benutzer = new ContextBenutzer();
        benutzer.adminUser = user("001", "ADMIN");
        benutzer.editValue = user("001", "ADMIN");
        ContextPassword own = new ContextPassword();
        // An admin editing their own user gets no init button and no mandant/user fields; for
        // another user the init button appears.
        ctrl.onInitContext(new B2Action(benutzer, "!password", null), own);
        assertFalse(own.isBtnInitVisible);
        assertFalse(own.isMandantBenutzerVisible);
        benutzer.editValue = user("001", "MEIER");
        ContextPassword other = new ContextPassword();
        ctrl.onInitContext(new B2Action(benutzer, "!password", null), other);
        assertTrue(other.isBtnInitVisible);
    }

    @Test
    void differentNewPasswordsAreRefusedBeforeAnyServiceCall() {
        ContextPassword context = new ContextPassword();
        context.isMandantBenutzerVisible = true;
        context.neuesPasswort = "geheim1";
        context.neuesPasswortBestaetigt = "geheim2";
        // Differing confirmations throw before save reaches the service.
        ServiceException e = assertThrows(ServiceException.class, () -> new CtrlPassword().save(context));
        assertEquals("Eingegebene Passwörter sind nicht identisch.", e.getMessage());
        // The comparison is case-sensitive: "Geheim1" still differs from "geheim1".
        context.neuesPasswortBestaetigt = "Geheim1";
        e = assertThrows(ServiceException.class, () -> new CtrlPassword().save(context));
        assertEquals("Eingegebene Passwörter sind nicht identisch.", e.getMessage());
    }

    @Test
    void insertModeKeepsPasswordOnTheUnsavedUser() throws Exception {
        ContextPassword context = new ContextPassword();
        context.setModeInsert();
        context.user = user("001", "NEU");
        // save reports through the context's window, whose status text is checked at the end.
        context.setWindow(new B2DialogWindow(DialogController.getInstance(), "Kai", null));
        // In insert mode, init sets a non-empty initial password and marks it as initial.
        new CtrlPassword().init(context);
        assertTrue(context.user.getIsinitpwd());
        assertFalse(context.user.getPasswd().isEmpty());
        context.neuesPasswort = "Geheim ";
        context.neuesPasswortBestaetigt = "Geheim ";
        // The password is stored exactly as typed, trailing space included, and the
        // initial-password flag is cleared.
        new CtrlPassword().save(context);
        assertEquals("Geheim ", context.user.getPasswd());
        assertFalse(context.user.getIsinitpwd());
        assertEquals("Passwort geändert.", context.getWindow().getStatusText());
    }
}
