/*
 * Declares the contract for reading, saving and deleting AnlTab tableaus and their AnlTabFeldDef
 * field definitions, mostly scoped to a Buchungskreis, plus lookups of formats and of mode lists.
 * Every method takes the acting User first, and every method except getAnlTabFeldUpdateModes
 * declares ServiceException.
 */
package de.ixnovo.Kai.server.services.anlagenTableauService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AnlTab;
import de.ixnovo.Kai.pojo.AnlTabFeldDef;
import de.ixnovo.Kai.pojo.AnlTabFormat;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.shared.enumeration.ApplMode;

import java.util.List;

public interface AnlagenTableauService {
	public AnlTab getAnlTabById(User user, Long id) throws ServiceException;
	public AnlTabFeldDef getAnlTabFeldDefById(User user, Long id) throws ServiceException;
	public AnlTab getAnlTab(User user, Buchungskreis buckr, String name) throws ServiceException;
	public List<AnlTab> getAllAnlTabs(User user, Buchungskreis buckr, boolean allFields) throws ServiceException;
	public List<AnlTabFeldDef> getAnlTabFeldDefs(User user, Buchungskreis buckr, AnlTab anlTab, String feldMode, boolean allFields) throws ServiceException;
	/**
	 * Formats are selected by tableau, a gruppe string and an ApplMode value rather than by id.
	 */
	public List<AnlTabFormat> getAnlTabFormatList(User user, Buchungskreis buckr, AnlTab anlTab, String gruppe, ApplMode mode) throws ServiceException;
	public List<String> getApplModes(User user, String applid) throws ServiceException;
	/**
	 * The only method here without a checked exception, so callers need no ServiceException
	 * handling for it.
	 */
	public List<String> getAnlTabFeldUpdateModes(User user, String muster);
	public AnlTab saveAnlTab(User user, AnlTab anlTab) throws ServiceException;
	public Boolean deleteAnlTab(User user, AnlTab anlTab) throws ServiceException;
	public AnlTabFeldDef saveAnlTabFeldDef(User user, AnlTabFeldDef feldDef) throws ServiceException;
	public Boolean deleteAnlTabFeldDef(User user, AnlTabFeldDef feldDef) throws ServiceException;
	
	/**
	 * These three lookups take no tableau name, so which AnlTab they return is decided by the
	 * implementation from the user and Buchungskreis alone.
	 */
	public AnlTab getDialogTableau(User user, Buchungskreis buckr) throws ServiceException;
	public AnlTab getImportTableau(User user, Buchungskreis buckr) throws ServiceException;
	public AnlTab getExportTableau(User user, Buchungskreis buckr) throws ServiceException;
}
