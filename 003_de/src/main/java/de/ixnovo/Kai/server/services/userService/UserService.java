package de.ixnovo.Kai.server.services.userService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.shared.enumeration.ImportMode;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;

import java.util.List;

/**
 * Service for login, user management and permissions. Most methods take the calling user as the
 * first argument and a second User as the object to act on; these two may differ.
 */
public interface UserService {
    /**
     * Methode zum Einloggen eines Benutzers.
     * @param userid Login-Name
     * @param password Password
     * @param remote Wird vom Webserver ermittelt
     * @param untouched Anmeldung ohne Änderung der Anmeldedaten?
     * @return Instanz des Nutzers
     */
    User login(String userid, String password, String remote, boolean untouched) throws ServiceException;

    /**
     * Abmelden eines Nutzers.
     * @param user User
     */
    void logout(User user);

    /**
     * Abfragen des Nutzers anhand der internen Nummer.
     * @param user User
     * @param id ID des abzufragenden Nutzers
     * @return User
     * @throws ServiceException
     */
    User getUserById(User user, Long id) throws ServiceException;

    /**
     * Abfrage der UserId anhand der internen Nummer.
     * @param user User
     * @param id interne Nummer des Nutzers
     * @return User-Id
     * @throws ServiceException
     */
    String getUseridById(User user, Long id) throws ServiceException;

    /**
     * Abfragen aller Nutzer.
     * @param user User
     * @return List&lt;User&gt; Liste der User
     * @throws ServiceException
     */
    List<User> getAllUser(User user) throws ServiceException;

    /**
     * Abfragen aller Nutzer, die Rechte auf den Mandanten haben.
     * @param user Nutzer, welcher die Methode aufruft
     * @param mandant Mandant
     * @param wantMandantRecht Sollen Nutzer mit allgemeinen Rechten auf den Mandanten mit aufgelistet werden?
     * @return Liste der Nutzer
     * @throws ServiceException
     */
    List<User> getAllUserPerMandant(User user, Mandant mandant, Boolean wantMandantRecht) throws ServiceException;

    /**
     * Abfrage aller Nutzer des Mandanten mit einem der angegebenen Rechte.
     * @param user aufrufender Nutzer
     * @param mandant Mandant
     * @param permissions Array mit Rechten, bei denen der Nutzer mit in die Liste soll
     * @return Liste der Nutzer
     */
    List<User> getAllPermittedUserPerMandant(User user, Mandant mandant, Integer... permissions) throws ServiceException;

    /**
     * Methode zum Anlegen eines neuen Nutzers.
     * @param user der die Methode aufrufende Nutzer
     * @param insertingUser der neu anzulegende Nutzer
     * @param permissions Rechte des neuen Nutzers
     * @return der hinterlegte Nutzer
     */
    User insertUser(User user, User insertingUser, List<Permission> permissions) throws ServiceException;

    /**
     * Ändern eines vorhandenen Nutzers.
     * @param user der aufrufende Nutzer
     * @param updatingUser der zu ändernde Nutzer
     * @param permissions Rechte des Nutzers
     * @return der geänderte Nutzer
     * @throws ServiceException
     */
    User updateUser(User user, User updatingUser, List<Permission> permissions) throws ServiceException;

    /**
     * Löschen des angegebenen Nutzers.
     * @param user der aufrufende Nutzer
     * @param userToDelete der zu löschende Nutzer
     * @return Wenn ok wird true zurückgegeben
     */
    Boolean deleteUser(User user, User userToDelete) throws ServiceException;

    /**
     * Zurücksetzen der Fault-Information für den angegebenen Nutzer. Damit wird der
     * Nutzer wieder für Anmeldungen freigegeben.
     * @param user der aufrufende Nutzer
     * @param userForReset der zurückzusetzende Nutzer
     * @return User mit den Daten zum Nutzer
     */
    User resetFaultyLogin(User user, User userForReset) throws ServiceException;

    /**
     * Password ändern.
     * @param user der aufrufende Nutzer
     * @param loginuser der Nutzer, dessen Password geändert werden soll
     * @param password das neue Passwort
     * @return User mit den Daten zum Nutzer
     */
    User changePassword(User user, User loginuser, String password) throws ServiceException;

    /**
     * Ermittelt die Info zu einem bestimmten Nutzer.
     * @param user der abrufende Nutzer
     * @return User mit den Daten zum Nutzer
     */
    User getPermUser(User user) throws ServiceException;

    /**
     * Ermittelt die Rechte des Nutzers auf den Buchungskreis.
     * @param user der abrufende Nutzer
     * @param loginuser der Nutzer, um dessen Rechte es geht
     * @param buckr der Buchungskreis, dessen Rechte entnommen werden sollen
     * @param bkDefault Modus für Mandant/Buchungskreis
     * @return Permission mit den Rechten des Nutzers
     */
    Permission getCompactBuckrPermissions(User user, User loginuser, Buchungskreis buckr, ManBuckrMode bkDefault) throws ServiceException;

    /**
     * Abfrage aller Rechte, die der Nutzer besitzt.
     * @param user der aufrufende Benutzer.
     * @param loginUser Benutzer, dessen Rechte geladen werden sollen
     * @return List&lt;Permission&gt; Liste der Rechte
     */
    List<Permission> getAllPermissions(User user, User loginUser) throws ServiceException;

    /**
     * Ermittelt alle Mandantenrechte des angegebenen Nutzers.
     * @param user der aufrufende Benutzer.
     * @param loginUser Benutzer, dessen Rechte geladen werden sollen
     * @param bkDefault Modus für Mandant/Buchungskreis
     * @return List&lt;Permission&gt; Liste der Rechte
     */
    List<Permission> getAllCompactMandantPermissions(User user, User loginUser, ManBuckrMode bkDefault) throws ServiceException;

    /**
     * Ermittelt alle Buchungskreisrechte des angegebenen Nutzers.
     * @param user der aufrufende Benutzer.
     * @param loginUser Benutzer, dessen Rechte geladen werden sollen
     * @param bkDefault Modus für Mandant/Buchungskreis
     * @return List&lt;Permission&gt; Liste der Rechte
     */
    List<Permission> getAllCompactBuckrPermissions(User user, User loginUser, ManBuckrMode bkDefault) throws ServiceException;

    /**
     * Importiert eine Liste von Nutzern aus einer Excel-Datei.
     * @param session Sitzung
     * @param mandant Mandant, dessen Nutzer importiert werden sollen
     * @param data Excel-Datei mit Userdaten als byte-array
     * @param importMode Import-Modus
     */
    public void excelImport(User session, Mandant mandant, byte[] data, ImportMode importMode) throws ServiceException;
}
