/*
 * Declares lookup, listing, counting, saving and deleting of Connection records; each call takes
 * the acting User, and lists and counts are scoped to a Buchungskreis.
 */
package de.ixnovo.Kai.server.services.connectionService;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Connection;
import de.ixnovo.Kai.pojo.User;

import java.util.List;

public interface ConnectionService {
	public Connection getConnectionById(User user, Long connectionId) throws ServiceException;
	public Connection getConnection(User user, Buchungskreis buckr, String name) throws ServiceException;
	public List<Connection> getAllConnections(User user, Buchungskreis buckr, boolean allFields) throws ServiceException;
	public Connection saveConnection(User user, Connection connection) throws ServiceException;
	public Boolean deleteConnection(User user, Connection connection) throws ServiceException;
	public Integer getConnectionCount(User user, Buchungskreis buckr) throws ServiceException;
}
