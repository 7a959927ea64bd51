/*
 * Prepares and finalizes the installation of a Store application release on the local Halo
 * instance through a multi-round request protocol. prepare validates the request and resolves the
 * Store application and release, or, for an installed update, the local app and its bound Store
 * app's latest release. It then narrows the release assets to installable candidates and answers
 * with a request to pick one, a request for the next confirmation, or a ready target with a
 * download URL. Selections and confirmations carry SHA-256 revisions of the facts they were based
 * on, so a changed Store or local state surfaces as TARGET_CHANGED. finalizeInstallation polls the
 * local app until it reports the expected version, binds it to the Store app and then ensures its
 * license.
 */
package run.halo.appstore.installation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.semver4j.Semver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.infra.SystemInfoGetter;
import run.halo.appstore.application.ApplicationRelease;
import run.halo.appstore.application.ApplicationSummary;
import run.halo.appstore.client.InvalidStoreCredentialException;
import run.halo.appstore.client.StoreAccess;
import run.halo.appstore.client.StoreAccessContext;
import run.halo.appstore.credential.InvalidProCredentialException;
import run.halo.appstore.license.InstalledApplicationLicenseService;
import run.halo.appstore.license.LicenseEnsureOutcome;
import run.halo.appstore.license.LicenseEnsureReason;
import run.halo.appstore.license.LicenseEnsureResult;
import run.halo.appstore.problem.AppStoreExceptions;
import run.halo.appstore.problem.InstallationPreparationException;
import run.halo.appstore.problem.InstalledVersionNotObservedException;
import run.halo.appstore.problem.StoreBindingConflictException;
import run.halo.appstore.problem.StoreResourceNotFoundException;
import run.halo.appstore.update.InstalledApp;
import run.halo.appstore.update.InstalledAppKind;
import run.halo.appstore.update.InstalledAppNotFoundException;
import run.halo.appstore.update.InstalledAppResolver;
import run.halo.appstore.update.InstalledAppUpdatePolicy;

@Service
public class StoreInstallationService {

    /**
     * Number of local reads finalizeInstallation makes. The first read is immediate, so with the
     * default one-second interval the last read happens about four seconds after the call.
     */
    private static final int FINALIZATION_ATTEMPTS = 5;

    private final StoreAccess storeAccess;
    private final InstalledAppResolver installedAppResolver;
    private final InstalledAppUpdatePolicy updatePolicy;
    private final SystemInfoGetter systemInfoGetter;
    /**
     * Delay between finalization polls; the public constructor fixes it at one second, and only
     * the package-private constructor can set another value.
     */
    private final Duration finalizationInterval;
    private final InstalledApplicationLicenseService licenseService;

    @Autowired
    public StoreInstallationService(StoreAccess storeAccess,
        InstalledAppResolver installedAppResolver,
        InstalledAppUpdatePolicy updatePolicy,
        SystemInfoGetter systemInfoGetter,
        InstalledApplicationLicenseService licenseService) {
        this(storeAccess, installedAppResolver, updatePolicy, systemInfoGetter, licenseService,
            Duration.ofSeconds(1));
    }

    /**
     * Package-private so code in this package can pass a custom polling interval; all other
     * dependencies are stored as given.
     */
    StoreInstallationService(StoreAccess storeAccess,
        InstalledAppResolver installedAppResolver,
        InstalledAppUpdatePolicy updatePolicy,
        SystemInfoGetter systemInfoGetter,
        InstalledApplicationLicenseService licenseService,
        Duration finalizationInterval) {
        this.storeAccess = storeAccess;
        this.installedAppResolver = installedAppResolver;
        this.updatePolicy = updatePolicy;
        this.systemInfoGetter = systemInfoGetter;
        this.licenseService = licenseService;
        this.finalizationInterval = finalizationInterval;
    }

    /**
     * validate runs before any Mono is built, so a malformed request throws directly to the caller
     * instead of arriving as an error signal. Any later failure that is not already a preparation
     * or binding-conflict exception becomes DEPENDENCY_FAILURE through mapDependencyFailure.
     */
    public Mono<InstallationTargetPreparationOutcome> prepare(
        InstallationTargetPreparationRequest request) {
        validate(request);
        return resolve(request.intent())
            .flatMap(resolution -> selectCandidate(resolution, request))
            .onErrorMap(this::mapDependencyFailure);
    }

    /**
     * The expected version must parse as semver, or validate rejects the request before polling
     * starts.
     */
    public Mono<InstallationFinalizeResult> finalizeInstallation(String appName,
        InstallationFinalizeRequest request) {
        validate(appName, request);
        // Holds the last version read from the local app so the timeout error can report it; it
        // stays null if the app was never found.
        var currentVersion = new AtomicReference<String>();
        // Poll the local application until it reports the expected version.
        return Flux.interval(Duration.ZERO, finalizationInterval)
            .take(FINALIZATION_ATTEMPTS)
            .concatMap(ignored -> installedAppResolver.get(request.localKind(),
                    request.localName())
                .doOnNext(local -> currentVersion.set(local.currentVersion()))
                .filter(local -> samePrecedence(local.currentVersion(),
                    request.expectedVersion()))
                .onErrorResume(InstalledAppNotFoundException.class, error -> Mono.empty()))
            .next()
            .switchIfEmpty(Mono.defer(() -> Mono.error(new InstalledVersionNotObservedException(
                request.expectedVersion(), currentVersion.get()))))
            .flatMap(local -> finalizeBinding(appName, request, local));
    }

    /**
     * Only store-latest and store-release reach the Store branch, since validate has already
     * rejected every other intent type.
     */
    private Mono<Resolution> resolve(InstallationTargetIntent intent) {
        if ("installed-update".equals(intent.type())) {
            return resolveInstalledUpdate(intent);
        }
        var appName = intent.appName();
        // A missing Store application is TARGET_UNAVAILABLE here, because the caller named it
        // directly.
        return storeAccess.inContext(context -> context.getApplicationDetail(appName)
            .onErrorMap(StoreResourceNotFoundException.class,
                error -> targetUnavailable("application-not-found"))
            .flatMap(detail -> resolveRelease(context, detail.application(), intent)
                .flatMap(release -> getHaloVersion()
                    .map(haloVersion -> new Resolution(appName, detail.application(), release, null,
                        false, context, haloVersion)))));
    }

    /**
     * Rebuilds the target from the local app's own Store binding, so both the local version and
     * the Store's latest version must still match what the caller saw.
     */
    private Mono<Resolution> resolveInstalledUpdate(InstallationTargetIntent intent) {
        var local = intent.local();
        return installedAppResolver.get(local.kind(), local.name())
            .onErrorMap(InstalledAppNotFoundException.class,
                error -> new InstallationPreparationException(
                    InstallationPreparationException.Code.LOCAL_STATE_UNVERIFIABLE,
                    "The current local application cannot be read."))
            .flatMap(installed -> {
                // Compared as exact strings, not by semver precedence, so "1.0.0" and " 1.0.0"
                // count as a change.
                if (!Objects.equals(installed.currentVersion(), intent.expectedCurrentVersion())) {
                    return Mono.error(targetChanged());
                }
                if (!StringUtils.hasText(installed.storeAppName())) {
                    return Mono.error(new InstallationPreparationException(
                        InstallationPreparationException.Code.LOCAL_STATE_UNVERIFIABLE,
                        "The current local application has no Store binding."));
                }
                return storeAccess.inContext(context -> context.getApplicationDetail(
                        installed.storeAppName())
                    .onErrorMap(StoreResourceNotFoundException.class,
                        error -> targetChanged())
                    .flatMap(detail -> resolveLatestRelease(context, detail.application(),
                        intent.expectedTargetVersion())
                        .flatMap(release -> getHaloVersion()
                            .map(haloVersion -> new Resolution(installed.storeAppName(),
                                detail.application(), release, installed, true, context,
                                haloVersion)))));
            });
    }

    private Mono<ApplicationRelease> resolveRelease(StoreAccessContext context,
        ApplicationSummary application,
        InstallationTargetIntent intent) {
        // The summary's latest release and the fetched release come from two separate calls, so
        // the version check catches a new release published between them.
        if ("store-latest".equals(intent.type())) {
            var latest = application.latestRelease();
            if (latest == null || !StringUtils.hasText(latest.name())) {
                return Mono.error(targetUnavailable("no-release"));
            }
            return context.getApplicationRelease(application.name(), latest.name())
                .onErrorMap(StoreResourceNotFoundException.class,
                    error -> targetUnavailable("release-not-found"))
                .flatMap(release -> {
                    if (!Objects.equals(latest.version(), release.version())) {
                        return Mono.error(targetChanged());
                    }
                    return Mono.just(release);
                });
        }
        return context.getApplicationRelease(application.name(), intent.releaseName())
            .onErrorMap(StoreResourceNotFoundException.class,
                error -> targetUnavailable("release-not-found"))
            .flatMap(release -> Objects.equals(intent.releaseName(), release.name())
                ? Mono.just(release) : Mono.error(targetChanged()));
    }

    /**
     * Every mismatch here is TARGET_CHANGED, not unavailable, because the caller already committed
     * to expectedTargetVersion. For example, expecting 2.1.0 while the Store's latest is 2.2.0
     * fails before any release is fetched.
     */
    private Mono<ApplicationRelease> resolveLatestRelease(StoreAccessContext context,
        ApplicationSummary application,
        String expectedTargetVersion) {
        var latest = application.latestRelease();
        if (latest == null || !StringUtils.hasText(latest.name())) {
            return Mono.error(targetChanged());
        }
        if (!Objects.equals(expectedTargetVersion, latest.version())) {
            return Mono.error(targetChanged());
        }
        return context.getApplicationRelease(application.name(), latest.name())
            .onErrorMap(StoreResourceNotFoundException.class, error -> targetChanged())
            .flatMap(release -> Objects.equals(expectedTargetVersion, release.version())
                ? Mono.just(release) : Mono.error(targetChanged()));
    }

    /**
     * Decides which asset to install. An explicit preferred Asset wins, a single candidate is
     * chosen on its own, and several candidates need a selection whose revision matches the
     * current candidate set.
     */
    private Mono<InstallationTargetPreparationOutcome> selectCandidate(Resolution resolution,
        InstallationTargetPreparationRequest request) {
        var candidates = recognizedCandidates(resolution.application(), resolution.release());
        // Computed even when the list is empty, so a stale selection can be told apart from a
        // meaningless one.
        var revision = selectionRevision(resolution, candidates);
        if (candidates.isEmpty()) {
            // If the revision still matches, the caller is sending a selection for a set that
            // truly has no candidates, which is a malformed request; otherwise the set changed
            // under them.
            if (request.selection() != null) {
                return Mono.error(Objects.equals(revision,
                    request.selection().selectionRevision())
                    ? invalidRequest("A selection is not valid when there are no candidates.")
                    : targetChanged());
            }
            // Confirmations can only have come from an earlier round that had a target, so their
            // presence means the state moved on.
            if (!request.confirmations().isEmpty()) {
                return Mono.error(targetChanged());
            }
            return Mono.error(targetUnavailable("no-installable-asset"));
        }
        // Only store-release intents may name a preferred Asset; for the other types it is ignored
        // here, and validate rejects it for them anyway.
        var preferredAssetName = "store-release".equals(request.intent().type())
            ? request.intent().preferredAssetName() : null;
        if (StringUtils.hasText(preferredAssetName) && request.selection() != null) {
            return Mono.error(invalidRequest(
                "A preferred Asset cannot be combined with a selection."));
        }
        Candidate selected;
        if (StringUtils.hasText(preferredAssetName)) {
            selected = candidates.stream()
                .filter(candidate -> preferredAssetName.equals(candidate.asset().name()))
                .findFirst()
                .orElseThrow(this::targetChanged);
        } else if (candidates.size() == 1) {
            if (request.selection() != null) {
                return Mono.error(Objects.equals(revision, request.selection().selectionRevision())
                    ? invalidRequest("A selection is not valid when the target has one candidate.")
                    : targetChanged());
            }
            selected = candidates.getFirst();
        } else {
            // Without a selection the caller gets the sorted candidate list and the revision to
            // echo back in the next request.
            if (request.selection() == null) {
                if (!request.confirmations().isEmpty()) {
                    return Mono.error(targetChanged());
                }
                return Mono.just(new InstallationTargetNeedsSelection(revision,
                    resolution.application().type(), candidates.stream()
                    .map(this::toCandidate).toList()));
            }
            if (!Objects.equals(revision, request.selection().selectionRevision())) {
                return Mono.error(targetChanged());
            }
            selected = candidates.stream()
                .filter(candidate -> request.selection().assetName()
                    .equals(candidate.asset().name()))
                .findFirst()
                .orElseThrow(() -> invalidRequest(
                    "The selected Asset is not in the current candidate set."));
        }
        // Passes whether any confirmation was supplied, so an ambiguity that appears
        // mid-conversation reads as TARGET_CHANGED instead of unavailable.
        return resolveLocal(resolution, selected, !request.confirmations().isEmpty())
            .flatMap(local -> evaluateTarget(resolution, selected, local.orElse(null), request));
    }

    /**
     * Finds the local app the chosen artifact would replace. It is empty for a fresh install, and
     * it errors when other local apps are already bound to this Store app under a different
     * identity.
     */
    private Mono<Optional<InstalledApp>> resolveLocal(Resolution resolution, Candidate candidate,
        boolean hasConfirmation) {
        // InstalledAppKind.valueOf needs the artifact type to spell an enum constant exactly, for
        // example a type named PLUGIN must match a PLUGIN constant.
        var expectedKind = InstalledAppKind.valueOf(candidate.artifact().type());
        var expectedName = candidate.artifact().metadataName();
        // For installed updates the local app was already read during resolution, and the chosen
        // artifact must describe that same app.
        if (resolution.installedUpdate()) {
            var local = resolution.observedLocal();
            if (local != null
                && local.kind() == expectedKind
                && Objects.equals(local.name(), expectedName)) {
                return Mono.just(Optional.of(local));
            }
            return Mono.error(targetChanged());
        }
        var artifactLocal = installedAppResolver.get(expectedKind, expectedName)
            .map(Optional::of)
            .onErrorResume(InstalledAppNotFoundException.class,
                error -> Mono.just(Optional.empty()));
        // Collects every local app bound to this Store app name, whatever its kind or name, to
        // detect a binding held by a different identity.
        var boundLocals = installedAppResolver.listBoundApps()
            .filter(local -> Objects.equals(local.storeAppName(),
                resolution.appName()))
            .collectList();
        // Both lookups always emit a value (an Optional and a list), so zip always produces a
        // tuple.
        return Mono.zip(artifactLocal, boundLocals)
            .flatMap(tuple -> {
                var hasDifferentBinding = tuple.getT2().stream()
                    .anyMatch(local -> local.kind() != expectedKind
                        || !Objects.equals(local.name(), expectedName));
                if (hasDifferentBinding) {
                    return Mono.error(hasConfirmation
                        ? targetChanged()
                        : targetUnavailable("ambiguous-local-target"));
                }
                return Mono.just(tuple.getT1());
            });
    }

    /**
     * Runs the checks in a fixed order: mode, Halo compatibility, downloadability and binding
     * conflict. It then works out the required confirmations and either asks for the next one or
     * returns the ready target.
     */
    private Mono<InstallationTargetPreparationOutcome> evaluateTarget(Resolution resolution,
        Candidate selected,
        @Nullable InstalledApp local,
        InstallationTargetPreparationRequest request) {
        var mode = mode(local, resolution.release().version());
        // An installed update must stay an upgrade; a reinstall or downgrade means the local or
        // Store version moved since the offer.
        if (resolution.installedUpdate() && mode != InstallationMode.UPGRADE) {
            return Mono.error(targetChanged());
        }
        if (!updatePolicy.isCompatible(resolution.haloVersion(),
            resolution.release().requires())) {
            return Mono.error(new InstallationPreparationException(
                InstallationPreparationException.Code.TARGET_INCOMPATIBLE,
                "The current Halo version cannot install this release."));
        }
        if (!resolution.application().downloadable()) {
            return Mono.error(targetUnavailable("not-downloadable"));
        }
        // A local app with no Store binding will be taken over, which needs explicit consent.
        var adoptionRequired = local != null && !StringUtils.hasText(local.storeAppName());
        if (local != null && StringUtils.hasText(local.storeAppName())
            && !Objects.equals(local.storeAppName(), resolution.appName())) {
            return Mono.error(new StoreBindingConflictException(local.storeAppName(),
                resolution.appName()));
        }
        // The order ADOPT_EXISTING_LOCAL, DEVELOPMENT_OVERWRITE, DOWNGRADE is the sequence callers
        // must confirm in, one round each.
        var requiredConfirmations = new ArrayList<InstallationConfirmationReason>();
        if (adoptionRequired) {
            requiredConfirmations.add(InstallationConfirmationReason.ADOPT_EXISTING_LOCAL);
        }
        if (local != null && local.inDevelopment()) {
            requiredConfirmations.add(InstallationConfirmationReason.DEVELOPMENT_OVERWRITE);
        }
        if (mode == InstallationMode.DOWNGRADE) {
            requiredConfirmations.add(InstallationConfirmationReason.DOWNGRADE);
        }
        // The required confirmations are part of the hash, so a change in what must be confirmed
        // invalidates earlier confirmations.
        var targetRevision = targetRevision(resolution, selected, local, mode,
            requiredConfirmations);
        var confirmations = request.confirmations();
        // Revisions are checked before counts, so stale confirmations report TARGET_CHANGED rather
        // than an order or count error.
        for (var confirmation : confirmations) {
            if (!Objects.equals(confirmation.targetRevision(), targetRevision)) {
                return Mono.error(targetChanged());
            }
        }
        if (confirmations.size() > requiredConfirmations.size()) {
            return Mono.error(invalidRequest("Too many confirmations were supplied."));
        }
        // Supplied confirmations must be a prefix of the required list. With required [ADOPT,
        // DOWNGRADE], sending [DOWNGRADE] fails here, while sending [ADOPT] passes.
        for (var index = 0; index < confirmations.size(); index++) {
            var confirmation = confirmations.get(index);
            if (confirmation.reason() != requiredConfirmations.get(index)) {
                return Mono.error(invalidRequest(
                    "Confirmations must follow the current semantic order."));
            }
        }
        if (confirmations.size() < requiredConfirmations.size()) {
            // The next unconfirmed reason is at the index equal to the number supplied: with
            // required [ADOPT, DOWNGRADE] and one supplied, index 1 asks for DOWNGRADE.
            var reason = requiredConfirmations.get(confirmations.size());
            return Mono.just(new InstallationTargetNeedsConfirmation(targetRevision, reason,
                new InstallationTargetPreview(resolution.application().displayName(),
                    localIdentity(selected), mode, local == null ? null : local.currentVersion(),
                    resolution.release().version())));
        }
        // The download URL is requested only after every check and confirmation has passed.
        return resolution.context().getReleaseAssetDownloadUrl(resolution.appName(),
                resolution.release().name(), selected.asset().name())
            .map(downloadUrl -> new InstallationTargetReady(new PreparedApplicationInstallation(
                resolution.appName(), resolution.application().displayName(),
                localIdentity(selected), mode, resolution.release().version(), downloadUrl)));
    }

    /**
     * Keeps only assets whose artifact is RECOGNIZED, matches the application type, has a metadata
     * name and fits the application's declared identity. Sorting by asset name gives a stable
     * order, so the selection revision and the candidate list repeat for unchanged Store data.
     */
    private List<Candidate> recognizedCandidates(ApplicationSummary application,
        ApplicationRelease release) {
        return release.assets().stream()
            .map(asset -> new Candidate(asset, asset.spec().artifact()))
            .filter(candidate -> candidate.artifact() != null)
            .filter(candidate -> "RECOGNIZED".equals(candidate.artifact().state()))
            .filter(candidate -> application.type().name().equals(candidate.artifact().type()))
            .filter(candidate -> StringUtils.hasText(candidate.artifact().metadataName()))
            .filter(candidate -> matchesApplicationIdentity(application, candidate.artifact()))
            .sorted(Comparator.comparing(candidate -> candidate.asset().name()))
            .toList();
    }

    private boolean matchesApplicationIdentity(ApplicationSummary application,
        ApplicationRelease.Asset.Artifact artifact) {
        // With no declared identity, any artifact that passed the earlier filters is accepted.
        var identity = application.artifactIdentity();
        return identity == null
            || (Objects.equals(identity.type(), artifact.type())
            && Objects.equals(identity.metadataName(), artifact.metadataName()));
    }

    private InstallationTargetCandidate toCandidate(Candidate candidate) {
        return new InstallationTargetCandidate(candidate.asset().name(),
            candidate.asset().spec().name(),
            candidate.asset().spec().size() == null
                ? 0L : candidate.asset().spec().size().longValue());
    }

    private LocalApplicationIdentity localIdentity(Candidate candidate) {
        return new LocalApplicationIdentity(
            InstalledAppKind.valueOf(candidate.artifact().type()),
            candidate.artifact().metadataName());
    }

    /**
     * Hashes every fact a selection depends on, covering the release identity and each candidate
     * in sorted order. Any added, removed or edited candidate changes the revision the caller must
     * echo.
     */
    private String selectionRevision(Resolution resolution, List<Candidate> candidates) {
        // The leading tag keeps selection and target hashes from ever sharing input text, even for
        // identical facts.
        var facts = new StringBuilder("selection-v1");
        append(facts, resolution.appName());
        append(facts, resolution.application().type().name());
        append(facts, resolution.release().name());
        append(facts, resolution.release().version());
        for (var candidate : candidates) {
            append(facts, candidate.asset().name());
            append(facts, candidate.asset().spec().name());
            append(facts, Objects.toString(candidate.asset().spec().size(), ""));
            append(facts, candidate.artifact().type());
            append(facts, candidate.artifact().metadataName());
        }
        return digest(facts.toString());
    }

    /**
     * Besides the chosen asset, hashes the local app's kind, name, version and development flag
     * plus the mode and required reasons. A local version bump between rounds therefore
     * invalidates confirmations already given.
     */
    private String targetRevision(Resolution resolution, Candidate selected,
        @Nullable InstalledApp local,
        InstallationMode mode,
        List<InstallationConfirmationReason> confirmations) {
        var facts = new StringBuilder("target-v1");
        append(facts, resolution.appName());
        append(facts, resolution.application().type().name());
        append(facts, resolution.release().name());
        append(facts, resolution.release().version());
        append(facts, selected.asset().name());
        append(facts, selected.artifact().type());
        append(facts, selected.artifact().metadataName());
        // Empty strings stand in for every local fact on a fresh install, keeping the number of
        // fields fixed.
        append(facts, local == null ? "" : local.kind().name());
        append(facts, local == null ? "" : local.name());
        append(facts, local == null ? "" : local.currentVersion());
        append(facts, local == null ? "" : Boolean.toString(local.inDevelopment()));
        append(facts, mode.name());
        confirmations.forEach(reason -> append(facts, reason.value()));
        return digest(facts.toString());
    }

    // Each value is length-prefixed so that different fact lists never yield the same text.
    private void append(StringBuilder facts, String value) {
        // Null becomes "", so "ab" is written as "|2:ab" and null as "|0:".
        var normalized = Objects.toString(value, "");
        facts.append('|').append(normalized.length()).append(':').append(normalized);
    }

    private String digest(String facts) {
        try {
            // SHA-256 yields 32 bytes, which unpadded URL-safe Base64 turns into 43 characters.
            var digest = MessageDigest.getInstance("SHA-256")
                .digest(facts.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException error) {
            // The Java platform requires every implementation to provide SHA-256, so this branch
            // is not expected on a standard runtime.
            throw new IllegalStateException("SHA-256 is unavailable.", error);
        }
    }

    /**
     * Compares semver precedence, not text: local 1.2.0 against target 1.10.0 gives UPGRADE, and
     * equal precedence gives REINSTALL.
     */
    private InstallationMode mode(@Nullable InstalledApp local, String targetVersion) {
        if (local == null) {
            return InstallationMode.INSTALL;
        }
        var current = parse(local.currentVersion());
        var target = parse(targetVersion);
        if (current != null && target != null) {
            var comparison = current.compareTo(target);
            if (comparison < 0) {
                return InstallationMode.UPGRADE;
            }
            if (comparison > 0) {
                return InstallationMode.DOWNGRADE;
            }
            return InstallationMode.REINSTALL;
        }
        // Thrown synchronously, but the caller runs inside a flatMap, so it reaches the subscriber
        // as an error.
        throw new InstallationPreparationException(
            InstallationPreparationException.Code.LOCAL_STATE_UNVERIFIABLE,
            "The local or target version cannot be evaluated.");
    }

    /**
     * A binding to another Store app is replaced only with an explicit rebind confirmation, and
     * the previous binding is passed along to bind.
     */
    private Mono<InstallationFinalizeResult> finalizeBinding(String appName,
        InstallationFinalizeRequest request,
        InstalledApp local) {
        var currentBinding = local.storeAppName();
        if (StringUtils.hasText(currentBinding)
            && !appName.equals(currentBinding)
            && !Boolean.TRUE.equals(request.rebindConfirmed())) {
            return Mono.error(new StoreBindingConflictException(currentBinding, appName));
        }
        return installedAppResolver.bind(request.localKind(), request.localName(), appName,
                currentBinding)
            .flatMap(updated -> licenseService.ensure(request.localKind(), request.localName())
                .map(item -> new InstallationFinalizeResult(appName, request.localKind(),
                    request.localName(), local.currentVersion(), updated, item.license()))
                .onErrorReturn(new InstallationFinalizeResult(appName, request.localKind(),
                    request.localName(), local.currentVersion(), updated,
                    new LicenseEnsureResult(LicenseEnsureOutcome.CHECK_FAILED,
                        LicenseEnsureReason.DISCOVERY_FAILED, null, null,
                        local.softEnforcement()))));
    }

    /**
     * Enforces that each intent type carries exactly its own fields. store-latest needs only
     * appName, store-release needs appName and releaseName and allows a preferred Asset, and
     * installed-update needs the local identity and both versions.
     */
    private void validate(InstallationTargetPreparationRequest request) {
        if (request == null || request.intent() == null || request.confirmations() == null) {
            throw invalidRequest("Invalid installation target preparation request.");
        }
        // Checked first, since a switch on a null string would throw NullPointerException.
        requireText(request.intent().type());
        switch (request.intent().type()) {
            case "store-latest" -> {
                requireText(request.intent().appName());
                rejectInstalledUpdateFields(request.intent());
                if (StringUtils.hasText(request.intent().releaseName())
                    || StringUtils.hasText(request.intent().preferredAssetName())) {
                    throw invalidRequest(
                        "Latest intent contains selected-Release fields.");
                }
            }
            case "store-release" -> {
                requireText(request.intent().appName());
                requireText(request.intent().releaseName());
                rejectInstalledUpdateFields(request.intent());
            }
            case "installed-update" -> {
                var update = request.intent();
                if (update.local() == null || update.local().kind() == null) {
                    throw invalidRequest("The installed-update local identity is required.");
                }
                requireText(update.local().name());
                requireText(update.expectedCurrentVersion());
                requireText(update.expectedTargetVersion());
                if (StringUtils.hasText(update.appName())
                    || StringUtils.hasText(update.releaseName())
                    || StringUtils.hasText(update.preferredAssetName())) {
                    throw invalidRequest(
                        "Installed-update intent contains Store target fields.");
                }
            }
            default -> throw invalidRequest("Unknown installation target intent.");
        }
        if (request.selection() != null) {
            requireText(request.selection().assetName());
            requireText(request.selection().selectionRevision());
        }
        // Every confirmation needs a reason and a target revision; evaluateTarget compares both
        // later.
        request.confirmations().forEach(confirmation -> {
            if (confirmation == null || confirmation.reason() == null) {
                throw invalidRequest("Every confirmation must have a semantic reason.");
            }
            requireText(confirmation.targetRevision());
        });
    }

    private void rejectInstalledUpdateFields(InstallationTargetIntent intent) {
        if (intent.local() != null
            || StringUtils.hasText(intent.expectedCurrentVersion())
            || StringUtils.hasText(intent.expectedTargetVersion())) {
            throw invalidRequest("Store intent contains installed-update fields.");
        }
    }

    private void requireText(String value) {
        if (!StringUtils.hasText(value)) {
            throw invalidRequest("Required installation preparation text is missing.");
        }
    }

    /**
     * Uses a generic bad-request problem rather than InstallationPreparationException.
     * rebindConfirmed must be an explicit Boolean, not null.
     */
    private void validate(String appName, InstallationFinalizeRequest request) {
        if (!StringUtils.hasText(appName) || request == null
            || request.localKind() == null
            || !StringUtils.hasText(request.localName())
            || !StringUtils.hasText(request.expectedVersion())
            || request.rebindConfirmed() == null
            || parse(request.expectedVersion()) == null) {
            throw AppStoreExceptions.badRequest("Invalid installation finalization request.",
                "problemDetail.appstore.installation.finalization.invalid");
        }
    }

    private boolean samePrecedence(String currentVersion, String expectedVersion) {
        var current = parse(currentVersion);
        var expected = parse(expectedVersion);
        // Either side failing to parse counts as a mismatch, so polling keeps going rather than
        // failing.
        return current != null && expected != null && current.compareTo(expected) == 0;
    }

    @Nullable
    private Semver parse(@Nullable String version) {
        if (!StringUtils.hasText(version)) {
            return null;
        }
        // Trims before checking, so " 1.2.3 " parses as 1.2.3; blank or invalid text yields null
        // instead of throwing.
        var normalized = version.trim();
        return Semver.isValid(normalized) ? Semver.parse(normalized) : null;
    }

    private Mono<String> getHaloVersion() {
        // An empty system info or missing version becomes an IllegalStateException, which prepare
        // then reports as DEPENDENCY_FAILURE.
        return systemInfoGetter.get()
            .flatMap(systemInfo -> Mono.justOrEmpty(systemInfo.getVersion()))
            .map(Object::toString)
            .switchIfEmpty(Mono.error(
                new IllegalStateException("The current Halo version is unavailable.")));
    }

    /**
     * Passes domain errors through unchanged and wraps everything else as DEPENDENCY_FAILURE. Only
     * the two credential exceptions get a reason, for example invalid-store-credential; all others
     * keep a null reason.
     */
    private Throwable mapDependencyFailure(Throwable error) {
        if (error instanceof InstallationPreparationException
            || error instanceof StoreBindingConflictException) {
            return error;
        }
        var reason = (String) null;
        if (error instanceof InvalidStoreCredentialException) {
            reason = "invalid-store-credential";
        } else if (error instanceof InvalidProCredentialException) {
            reason = "invalid-pro-credential";
        }
        return new InstallationPreparationException(
            InstallationPreparationException.Code.DEPENDENCY_FAILURE,
            "Installation preparation dependency access failed.", reason);
    }

    private InstallationPreparationException targetChanged() {
        return new InstallationPreparationException(
            InstallationPreparationException.Code.TARGET_CHANGED,
            "The application installation target has changed.");
    }

    private InstallationPreparationException targetUnavailable(String reason) {
        return new InstallationPreparationException(
            InstallationPreparationException.Code.TARGET_UNAVAILABLE,
            "The application installation target is unavailable.", reason);
    }

    private InstallationPreparationException invalidRequest(String message) {
        return new InstallationPreparationException(
            InstallationPreparationException.Code.INVALID_REQUEST, message);
    }

    /**
     * Everything the later steps need from one resolution, including the Store context that serves
     * the final download URL. observedLocal is set only when installedUpdate is true.
     */
    private record Resolution(
        String appName,
        ApplicationSummary application,
        ApplicationRelease release,
        @Nullable InstalledApp observedLocal,
        boolean installedUpdate,
        StoreAccessContext context,
        String haloVersion) {
    }

    /**
     * artifact may be null when first built from an asset; recognizedCandidates drops those, so
     * later steps read it as non-null.
     */
    private record Candidate(ApplicationRelease.Asset asset,
        @Nullable ApplicationRelease.Asset.Artifact artifact) {
    }
}
