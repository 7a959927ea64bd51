/*
 * Reconciles Activation extensions into a license state and keeps the app's plugins in line with
 * it. Each pass fetches the activation and makes sure a cleanup finalizer is present. It then gets
 * an activation code according to the source, decodes and validates that code, and writes the
 * state back in a finally block on every path. When an activation is deleted, the finalizer path
 * unbinds the license from the device, disables the app's plugins and releases the finalizer. When
 * the state first turns active, enabled plugins stuck in FAILED are reloaded and polled until they
 * settle. The Result returned decides requeueing: active licenses are rechecked daily, and
 * retriable report failures back off exponentially.
 */
package run.halo.appstore.license;

import static org.apache.commons.lang3.StringUtils.isBlank;
import static run.halo.appstore.license.Activation.State.active;
import static run.halo.appstore.license.Activation.State.expired;
import static run.halo.appstore.license.Activation.State.unknown;

import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.reactive.function.client.WebClientRequestException;
import org.springframework.web.reactive.function.client.WebClientResponseException;

import reactor.core.publisher.Mono;

import run.halo.app.core.extension.Plugin;
import run.halo.app.extension.ExtensionClient;
import run.halo.app.extension.ExtensionUtil;
import run.halo.app.extension.MetadataUtil;
import run.halo.app.extension.controller.Controller;
import run.halo.app.extension.controller.ControllerBuilder;
import run.halo.app.extension.controller.Reconciler;

import tools.jackson.databind.json.JsonMapper;

@Slf4j
public class ActivationReconciler implements Reconciler<Reconciler.Request> {

    /**
     * Once a status has counted 13 report retries, the next retriable failure stops retrying and
     * sets MaxRetryCountExceeded. The last delay, at retries 12, is 5 s × 4096 = 20480 s.
     */
    private static final int MAX_RETRIES = 13;

    private static final Duration INIT_RETRY_DELAY = Duration.ofSeconds(5);

    private static final String CLEANER_FINALIZER_NAME = "activation-cleaner";
    private static final String RELOAD_ANNOTATION = "plugin.halo.run/reload";
    /**
     * Together with the attempt count this caps the wait per reloaded plugin at 150 × 200 ms = 30
     * seconds.
     */
    private static final Duration RELOAD_OBSERVATION_INTERVAL = Duration.ofMillis(200);
    private static final int RELOAD_OBSERVATION_ATTEMPTS = 150;
    private final ExtensionClient client;

    protected final LicenseService licenseService;

    protected static final JsonMapper JSON_MAPPER = JsonMapper.shared();

    /**
     * Supplies the time for synchronizesAt, the expiry comparison and the next-retry message;
     * setClock replaces it.
     */
    protected Clock clock;

    public ActivationReconciler(ExtensionClient client, LicenseService licenseService) {
        this.client = client;
        this.licenseService = licenseService;
        this.clock = Clock.systemDefaultZone();
    }

    void setClock(Clock clock) {
        this.clock = clock;
    }

    @Override
    public Result reconcile(Request request) {
        return client.fetch(Activation.class, request.name())
            .map(activation -> {
                // A deleted activation without the finalizer needs no cleanup. With the finalizer,
                // the finalizer is removed only after deactivation and plugin disabling both
                // succeed, because an exception from deactivateLicense propagates before the
                // update.
                if (ExtensionUtil.isDeleted(activation)) {
                    var finalizers = activation.getMetadata().getFinalizers();
                    if (finalizers != null && finalizers.contains(CLEANER_FINALIZER_NAME)) {
                        deactivateLicense(activation);
                        disablePlugin(activation.getSpec().getAppName());
                        // remove finalizer
                        ExtensionUtil.removeFinalizers(activation.getMetadata(),
                            Set.of(CLEANER_FINALIZER_NAME));
                        client.update(activation);
                    }
                    return Result.doNotRetry();
                }

                // add finalizer
                ExtensionUtil.addFinalizers(activation.getMetadata(),
                    Set.of(CLEANER_FINALIZER_NAME));

                var spec = activation.getSpec();
                var status = activation.getStatus();

                // Captured before any handling so the inactive-to-active transition can be
                // detected afterwards.
                var previousState = status.getState();
                var source = spec.getSource();

                // For non-pro sources this is replaced by resolveState's result, which is often
                // null.
                Result result = Result.doNotRetry();
                try {
                    if (source != null) {
                        switch (source) {
                            // A blank raw code leaves the existing activation code and sync time
                            // untouched.
                            case raw -> {
                                var rawCode = spec.getRawCode();
                                if (StringUtils.isNotBlank(rawCode)) {
                                    status.setActivationCode(rawCode);
                                    status.setSynchronizesAt(clock.instant());
                                }
                            }
                            // Blocks for up to one minute. An expired or missing license, or a
                            // blank license name, stores an empty code, which resolveState then
                            // marks unknown. Other errors reach the catch block below.
                            case account -> Mono.justOrEmpty(spec.getLicenseName())
                                .filter(StringUtils::isNotBlank)
                                .flatMap(licenseService::generateLicenseCode)
                                .onErrorResume(LicenseExpiredException.class, e -> {
                                    log.error("The license has been expired: {}",
                                        spec.getLicenseName());
                                    return Mono.empty();
                                })
                                .onErrorResume(LicenseNotFoundException.class, e -> {
                                    log.error("The license was not found: {}",
                                        spec.getLicenseName());
                                    return Mono.empty();
                                })
                                .defaultIfEmpty("")
                                .doOnNext(activationCode -> {
                                    status.setActivationCode(activationCode);
                                    status.setSynchronizesAt(clock.instant());
                                })
                                .blockOptional(Duration.ofMinutes(1));
                            case pro_activation -> result = handleProActivation(activation);
                            default -> {
                            }
                        }
                    }
                    // This also runs when the source is null, so a stored code is still evaluated.
                    if (!Activation.Source.pro_activation.equals(spec.getSource())) {
                        result = resolveState(activation);
                    }
                    // Reloading only on the transition prevents a reload on every daily recheck of
                    // an already active license.
                    if (!Activation.State.active.equals(previousState)
                        && Activation.State.active.equals(status.getState())) {
                        reloadFailedPlugins(spec.getAppName());
                    }

                    // A null result means no requeue was chosen yet. Active licenses are rechecked
                    // after a day, while expired or unknown ones disable the app's plugins.
                    if (result == null && status.getState() != null) {
                        switch (status.getState()) {
                            case active -> result = new Result(true, Duration.ofDays(1));
                            case expired, unknown -> disablePlugin(spec.getAppName());
                            default -> {
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Any failure is recorded as SystemError with state unknown before rethrowing,
                    // so the saved status reflects it.
                    status.setFailureReason(FailureReason.SYSTEM_ERROR);
                    status.setFailureMessage(t.getMessage());
                    status.setState(unknown);
                    throw t;
                } finally {
                    // Runs on success and on failure, persisting both the finalizer and every
                    // status change made above.
                    client.update(activation);
                }

                return result;
            })
            .orElseGet(Result::doNotRetry);
    }

    /**
     * Pro activations cannot be served here: the state becomes unknown and null is returned. The
     * caller's state switch therefore disables the app's plugins.
     */
    protected Result handleProActivation(Activation activation) {
        var status = activation.getStatus();
        status.setState(unknown);
        status.setFailureReason(FailureReason.PRO_ONLY_ERROR);
        status.setFailureMessage("Please run Halo Pro to activate the license.");
        return null;
    }

    private void deactivateLicense(Activation activation) {
        if (Activation.Source.pro_activation.equals(activation.getSpec().getSource())) {
            return;
        }
        var status = activation.getStatus();
        var state = status.getState();
        var activationCode = status.getActivationCode();
        var failureReason = status.getFailureReason();
        var licenseUnbindErrorReason = "LicenseUnboundError";

        // Unbinding is attempted when the license is active or when an earlier unbind failed. That
        // failure reason stays recorded, which makes the next deletion pass try again.
        var deactivationRequired = Activation.State.active.equals(state)
            || licenseUnbindErrorReason.equals(failureReason);

        if (deactivationRequired && !isBlank(activationCode)) {
            // Unbind license from the current device
            try {
                licenseService.deleteCurrentLicenseUsage(activationCode)
                    .block(Duration.ofSeconds(10));
                status.setState(unknown);
                status.setActivationCode(null);
                resetFailure(status);
            } catch (Exception e) {
                status.setState(unknown);
                status.setFailureReason(licenseUnbindErrorReason);
                status.setFailureMessage("Failed to unbind License - " + e.getMessage());
                client.update(activation);
                throw e;
            }
        }
    }

    /**
     * Plugins are matched by the store.halo.run/app-id annotation; a plugin without annotations
     * never matches. Plugins under soft enforcement are left running, and only enabled ones are
     * updated.
     */
    private void disablePlugin(String appName) {
        Predicate<Plugin> appNameEquals = plugin -> {
            var annotations = plugin.getMetadata().getAnnotations();
            if (annotations == null) {
                return false;
            }
            return Objects.equals(appName, annotations.get("store.halo.run/app-id"));
        };
        client.list(Plugin.class, appNameEquals, null)
            .forEach(plugin -> {
                if (LicenseEnforcementPolicy.isSoft(plugin.getMetadata().getAnnotations())) {
                    return;
                }
                if (Objects.equals(Boolean.TRUE, plugin.getSpec().getEnabled())) {
                    plugin.getSpec().setEnabled(false);
                    client.update(plugin);
                }
            });
    }

    private void reloadFailedPlugins(String appName) {
        Predicate<Plugin> appNameEquals = plugin -> {
            var annotations = plugin.getMetadata().getAnnotations();
            return annotations != null
                && Objects.equals(appName, annotations.get("store.halo.run/app-id"));
        };

        // A plugin qualifies only if it is enabled and in phase FAILED. Setting the reload
        // annotation to its load location is what asks for the reload. A plugin with no load
        // location, or whose update fails, is logged and skipped so the others still proceed.
        var reloadedPluginNames = client.list(Plugin.class, appNameEquals, null).stream()
            .filter(plugin -> Objects.equals(Boolean.TRUE, plugin.getSpec().getEnabled()))
            .filter(plugin -> plugin.getStatus() != null
                && Plugin.Phase.FAILED.equals(plugin.getStatus().getPhase()))
            .map(plugin -> {
                try {
                    var loadLocation = plugin.getStatus().getLoadLocation();
                    if (loadLocation == null) {
                        log.warn("Failed to reload Plugin {} after license activation because "
                                + "its load location is missing",
                            plugin.getMetadata().getName());
                        return null;
                    }
                    var annotations = new HashMap<>(
                        MetadataUtil.nullSafeAnnotations(plugin));
                    annotations.put(RELOAD_ANNOTATION, loadLocation.toString());
                    plugin.getMetadata().setAnnotations(annotations);
                    client.update(plugin);
                    return plugin.getMetadata().getName();
                } catch (RuntimeException error) {
                    log.warn("Failed to reload Plugin {} after license activation",
                        plugin.getMetadata().getName(), error);
                    return null;
                }
            })
            .filter(Objects::nonNull)
            .toList();

        // Wait until each reloaded plugin settles or the observation times out.
        reloadedPluginNames.forEach(this::observePluginReload);
    }

    /**
     * Polls the plugin until it reaches STARTED, or until it fails again after leaving FAILED. It
     * gives up after the attempt limit, when interrupted (restoring the interrupt flag), when a
     * fetch throws, or when the plugin disappears.
     */
    private void observePluginReload(String pluginName) {
        boolean reloadStarted = false;
        for (int attempt = 0; attempt < RELOAD_OBSERVATION_ATTEMPTS; attempt++) {
            try {
                Thread.sleep(RELOAD_OBSERVATION_INTERVAL.toMillis());
            } catch (InterruptedException error) {
                Thread.currentThread().interrupt();
                log.warn("Interrupted while observing Plugin {} reload", pluginName);
                return;
            }
            final Optional<Plugin> plugin;
            try {
                plugin = client.fetch(Plugin.class, pluginName);
            } catch (RuntimeException error) {
                log.warn("Failed to observe Plugin {} reload", pluginName, error);
                return;
            }
            if (plugin.isEmpty()) {
                return;
            }
            var status = plugin.get().getStatus();
            var phase = status == null ? null : status.getPhase();
            // The plugin starts out FAILED, so FAILED counts as an end only after some other phase
            // has shown that the reload began.
            if (Plugin.Phase.STARTED.equals(phase)
                || (reloadStarted && Plugin.Phase.FAILED.equals(phase))) {
                return;
            }
            if (phase != null && !Plugin.Phase.FAILED.equals(phase)) {
                reloadStarted = true;
            }
        }
        log.warn("Timed out while observing Plugin {} reload", pluginName);
    }

    /**
     * Decodes the activation code, validates it offline, finds this app's entry, and sets expiry
     * and state. It then reports an active license to the server. Null lets reconcile choose the
     * follow-up; a non-null result is returned as is.
     */
    protected Result resolveState(Activation activation) {
        var spec = activation.getSpec();
        var status = activation.getStatus();

        var activationCode = status.getActivationCode();
        if (isBlank(activationCode)) {
            status.setState(unknown);
            return null;
        }

        LicenseData licenseData;
        try {
            // Only the part before the first "-" is decoded, so for a code "X-Y" only "X" is read
            // as Base64 JSON of LicenseData.
            var licenseDataBytes = Base64.getDecoder().decode(activationCode.split("-")[0]);
            licenseData = JSON_MAPPER.readValue(
                new String(licenseDataBytes, StandardCharsets.UTF_8),
                LicenseData.class
            );
        } catch (Exception e) {
            status.setFailureReason(FailureReason.DECODE_LICENSE_ERROR);
            status.setFailureMessage("Failed to decode license - " + e.getMessage());
            status.setState(unknown);
            // A code that cannot be decoded will not become readable by retrying, so no requeue is
            // asked for.
            return Result.doNotRetry();
        }

        // An empty validation result counts as invalid.
        var valid = licenseService.validateOfflineLicenseData(licenseData)
            .blockOptional(Duration.ofMinutes(1))
            .orElse(false);
        if (!valid) {
            status.setState(unknown);
            status.setFailureReason(FailureReason.INVALID_OFFLINE_LICENSE);
            status.setFailureMessage("The offline license code is invalid. "
                + "Please check if the device ID and hostname match.");
            return null;
        }

        var appName = spec.getAppName();
        var appOpt = licenseData.getApps().stream()
            .filter(app -> Objects.equals(app.getAppName(), appName))
            .findFirst();

        if (appOpt.isEmpty()) {
            status.setState(unknown);
            status.setFailureReason(FailureReason.APP_NOT_INCLUDED);
            status.setFailureMessage(
                "The offline license code does not contain the app " + appName + ".");
            return null;
        }

        var app = appOpt.get();
        var expiresAt = app.getExpiresAt();
        status.setExpiresAt(expiresAt);
        // Clearing the failure here also resets the retry counter, because the code itself is now
        // known to be good.
        resetFailure(status);

        var now = clock.instant();
        // A null expiry means the license does not expire.
        if (expiresAt != null && expiresAt.isBefore(now)) {
            status.setState(expired);
            return null;
        }

        status.setState(active);

        // report license to the license server
        try {
            licenseService.reportLicense(activation).block(Duration.ofMinutes(1));
        } catch (Exception e) {
            // Report failures for offline licenses are ignored, and the state stays active.
            if (!licenseData.isOffline()) {
                if (shouldRetry(e)) {
                    var retries = status.getRetries();
                    if (retries >= MAX_RETRIES) {
                        status.setFailureReason(FailureReason.MAX_RETRY_COUNT_EXCEEDED);
                        status.setFailureMessage("Failed to report license after "
                            + MAX_RETRIES + " retries");
                        status.setState(unknown);
                        return null;
                    }
                    if (retries < 0) {
                        retries = 0;
                    }
                    // The delay doubles each time: retries 0 waits 5 s, retries 3 waits 40 s. The
                    // counter is stored so the next reconcile continues the sequence.
                    var retryAfter = INIT_RETRY_DELAY.multipliedBy((long) Math.pow(2, retries));
                    status.setFailureReason(FailureReason.LICENSE_SERVER_UNAVAILABLE);
                    var retryAt = clock.instant().plus(retryAfter);
                    status.setFailureMessage(e.getMessage()
                        + ". The next retry will be at " + retryAt);
                    status.setRetries(retries + 1);
                    return new Result(true, retryAfter);
                }
                // Non-retriable failures such as a 4xx response mark the license unknown with the
                // server's message.
                status.setFailureReason(FailureReason.REPORT_LICENSE_ERROR);
                status.setFailureMessage(e.getMessage());
                status.setState(unknown);
            }
        }

        return null;
    }

    /**
     * An enum with no constants, used only to hold the failure-reason strings written to
     * status.failureReason. LICENSE_UNBOUND_ERROR has the same text as the literal checked in
     * deactivateLicense.
     */
    enum FailureReason {
        ;
        public static final String SYSTEM_ERROR = "SystemError";
        public static final String LICENSE_UNBOUND_ERROR = "LicenseUnboundError";
        public static final String DECODE_LICENSE_ERROR = "DecodeLicenseError";
        public static final String INVALID_OFFLINE_LICENSE = "InvalidOfflineLicense";
        public static final String APP_NOT_INCLUDED = "AppNotIncluded";
        public static final String MAX_RETRY_COUNT_EXCEEDED = "MaxRetryCountExceeded";
        public static final String LICENSE_SERVER_UNAVAILABLE = "LicenseServerUnavailable";
        public static final String REPORT_LICENSE_ERROR = "ReportLicenseError";
        public static final String PRO_ONLY_ERROR = "ProOnlyError";
        public static final String PRO_LICENSE_NOT_ACTIVATED = "ProLicenseNotActivated";
    }

    @Override
    public Controller setupWith(ControllerBuilder controllerBuilder) {
        // Registers this reconciler for Activation extensions.
        return controllerBuilder.extension(new Activation()).build();
    }

    /**
     * Timeouts, 5xx responses, and request errors caused by a Netty timeout or a socket failure
     * are retried; anything else, including 4xx responses, is not.
     */
    private static boolean shouldRetry(Exception e) {
        if (e instanceof TimeoutException) {
            return true;
        }
        if (e instanceof WebClientResponseException respEx) {
            return respEx.getStatusCode().is5xxServerError();
        }
        if (e instanceof WebClientRequestException reqEx) {
            var cause = reqEx.getCause();
            if (cause instanceof io.netty.handler.timeout.TimeoutException) {
                return true;
            }
            return cause instanceof SocketException;
        }
        return false;
    }

    /**
     * Also zeroes the retry counter, so a later report failure starts again at the 5-second delay.
     */
    private static void resetFailure(Activation.Status status) {
        status.setFailureReason(null);
        status.setFailureMessage(null);
        status.setRetries(0);
    }
}
