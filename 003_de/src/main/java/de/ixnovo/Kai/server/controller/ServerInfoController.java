/*
 * Exposes server-level endpoints: a server-sent-event stream, instance information with and
 * without a logged-in user, cache clearing, and reading and writing an info text and a log level.
 * Most calls go straight to the ServerInfo service from the ServiceProvider, while the event
 * stream comes from the KaiSSEPublisher. The two write endpoints accept plain-text bodies.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.InstanceInfo;
import de.ixnovo.Kai.pojo.KaiSSE;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.KaiSSEPublisher;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;

@RestController
@RequestMapping("${api.base.path}/serverinfo")
public class ServerInfoController extends AbstractKaiControllerImpl {
    @Autowired
    private ServiceProvider serviceProvider;
    @Autowired
    private KaiSSEPublisher kaiSSEPublisher;

    @GetMapping("/sse")
    public Flux<ServerSentEvent<KaiSSE>> streamEvents(String guid) {
        // A missing or blank guid is replaced by a random UUID string, so the publisher always
        // receives a non-blank identifier; a supplied guid is passed through as given.
        return kaiSSEPublisher.generate(guid == null || guid.isBlank() ? UUID.randomUUID().toString() : guid);
    }

    @GetMapping("/getAnonymous")
    public InstanceInfo get() throws ServiceException {
        // Anonymous variant: the same service call as the authenticated get below, with a null
        // user.
        return serviceProvider.getServerInfoService().getServerInfo3(null, null);
    }

    @GetMapping("/get")
    public InstanceInfo get(@AuthenticationPrincipal User user) throws ServiceException {
        return serviceProvider.getServerInfoService().getServerInfo3(user, null);
    }

    @GetMapping("/clearCache")
    public void clearCache(@AuthenticationPrincipal User user) throws ServiceException {
        serviceProvider.getServerInfoService().clearAllCaches();
    }

    @GetMapping("/getInfoText")
    public String getInfoText() throws ServiceException {
        return serviceProvider.getServerInfoService().getInfoText();
    }

    @PostMapping(value = "/setInfoText", consumes = MediaType.TEXT_PLAIN_VALUE)
    public void setInfoText(@AuthenticationPrincipal User user, @RequestBody(required = false) String infoText) throws ServiceException {
        serviceProvider.getServerInfoService().setInfotext(user, infoText);
    }

    @GetMapping("/getLogLevel")
    public Integer getLogLevel() throws ServiceException {
        return serviceProvider.getServerInfoService().getProtokollierungsstufe();
    }

    @PostMapping(value = "/setLogLevel", consumes = MediaType.TEXT_PLAIN_VALUE)
    public void setLogLevel(@AuthenticationPrincipal User user, @RequestBody(required = false) String logLevel) throws ServiceException {
        // An absent or blank body means level 0. Otherwise the text must be a plain integer: "2"
        // sets 2, while " 2" or "abc" makes Integer.valueOf throw NumberFormatException.
        if (logLevel == null || logLevel.isBlank())
            logLevel = "0";
        serviceProvider.getServerInfoService().setProtokollierungsstufe(Integer.valueOf(logLevel));
    }
}
