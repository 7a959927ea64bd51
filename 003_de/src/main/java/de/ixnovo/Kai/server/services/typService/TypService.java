package de.ixnovo.Kai.server.services.typService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;

import java.util.List;

/**
 * Liest, speichert und löscht Typen.
 */
@SuppressWarnings("unused")
public interface TypService {
    /**
     * key1 von Hauptypen.
     */
    String TYP_X     = "TYP-X";
    /**
     * key1 von Untertypen.
     */
    String UTYP_X = "UTYP-X";

    /**
     * Lest einen Haupttyp anhand seiner id.
     *
     * @param user Der User
     * @param id id des Objektes
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Den Haupttyp
     */
    HauptTyp getHaupttypById(User user, Long id) throws ServiceException;

    /**
     * Lest einen Unterytp anhand seiner id.
     *
     * @param user Der User
     * @param id id des Objektes
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Den Untertyp
     */
    UnterTyp getUntertypById(User user, Long id) throws ServiceException;

    /**
     * Lest einen Haupttyp anhand key1.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param key1 key1
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Den Haupttyp
     */
    HauptTyp getHaupttyp(User user, Buchungskreis buckr, String key1) throws ServiceException;

    /**
     * Lest einen Untertyp anhand seines searchkeys.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param key1 key1
     * @param key2 key2
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Den Untertyp
     */
    UnterTyp getUntertyp(User user, Buchungskreis buckr, String key1, String key2) throws ServiceException;

    /**
     * Liefert alle Haupttypen.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param extended Wenn true, dann auch Einträge der Basistabelle berücksichtigen
     * @throws ServiceException Schaft die Anfrage nicht
     * @return die gefundenen Haupttypen
     */
    List<HauptTyp> getAllHaupttypen(User user, Buchungskreis buckr, boolean extended) throws ServiceException;

    /**
     * Liefert alle Untertypen für einen bestimmten Buchungskreis.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param extended Wenn true, dann auch Einträge der Basistabelle berücksichtigen
     * @throws ServiceException Schaft die Anfrage nicht
     * @return die gefundenen Untertypen
     */
    List<UnterTyp> getAllUntertypen(User user, Buchungskreis buckr, boolean extended) throws ServiceException;

    /**
     * Speichert einen Haupttyp und liefert das Objekt nach dem Speichern erneut zurück.
     * Es wird ermittelt, ob der Eintrag neu eingefügt werden muss oder wirklich existiert.
     *
     * @param user Der User
     * @param haupttyp Der Eintrag
     * @throws ServiceException Wenn das Speichern nicht gelingt
     * @return Das gespeichete Objekt
     */
    HauptTyp saveHaupttyp(User user, HauptTyp haupttyp) throws ServiceException;

    /**
     * Speichert einen Untertyp und liefert das Objekt nach dem Speichern erneut zurück.
     * Es wird ermittelt, ob der Eintrag neu eingefügt werden muss oder wirklich existiert.
     *
     * @param user Der User
     * @param untertyp Der Eintrag
     * @throws ServiceException Wenn das Speichern nicht gelingt
     * @return Das gespeichete Objekt
     */
    UnterTyp saveUntertyp(User user, UnterTyp untertyp) throws ServiceException;

    /**
     * Löscht einen Haupttyp.
     *
     * @param user Der User
     * @param haupttyp Der Eintrag
     * @throws ServiceException Wenn das Löschen nicht gelingt
     * @return Erfolg
     */
    Boolean deleteHaupttyp(User user, HauptTyp haupttyp, boolean withError) throws ServiceException;

    /**
     * Löscht einen Untertyp.
     *
     * @param user Der User
     * @param untertyp Der Eintrag
     * @throws ServiceException Wenn das Löschen nicht gelingt
     * @return Erfolg
     */
    Boolean deleteUntertyp(User user, UnterTyp untertyp, boolean withError) throws ServiceException;

    /**
     * Liefert die für einen bestimmten Haupttyp definierten Freifelder.
     *
     * @param user Der User
     * @param haupttyp Der Haupttyp
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Die gefundenen Freifelder
     */
    List<FreifeldDef> getFreifeldDefsOfHaupttyp(User user, HauptTyp haupttyp) throws ServiceException;

    /**
     * Liefert die für einen bestimmten Untertyp definierten Freifelder.
     *
     * @param user Der User
     * @param untertyp Der Untertyp
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Die gefundenen Freifelder
     */
    List<FreifeldDef> getFreifeldDefsOfUntertyp(User user, UnterTyp untertyp) throws ServiceException;

    /**
     * Ermittelt, ob für Typen des Buchungskreises Definitionen existieren.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @throws ServiceException Schaft die Anfrage nicht
     * @return true, wenn ein Eintrag gefunden wurde
     */
    boolean hasTypInfoDefs(User user, Buchungskreis buckr) throws ServiceException;

    /**
     * Liefert alle Info-Definitionen, die für Typen eines Buchungskreises existieren.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param extended ob Einträge mandantenübergreifend gesucht werden sollen
     * @throws ServiceException Schaft die Anfrage nicht
     * @return die gefundenen Einträge
     */
    List<Tabelle> getAllTypInfos(User user, Buchungskreis buckr, boolean extended) throws ServiceException;

    /**
     * Liefert die Anzahl der Haupttypen für einen Buchungskreis.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Anzahl der Haupttypen
     */
    Integer getHauptTypCount(User user, Buchungskreis buckr) throws ServiceException;

    /**
     * Liefert die Anzahl der Untertypen für einen Haupttyp.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @param typ Der Haupttyp
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Anzahl der Untertypen
     */
    Integer getUnterTypCount(User user, Buchungskreis buckr, HauptTyp typ) throws ServiceException;

    /**
     * Liefert die Anzahl der Untertypen für einen Buchungskreis.
     *
     * @param user Der User
     * @param buckr Der Buchungskreis
     * @throws ServiceException Schaft die Anfrage nicht
     * @return Anzahl der Untertypen
     */
    Integer getTypCount(User user, Buchungskreis buckr) throws ServiceException;

}
