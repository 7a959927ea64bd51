/*
 * Builds a read-only license view of every bound installed app, sorted by kind and then by name.
 * Each app is paired with the Activations recorded under its store name, and the lookup service
 * summarizes them. Unlike the ensure service, it never chooses a source or changes Activations.
 */
package run.halo.appstore.license;

import java.util.Comparator;
import java.util.List;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

import run.halo.appstore.update.InstalledApp;
import run.halo.appstore.update.InstalledAppResolver;

@Service
public class InstalledApplicationLicenseSnapshotService {

    private final InstalledAppResolver installedAppResolver;
    private final ActivationLookupService activationLookupService;

    public InstalledApplicationLicenseSnapshotService(InstalledAppResolver installedAppResolver,
        ActivationLookupService activationLookupService) {
        this.installedAppResolver = installedAppResolver;
        this.activationLookupService = activationLookupService;
    }

    /**
     * Both lookups run together through Mono.zip. An app with no Activations is summarized over an
     * empty list.
     */
    public Mono<InstalledApplicationLicenseList> listInstalledApplicationLicenses() {
        return Mono.zip(
                installedAppResolver.listBoundApps()
                    .sort(Comparator.comparing(InstalledApp::kind)
                        .thenComparing(InstalledApp::name))
                    .collectList(),
                activationLookupService.listGroupedByAppName()
            )
            .map(tuple -> new InstalledApplicationLicenseList(tuple.getT1().stream()
                .map(app -> new InstalledApplicationLicenseItem(
                    app.kind(),
                    app.name(),
                    app.storeAppName(),
                    activationLookupService.summarize(app.licenseRequired(),
                        app.softEnforcement(),
                        tuple.getT2().getOrDefault(app.storeAppName(), List.of()))
                ))
                .toList()));
    }
}
