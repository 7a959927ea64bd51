/*
 * Declares the service contract for inventory records in a booking area, covering lookup, paged
 * listing and counting, saving with a photo, validation, templates, free fields, movements,
 * history, search criteria, stacks and bulk changes. Every method throws ServiceException, and
 * every method except getInventarDiff takes the acting User as its first argument. The listing
 * methods for inventories, movements and history take a start record and a limit, and each has a
 * count method with the same filters but without the paging arguments.
 */
package de.ixnovo.Kai.server.services.inventarService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.BewColValue;
import de.ixnovo.Kai.pojo.Bewegung;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.Hisdetail;
import de.ixnovo.Kai.pojo.Historie;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.InventarFoto;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.SammelAenderung;
import de.ixnovo.Kai.pojo.Stapel;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.shared.enumeration.ValidateMode;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface InventarService {
    /**
     * Three lookups of one inventory: by numeric id, or by booking-area key and number, with an
     * overload that adds anlar as a further key.
     */
    Inventar getInventarById(User user, Long iid) throws ServiceException;
    Inventar getInventar(User user, String bukrs, String nummer) throws ServiceException;
    Inventar getInventar(User user, String bukrs, String nummer, String anlar) throws ServiceException;
    /**
     * Holt ein Inventar anhand seines Filterrubrik-Inhalts
     * @param user            Der Benutzer
     * @param buchungskreis   Buchungskreis
     * @param filterrubrikinhalt   Inhalt der Filterrubrik
     * @return Das gefundene Inventar.
     * @throws ServiceException Allgemeine Exception.
     */
    Inventar getInventarByFS(User user, String buchungskreis, String filterrubrikinhalt) throws ServiceException;

    /**
     * Holt die Inventare eines Buchungskreises als Map: Inventarnummer -> Bezeichnung
     */
    Map<String,String> getInventarNumBezList(User user, Buchungskreis buchung, String hauptsatzart, String filterrubrikinhalt) throws ServiceException;

    /**
     * Takes the booking area as an object, unlike the string key of the single lookups, and pages
     * through startselect plus a boxed limit.
     */
    List<Inventar> getInventare(User user,
                                Buchungskreis buchung,
                                Suchkriterium suchkriterium,
                                List<String> nummern,
                                Inventar startselect,
                                Integer limit) throws ServiceException;

    /**
     * Takes the same booking area and search criterion as getInventare but no number list or
     * paging arguments.
     */
    Integer getInventarCount(User user, Buchungskreis buchung, Suchkriterium suchkriterium) throws ServiceException;

    InventarFoto getFoto(User user, Inventar inventar) throws ServiceException;

    /**
     * Takes the photo as raw bytes beside the inventory, along with default movement column values
     * and a performSave flag, and returns an Inventar.
     */
    Inventar saveInventar(User user,
                          Inventar inventar,
                          List<BewColValue> bewDefaultValues,
                          byte[] foto,
                          boolean performSave) throws ServiceException;
    /**
     * Two reorganisation calls with identical signatures, each returning an Inventar for the
     * selected one.
     */
    Inventar reorgInventar(User user, Inventar selected) throws ServiceException;
    Inventar reorgInventar2(User user, Inventar selected) throws ServiceException;

    void deleteInventar(User user, Inventar inventar) throws ServiceException;

    /**
     * Returns nothing, so a failed check can only reach the caller as a ServiceException. The old
     * inventory and old free-field map are passed next to the new ones, and three flags switch the
     * rubric format, mandatory rubric and uniqueness checks on or off one by one.
     */
    void validateInvData(User user,
                         Buchungskreis buchungskreis,
                         Inventar inventar,
                         Map<String, Freifeld> freifelder,
                         Inventar oldInventar,
                         Map<String, Freifeld> oldFreifelder,
                         ValidateMode validateMode,
                         boolean checkRubricFormat,
                         boolean checkMandatoryRubrics,
                         boolean checkUniqueness) throws ServiceException;

    /**
     * Template methods mirror the inventory ones: fetch one, list a booking area, save with photo
     * bytes, delete.
     */
    Inventar getMuster(User user, Inventar inventar) throws ServiceException;

    List<Inventar> getMusterList(User user, Buchungskreis buchung) throws ServiceException;

    Inventar saveMuster(User user, Inventar inventar, byte[] foto) throws ServiceException;

    void deleteMuster(User user, Inventar inventar) throws ServiceException;

    /**
     * Both switches are boxed Booleans, so callers can pass null.
     */
    List<Freifeld> getFreifelder(User user, Inventar selected, Boolean zuluIntern, Boolean displayTechnical) throws ServiceException;

    Bewegung getBewegungById(User user, Long bwid) throws ServiceException;
    BewColValue getBewColValueById(User user, Long id) throws ServiceException;

    List<Bewegung> getBewegungen(
            User user,
            Inventar inventar,
            Rubrik rubrikFilter,
            Bewegung startSelect,
            Integer limit) throws ServiceException;

    /**
     * Returns column values for the span of movements between the two given bounds.
     */
    List<BewColValue> getBewegWerte(User user, Bewegung von, Bewegung bis) throws ServiceException;

    Integer getBewegungCount(User user, Inventar inventar, Rubrik rubrikFilter) throws ServiceException;
    /**
     * Sum and count take the same inventory and bwkey range as strings, so a caller gets a total
     * and the number of rows behind it from matching arguments.
     */
    BigDecimal getBewegSum(User user, Inventar inventar, String bwkeyVon, String bwkeyBis) throws ServiceException;
    Integer getBewegCount(User user, Inventar inventar, String bwkeyVon, String bwkeyBis) throws ServiceException;

    Historie getHistorieById(User user, Long hid) throws ServiceException;
    List<Historie> getHistorie(User user,
                               Inventar inventar,
                               Historie startSelect,
                               Integer limit) throws ServiceException;

    Integer getHistorieCount(User user, Inventar inventar) throws ServiceException;

    /**
     * Unlike the other paged lists, the limit here is a primitive int, so it cannot be null.
     */
    List<Hisdetail> getHisdetail(User user,
                                 Historie historie,
                                 Hisdetail startSelect,
                                 int limit) throws ServiceException;

    /**
     * Needs no User; compares the old inventory and its free fields with the new ones and returns
     * the result as Hisdetail entries, the same type getHisdetail pages through.
     */
    List<Hisdetail> getInventarDiff(
            Inventar oldInv,
            Collection<Freifeld> old,
            Inventar newInv,
            Collection<Freifeld> fresh) throws ServiceException;

    List<Suchkriterium> getAllSuchkriterien(User user, Buchungskreis buchung) throws ServiceException;
    Suchkriterium getSuchkriteriumById(User user, Long id) throws ServiceException;
    Suchkriterium saveSuchkriterium(User user, Suchkriterium suchkriterium) throws ServiceException;
    /**
     * Delete returns a Boolean result instead of being void.
     */
    Boolean deleteSuchkriterium(User user, Suchkriterium suchkriterium) throws ServiceException;

    List<Stapel> getStapel(User user, Buchungskreis buchung) throws ServiceException;
    Boolean deleteStapel(User user, Buchungskreis buchung) throws ServiceException;
    /**
     * Adding and removing stack entries both work by inventory number within a booking area and
     * return an Integer.
     */
    Integer addToStapel(User user, Buchungskreis buchung, List<String> nummern) throws ServiceException;

    Integer removeFromStapel(User user, Buchungskreis buchung, List<String> nummern) throws ServiceException;

    /**
     * Applies one set of change data to the inventories named by iids and returns a list of
     * Inventar.
     */
    List<Inventar> sammelAenderung(
            User user,
            Buchungskreis buchung,
            SammelAenderung daten,
            List<Long> iids) throws ServiceException;

    /**
     * Two bulk creation overloads: one takes separate lists of numbers and descriptions with a
     * single template inventory and one photo, the other takes full inventories with a list of
     * photos; both return an Integer.
     */
    Integer sammelNeuanlage(User user,
                            Buchungskreis buchung,
                            List<String> nummern,
                            List<String> bezeichnungen,
                            Inventar inventar,
                            byte[] bytes) throws ServiceException;

    Integer sammelNeuanlage(User user,
                            Buchungskreis buchung,
                            List<Inventar> inventare,
                            List<byte[]> fotos) throws ServiceException;

    /**
     * Works on a Mandant rather than a booking area, takes new values keyed by name and a list of
     * ids, and takes two Boolean flags named triggerHis and triggerHisdet; it returns a String.
     */
    String setAnlbuZuo(
            User user,
            Mandant mandant,
            Boolean triggerHis,
            String strFremd,
            Map<String, Object> neueWerte,
            Boolean triggerHisdet,
            List<Long> ids) throws ServiceException;

    /**
     * Liefert alle existierenden InventarNummern für diesen Buchungskreis.
     * @param user Der Benutzer.
     * @param buchungskreis Buchungskreis
     * @return Liste der Inventarnummern.
     */
    List<String> getAllInventarNummern(User user, String buchungskreis) throws ServiceException;
}
