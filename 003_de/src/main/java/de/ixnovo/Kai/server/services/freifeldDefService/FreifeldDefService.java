package de.ixnovo.Kai.server.services.freifeldDefService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.Rubrik;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.shared.enumeration.ImportMode;

import java.util.List;

/**
 * Service interface for the field definitions of a posting area; every method takes the calling
 * user and reports failures as ServiceException.
 */
public interface FreifeldDefService {
    FreifeldDef getFreifeldDefById(User user, Long id) throws ServiceException;

    /**
     * Liest eine Pflegemaske anhand des übergebenen Exemplars.
     *
     * @param user     Benutzer, welcher die Anfrage stellt.
     * @param sample   Exemplar der Pflegemaske.
     * @return Die Pflegemaske.
     * @throws ServiceException Allgemeine Exception.
     */
    FreifeldDef getFreifeldDef(User user, FreifeldDef sample) throws ServiceException;

    List<FreifeldDef> getAllFreifeldDef(User user, Buchungskreis buchung, boolean readOnly) throws ServiceException;

    /**
     * Same as the overload above, narrowed to one main type and one sub type.
     */
    List<FreifeldDef> getAllFreifeldDef(User user, Buchungskreis buchung, HauptTyp hauptTyp, UnterTyp unterTyp, boolean readOnly) throws ServiceException;

    /**
     * When performSave is false the definition is passed through the same save path without being
     * written, so the return value can be a result that was never stored.
     */
    FreifeldDef saveFreifeldDef(User user, FreifeldDef freifeldDef, boolean performSave) throws ServiceException;
    /**
     * The import mode decides how the given list is combined with the definitions already present
     * for the posting area.
     */
    void saveFreifeldDefList(User user, Buchungskreis buchung, ImportMode importMode, List<FreifeldDef> fdlist) throws ServiceException;

    /**
     * checkAssignment and performDelete are separate switches, so a caller can check whether a
     * definition may be deleted without deleting it.
     */
    Boolean deleteFreifeldDef(User user, FreifeldDef freifeldDef, boolean checkAssignment, boolean performDelete) throws ServiceException;

    /**
     * Prüft eine Liste von Pflegemasken-Definitionen.
     * @param user Der Benutzer, der diese Methode aufruft
     * @param selectedBuchungskreis Buchungskreis
     * @param importMode Import-Modus
     * @param list Liste der zu prüfenden Elemente
     */
    void checkFreifeldDef(User user, Buchungskreis selectedBuchungskreis, ImportMode importMode, List<FreifeldDef> list) throws ServiceException;

    /**
     * Liefert Freifeld-Daten entsprechend den Suchkriterien zurück.
     *
     * @param user              Der Benutzer, der diese Methode aufruft
     * @param hauptTyp          Hauptsatzart
     * @param unterTyp          Untersatzart
     * @param suchbegriff       Suchbegriff
     * @param sortierung        Sortierkriterium
     * @param rubriken          Liste der angeforderten Rubriken
     * @return Liste der zurückgelieferten Freifelder.
     * @throws ServiceException Allgemeine Exception.
     */
    List<Freifeld> getFreifeldList(User user, String hauptTyp, String unterTyp, String suchbegriff, String sortierung, List<Rubrik> rubriken) throws ServiceException;

    /**
     * Ermittelt, wieviele Satzarten zu einem Buchungskreis definiert sind.
     * @param user Benutzer, der die Methode aufgerufen hat
     * @param buchungskreis Buchungskreis, für den die Anzahl Satzarten ermittelt werden soll
     * @return Anzahl der Satzarten
     * @throws ServiceException allgemeine Exception
     */
    Integer getFreifelddefCount(User user, Buchungskreis buchungskreis) throws ServiceException;
}
