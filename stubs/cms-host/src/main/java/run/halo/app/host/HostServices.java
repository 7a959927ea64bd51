// Stand-in host program (not the real host CMS): the shortest start that runs the plug-in code.
package run.halo.app.host;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.ConfigMap;
import run.halo.app.core.extension.User;
import run.halo.app.core.extension.service.AttachmentService;
import run.halo.app.core.user.service.UserService;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.infra.ExternalLinkProcessor;
import run.halo.app.infra.ExternalUrlSupplier;
import run.halo.app.infra.SystemConfigFetcher;
import run.halo.app.infra.utils.JsonUtils;
import run.halo.app.notification.NotifierConfigStore;

/** Small host services over the extension store and the host's settings. */
@Configuration(proxyBeanMethods = false)
class HostServices {

    /** The name of the ConfigMap that holds the system settings, one JSON text per group. */
    static final String SYSTEM_CONFIG = "system";

    @Bean
    UserService userService(ReactiveExtensionClient client) {
        return username -> client.fetch(User.class, username);
    }

    @Bean
    SystemConfigFetcher systemConfigFetcher(ReactiveExtensionClient client) {
        return new SystemConfigFetcher() {
            @Override
            public <T> Mono<T> fetch(String group, Class<T> type) {
                return client.fetch(ConfigMap.class, SYSTEM_CONFIG)
                    .mapNotNull(configMap -> configMap.getData().get(group))
                    .map(json -> JsonUtils.jsonToObject(json, type));
            }
        };
    }

    /**
     * Notifier settings: the JSON text under the key in the ConfigMap "notifier-configs", else
     * the property host.notifiers.{key}.
     */
    @Bean
    NotifierConfigStore notifierConfigStore(ReactiveExtensionClient client,
        org.springframework.core.env.Environment environment) {
        return key -> client.fetch(ConfigMap.class, "notifier-configs")
            .mapNotNull(configMap -> configMap.getData().get(key))
            .switchIfEmpty(Mono.justOrEmpty(environment.getProperty("host.notifiers." + key)))
            .map(json -> JsonUtils.jsonToObject(json, com.fasterxml.jackson.databind.JsonNode.class));
    }

    /** The stand-in's attachments are public: the shared link is the permalink itself. */
    @Bean
    AttachmentService attachmentService() {
        // The ttl argument is ignored, so the link does not expire as the host's shared links can.
        return (attachment, ttl) -> Mono.justOrEmpty(attachment.getPermalink()).map(URI::create);
    }

    @Bean
    ExternalUrlSupplier externalUrlSupplier(@Value("${host.external-url:}") String externalUrl) {
        return new ExternalUrlSupplier() {
            @Override
            public URL getRaw() {
                return StringUtils.hasText(externalUrl) ? toUrl(externalUrl) : null;
            }

            @Override
            public URL getURL(org.springframework.http.server.reactive.ServerHttpRequest request) {
                var raw = getRaw();
                if (raw != null) {
                    return raw;
                }
                var uri = request.getURI();
                return toUrl(uri.getScheme() + "://" + uri.getAuthority());
            }
        };
    }

    @Bean
    ExternalLinkProcessor externalLinkProcessor(ExternalUrlSupplier externalUrlSupplier) {
        return link -> {
            var raw = externalUrlSupplier.getRaw();
            if (link == null || raw == null || !link.startsWith("/")) {
                return link;
            }
            var base = raw.toString();
            return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + link;
        };
    }

    private static URL toUrl(String value) {
        try {
            return java.net.URI.create(value).toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
