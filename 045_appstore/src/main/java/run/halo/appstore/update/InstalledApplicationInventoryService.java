/*
 * Builds the installed-application list by joining local plugins and themes bound to store apps
 * with store catalogue data, update evaluation and license activations. It first reads the active
 * theme name and the activations grouped by store app name together, sorts the bound apps by kind
 * and then name, and enriches them inside a store access context. Store lookups are batched by
 * distinct store app name and run with limited concurrency. When the store fails for one of the
 * recognised reasons, the same apps are returned without store or update details and with the
 * remote status marked unavailable; any other error propagates.
 */
package run.halo.appstore.update;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.core.extension.ConfigMap;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.infra.SystemInfoGetter;
import run.halo.app.infra.SystemSetting;
import run.halo.appstore.client.InvalidStoreCredentialException;
import run.halo.appstore.client.StoreAccess;
import run.halo.appstore.client.StoreAccessContext;
import run.halo.appstore.client.StoreApplication;
import run.halo.appstore.client.StoreBadResponseException;
import run.halo.appstore.client.StoreUnavailableException;
import run.halo.appstore.credential.InvalidProCredentialException;
import run.halo.appstore.license.Activation;
import run.halo.appstore.license.ActivationLookupService;

@Component
public class InstalledApplicationInventoryService {

    /**
     * Largest number of store app names sent in one searchApplications call; partition cuts the
     * names into chunks of this size.
     */
    static final int STORE_QUERY_CHUNK_SIZE = 100;

    /**
     * At most this many chunk queries run at once.
     */
    static final int STORE_QUERY_CONCURRENCY = 2;
    
    private final InstalledAppResolver installedAppResolver;

    private final ReactiveExtensionClient extensionClient;

    private final StoreAccess storeAccess;

    private final SystemInfoGetter systemInfoGetter;

    private final InstalledAppUpdatePolicy updatePolicy;

    private final ActivationLookupService activationLookupService;

    public InstalledApplicationInventoryService(InstalledAppResolver installedAppResolver,
                                                ReactiveExtensionClient extensionClient,
                                                StoreAccess storeAccess,
                                                SystemInfoGetter systemInfoGetter,
                                                InstalledAppUpdatePolicy updatePolicy,
                                                ActivationLookupService activationLookupService) {
        this.installedAppResolver = installedAppResolver;
        this.extensionClient = extensionClient;
        this.storeAccess = storeAccess;
        this.systemInfoGetter = systemInfoGetter;
        this.updatePolicy = updatePolicy;
        this.activationLookupService = activationLookupService;
    }

    /**
     * Only themes get an activated flag: true when the name equals the active theme from the
     * system settings, false otherwise. Plugins get null. Sorting by kind follows the enum's
     * declaration order. onErrorResume wraps only enrich, so failures in the local listing or in
     * the activation lookup are not turned into an unavailable list.
     */
    public Mono<InstalledApplicationList> listInstalledApplications() {
        return Mono.zip(activatedThemeName(), activationLookupService.listGroupedByAppName())
            .flatMap(tuple -> installedAppResolver.listBoundApps()
                .map(app -> new LocalApplication(app, app.kind() == InstalledAppKind.THEME
                    ? app.name().equals(tuple.getT1())
                    : null))
                .sort(Comparator.comparing((LocalApplication local) -> local.app().kind())
                    .thenComparing(local -> local.app().name()))
                .collectList()
                .map(installedApps -> new LocalInventory(installedApps, tuple.getT2())))
            .flatMap(installedApps ->
                enrich(installedApps)
                    .onErrorResume(error -> unavailable(installedApps, error))
            );
    }

    private Mono<InstalledApplicationList> enrich(LocalInventory inventory) {
        // With no bound apps the store is never contacted, and the remote status is still reported
        // as checked.
        if (inventory.apps().isEmpty()) {
            return Mono.just(new InstalledApplicationList(List.of(),
                InstalledApplicationRemote.checked()));
        }
        return storeAccess.inContext(
                context -> resolveStoreApplications(context, inventory)
            );
    }

    private Mono<InstalledApplicationList> resolveStoreApplications(StoreAccessContext context,
        LocalInventory inventory) {
        var installedApps = inventory.apps();
        // The LinkedHashSet removes duplicates while keeping the sorted order, so apps sharing a
        // store app name are queried once.
        var storeAppNames = installedApps.stream()
            .map(local -> local.app().storeAppName())
            .collect(Collectors.toCollection(LinkedHashSet::new));
        // Example: 250 names make chunks of 100, 100 and 50. With two queries in flight, batches
        // may arrive in any order; collecting into a map keyed by store name makes that order
        // irrelevant, and a later entry with the same name replaces an earlier one.
        return Flux.fromIterable(partition(List.copyOf(storeAppNames)))
            .flatMap(context::searchApplications,
                STORE_QUERY_CONCURRENCY)
            .flatMapIterable(applications -> applications)
            .collectMap(StoreApplication::name, application -> application, LinkedHashMap::new)
            .flatMap(storeApplications -> getHaloVersion()
                .map(haloVersion -> checked(inventory, storeApplications, haloVersion)));
    }

    private InstalledApplicationList checked(LocalInventory inventory,
        Map<String, StoreApplication> storeApplications, String haloVersion) {
        // An app whose store name has no match gets a null store, which is passed to
        // updatePolicy.evaluate as null.
        var items = inventory.apps().stream()
            .map(local -> enriched(local, storeApplications.get(local.app().storeAppName()),
                haloVersion, inventory.activations()))
            .toList();
        return new InstalledApplicationList(items,
            InstalledApplicationRemote.checked());
    }

    private InstalledApplication enriched(LocalApplication local,
                                          @Nullable StoreApplication store,
                                          String haloVersion,
                                          Map<String, List<Activation>> activations) {
        // The evaluation result is copied into the public update shape, with the blockers derived
        // from the same evaluation.
        var update = updatePolicy.evaluate(local.app(), store, haloVersion);
        return localApplication(
            local,
            store == null
                ? null
                : new InstalledApplicationStore(store.name(), store.displayName(), store.logo(),
                store.screenshots()),
            new InstalledApplicationUpdate(
                update.latestVersion(),
                update.requires(),
                update.status(),
                update.compatible(),
                update.downloadable(),
                update.upgradeable(),
                updatePolicy.blockers(update)
            ),
            activations
        );
    }

    /**
     * When remoteReason returns null, the original error is emitted again. Otherwise every app is
     * still listed, with null store and update fields.
     */
    private Mono<InstalledApplicationList> unavailable(LocalInventory inventory, Throwable error) {
        var reason = remoteReason(error);
        if (reason == null) {
            return Mono.error(error);
        }
        var items = inventory.apps().stream()
            .map(local -> localApplication(local, null, null, inventory.activations()))
            .toList();
        return Mono.just(new InstalledApplicationList(items,
            InstalledApplicationRemote.unavailable(reason)));
    }

    @Nullable
    private InstalledApplicationRemote.Reason remoteReason(Throwable error) {
        if (error instanceof OfflineModeEnabledException) {
            return InstalledApplicationRemote.Reason.OFFLINE;
        }
        if (error instanceof InvalidStoreCredentialException) {
            return InstalledApplicationRemote.Reason.INVALID_STORE_CREDENTIAL;
        }
        if (error instanceof InvalidProCredentialException) {
            return InstalledApplicationRemote.Reason.INVALID_PRO_CREDENTIAL;
        }
        if (error instanceof StoreUnavailableException) {
            return InstalledApplicationRemote.Reason.STORE_UNAVAILABLE;
        }
        if (error instanceof StoreBadResponseException) {
            return InstalledApplicationRemote.Reason.BAD_RESPONSE;
        }
        return null;
    }

    /**
     * Each chunk is a subList view of the list passed in. An empty list yields no chunks.
     */
    private List<List<String>> partition(List<String> names) {
        var chunks = new ArrayList<List<String>>();
        for (int index = 0; index < names.size();
             index += STORE_QUERY_CHUNK_SIZE) {
            chunks.add(names.subList(index, Math.min(index + STORE_QUERY_CHUNK_SIZE, names.size())));
        }
        return chunks;
    }

    /**
     * A missing version or any failure to read system info falls back to "0.0.0", so update
     * evaluation still runs.
     */
    private Mono<String> getHaloVersion() {
        return systemInfoGetter.get()
            .flatMap(systemInfo -> Mono.justOrEmpty(systemInfo.getVersion()))
            .map(Object::toString)
            .defaultIfEmpty("0.0.0")
            .onErrorReturn("0.0.0");
    }

    /**
     * Reads the active theme from the "theme" entry of the system ConfigMap. A missing map, entry
     * or active value yields an empty string, so the zip in listInstalledApplications still gets a
     * value.
     */
    private Mono<String> activatedThemeName() {
        return extensionClient.fetch(ConfigMap.class, "system")
            .map(configMap -> Objects.requireNonNullElse(configMap.getData(),
                Map.<String, String>of()))
            .mapNotNull(data -> SystemSetting.get(data, "theme", SystemSetting.Theme.class))
            .mapNotNull(SystemSetting.Theme::getActive)
            .defaultIfEmpty("");
    }

    /**
     * Shared by the checked and unavailable paths. The license summary uses the activations listed
     * under the app's store app name, or an empty list when there are none.
     */
    private InstalledApplication localApplication(LocalApplication local,
                                                  @Nullable InstalledApplicationStore store,
                                                  @Nullable InstalledApplicationUpdate update,
                                                  Map<String, List<Activation>> activations) {
        var app = local.app();
        return new InstalledApplication(app.kind(), app.name(), app.displayName(),
            app.storeAppName(), app.currentVersion(), app.inDevelopment(), app.pluginState(),
            local.activated(),
            activationLookupService.summarize(app.licenseRequired(), app.softEnforcement(),
                activations.getOrDefault(app.storeAppName(), List.of())),
            store, update);
    }

    /**
     * Local data gathered before contacting the store, passed both to enrich and to the
     * unavailable fallback.
     */
    private record LocalInventory(List<LocalApplication> apps,
                                  Map<String, List<Activation>> activations) {
    }

    /**
     * activated is null for plugins and true or false for themes.
     */
    private record LocalApplication(InstalledApp app, @Nullable Boolean activated) {
    }
}
