/*
 * Manages Connection records that belong to one Mandant and Buchungskreis: it reads them by id or
 * name, lists them, counts them, saves them and deletes them, with reads cached in the CONNECTION
 * cache. Saving and deleting run in a transaction, validate the record first, write through
 * SQLHelper, then log a journal entry and clear the whole cache so no cached read stays stale.
 * Apart from journal logging and the nested lookup in saveConnection, the user parameter is not
 * used by the logic shown.
 */
package de.ixnovo.Kai.server.services.connectionService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Connection;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.annotations.OldCacheEvict;
import de.ixnovo.Kai.shared.enumeration.ValidateMode;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.util.List;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Primary
@Service
@CacheConfig(cacheNames = "CONNECTION")
public class ConnectionServiceImpl extends AbstractKaiServiceImpl implements ConnectionService {

	/**
	 * With Spring's default key generation every parameter, including user, forms the cache key,
	 * so the same id asked for by two users is cached twice.
	 */
	@Override
	@Cacheable
	public Connection getConnectionById(User user, Long id) throws ServiceException {
		return getPojoById(id, Connection.class);
	}

	@Override
	@Cacheable
	public Connection getConnection(User user, Buchungskreis buckr, String name) throws ServiceException {
		Connection search = new Connection();
		search.setMandant(buckr.getMandant());
		search.setBuckr(buckr.getBuckr());
		search.setName(name);
		// The lookup uses the search key over mandant, buckr and name, so a name only has to be
		// unique within one Buchungskreis.
		return getPojoByName(search, "SKEY_MANDANT_BUCKR_CONNECTION");
	}

	@Override
	@Cacheable
	@WebCacheMethod
	public List<Connection> getAllConnections(User user, @WebCacheParam Buchungskreis buckr, boolean allFields) throws ServiceException {
		// allFields is passed through unchanged and, as a parameter, is also part of the cache
		// key.
		return getAllPojos(buckr, Connection.class, allFields);
	}

	@Override
	@Transactional
	@CacheEvict(allEntries = true)
	@OldCacheEvict
	public Connection saveConnection(User user, Connection connection) throws ServiceException {
		// Every later step validates, writes and returns this clone, not the caller's argument.
		connection = PojoHelper.createPojoClone(connection);
		validateConnection(connection, ValidateMode.SAVE);
		// A null id marks a new record; a duplicate-key failure on insert becomes a validation
		// error on the name field, and any other SQL error is rethrown.
		if(connection.getId() == null) {
			try {
				SQLHelper.insert(getSql(), connection);
			} catch(SQLRuntimeException e) {
				if(getSql().isDuplicateKey(e))
					throw new ServiceValidationException("Verbindung \"" + connection.getName() + "\" bereits vorhanden.", "name");
				else
					throw e;
			}
			serviceProvider.getJournalService().log("CONPUT", "IWRT", user, null, connection, 0, "Verbindung \"" + connection.getName() + "\" hinzugefügt.");
		} else {
			// The old state is read before updating so the journal entry can hold both the before
			// and the after values.
			Connection oldConnection = serviceProvider.getConnectionService().getConnectionById(user, connection.getId());
			// The update matches on the search key, not the id; a missing old record or zero
			// updated rows are both reported as not found.
			if(oldConnection == null || SQLHelper.updateSearchKey(getSql(), connection, "SKEY_MANDANT_BUCKR_CONNECTION") == 0) {
				throw new ServiceValidationException("Verbindung \"" + connection.getName() + "\" nicht gefunden.", "name");
			}
			serviceProvider.getJournalService().log("CONPUT", "IUPD", user, oldConnection, connection, 0, "Verbindung \"" + connection.getName() + "\" geändert.");
		}
		return connection;
	}

	@Override
	@Transactional
	@CacheEvict(allEntries = true)
	@OldCacheEvict
	public Boolean deleteConnection(User user, Connection connection) throws ServiceException {
		// Delete mode only checks mandant, buckr and name.
		validateConnection(connection, ValidateMode.DELETE);
		// If no row was deleted, it returns false and writes no journal entry.
		if(SQLHelper.deletePrimaryKey(getSql(), connection)>0) {
			serviceProvider.getJournalService().log("CONPUT", "IDEL", user, null, connection, 0, "Verbindung \"" + connection.getName() + "\" gelöscht.");
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks run in order and the first one that fails throws, naming its field. Beyond the key
	 * fields, save also needs a bezeichnung, an applid that is a key of Const.anlBuNames and a
	 * type that is listed in Const.anlBuConTypes.
	 */
	private void validateConnection(Connection connection, ValidateMode validateMode) throws ServiceException {
		if(connection.getMandant() == null || connection.getMandant().isBlank())
			throw new ServiceValidationException("Mandant erforderlich.", "mandant");
		if(connection.getBuckr() == null || connection.getBuckr().isBlank())
			throw new ServiceValidationException("Buchrungskreis erforderlich.", "buckr");
		if(connection.getName() == null || connection.getName().isBlank())
			throw new ServiceValidationException("Verbindungsname erforderlich.", "name");
		if(validateMode!=ValidateMode.DELETE) {
			if(connection.getBezeichnung() == null || connection.getBezeichnung().isBlank())
				throw new ServiceValidationException("Bezeichnung erforderlich.", "bezeichnung");
			if(connection.getApplid() == null || connection.getApplid().isBlank()) {
				throw new ServiceValidationException("Application-ID erforderlich.", "applid");
			} else {
				if(!Const.anlBuNames.containsKey(connection.getApplid())) {
					throw new ServiceValidationException("Application-ID \"" + connection.getApplid() + "\" ist ungültig.", "applid");				
				}
			}
			if(connection.getType() == null || connection.getType().isBlank())
				throw new ServiceValidationException("Verbindungstyp erforderlich.", "type");
			else {
				if(Const.anlBuConTypes.indexOf(connection.getType())==-1) {
					throw new ServiceValidationException("Verbindungstyp \"" + connection.getType() + "\" ist ungültig.", "type");				
				}
			}
		}
	}

	@Override
	@Cacheable
	@WebCacheMethod
	public Integer getConnectionCount(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException {
		// The count is cached per user and Buchungskreis and is cleared whenever a save or delete
		// clears the cache.
		return countPojos(buckr, Connection.class);
	}

}
