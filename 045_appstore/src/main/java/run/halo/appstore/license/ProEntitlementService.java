package run.halo.appstore.license;

import java.util.Optional;

import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.extension.GroupVersionKind;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.extension.Unstructured;
import run.halo.app.extension.exception.SchemeNotFoundException;

/**
 * Finds the active Pro activation that entitles an app. Pro keeps a single Activation of kind
 * license.pro.halo.run/v1alpha1 Activation, named "pro"; when this host has no such kind (Pro is
 * not running), nothing is eligible.
 */
@Component
public class ProEntitlementService {

    static final String PRO_ACTIVATION_NAME = "pro";

    private final ReactiveExtensionClient client;

    public ProEntitlementService(ReactiveExtensionClient client) {
        this.client = client;
    }

    public Mono<Optional<String>> findEligibleActivationName(String storeAppName) {
        var gvk = GroupVersionKind.fromAPIVersionAndKind("license.pro.halo.run/v1alpha1",
            "Activation");
        return client.fetch(gvk, PRO_ACTIVATION_NAME)
            .filter(pro -> Unstructured.getNestedValue(pro.getData(), "status", "state")
                .filter("active"::equals)
                .isPresent())
            .map(pro -> Optional.of(PRO_ACTIVATION_NAME))
            .onErrorResume(SchemeNotFoundException.class, e -> Mono.empty())
            .defaultIfEmpty(Optional.empty());
    }
}
