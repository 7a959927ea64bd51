/*
 * Declares the reading, saving and deleting of EtikettenTyp, EtikettenLayout and EtikettenPosition
 * records, by id, by Buchungskreis and artikelklasse, or as whole lists per Buchungskreis. Every
 * method takes the acting User first and signals failure only through the checked
 * ServiceException.
 */
package de.ixnovo.Kai.server.services.etikettenService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.EtikettenLayout;
import de.ixnovo.Kai.pojo.EtikettenPosition;
import de.ixnovo.Kai.pojo.EtikettenTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.shared.enumeration.BarcodeMode;

import java.util.List;

public interface EtikettenService {

    EtikettenTyp getEtikettenTypById(User currentUser, Long etikettenTypId) throws ServiceException;

    EtikettenLayout getEtikettenLayoutById(User currentUser, Long etikettenLayoutId) throws ServiceException;

    EtikettenTyp getEtikettenTyp(User currentUser, Buchungskreis bk, String artikelklasse) throws ServiceException;

    /**
     * Narrows the key used by getEtikettenTyp with a layoutname, to pick one EtikettenLayout.
     */
    EtikettenLayout getEtikettenLayout(User currentUser, Buchungskreis bk,
                                       String artikelklasse, String layoutname) throws ServiceException;

    List<EtikettenTyp> getAllEtikettenTypen(User currentUser, Buchungskreis bk, boolean includeInaktive, BarcodeMode barcodeMode) throws ServiceException;

    List<EtikettenLayout> getAllEtikettenLayouts(User currentUser, Buchungskreis bk, boolean includeInaktive, BarcodeMode barcodeMode) throws ServiceException;

    List<EtikettenPosition> getAllEtikettenPositionen(User currentUser, Buchungskreis bk, boolean includeInaktive) throws ServiceException;

    /**
     * Unlike getAllEtikettenPositionen, this is scoped to a single layout rather than a whole
     * Buchungskreis.
     */
    List<EtikettenPosition> getEtikettenPositionen(User currentUser, EtikettenLayout etikettenLayout) throws ServiceException;

    EtikettenTyp saveEtikettenTyp(User currentUser, EtikettenTyp etikettenTyp) throws ServiceException;

    /**
     * The layout and its positions are passed together in one call, and the layout is returned.
     */
    EtikettenLayout saveEtikettenLayout(User currentUser, EtikettenLayout layout, List<EtikettenPosition> positionen) throws ServiceException;

    /**
     * Unlike deleteEtikettenLayout, this takes a force flag; the result is a Boolean object, not a
     * primitive.
     */
    Boolean deleteEtikettenTyp(User currentUser, EtikettenTyp etikettenTyp, boolean force) throws ServiceException;

    Boolean deleteEtikettenLayout(User currentUser, EtikettenLayout etikettenLayout) throws ServiceException;

    Integer getEtikettenCount(User currentUser, Buchungskreis bk) throws ServiceException;
}
