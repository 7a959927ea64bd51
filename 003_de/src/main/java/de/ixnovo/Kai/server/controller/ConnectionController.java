/*
 * REST endpoints list, save and delete connections for a Buchungskreis. Passwords are converted
 * between their web and Kai forms at this boundary: to the Kai form before they go to the
 * connection service, and back to the web form before they are returned to the client.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Connection;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.spring.PojoHelper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * connections related REST functions.
 */
@RestController
@RequestMapping(value = "${api.base.path}/connections")
public class ConnectionController extends AbstractKaiControllerImpl {

    @Autowired
    private ServiceProvider serviceProvider;

    @GetMapping(value = "/getAllConnections")
    public List<Connection> getAllConnections(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);

        // Requests all connections of the resolved Buchungskreis, passing true as the third
        // argument.
        List<Connection> connections = serviceProvider.getConnectionService().getAllConnections(user, buckr, true);

        connections = connections.stream()
                .map(v -> {
                    // The password is rewritten on the object returned by
                    // PojoHelper.createPojoClone, not on the object the service handed out.
                    v = PojoHelper.createPojoClone(v);
                    v.setPasswd(Methods.convertKai2WebPassword(v.getPasswd()));
                    return v;
                })
                .toList();

        return connections;
    }

    @PostMapping(value = "/saveConnection")
    public Connection saveConnection(@AuthenticationPrincipal User user, @RequestBody Connection connection) throws ServiceException {
        // The web-form password is converted before saving so that the service stores the Kai
        // form.
        connection.setPasswd(Methods.convertWeb2KaiPassword(connection.getPasswd()));
        connection = serviceProvider.getConnectionService().saveConnection(user, connection);
        // The saved connection's password is converted back, so the client receives it in the same
        // form it sent.
        connection.setPasswd(Methods.convertKai2WebPassword(connection.getPasswd()));
        return connection;
    }

    @DeleteMapping(value = "/deleteConnection")
    public void deleteConnection(@AuthenticationPrincipal User user, Long cid) throws ServiceException {
        // The connection is loaded by cid under the user's rights before it is deleted.
        Connection connection = serviceProvider.getConnectionService().getConnectionById(user, cid);
        serviceProvider.getConnectionService().deleteConnection(user, connection);
    }
}
