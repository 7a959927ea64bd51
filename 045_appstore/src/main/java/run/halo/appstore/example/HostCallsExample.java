package run.halo.appstore.example;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.springframework.boot.SpringApplication;

import run.halo.app.HostApplication;
import run.halo.app.core.extension.Plugin;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.host.HostPluginManager;
import run.halo.appstore.installation.InstallationFinalizeRequest;
import run.halo.appstore.installation.InstallationTargetIntent;
import run.halo.appstore.installation.InstallationTargetNeedsConfirmation;
import run.halo.appstore.installation.InstallationTargetPreparationRequest;
import run.halo.appstore.installation.StoreInstallationService;
import run.halo.appstore.license.Activation;
import run.halo.appstore.license.InstalledApplicationLicenseService;
import run.halo.appstore.license.InstalledPaymentModelPolicy;
import run.halo.appstore.update.InstalledAppKind;
import run.halo.appstore.update.InstalledApplicationInventoryService;

/**
 * Makes the host's calls into this plugin, which has no route: it starts the host stand-in on a
 * free port with the plugins folder (host.plugins-root) and the Store (appstore.halo-endpoint,
 * appstore.store-token), and for the plugin app-store found there, sold as one-time purchase:
 * prepares its installation from the Store release of its version and finalises it, lists the
 * installed applications, ensures its licence, and creates an Activation of it whose code the
 * licence server does not take, which disables the plugin. The arguments are host settings
 * (--name=value).
 */
public final class HostCallsExample {

    static final String APP = "app-store";

    public static void main(String[] args) throws InterruptedException {
        var settings = Stream.concat(Stream.of("--server.port=0"), Arrays.stream(args))
            .toArray(String[]::new);
        try (var host = SpringApplication.run(HostApplication.class, settings)) {
            var client = host.getBean(ReactiveExtensionClient.class);
            var plugin = host.getBean(HostPluginManager.class).pluginContext(APP);
            var installed = client.fetch(Plugin.class, APP).block();
            // The annotation of the plugin's manifest: a paid plugin needs a licence.
            installed.getMetadata().setAnnotations(new HashMap<>(
                Map.of(InstalledPaymentModelPolicy.PAYMENT_MODEL, "one-time")));
            var version = client.update(installed).block().getSpec().getVersion();

            var installation = plugin.getBean(StoreInstallationService.class);
            var intent = new InstallationTargetIntent("store-release", APP, APP + "-" + version,
                null, null, null, null);
            var prepared = installation.prepare(
                new InstallationTargetPreparationRequest(intent, null, List.of())).block();
            System.out.println("prepare: " + prepared);
            if (prepared instanceof InstallationTargetNeedsConfirmation confirmation) {
                System.out.println("prepare, confirmed: " + installation.prepare(
                    new InstallationTargetPreparationRequest(intent, null, List.of(
                        new InstallationTargetPreparationRequest.Confirmation(
                            confirmation.reason(), confirmation.targetRevision())))).block());
            }
            // The prepared release is the one in the plugins folder, installed at the start.
            System.out.println("finalise: " + installation.finalizeInstallation(APP,
                new InstallationFinalizeRequest(InstalledAppKind.PLUGIN, APP, version, false))
                .block());
            System.out.println("inventory: " + plugin.getBean(
                InstalledApplicationInventoryService.class).listInstalledApplications().block());
            System.out.println("licence ensure: " + plugin.getBean(
                InstalledApplicationLicenseService.class).ensure(InstalledAppKind.PLUGIN, APP)
                .block());

            var activation = new Activation();
            activation.getMetadata().setName(APP + "-example");
            activation.getSpec().setAppName(APP);
            activation.getSpec().setSource(Activation.Source.raw);
            activation.getSpec().setRawCode(Base64.getEncoder().encodeToString(
                ("{\"apps\":[{\"appName\":\"" + APP + "\"}]}").getBytes(StandardCharsets.UTF_8))
                + "-signature-certificate");
            client.create(activation).block();
            for (int i = 0; i < 150 && client.fetch(Plugin.class, APP).block().getStatus()
                .getPhase() != Plugin.Phase.STOPPED; i++) {
                Thread.sleep(100);
            }
            System.out.println("activation: " + client.fetch(Activation.class, APP + "-example")
                .block().getStatus());
            var disabled = client.fetch(Plugin.class, APP).block();
            System.out.println("plugin " + APP + ": enabled " + disabled.getSpec().getEnabled()
                + ", " + disabled.getStatus().getPhase());
        }
    }
}
