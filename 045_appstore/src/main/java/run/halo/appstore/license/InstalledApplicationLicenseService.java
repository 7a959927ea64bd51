/*
 * Drives a Store-bound installed application toward a working Activation and reports what happened
 * as an outcome plus a reason. For one app, ensure checks the store name and whether a license is
 * needed, then fetches the existing Activations from the lookup service. Unless one is already
 * active, still activating or being deleted, it chooses an eligible source and hands it to the
 * mutator: a Pro activation first, then a Store account license picked by the selection policy.
 * Batches group apps by store name, so each Store application is ensured once and its result is
 * copied to every app in the group. Lookup and mutation failures become CHECK_FAILED results
 * instead of errors.
 */
package run.halo.appstore.license;

import java.time.Clock;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.appstore.update.InstalledApp;
import run.halo.appstore.update.InstalledAppKind;
import run.halo.appstore.update.InstalledAppResolver;

/**
 * Ensures supported Store-backed installations reach a working Activation.
 *
 * <p>Pro eligibility is evaluated before Account eligibility for each Application.
 */
@Service
public class InstalledApplicationLicenseService {

    /**
     * Caps both the concurrent resolver lookups and the concurrent per-group ensure calls in a
     * batch at two.
     */
    private static final int BATCH_CONCURRENCY = 2;

    private final InstalledAppResolver installedAppResolver;
    private final ActivationLookupService activationLookupService;
    private final ProEntitlementService proEntitlementService;
    private final StoreLicenseService storeLicenseService;
    private final ActivationMutator activationMutator;
    private final Clock clock;

    /**
     * Container constructor; it passes the system default-zone clock on to license selection.
     */
    @Autowired
    public InstalledApplicationLicenseService(InstalledAppResolver installedAppResolver,
        ActivationLookupService activationLookupService,
        ProEntitlementService proEntitlementService,
        StoreLicenseService storeLicenseService,
        ActivationMutator activationMutator) {
        this(installedAppResolver, activationLookupService, proEntitlementService,
            storeLicenseService, activationMutator, Clock.systemDefaultZone());
    }

    /**
     * Lets a caller supply the clock that is passed to StoreLicenseSelectionPolicy.select.
     */
    InstalledApplicationLicenseService(InstalledAppResolver installedAppResolver,
        ActivationLookupService activationLookupService,
        ProEntitlementService proEntitlementService,
        StoreLicenseService storeLicenseService,
        ActivationMutator activationMutator,
        Clock clock) {
        this.installedAppResolver = installedAppResolver;
        this.activationLookupService = activationLookupService;
        this.proEntitlementService = proEntitlementService;
        this.storeLicenseService = storeLicenseService;
        this.activationMutator = activationMutator;
        this.clock = clock;
    }

    /**
     * Resolves one installed app by kind and name and ensures it; if the resolver finds nothing,
     * the returned Mono completes empty. The item echoes the requested kind and name, with the
     * store name taken from the resolved app.
     */
    public Mono<LicenseEnsureItemResult> ensure(InstalledAppKind kind, String name) {
        return installedAppResolver.get(kind, name)
            .flatMap(this::ensure)
            .map(result -> new LicenseEnsureItemResult(kind, name,
                result.app().storeAppName(), result.license()));
    }

    /**
     * With no request or no items, every bound app that needs a license is ensured; otherwise the
     * listed items are resolved, and items the resolver cannot find drop out of the result.
     */
    public Mono<LicenseEnsureBatchResult> ensureBatch(LicenseEnsureBatchRequest request) {
        Flux<InstalledApp> apps;
        if (request == null || request.items() == null || request.items().isEmpty()) {
            apps = installedAppResolver.listBoundApps().filter(InstalledApp::licenseRequired);
        } else {
            // flatMapSequential keeps the resolved apps in request order while resolving at most
            // two at a time.
            apps = Flux.fromIterable(request.items())
                .flatMapSequential(item -> installedAppResolver.get(item.kind(), item.name()),
                    BATCH_CONCURRENCY);
        }

        return apps.collectList()
            .flatMap(installed -> {
                // Map order follows the first appearance of each store name; for example, apps
                // A(x), B(y), C(x) give the groups [A, C] and [B].
                var byStoreApp = new LinkedHashMap<String, List<InstalledApp>>();
                installed.forEach(app -> byStoreApp.compute(app.storeAppName(), (ignored, group) -> {
                    var next = group == null ? new ArrayList<InstalledApp>()
                        : new ArrayList<>(group);
                    next.add(app);
                    return next;
                }));

                // Only the first app of each group is ensured, and its license result is copied to
                // every app in the group, so two installs of one Store application cause a single
                // activation pass. flatMap may finish groups out of order, so the result list need
                // not follow group order. An app without a store name makes ensure emit an error,
                // which is not resumed here and fails the whole batch.
                return Flux.fromIterable(byStoreApp.values())
                    .flatMap(group -> ensure(group.getFirst())
                            .map(ensured -> Map.entry(group, ensured.license())),
                        BATCH_CONCURRENCY)
                    .flatMapIterable(entry -> entry.getKey().stream()
                        .map(app -> new LicenseEnsureItemResult(app.kind(), app.name(),
                            app.storeAppName(), entry.getValue()))
                        .toList())
                    .collectList()
                    .map(LicenseEnsureBatchResult::new);
            });
    }

    /**
     * Apps without a store name are rejected with an error, and apps that need no license get
     * NOT_REQUIRED without any lookup. Otherwise every Activation is loaded, grouped by Store
     * application name, on each call, and this app's list (empty when absent) decides the next
     * step. Errors from the lookup or from later steps yield CHECK_FAILED with DISCOVERY_FAILED
     * and no activation name.
     */
    public Mono<EnsuredApplication> ensure(InstalledApp app) {
        if (!StringUtils.hasText(app.storeAppName())) {
            return Mono.error(new IllegalArgumentException(
                "The installed app is not Store-bound."
            ));
        }
        if (!app.licenseRequired()) {
            return Mono.just(new EnsuredApplication(app, result(app,
                LicenseEnsureOutcome.NOT_REQUIRED, LicenseEnsureReason.NOT_REQUIRED, null, null)));
        }
        return activationLookupService.listGroupedByAppName()
            .map(grouped -> grouped.getOrDefault(app.storeAppName(), List.of()))
            .flatMap(activations -> ensure(app, activations))
            .onErrorResume(error -> Mono.just(new EnsuredApplication(app, result(app,
                LicenseEnsureOutcome.CHECK_FAILED, LicenseEnsureReason.DISCOVERY_FAILED,
                null, null))));
    }

    /**
     * Decides from the existing Activations whether a mutation is needed. More than one Activation
     * is a conflict. A single one that is being deleted, is already active, or is still starting
     * is reported as it is, with no change.
     */
    private Mono<EnsuredApplication> ensure(InstalledApp app, List<Activation> activations) {
        if (activations.size() > 1) {
            return Mono.just(new EnsuredApplication(app, result(app, LicenseEnsureOutcome.CONFLICT,
                LicenseEnsureReason.DUPLICATE_ACTIVATIONS, null, null)));
        }
        var existing = activations.isEmpty() ? null : activations.getFirst();
        if (existing != null) {
            if (existing.getMetadata().getDeletionTimestamp() != null) {
                return Mono.just(new EnsuredApplication(app, result(app,
                    LicenseEnsureOutcome.ACTION_REQUIRED,
                    LicenseEnsureReason.ACTIVATION_DELETING,
                    existing.getMetadata().getName(), existing.getSpec().getSource())));
            }
            var status = existing.getStatus();
            if (status != null && Activation.State.active.equals(status.getState())) {
                return Mono.just(new EnsuredApplication(app, result(app,
                    LicenseEnsureOutcome.ALREADY_ACTIVE,
                    LicenseEnsureReason.ACTIVE_ACTIVATION,
                    existing.getMetadata().getName(), existing.getSpec().getSource())));
            }
            // && binds tighter than ||, so having no status at all, or a state of unknown with no
            // failure reason, counts as still activating. An unknown state with a failure reason,
            // or any other non-active state, falls through to choosing a source again.
            if (status == null || Activation.State.unknown.equals(status.getState())
                && !StringUtils.hasText(status.getFailureReason())) {
                return Mono.just(new EnsuredApplication(app, result(app,
                    LicenseEnsureOutcome.ACTIVATING,
                    LicenseEnsureReason.ACTIVATION_IN_PROGRESS,
                    existing.getMetadata().getName(), existing.getSpec().getSource())));
            }
        }

        // When no source is eligible the selection completes empty, and the result is
        // ACTION_REQUIRED with NO_ELIGIBLE_LICENSE. Both that case and the error case report the
        // existing Activation's name and source, if there is one.
        return selectSource(app.storeAppName())
            .flatMap(source -> applySource(app, existing, source))
            .switchIfEmpty(Mono.just(new EnsuredApplication(app, result(app,
                LicenseEnsureOutcome.ACTION_REQUIRED,
                LicenseEnsureReason.NO_ELIGIBLE_LICENSE,
                existing == null ? null : existing.getMetadata().getName(),
                existing == null ? null : existing.getSpec().getSource()))))
            .onErrorResume(error -> Mono.just(new EnsuredApplication(app, result(app,
                LicenseEnsureOutcome.CHECK_FAILED, LicenseEnsureReason.DISCOVERY_FAILED,
                existing == null ? null : existing.getMetadata().getName(),
                existing == null ? null : existing.getSpec().getSource()))));
    }

    /**
     * A Pro entitlement wins: if it names an eligible activation, that activation is used and no
     * Store licenses are listed. Otherwise the app's Store licenses go through
     * StoreLicenseSelectionPolicy with the service clock, and next() takes the first pick. If the
     * entitlement lookup completes empty, the whole selection is empty.
     */
    private Mono<SelectedSource> selectSource(String storeAppName) {
        return proEntitlementService.findEligibleActivationName(storeAppName)
            .flatMap(activation -> {
                if (activation.isPresent()) {
                    return Mono.just(new SelectedSource(
                        new ActivationMutator.ProActivation(activation.get()),
                        Activation.Source.pro_activation));
                }
                return storeLicenseService.listLicenses(storeAppName)
                    .flatMapIterable(licenses -> StoreLicenseSelectionPolicy
                        .select(licenses, clock).stream().toList())
                    .map(license -> new SelectedSource(
                        new ActivationMutator.Account(license.name()),
                        Activation.Source.account))
                    .next();
            });
    }

    /**
     * Asks the mutator to point this Store application's Activation at the chosen source. Mutator
     * errors are reported with the name and source of the Activation that existed before the call.
     */
    private Mono<EnsuredApplication> applySource(InstalledApp app, Activation existing,
        SelectedSource source) {
        return activationMutator.apply(new ActivationMutator.Command(
                app.storeAppName(), source.intent()))
            .map(result -> new EnsuredApplication(app, mutationResult(app, result, source)))
            .onErrorResume(error -> Mono.just(new EnsuredApplication(app, result(app,
                LicenseEnsureOutcome.CHECK_FAILED, LicenseEnsureReason.DISCOVERY_FAILED,
                existing == null ? null : existing.getMetadata().getName(),
                existing == null ? null : existing.getSpec().getSource()))));
    }

    /**
     * Maps a mutator outcome to a result; the switch has no default branch, so each mutator
     * outcome needs its own case. Created or updated Activations report ACTIVATING with the
     * selected source and a reason naming which kind of source was picked. The remaining cases
     * report the Activation's own spec source.
     */
    private LicenseEnsureResult mutationResult(InstalledApp app,
        ActivationMutator.Result result, SelectedSource source) {
        var activation = result.activation();
        var activationName =
            activation == null ? null : activation.getMetadata().getName();
        return switch (result.outcome()) {
            case CREATED, UPDATED -> result(app, LicenseEnsureOutcome.ACTIVATING,
                source.reason(), activationName, source.source());
            case UNCHANGED -> unchangedResult(app, activation, source);
            // Any conflict reason other than duplicate activations is reported as
            // CONCURRENT_MUTATION.
            case CONFLICT -> result(app, LicenseEnsureOutcome.CONFLICT,
                result.reason() == ActivationMutator.Reason.DUPLICATE_ACTIVATIONS
                    ? LicenseEnsureReason.DUPLICATE_ACTIVATIONS
                    : LicenseEnsureReason.CONCURRENT_MUTATION,
                activationName, activation == null ? null : activation.getSpec().getSource());
            case DELETING -> result(app, LicenseEnsureOutcome.ACTION_REQUIRED,
                LicenseEnsureReason.ACTIVATION_DELETING, activationName,
                activation == null ? null : activation.getSpec().getSource());
            case CLEANUP_FAILED -> result(app, LicenseEnsureOutcome.CHECK_FAILED,
                LicenseEnsureReason.SOURCE_CLEANUP_FAILED, activationName,
                activation == null ? null : activation.getSpec().getSource());
        };
    }

    /**
     * An unchanged Activation is ALREADY_ACTIVE only when its status says active. Otherwise,
     * including when the mutator returned no Activation, it is reported as still activating with
     * the selected source.
     */
    private LicenseEnsureResult unchangedResult(InstalledApp app, Activation activation,
        SelectedSource source) {
        if (activation != null && activation.getStatus() != null
            && Activation.State.active.equals(activation.getStatus().getState())) {
            return result(app, LicenseEnsureOutcome.ALREADY_ACTIVE,
                LicenseEnsureReason.ACTIVE_ACTIVATION, activation.getMetadata().getName(),
                activation.getSpec().getSource());
        }
        return result(app, LicenseEnsureOutcome.ACTIVATING,
            LicenseEnsureReason.ACTIVATION_IN_PROGRESS,
            activation == null ? null : activation.getMetadata().getName(),
            source.source());
    }

    /**
     * Every result built here copies the app's softEnforcement flag.
     */
    private LicenseEnsureResult result(InstalledApp app, LicenseEnsureOutcome outcome,
        LicenseEnsureReason reason, String activationName, Activation.Source source) {
        return new LicenseEnsureResult(outcome, reason, activationName, source,
            app.softEnforcement());
    }

    /**
     * Pairs the app with its result, so a caller can read the app's store name next to the license
     * outcome.
     */
    public record EnsuredApplication(InstalledApp app, LicenseEnsureResult license) {}

    /**
     * Holds what the mutator needs (the intent) and what is reported (the source kind). reason()
     * names which kind was chosen, and any source other than pro_activation counts as a Store
     * license.
     */
    private record SelectedSource(
        ActivationMutator.SourceIntent intent,
        Activation.Source source
    ) {
        LicenseEnsureReason reason() {
            return source == Activation.Source.pro_activation
                ? LicenseEnsureReason.PRO_ACTIVATION_SELECTED
                : LicenseEnsureReason.STORE_LICENSE_SELECTED;
        }
    }
}
