package de.ixnovo.Kai.server.services.standortService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.pojo.Standort2;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.User;

import java.util.List;

/**
 * Service for the three-level location hierarchy of a business unit. Standort1 is the building,
 * Standort2 the floor and Standort3 the room. A Standort2 is named by its Standort1 name plus its
 * own name, and a Standort3 by all three names, so lookups and counts at a lower level always
 * carry the names of its parents.
 */
public interface StandortService {

    /**
     * Info-table keys for the three location levels, building, floor and room. hasStandortInfoDefs
     * and getAllStandortInfos always pass all three together, so adding a level means adding a key
     * here and to both calls.
     */
    public static final String GEB_X = "GEB-X";
    /**
     * The floor-level key. It is checked together with GEB_X and RAU_X, never alone.
     */
    public static final String ETA_X = "ETA-X";
    /**
     * The room-level key. It is checked together with GEB_X and ETA_X, never alone.
     */
    public static final String RAU_X = "RAU-X";

    /**
     * Liefert den Standort 1 zur übergebenen ID
     *
     * @param user Benutzerdaten
     * @param id Eindeutige Id
     * @return Standort 1
     * @throws ServiceException
     */
    Standort1 getStandort1ById(User user, Long id) throws ServiceException;

    /**
     * Liefert den Standort 2 zur übergebenen ID
     *
     * @param user Benutzerdaten
     * @param id Eindeutige Id
     * @return Standort 2
     * @throws ServiceException
     */
    Standort2 getStandort2ById(User user, Long id) throws ServiceException;

    /**
     * Liefert den Standort 3 zur übergebenen ID
     *
     * @param user Benutzerdaten
     * @param id Eindeutige Id
     * @return Standort 3
     * @throws ServiceException
     */
    Standort3 getStandort3ById(User user, Long id) throws ServiceException;

    /**
     * Liefert den Standort 1 zum übergebenen Standortnamen
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param standort1 Standortname
     * @return Standort 1
     * @throws ServiceException
     */
    Standort1 getStandort1(User user, Buchungskreis buckr, String standort1) throws ServiceException;

    /**
     * Liefert den Standort 2 zum übergebenen Standortnamen
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param standort1 Standortname 1
     * @param standort2 Standortname 2
     * @return Standort 2
     * @throws ServiceException
     */
    Standort2 getStandort2(User user, Buchungskreis buckr, String standort1, String standort2) throws ServiceException;

    /**
     * Liefert den Standort 3 zum übergebenen Standortnamen
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param standort1 Standortname 1
     * @param standort2 Standortname 2
     * @param standort3 Standortname 3
     * @return Standort 3
     * @throws ServiceException
     */
    Standort3 getStandort3(User user, Buchungskreis buckr, String standort1, String standort2, String standort3) throws ServiceException;

    /**
     * Liefert alle Standorte/Gebäude der Business-Unit
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param expandInfos Info-Daten laden
     * @return Liste aller Standorte
     * @throws ServiceException
     */
    List<Standort1> getAllStandorte1(User user, Buchungskreis buckr, boolean expandInfos) throws ServiceException;

    /**
     * Liefert alle Standorte/Etagen der Business-Unit
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param expandInfos Info-Daten laden
     * @return Liste aller Standorte
     * @throws ServiceException
     */
    List<Standort2> getAllStandorte2(User user, Buchungskreis buckr, boolean expandInfos) throws ServiceException;

    /**
     * Liefert alle Standorte/Raeume der Business-Unit
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param expandInfos Info-Daten laden
     * @return Liste aller Standorte
     * @throws ServiceException
     */
    List<Standort3> getAllStandorte3(User user, Buchungskreis buckr, boolean expandInfos) throws ServiceException;

    /**
     * Speichert den übergebenen Standort1
     * @param user Benutzerdaten
     * @param standort1 Pojo
     * @return Gespeicherter Standort
     * @throws ServiceException
     */
    Standort1 saveStandort1(User user, Standort1 standort1) throws ServiceException;

    /**
     * Speichert den übergebenen Standort2
     * @param user Benutzerdaten
     * @param standort2 Pojo
     * @return Gespeicherter Standort
     * @throws ServiceException
     */
    Standort2 saveStandort2(User user, Standort2 standort2) throws ServiceException;

    /**
     * Speichert den übergebenen Standort3
     * @param user Benutzerdaten
     * @param standort3 Pojo
     * @return Gespeicherter Standort
     * @throws ServiceException
     */
    Standort3 saveStandort3(User user, Standort3 standort3) throws ServiceException;

    /**
     * Löscht den übergebenen Standort 1 und seine Nachfolger
     *
     * @param user Benutzerdaten
     * @param standort1 Standort1
     * @param cascade selbst wenn Nachfolger vorhanden sind löschen
     * @return true=Standort1 wurde gelöscht.
     * @throws ServiceException
     */
    Boolean deleteStandort1(User user, Standort1 standort1, boolean cascade) throws ServiceException;

    /**
     * Löscht den übergebenen Standort 2 und seine Nachfolger
     *
     * @param user Benutzerdaten
     * @param standort2 Standort2
     * @param cascade selbst wenn Nachfolger vorhanden sind löschen
     * @return true=Standort2 wurde gelöscht.
     * @throws ServiceException
     */
    Boolean deleteStandort2(User user, Standort2 standort2, boolean cascade) throws ServiceException;

    /**
     * Löscht den übergebenen Standort 3
     *
     * @param user Benutzerdaten
     * @param standort3 Standort3
     * @return true=Standort3 wurde gelöscht.
     * @throws ServiceException
     */
    Boolean deleteStandort3(User user, Standort3 standort3) throws ServiceException;

    /**
     * Getter für die Anzahl der Standort 1 in der BU
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @return Anzahl der Standorte 1
     * @throws ServiceException
     */
    Integer getStandort1Count(User user, Buchungskreis buckr) throws ServiceException;

    /**
     * Liefert die Anzahl der untergeordneten Standortstufe 2
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param standort1 Standort 1
     * @return Anzahl
     * @throws ServiceException
     */
    Integer getStandort2Count(User user, Buchungskreis buckr, Standort1 standort1) throws ServiceException;

    /**
     * Liefert die Anzahl der untergeordneten Standortstufe 3
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param standort2 Standort 2 Kriterium
     * @return Anzahl
     * @throws ServiceException
     */
    Integer getStandort3Count(User user, Buchungskreis buckr, Standort2 standort2) throws ServiceException;

    /**
     * Liefert die Anzahl aller Standorte der BU.
     * @param user Benutzerdaten
     * @param buckr zur Business-Unit
     * @return Summe aller Standorte
     * @throws ServiceException
     */
    Integer getStandorteCount(User user, Buchungskreis buckr) throws ServiceException;

    /**
     * Filtert alle Info-Nummern und schaut nach GEB-X, ETA-X oder RAU-X.
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @return Vorhanden: true|false
     */
    Boolean hasStandortInfoDefs(User user, Buchungskreis buckr) throws ServiceException;

    /**
     * Liefert die Tabellenbeschreibungen für Standorte
     *
     * @param user Benutzerdaten
     * @param buckr Business-Unit
     * @param expandInfos Tabelleninformationen mitladen
     * @return Liste mit Informationsbeschreibungen
     */
    List<Tabelle> getAllStandortInfos(User user, Buchungskreis buckr, boolean expandInfos) throws ServiceException;
}
