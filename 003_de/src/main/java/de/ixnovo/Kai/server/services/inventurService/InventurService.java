package de.ixnovo.Kai.server.services.inventurService;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AbiBereich;
import de.ixnovo.Kai.pojo.AbiGang;
import de.ixnovo.Kai.pojo.AbiStamm;
import de.ixnovo.Kai.pojo.AbiStatistik;
import de.ixnovo.Kai.pojo.AbiUebersicht;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Ergebnisliste;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.Hisdetail;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.InventarFotoTmp;
import de.ixnovo.Kai.pojo.InventarTmp;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Raumliste;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Zaehlliste;
import de.ixnovo.Kai.shared.enumeration.ZaehllisteMode;

import java.util.List;
import java.util.Map;

/**
 * Service interface for inventories and everything they contain: areas, walks, temporary records,
 * count lists and result lists.
 */
public interface InventurService {
    /**
     * Liefert die Inventur mit der ID zurück.
     *
     * @param user Der Benutzer, welcher diesen Aufruf getätigt hat.
     * @param id   Identifikation der Inventur.
     * @return Die Inventur.
     */
    AbiStamm getInventurById(User user, Long id) throws ServiceException;

    /**
     * Liefert die Inventur mit dem Namen zurück.
     *
     * @param user Der Benutzer, welcher diesen Aufruf getätigt hat.
     * @param buchungskreis Buchungskreis.
     * @param name Name der Inventur.
     * @return Die Inventur.
     */
    AbiStamm getInventur(User user, Buchungskreis buchungskreis, String name) throws ServiceException;

    /**
     * Holt eine Liste der Inventuren anhand der übergebenen Suchkriterien aus der Datenbank.
     * @param user Der Benutzer.
     * @param buchungskreis Buchungskreis
     * @param von   Suchwert
     * @param jahr  Jahr der Inventur.
     * @param zyklen Liste der gewünschten Zyklen.
     * @param requiredMandanten Liste der Mandanten.
     * @param filter Startsatz der Auswahl.
     * @param limit  Anzahl Datensätze
     * @return die gefundene Inventurliste.
     * @throws ServiceException Allgemeine Exception.
     */
    List<AbiStamm> getInventuren(
            User user,
            Buchungskreis buchungskreis,
            String von,
            Integer jahr,
            List<Integer> zyklen,
            List<String> requiredMandanten,
            AbiStamm filter,
            Integer limit) throws ServiceException;

    /**
     * Holt alle Inventuren.
     * @param user Der Benutzer.
     * @param buchungskreis Buchungskreis.
     * @param jahre Jahre, die zugelassen sind.
     * @return Liste aller Inventuren.
     */
    List<AbiStamm> getAllInventuren(User user, Buchungskreis buchungskreis, List<Integer> jahre) throws ServiceException;

    /**
     * Counts with the same filter arguments as getInventuren, leaving out the mandant list and the
     * paging.
     */
    Integer getInventurCount(User user, Buchungskreis buchungskreis, String von, Integer jahr, List<Integer> zyklen) throws ServiceException;

    /**
     * Returns the saved inventory, so callers should use the returned object rather than the one
     * they passed in.
     */
    AbiStamm saveInventur(User user, AbiStamm data) throws ServiceException;

    /**
     * Löscht die übergebene Inventur.
     * @param user Der Benutzer.
     * @param inventur Die Inventur
     * @return TRUE, falls erfolgreich.
     * @throws ServiceException Allgemeine Exception.
     */
    Boolean deleteInventur(User user, AbiStamm inventur) throws ServiceException;

    /**
     * Aktualisiert den Status der Inventur.
     * @param user Der Benutzer
     * @param data die Inventur
     * @param listener Fortschrittsanzeige
     * @return Die Inventur mit den neu berechneten Daten
     * @throws ServiceException allgemeine Exception
     */
    AbiStamm updateInventurStatus(User user, AbiStamm data, ProgressListener listener) throws ServiceException;

    /**
     * Areas hang off one inventory, which is given as AbiStamm to the list and count methods
     * below.
     */
    AbiBereich getBereichById(User user, Long id) throws ServiceException;

    List<AbiBereich> getBereiche(User user, AbiStamm inventur) throws ServiceException;

    Integer getBereichCount(User user, AbiStamm inventur) throws ServiceException;

    AbiBereich saveBereich(User user, AbiBereich bereich) throws ServiceException;

    Boolean deleteBereich(User user, AbiBereich bereich) throws ServiceException;

    AbiGang getInventurGangById(User user, Long agid) throws ServiceException;

    /**
     * Liefert einen Inventurgang der übergebenen Inventur.
     *
     * @param user   Der Benutzer, welcher diesen Aufruf getätigt hat.
     * @param inventur Die Inventur.
     * @param tag    Kennung des Gangs.
     * @return Den Inventurgang.
     * @throws ServiceException Allgemeine Exception.
     */
    AbiGang getInventurGang(User user, AbiStamm inventur, String tag) throws ServiceException;

    /**
     * Liefert eine Liste der Inventurgänge zurück.
     *
     * @param user   Der Benutzer, welcher diesen Aufruf getätigt hat.
     * @param inventur Die Inventur
     * @return Liste der Gänge.
     * @throws ServiceException Allgemeine Exception.
     */
    List<AbiGang> getInventurGaenge(User user, AbiStamm inventur) throws ServiceException;

    /**
     * Loads walks across all inventories of a posting area, limited to the selected years.
     */
    List<AbiGang> getAllInventurGaenge(User user, Buchungskreis buchungskreis, List<Integer> selectedJahre) throws ServiceException;

    /**
     * Speichert den übergebenen Inventur-Gang.
     *
     * @param user    Der Benutzer, welcher diesen Aufruf getätigt hat.
     * @param data    Daten
     * @param checkOnly wenn true, werden die Daten nur geprüft
     * @param gaengelist Liste von Gängen
     * @return Den neu bzw. aktualisierten Inventurgang.
     * @throws ServiceException Allgemeine Exception.
     */
    AbiGang saveInventurGang(
            User user,
            AbiGang data,
            boolean checkOnly,
            List<String> gaengelist) throws ServiceException;

    /**
     * Aktualisiert den Status eines Inventurgangs.
     * @param user Der Benutzer
     * @param gangdata der Gang, der aktualisiert werden soll
     * @param checkonly Prüfmodus
     * @return Der Gang mit den neu berechneten Daten
     * @throws ServiceException allgemeine Exception
     */
    AbiGang updateInventurGangStatus(
            User user,
            AbiGang gangdata,
            boolean checkonly) throws ServiceException;


    /**
     * Deletes one walk and returns a Boolean result.
     */
    Boolean deleteInventurGang(User user, AbiGang gangdata) throws ServiceException;

    List<AbiUebersicht> getInventurUebersicht(User user, AbiStamm inventur) throws ServiceException;

    /**
     * Paged overview: startselect is the record to continue after and limit the page size; von and
     * bis bound a range, and status filters by state.
     */
    List<AbiUebersicht> getInventurUebersicht(
            User user,
            Buchungskreis buchungskreis,
            String bereich,
            Integer jahr,
            String zyklus,
            Integer von,
            Integer bis,
            Integer status,
            AbiUebersicht startselect,
            Integer limit) throws ServiceException;

    /**
     * Takes the same filter arguments as the paged overview without startselect and limit, so its
     * count fits the pages.
     */
    Integer getInventurUebersichtCount(
            User user,
            Buchungskreis buchungskreis,
            String bereich,
            Integer jahr,
            String zyklus,
            Integer von,
            Integer bis,
            Integer status) throws ServiceException;

    List<String> getInventurZyklusList(User user, Buchungskreis buchungskreis) throws ServiceException;

    List<Integer> getInventurJahrList(User user, Buchungskreis buchungskreis) throws ServiceException;

    List<String> getInventurLeiterList(User user, Buchungskreis buchungskreis) throws ServiceException;

    List<AbiStatistik> getInventurStatistik(User user, AbiStamm inventur) throws ServiceException;

    InventarTmp getInventarTmpById(User user, Long iid) throws ServiceException;

    InventarTmp getInventarTmpByZl(User user, Zaehlliste zlPos) throws ServiceException;

    /**
     * neuerfassung selects new entries; this method can also throw JsonProcessingException, so the
     * temporary record is handled as JSON.
     */
    InventarTmp getInventarTmpByEl(
            User user,
            Ergebnisliste elPos,
            Boolean neuerfassung
    ) throws ServiceException, JsonProcessingException;

    InventarFotoTmp getFotoTmp(User user, InventarTmp invTmp) throws ServiceException;

    /**
     * When checkOnly is true the record goes through the same path without being saved.
     */
    InventarTmp saveInventarTmp(User user,
                                InventarTmp data,
                                byte[] foto,
                                boolean checkOnly) throws ServiceException, JsonProcessingException;

    List<Raumliste> getRaumList(User user, AbiGang gang) throws ServiceException;
    /**
     * The mode decides which count-list entries are returned for a room position.
     */
    List<Zaehlliste> getZaehlList(User user, Raumliste raumPos, ZaehllisteMode mode) throws ServiceException;
    List<Zaehlliste> getZaehlList(User user, AbiGang abiGang) throws ServiceException;

    List<Ergebnisliste> getErgebnisList(User user, AbiGang gang) throws ServiceException;

    /**
     * Saves a whole result list at once; it can throw JsonProcessingException as well as
     * ServiceException.
     */
    void saveErgebnis(User user, List<Ergebnisliste> list) throws ServiceException, JsonProcessingException;

    /**
     * Liest die Freifelder dieses Inventars aus der Datenbank.
     *
     * @param user      Benutzer, welcher die Anfrage stellt.
     * @param invTmp    Exemplar des Inventars, für welches die Freifelder geladen werden sollen.
     * @param readOnly  Auf Lesen einstellen
     * @return Die Liste der Felder.
     * @throws ServiceException Allgemeine Exception.
     */
    List<Freifeld> getFreifelder(User user, InventarTmp invTmp, Boolean readOnly) throws ServiceException;
    /**
     * Builds the history details between two temporary records, source and target.
     */
    List<Hisdetail> getInventarTmpDiff(User user, InventarTmp source, InventarTmp target) throws ServiceException;

    /**
     * Prüft das Inventar gegen die Inventurbereiche.
     */
    void checkInventarAgainstAbiBereich(Inventar target) throws ServiceException;

    Ergebnisliste getErgebnislisteById(User user, Long id) throws ServiceException;
    Ergebnisliste getErgebnislisteByInvTmp(User user, InventarTmp invTmp) throws ServiceException;
    /**
     * Returns a list of lists, so the results come in groups; diffnorm and fertignichtfertig are
     * Integer filters that may be null.
     */
    List<List<Ergebnisliste>> getErgebnisliste(User user,
                                               AbiStamm ai,
                                               Ergebnisliste ergebnisliste,
                                               Integer diffnorm,
                                               Integer fertignichtfertig) throws ServiceException;

    /**
     * Zählt die Ergebnisse bezogen auf diese Inventur.
     *
     * @return Anzahl der Ergebnisse.
     */
    Integer getErgebnislisteCount(User user, AbiStamm ai, Integer status) throws ServiceException;

    /**
     * Ermittelt die Verwendung von Fremdschlüsseln.
     * @param user Der Benutzer
     * @param buchungskreis Mandant
     * @return Map: Fremdschlüssel -> Liste der Verwendungen
     */
    Map<String,List<String>> getFremdschluesselVerwendung(User user, Mandant buchungskreis) throws ServiceException;

    /**
     * Liefert je Inventar die zugehörige Inventurnummer.
     * @param user Der Benutzer
     * @param buchungskreis Mandant
     * @return Map Inventar -> Inventurnummer
     */
    Map<String,String> getAbinummerProInventar(User user, Mandant buchungskreis) throws ServiceException;

    /**
     * Ermittelt die Kontrollzahl eines Inventurgangs
     * @param user Benutzer
     * @param gang Inventurgang
     * @return Kontrollzahl
     * @throws ServiceException allgemeine Exception
     */
    String getKontrollzahl(User user, AbiGang gang) throws ServiceException;

    /**
     * Sets the assignment for one result entry and returns that entry.
     */
    Ergebnisliste setInventurZuordnung(
            User user,
            Ergebnisliste zuo) throws ServiceException;

    /**
     * Each Boolean widens or narrows which entries are marked done automatically; the returned
     * Integer is a count.
     */
    Integer processAutoFertig(
            User user,
            AbiStamm stamm,
            Boolean includeFotoNein,
            Boolean includePruefenNein,
            Boolean includeDiffNein,
            Boolean onlyErfasst,
            Boolean onlyDiff) throws ServiceException, JsonProcessingException;

    /**
     * Paged like the other lists: startselect is the record to continue after and limit the page
     * size.
     */
    List<InventarTmp> getIgnorierteNeuerfassungen(User user, AbiStamm inventur, InventarTmp startselect, int limit) throws ServiceException, JsonProcessingException;
    Integer getIgnorierteNeuerfassungenCount(User user, AbiStamm inventur) throws ServiceException;
    /**
     * Lists the export devices of one posting area by name.
     */
    List<String> getExportInventurGeraeteList(User user, Buchungskreis buchung) throws ServiceException;
}
