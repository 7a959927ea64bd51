/*
 * Turns stored Activation records into the license status shown for each installed application.
 * listGroupedByAppName loads every activation through the reactive client and groups them by
 * trimmed app name. summarize takes one group plus the app's requirement and soft-enforcement
 * flags and picks a single status. It checks conditions in a fixed priority: not required, none,
 * several, deleting, active, expired, and finally error versus activating.
 */
package run.halo.appstore.license;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

import run.halo.app.extension.ListOptions;
import run.halo.app.extension.ReactiveExtensionClient;

@Component
public class ActivationLookupService {

    private final ReactiveExtensionClient client;

    public ActivationLookupService(ReactiveExtensionClient client) {
        this.client = client;
    }

    /**
     * Activations with blank app names are dropped. Keys are trimmed, so " shop" and "shop" land
     * in one list, and LinkedHashMap keeps keys in first-seen order. Each group is turned into an
     * immutable List copy; the merge function cannot fire because the multimap keys are already
     * unique.
     */
    public Mono<Map<String, List<Activation>>> listGroupedByAppName() {
        return client.listAll(Activation.class, ListOptions.builder().build(), Sort.unsorted())
            .filter(activation -> StringUtils.hasText(activation.getSpec().getAppName()))
            .collectMultimap(
                activation -> activation.getSpec().getAppName().trim(),
                activation -> activation,
                LinkedHashMap::new
            )
            .map(grouped -> grouped.entrySet().stream()
                .collect(Collectors.toMap(
                    Map.Entry::getKey,
                    entry -> List.copyOf(entry.getValue()),
                    (left, right) -> left,
                    LinkedHashMap::new
                ))
            );
    }

    public InstalledApplicationLicense summarize(boolean required, boolean softEnforcement,
        List<Activation> activations) {
        if (!required) {
            return InstalledApplicationLicense.notRequired();
        }
        if (activations.isEmpty()) {
            return new InstalledApplicationLicense(
                true, softEnforcement, InstalledLicenseStatus.NOT_ACTIVATED, null);
        }
        // Two or more activations for the same app give CONFLICT with no summary, since no single
        // activation can be described.
        if (activations.size() > 1) {
            return new InstalledApplicationLicense(
                true, softEnforcement, InstalledLicenseStatus.CONFLICT, null);
        }

        var activation = activations.getFirst();
        // A pending deletion outranks any state in the status, so an active activation being
        // deleted reports DEACTIVATING.
        var deleting = activation.getMetadata().getDeletionTimestamp() != null;
        var status = activation.getStatus();
        var summary = new InstalledActivationSummary(
            activation.getMetadata().getName(),
            activation.getSpec().getSource(),
            status == null ? null : status.getState(),
            status == null ? null : status.getExpiresAt(),
            status == null ? null : status.getFailureReason(),
            deleting
        );

        if (deleting) {
            return new InstalledApplicationLicense(
                true, softEnforcement, InstalledLicenseStatus.DEACTIVATING, summary);
        }
        var state = status == null ? null : status.getState();
        if (Activation.State.active.equals(state)) {
            return new InstalledApplicationLicense(
                true, softEnforcement, InstalledLicenseStatus.ACTIVE, summary);
        }
        if (Activation.State.expired.equals(state)) {
            return new InstalledApplicationLicense(
                true, softEnforcement, InstalledLicenseStatus.EXPIRED, summary);
        }

        // Any other state, including a missing status, becomes ERROR when a failure reason has
        // text and ACTIVATING otherwise. For example, state unknown with reason DecodeLicenseError
        // gives ERROR, while unknown with no reason gives ACTIVATING.
        var normalized = status != null && StringUtils.hasText(status.getFailureReason())
            ? InstalledLicenseStatus.ERROR
            : InstalledLicenseStatus.ACTIVATING;
        return new InstalledApplicationLicense(true, softEnforcement, normalized, summary);
    }
}
