package de.ixnovo.Kai.server.services.tabellenService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.User;

import java.util.List;

/**
 * Liest, speichert und löscht Tabellen.
 */
@SuppressWarnings("unused")
public interface TabellenService {
    /**
     * Lest einen Tabelleneintrag anhand seiner id.
     *
     * @param user Der User
     * @param id id des Tabelleneintrags
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Den Tabelleneintrag
     */
    Tabelle getTabelleById(User user, Long id) throws ServiceException;

    /**
     * Lest einen Tabelleneintrag anhand seines Searchkeys SKEY_MANDANT_BUCKR_KEY1_KEY2_KEY3_KEY4_KEY5_KEY6.
     *
     * @param user Der User
     * @param tabelle Ein Nur-Key Tabellenobjekt
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Den Tabelleneintrag
     */
    Tabelle getTabelle(User user, Tabelle tabelle) throws ServiceException;

    /**
     * Liefert alle Tabelleneinträge zu einem Buchungskreis.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param extended Wenn true, dann auch Einträge der Basistabelle berücksichtigen
     * @return Die Tabelleneinträge
     * @throws ServiceException Schaft die Anfrage nicht
     */
    List<Tabelle> getAllTabellen(User user, Buchungskreis buckr, boolean extended) throws ServiceException;

    /**
     * Liefert alle Tabelleneinträge zu einem bestimmten "Ast" des Baumes.
     * Es werden nur ganze Äste zurückgeliefert, keine Abzweigungen oder Teilstücke.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param key1 key1
     * @param key2 key2
     * @param key3 key3
     * @param key4 key4
     * @param key5 key5
     * @return Die Tabelle
     * @throws ServiceException Schaft die Anfrage nicht
     */
    List<Tabelle> getTabellen(User user, Buchungskreis buckr, String key1, String key2, String key3, String key4, String key5) throws ServiceException;

    /**
     * Liefert einen bestimmten Schlüsselwert bezogen auf den Tabelleneintrag einschließlich der Basistabelle.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param key1 key1
     * @param key2 key2
     * @param key3 key3
     * @param key4 key4
     * @param key5 key5
     * @param key6 key6
     * @return Den Wert oder einen leeren String, wenn kein passender Key gefunden wurde
     * @throws ServiceException Schaft die Anfrage nicht
     */
    String getTabellenValue(User user, Buchungskreis buckr, String key1, String key2, String key3, String key4, String key5, String key6) throws ServiceException;

    /**
     * Speichert einen Tabelleneintrag und liefert das Objekt nach dem Speichern erneut zurück.
     * Es wird ermittelt, ob der Eintrag neu eingefügt werden muss oder wirklich existiert.
     *
     * @param user Der User
     * @param tabelle Der Eintrag
     * @throws ServiceException Wenn das Speichern nicht gelingt
     * @return Das gespeichete Objekt
     */
    Tabelle saveTabelle(User user, Tabelle tabelle) throws ServiceException;

    /**
     * Löscht einen Eintrag.
     *
     * @param user Der User
     * @param tabelle Der Eintrag
     * @param deleteTree Wenn true, dann den kompletten Ast löschen
     * @throws ServiceException Wenn das Löschen nicht gelingt
     * @return Erfolg
     */
    Boolean deleteTabelle(User user, Tabelle tabelle, boolean deleteTree) throws ServiceException;

    /**
     * Ermittelt, ob für die übergebenen Namens-Praefixe Definitionen existieren.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param xKeys Namens-Praefixe
     * @throws ServiceException Schaft die Anfrage nicht
     * @return true, wenn ein Eintrag gefunden wurde
     */
    boolean hasInfoDefs(User user, Buchungskreis buckr, String... xKeys) throws ServiceException;

    /**
     * Liefert alle Info-Definitionen, die bezogen auf die übergebenen Namens-Präfixe für einen Buchungskreis existieren.
     *
     * <p>Nur Präfixe mit X-Zusatz ("-X") werden berücksichtigt, der Zusatz wird abgeschnitten.</p>
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param extended ob Einträge buchungskreisübergreifend gesucht werden sollen
     * @param xKeys key1-Präfixe
     * @throws ServiceException Schaft die Anfrage nicht
     * @return die gefundenen Einträge
     */
    List<Tabelle> getAllInfos(User user, Buchungskreis buckr, boolean extended, String... xKeys) throws ServiceException;

    /**
     * Liefert die Anzahl der Eintrage in Tabelle für einen Buchungskreis. Einträge mit key1 aus
     * Const.TABELLE_KEY1_NAMES werden nicht mitgezählt.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Anzahl der Tabelle-Eintrage
     */
    Integer getTabelleCount(User user, Buchungskreis buckr) throws ServiceException;
}
