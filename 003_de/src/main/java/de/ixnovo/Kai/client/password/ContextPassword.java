/*
 * Holds the password dialog's state built from password.xml: login fields, the admin and target
 * users, the new password with its confirmation, and two visibility flags set by CtrlPassword.
 */
package de.ixnovo.Kai.client.password;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

public class ContextPassword extends B2XmlInternalFrameContext {
    public String mandant;
    public String userid;
    public String password;
    public User adminUser;
    public User user;
    public String neuesPasswort;
    public String neuesPasswortBestaetigt;
    public boolean isMandantBenutzerVisible;
    public boolean isBtnInitVisible;

    public ContextPassword() {
        super(DialogController.getInstance(), "password.xml");
    }
}
