package de.ixnovo.Kai.client.anmeld;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlContext;

/**
 * Login screen (anmeld.xml): client organisation (mandant), user id and password. After the login
 * user holds the signed-in user and userInfoText the server's information text; a reporting
 * client signs in for the room list dtaRaumListe of the device resourceid.
 */
public class ContextAnmeld extends B2XmlContext {
    public String mandant;
    public String userid;
    public String password;
    public String resourceid;
    public User user;
    public String userInfoText;
    public DtaRaumListe dtaRaumListe;

    public ContextAnmeld() {
        super(DialogController.getInstance(), "anmeld.xml");
    }
}
