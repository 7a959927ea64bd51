// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.notification;

import com.fasterxml.jackson.databind.JsonNode;

import reactor.core.publisher.Mono;

/** The settings of the host's notifiers (mail, SMS, ...), by notifier key. */
public interface NotifierConfigStore {

    Mono<JsonNode> fetchSenderConfig(String notifierKey);
}
