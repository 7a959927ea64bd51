package de.ixnovo.Kai.utils.sapExport;

import de.ixnovo.jGoodies.B2XmlContext;

/**
 * Login screen of the SAP export client (login.xml): mandant, user id and password.
 */
public class ContextLogin extends B2XmlContext {
    public String mandant;
    public String userid;
    public String password;

    public ContextLogin() {
        super(DialogController.getInstance(), "login.xml");
    }
}
