/*
 * Integration tests that start a Store server from AppStoreStandIn on a free port and boot
 * HostApplication pointed at it, with plugins loaded from target/plugins. They exercise the
 * app-store plugin's inventory, installation, license and activation services. The Store server,
 * host context, plugin context and extension client are static and shared by every test. Because
 * of that, each test rewrites the app-store plugin's annotations with annotate to set the binding
 * and payment model it needs. Activation tests build raw codes locally, create Activations, and
 * poll with await until the reconciler has written a status.
 */
package run.halo.appstore;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import reactor.netty.DisposableServer;

import run.halo.app.HostApplication;
import run.halo.app.core.extension.Plugin;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.host.HostPluginManager;
import run.halo.appstore.installation.InstallationConfirmationReason;
import run.halo.appstore.installation.InstallationFinalizeRequest;
import run.halo.appstore.installation.InstallationMode;
import run.halo.appstore.installation.InstallationTargetIntent;
import run.halo.appstore.installation.InstallationTargetNeedsConfirmation;
import run.halo.appstore.installation.InstallationTargetPreparationRequest;
import run.halo.appstore.installation.InstallationTargetReady;
import run.halo.appstore.installation.LocalApplicationIdentity;
import run.halo.appstore.installation.StoreInstallationService;
import run.halo.appstore.license.Activation;
import run.halo.appstore.license.InstalledApplicationLicenseService;
import run.halo.appstore.license.InstalledApplicationLicenseSnapshotService;
import run.halo.appstore.license.InstalledLicenseStatus;
import run.halo.appstore.license.LicenseEnsureBatchRequest;
import run.halo.appstore.license.LicenseEnsureOutcome;
import run.halo.appstore.license.LicenseEnsureReason;
import run.halo.appstore.problem.InstallationPreparationException;
import run.halo.appstore.update.InstalledAppKind;
import run.halo.appstore.update.InstalledAppUpdatePolicy;
import run.halo.appstore.update.InstalledApplicationInventoryService;
import run.halo.appstore.update.InstalledApplicationRemote;
import run.halo.store.standin.AppStoreStandIn;

/**
 * The jobs of the plugin, loaded by the host stand-in's plugin manager from target/plugins and
 * talking to the Store stand-in.
 */
class AppStorePluginTest {

    /**
     * Used both as the local plugin's name and as the Store application name it is bound to.
     */
    static final String APP = "app-store";

    /**
     * The four shared handles below are set once in start and released in stop.
     */
    static DisposableServer store;

    static ConfigurableApplicationContext host;

    static ApplicationContext plugin;

    static ReactiveExtensionClient client;

    @BeforeAll
    static void start() {
        // The Store server starts first, because the host's Store endpoint needs the port it got.
        store = AppStoreStandIn.start(0);
        // Port 0 lets each server pick a free port; the endpoint is built from the Store server's
        // actual port.
        host = new SpringApplicationBuilder(HostApplication.class).run("--server.port=0",
            "--host.plugins-root=target/plugins",
            "--appstore.halo-endpoint=http://localhost:" + store.port());
        // Service beans are taken from the plugin's own context, while the extension client comes
        // from the host context.
        plugin = host.getBean(HostPluginManager.class).pluginContext(APP);
        client = host.getBean(ReactiveExtensionClient.class);
    }

    @AfterAll
    static void stop() {
        host.close();
        store.disposeNow();
    }

    @Test
    void inventoryListsBoundPluginWithStoreData() {
        // Binding via app-id with no payment-model annotation makes the app free, which is why its
        // license status is NOT_REQUIRED below.
        annotate(APP, Map.of("store.halo.run/app-id", APP));

        var inventory = plugin.getBean(InstalledApplicationInventoryService.class)
            .listInstalledApplications().block();

        // checked() means the Store was reached, so the store and update parts below are filled
        // in.
        assertThat(inventory.remote()).isEqualTo(InstalledApplicationRemote.checked());
        var app = inventory.items().stream().filter(i -> i.name().equals(APP)).findFirst()
            .orElseThrow();
        assertThat(app.currentVersion()).isEqualTo("1.0.0");
        assertThat(app.store().displayName()).isEqualTo("App Store");
        assertThat(app.store().logo()).isEqualTo(
            "http://localhost:" + store.port() + "/logos/app-store.png");
        assertThat(app.update().latestVersion()).isEqualTo("1.1.0");
        // The latest release, 1.1.0, is above the installed 1.0.0. upgradeable also requires the
        // release to be compatible and downloadable, and the plugin not to be in development.
        assertThat(app.update().status()).isEqualTo(InstalledAppUpdatePolicy.Status.UPDATE_AVAILABLE);
        assertThat(app.update().upgradeable()).isTrue();
        assertThat(app.license().status()).isEqualTo(InstalledLicenseStatus.NOT_REQUIRED);
    }

    @Test
    void installationIsPreparedAndFinalizedFromTheStore() {
        // An empty annotation map drops the app-id binding, leaving the local plugin unbound.
        annotate(APP, Map.of());
        var installation = plugin.getBean(StoreInstallationService.class);
        // A store-release intent names the Store app and the release; its other four fields are
        // null here.
        var intent = new InstallationTargetIntent("store-release", APP, "app-store-1.0.0", null,
            null, null, null);

        // The unbound local plugin must be adopted first.
        var first = installation.prepare(
            new InstallationTargetPreparationRequest(intent, null, List.of())).block();
        // The cast fails the test if the first answer is anything other than a confirmation
        // request.
        var confirmation = (InstallationTargetNeedsConfirmation) first;
        assertThat(confirmation.reason())
            .isEqualTo(InstallationConfirmationReason.ADOPT_EXISTING_LOCAL);

        // Sending the request again with a Confirmation built from the returned reason and
        // targetRevision moves it on to a ready installation.
        var ready = (InstallationTargetReady) installation.prepare(
            new InstallationTargetPreparationRequest(intent, null, List.of(
                new InstallationTargetPreparationRequest.Confirmation(
                    confirmation.reason(), confirmation.targetRevision())))).block();
        assertThat(ready.installation().mode()).isEqualTo(InstallationMode.REINSTALL);
        assertThat(ready.installation().downloadUrl()).isEqualTo("http://localhost:" + store.port()
            + "/assets/app-store/app-store-1.0.0/app-store-1.0.0-jar");

        // Finalizing binds the plugin by writing the app-id annotation; with no payment model, no
        // license is needed.
        var result = installation.finalizeInstallation(APP, new InstallationFinalizeRequest(
            InstalledAppKind.PLUGIN, APP, "1.0.0", false)).block();
        assertThat(result.bound()).isTrue();
        assertThat(result.license().outcome()).isEqualTo(LicenseEnsureOutcome.NOT_REQUIRED);
        assertThat(plugin(APP).getMetadata().getAnnotations())
            .containsEntry("store.halo.run/app-id", APP);

        // Now bound, the installed plugin can be updated to the latest release.
        var update = new InstallationTargetIntent("installed-update", null, null, null,
            new LocalApplicationIdentity(InstalledAppKind.PLUGIN, APP), "1.0.0", "1.1.0");
        // An installed-update intent names the local plugin and goes from 1.0.0 to 1.1.0, which
        // yields UPGRADE with the 1.1.0 asset.
        var upgrade = (InstallationTargetReady) installation.prepare(
            new InstallationTargetPreparationRequest(update, null, List.of())).block();
        assertThat(upgrade.installation().mode()).isEqualTo(InstallationMode.UPGRADE);
        assertThat(upgrade.installation().downloadUrl()).endsWith("/app-store-1.1.0-jar");
    }

    @Test
    void preparationRejectsMismatchedIntentsAndMissingReleases() {
        var installation = plugin.getBean(StoreInstallationService.class);
        // A store-latest intent that also names a release makes prepare throw directly, without
        // block(), with INVALID_REQUEST.
        var latestWithRelease = new InstallationTargetIntent("store-latest", APP, "app-store-1.0.0",
            null, null, null, null);
        assertThatThrownBy(() -> installation.prepare(
            new InstallationTargetPreparationRequest(latestWithRelease, null, List.of())))
            .isInstanceOfSatisfying(InstallationPreparationException.class, e -> assertThat(
                e.getCode()).isEqualTo(InstallationPreparationException.Code.INVALID_REQUEST));

        // Here the error is taken from the blocked result; a release the Store lacks gives
        // TARGET_UNAVAILABLE with reason release-not-found.
        var missing = new InstallationTargetIntent("store-release", APP, "app-store-9.9.9", null,
            null, null, null);
        assertThatThrownBy(() -> installation.prepare(
            new InstallationTargetPreparationRequest(missing, null, List.of())).block())
            .isInstanceOfSatisfying(InstallationPreparationException.class, e -> {
                assertThat(e.getCode())
                    .isEqualTo(InstallationPreparationException.Code.TARGET_UNAVAILABLE);
                assertThat(e.getReason()).isEqualTo("release-not-found");
            });
    }

    @Test
    void licensesAreEnsuredAndListedForPaidApps() {
        // "one-time" is a payment model other than free, so the app counts as paid and needs a
        // license.
        annotate(APP, Map.of("store.halo.run/app-id", APP,
            "store.halo.run/payment-model", "one-time"));
        var licenses = plugin.getBean(InstalledApplicationLicenseService.class);

        // Neither a Pro activation nor a Store token: no license can be chosen.
        var item = licenses.ensure(InstalledAppKind.PLUGIN, APP).block();
        // With no Pro activation and no Store token, ensure can't pick a license and asks for
        // action instead.
        assertThat(item.license().outcome()).isEqualTo(LicenseEnsureOutcome.ACTION_REQUIRED);
        assertThat(item.license().reason()).isEqualTo(LicenseEnsureReason.NO_ELIGIBLE_LICENSE);
        // Null items still produce a result here, and it is the same single ACTION_REQUIRED
        // outcome for the paid app.
        var batch = licenses.ensureBatch(new LicenseEnsureBatchRequest(null)).block();
        assertThat(batch.items()).extracting(i -> i.license().outcome())
            .containsExactly(LicenseEnsureOutcome.ACTION_REQUIRED);

        // After ensure found nothing eligible, the snapshot holds one entry, for app-store, in
        // state NOT_ACTIVATED.
        var snapshot = plugin.getBean(InstalledApplicationLicenseSnapshotService.class)
            .listInstalledApplicationLicenses().block();
        assertThat(snapshot.items()).singleElement().satisfies(license -> {
            assertThat(license.storeAppName()).isEqualTo(APP);
            assertThat(license.license().status()).isEqualTo(InstalledLicenseStatus.NOT_ACTIVATED);
        });
    }

    @Test
    void refusedActivationDisablesHardEnforcedPluginsOnly() {
        // A second plugin bound to the same Store app, hard-enforced; this plugin is soft.
        annotate(APP, Map.of("store.halo.run/app-id", APP,
            "store.halo.run/license-enforcement", "soft"));
        // other carries no license-enforcement annotation, while app-store is marked soft.
        var other = new Plugin();
        other.getMetadata().setName("other");
        // The annotations are copied into a HashMap so the map stays mutable when the plugin is
        // updated later.
        other.getMetadata().setAnnotations(new HashMap<>(Map.of("store.halo.run/app-id", APP)));
        other.getSpec().setVersion("1.0.0");
        other.getSpec().setEnabled(true);
        client.create(other).block();

        // The code's data covers app-store with no expiry, yet the activation still ends in state
        // unknown with ReportLicenseError.
        var activation = activation("refused", "{\"apps\":[{\"appName\":\"app-store\"}]}");
        client.create(activation).block();

        // This waits up to 15 seconds for the reconciliation to disable other.
        await(() -> Boolean.FALSE.equals(plugin("other").getSpec().getEnabled()));
        var status = fetchActivation("refused").getStatus();
        assertThat(status.getState()).isEqualTo(Activation.State.unknown);
        assertThat(status.getFailureReason()).isEqualTo("ReportLicenseError");
        // The activation-cleaner finalizer is in place, so the delete below goes through it.
        assertThat(fetchActivation("refused").getMetadata().getFinalizers())
            .contains("activation-cleaner");
        // app-store is soft-enforced, so it stays enabled even though the activation was refused.
        assertThat(plugin(APP).getSpec().getEnabled()).isTrue();
        // Both objects are removed because every test shares one host, and leftovers would change
        // later results.
        client.delete(fetchActivation("refused")).block();
        client.delete(plugin("other")).block();
    }

    @Test
    void codesThatCannotActivateAreRefusedWithTheirReason() {
        // Each code fails differently: expired covers x-expired but ended in 2020; missing covers
        // only x, not x-missing; foreign is an offline code bound to device "elsewhere".
        var expired = activation("expired", "x-expired",
            "{\"apps\":[{\"appName\":\"x-expired\",\"expiresAt\":\"2020-01-01T00:00:00Z\"}]}");
        var missing = activation("missing", "x-missing", "{\"apps\":[{\"appName\":\"x\"}]}");
        var foreign = activation("foreign", "x-foreign", "{\"offline\":true,\"annotations\":"
            + "{\"license.halo.run/device-id\":\"elsewhere\"},\"apps\":[{\"appName\":\"x-foreign\"}]}");
        List.of(expired, missing, foreign).forEach(a -> client.create(a).block());

        // Polls until every activation has a state, then checks each one's result.
        await(() -> List.of("expired", "missing", "foreign").stream()
            .allMatch(name -> fetchActivation(name).getStatus().getState() != null));
        assertThat(fetchActivation("expired").getStatus().getState())
            .isEqualTo(Activation.State.expired);
        // expiresAt is copied from the code's entry for x-expired.
        assertThat(fetchActivation("expired").getStatus().getExpiresAt())
            .isEqualTo(Instant.parse("2020-01-01T00:00:00Z"));
        assertThat(fetchActivation("missing").getStatus().getFailureReason())
            .isEqualTo("AppNotIncluded");
        assertThat(fetchActivation("foreign").getStatus().getFailureReason())
            .isEqualTo("InvalidOfflineLicense");
    }

    private static Activation activation(String name, String licenseDataJson) {
        // Uses APP as the activation's app name.
        return activation(name, APP, licenseDataJson);
    }

    private static Activation activation(String name, String appName, String licenseDataJson) {
        var activation = new Activation();
        activation.getMetadata().setName(name);
        activation.getSpec().setAppName(appName);
        activation.getSpec().setSource(Activation.Source.raw);
        // The raw code is the Base64 of the license-data JSON in UTF-8, followed by
        // "-signature-certificate".
        activation.getSpec().setRawCode(Base64.getEncoder().encodeToString(
            licenseDataJson.getBytes(StandardCharsets.UTF_8)) + "-signature-certificate");
        return activation;
    }

    private static Activation fetchActivation(String name) {
        return client.fetch(Activation.class, name).block();
    }

    private static Plugin plugin(String name) {
        return client.fetch(Plugin.class, name).block();
    }

    /**
     * Replaces all annotations rather than merging, so each test states the full set it relies on.
     */
    private static void annotate(String pluginName, Map<String, String> annotations) {
        var plugin = plugin(pluginName);
        plugin.getMetadata().setAnnotations(new HashMap<>(annotations));
        client.update(plugin).block();
    }

    private static void await(BooleanSupplier condition) {
        // Polls every 100 ms and fails through the assertion once 15 seconds pass without the
        // condition holding.
        var deadline = Instant.now().plus(Duration.ofSeconds(15));
        while (!condition.getAsBoolean()) {
            assertThat(Instant.now()).as("condition met in time").isBefore(deadline);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception, which fails the test.
                throw new IllegalStateException(e);
            }
        }
    }
}
