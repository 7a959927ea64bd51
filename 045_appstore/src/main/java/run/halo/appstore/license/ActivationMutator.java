/*
 * Makes the one Activation of a Store application name a chosen license source, either an Account
 * license or a Pro activation. apply loads activations grouped by app name and takes the command's
 * group. It then reports a conflict for duplicates, creates a new activation when there is none,
 * and reports DELETING for one that has a deletion timestamp. When pointsAt finds the spec already
 * matching it returns UNCHANGED; otherwise it rewrites the spec with point and updates it. point
 * and pointsAt keep one rule: the source and its matching name field are set, while the other name
 * and rawCode are cleared.
 */
package run.halo.appstore.license;

import java.util.ConcurrentModificationException;
import java.util.Objects;
import java.util.UUID;

import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.extension.ReactiveExtensionClient;

/**
 * Points the one Activation of a Store application at a license source: creates it when there is
 * none, switches its source when it names another one, and leaves it alone otherwise.
 */
@Component
public class ActivationMutator {

    private final ReactiveExtensionClient client;

    private final ActivationLookupService activationLookupService;

    public ActivationMutator(ReactiveExtensionClient client,
        ActivationLookupService activationLookupService) {
        this.client = client;
        this.activationLookupService = activationLookupService;
    }

    /**
     * Every branch ends in exactly one Result, and only the create and update branches write
     * through the client. Only a ConcurrentModificationException from update becomes a Result;
     * errors from the lookup, from create, or other update errors pass through as errors.
     */
    public Mono<Result> apply(Command command) {
        return activationLookupService.listGroupedByAppName()
            .flatMap(grouped -> {
                // An app with no activations gets an empty list, so it falls to the create branch
                // below.
                var activations = grouped.getOrDefault(command.storeAppName(),
                    java.util.List.of());
                // Two or more activations for one app can't be told apart, so none is touched and
                // the Result carries a null activation.
                if (activations.size() > 1) {
                    return Mono.just(new Result(null, Outcome.CONFLICT,
                        Reason.DUPLICATE_ACTIVATIONS));
                }
                if (activations.isEmpty()) {
                    var activation = new Activation();
                    // The name is "activation-" plus the first 8 characters of a random UUID, e.g.
                    // activation-3f2a9c1e. The link to the app lives in spec.appName, not in the
                    // name.
                    activation.getMetadata().setName(
                        "activation-" + UUID.randomUUID().toString().substring(0, 8));
                    activation.getSpec().setAppName(command.storeAppName());
                    point(activation.getSpec(), command.intent());
                    // The Result holds the object returned by create, not the local instance.
                    return client.create(activation)
                        .map(created -> new Result(created, Outcome.CREATED, null));
                }
                var existing = activations.getFirst();
                // An activation already marked for deletion is returned as it is with DELETING,
                // and is not re-pointed.
                if (existing.getMetadata().getDeletionTimestamp() != null) {
                    return Mono.just(new Result(existing, Outcome.DELETING, null));
                }
                // When the source and name already match, nothing is written and the status is
                // left as it was.
                if (pointsAt(existing.getSpec(), command.intent())) {
                    return Mono.just(new Result(existing, Outcome.UNCHANGED, null));
                }
                point(existing.getSpec(), command.intent());
                // Only state and the two failure fields are cleared, because they described the
                // old source; activationCode, expiresAt, synchronizesAt and retries keep their
                // values.
                existing.getStatus().setState(null);
                existing.getStatus().setFailureReason(null);
                existing.getStatus().setFailureMessage(null);
                // If this update loses a race, the Result is CONFLICT with
                // CONCURRENT_MODIFICATION. It holds the locally modified object, not the stored
                // one.
                return client.update(existing)
                    .map(updated -> new Result(updated, Outcome.UPDATED, null))
                    .onErrorResume(ConcurrentModificationException.class,
                        e -> Mono.just(new Result(existing, Outcome.CONFLICT,
                            Reason.CONCURRENT_MODIFICATION)));
            });
    }

    /**
     * Compares only source and the name field of that source. For example, account source with
     * license L and a leftover proActivationName still counts as pointing at Account(L).
     */
    private static boolean pointsAt(Activation.Spec spec, SourceIntent intent) {
        // The switch over the sealed SourceIntent needs no default; a new permitted type would
        // stop this from compiling until it is handled.
        return switch (intent) {
            case Account account -> spec.getSource() == Activation.Source.account
                && Objects.equals(spec.getLicenseName(), account.licenseName());
            case ProActivation pro -> spec.getSource() == Activation.Source.pro_activation
                && Objects.equals(spec.getProActivationName(), pro.activationName());
        };
    }

    /**
     * Clears rawCode and the other source's name, so the spec carries the data of just one source.
     */
    private static void point(Activation.Spec spec, SourceIntent intent) {
        spec.setRawCode(null);
        switch (intent) {
            case Account account -> {
                spec.setSource(Activation.Source.account);
                spec.setLicenseName(account.licenseName());
                spec.setProActivationName(null);
            }
            case ProActivation pro -> {
                spec.setSource(Activation.Source.pro_activation);
                spec.setProActivationName(pro.activationName());
                spec.setLicenseName(null);
            }
        }
    }

    public record Command(String storeAppName, SourceIntent intent) {
    }

    /**
     * The license source an Activation should use.
     */
    public sealed interface SourceIntent permits Account, ProActivation {
    }

    /**
     * A license of the Store account, by license name.
     */
    public record Account(String licenseName) implements SourceIntent {
    }

    /**
     * A Pro activation, by its name.
     */
    public record ProActivation(String activationName) implements SourceIntent {
    }

    /**
     * activation is null only for DUPLICATE_ACTIVATIONS; reason is set only when outcome is
     * CONFLICT.
     */
    public record Result(@Nullable Activation activation, Outcome outcome,
                         @Nullable Reason reason) {
    }

    /**
     * apply sets CREATED for a new activation, UPDATED after re-pointing, UNCHANGED when the spec
     * already matches, CONFLICT for duplicates or a failed update race, and DELETING for one being
     * deleted.
     */
    public enum Outcome {
        CREATED,
        UPDATED,
        UNCHANGED,
        CONFLICT,
        DELETING,
        CLEANUP_FAILED
    }

    /**
     * DUPLICATE_ACTIVATIONS comes from the grouped lookup, and CONCURRENT_MODIFICATION from a
     * rejected update.
     */
    public enum Reason {
        DUPLICATE_ACTIVATIONS,
        CONCURRENT_MODIFICATION
    }
}
