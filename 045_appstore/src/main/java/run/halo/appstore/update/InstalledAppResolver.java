/*
 * Reads installed plugins and themes through the reactive extension client and turns them into
 * InstalledApp values, and writes the store binding annotation back. Every lookup skips extensions
 * that carry a deletion timestamp. The store app name is always read trimmed, and a blank value
 * counts as absent. listBoundApps streams plugins and then themes, keeping only those bound to a
 * store app; get and getAnnotations fail with InstalledAppNotFoundException for a blank name or a
 * missing extension. bind compares the current binding with the one the caller expects before it
 * updates.
 */
package run.halo.appstore.update;

import static org.springframework.util.StringUtils.hasText;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.data.domain.Sort;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.core.extension.Plugin;
import run.halo.app.core.extension.Theme;
import run.halo.app.extension.Extension;
import run.halo.app.extension.ExtensionUtil;
import run.halo.app.extension.ListOptions;
import run.halo.app.extension.MetadataOperator;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.appstore.license.InstalledPaymentModelPolicy;
import run.halo.appstore.license.LicenseEnforcementPolicy;
import run.halo.appstore.problem.StoreBindingConflictException;

@Component
public class InstalledAppResolver {

    /**
     * Annotation key holding the store app name an installed extension is bound to.
     * readStoreAppName reads it and bind writes it.
     */
    public static final String STORE_APP_ID = "store.halo.run/app-id";

    /**
     * Plugin annotation whose value "dev" marks the plugin as in development in toInstalledPlugin.
     */
    static final String PLUGIN_RUNTIME_MODE = "plugin.halo.run/runtime-mode";

    private final ReactiveExtensionClient extensionClient;

    public InstalledAppResolver(ReactiveExtensionClient extensionClient) {
        this.extensionClient = extensionClient;
    }

    /**
     * concat subscribes to the theme listing only after the plugin listing completes, so plugins
     * come before themes in the stream. The field query already excludes deleting extensions, and
     * isNotDeleting checks the deletion timestamp again on each returned object.
     */
    public Flux<InstalledApp> listBoundApps() {
        var options = ListOptions.builder()
            .fieldQuery(ExtensionUtil.notDeleting())
            .build();
        return Flux.concat(
            extensionClient.listAll(Plugin.class, options, Sort.unsorted())
                .filter(this::isNotDeleting)
                .filter(plugin -> hasStoreAppName(plugin.getMetadata()))
                .map(this::toInstalledPlugin),
            extensionClient.listAll(Theme.class, options, Sort.unsorted())
                .filter(this::isNotDeleting)
                .filter(theme -> hasStoreAppName(theme.getMetadata()))
                .map(this::toInstalledTheme)
        );
    }

    /**
     * A blank name fails at once without any query. A missing or deleting extension becomes
     * InstalledAppNotFoundException rather than an empty Mono.
     */
    public Mono<InstalledApp> get(InstalledAppKind kind, String name) {
        if (!hasText(name)) {
            return Mono.error(new InstalledAppNotFoundException());
        }
        var installedApp = kind == InstalledAppKind.PLUGIN
            ? extensionClient.fetch(Plugin.class, name)
            .filter(this::isNotDeleting)
            .map(this::toInstalledPlugin)
            : extensionClient.fetch(Theme.class, name)
            .filter(this::isNotDeleting)
            .map(this::toInstalledTheme);
        return installedApp.switchIfEmpty(Mono.error(new InstalledAppNotFoundException()));
    }

    public Mono<Map<String, String>> getAnnotations(InstalledAppKind kind, String name) {
        if (!hasText(name)) {
            return Mono.error(new InstalledAppNotFoundException());
        }
        // Returns an unmodifiable copy, or an empty map when there are no annotations, so callers
        // cannot alter the live metadata through the result.
        return fetch(kind, name).map(extension -> {
            Map<String, String> annotations = extension.getMetadata().getAnnotations();
            return annotations == null ? Map.of() : Map.copyOf(annotations);
        });
    }

    /**
     * Emits false when the app is already bound to the requested name and true after a successful
     * update. The caller's expected binding, where null or blank means unbound, must match the
     * current one. Example: current "a", request "b" with expected "a" rebinds; the same request
     * with expected null fails with a conflict.
     */
    public Mono<Boolean> bind(InstalledAppKind kind, String name, String storeAppName,
        @Nullable String expectedStoreAppName) {
        if (!hasText(name) || !hasText(storeAppName)) {
            return Mono.error(new InstalledAppNotFoundException());
        }
        return fetch(kind, name).flatMap(extension -> {
            MetadataOperator metadata = extension.getMetadata();
            // Works on a mutable copy because the annotations may be null. The copy is set back on
            // the metadata before the update.
            Map<String, String> annotations = metadata.getAnnotations() == null
                ? new HashMap<>()
                : new HashMap<>(metadata.getAnnotations());
            var normalizedStoreAppName = storeAppName.trim();
            var currentStoreAppName = normalizeStoreAppName(annotations.get(STORE_APP_ID));
            // This check runs before the expected-name comparison, so binding to the name already
            // stored returns false even when the expected value is stale.
            if (normalizedStoreAppName.equals(currentStoreAppName)) {
                return Mono.just(false);
            }
            // The conflict carries the current name, or an empty string when unbound, together
            // with the requested trimmed name.
            if (!Objects.equals(normalizeStoreAppName(expectedStoreAppName), currentStoreAppName)) {
                return Mono.error(new StoreBindingConflictException(
                    currentStoreAppName == null ? "" : currentStoreAppName,
                    normalizedStoreAppName
                ));
            }
            annotations.put(STORE_APP_ID, normalizedStoreAppName);
            metadata.setAnnotations(annotations);
            // Persists the whole extension, and an update failure comes out as an error from the
            // returned Mono.
            return extensionClient.update(extension).thenReturn(true);
        });
    }

    /**
     * Shared by getAnnotations and bind. It returns the raw extension so its metadata can be read
     * or changed, and turns an absent or deleting one into InstalledAppNotFoundException.
     */
    private Mono<? extends Extension> fetch(InstalledAppKind kind, String name) {
        var extension = kind == InstalledAppKind.PLUGIN
            ? extensionClient.fetch(Plugin.class, name)
            : extensionClient.fetch(Theme.class, name);
        return extension.filter(this::isNotDeleting)
            .switchIfEmpty(Mono.error(new InstalledAppNotFoundException()));
    }

    private boolean isNotDeleting(Extension extension) {
        return extension.getMetadata().getDeletionTimestamp() == null;
    }

    private boolean hasStoreAppName(MetadataOperator metadata) {
        return hasText(readStoreAppName(metadata));
    }

    /**
     * Returns null when there are no annotations, no binding key, or only whitespace; otherwise it
     * returns the trimmed value.
     */
    private String readStoreAppName(MetadataOperator metadata) {
        var annotations = metadata.getAnnotations();
        if (annotations == null) {
            return null;
        }
        return normalizeStoreAppName(annotations.get(STORE_APP_ID));
    }

    private String normalizeStoreAppName(@Nullable String storeAppName) {
        return hasText(storeAppName) ? storeAppName.trim() : null;
    }

    /**
     * Development mode comes from the runtime-mode annotation, and the two license flags come from
     * the annotations through the license policies. The plugin phase is null when the plugin has
     * no status yet.
     */
    private InstalledApp toInstalledPlugin(Plugin plugin) {
        var metadata = plugin.getMetadata();
        var spec = plugin.getSpec();
        var annotations = metadata.getAnnotations();
        return new InstalledApp(
            InstalledAppKind.PLUGIN,
            metadata.getName(),
            displayName(spec.getDisplayName(), metadata.getName()),
            readStoreAppName(metadata),
            spec.getVersion(),
            annotations != null && "dev".equals(annotations.get(PLUGIN_RUNTIME_MODE)),
            new InstalledPluginState(spec.getEnabled(),
                plugin.getStatus() == null ? null : plugin.getStatus().getPhase()),
            InstalledPaymentModelPolicy.requiresLicense(annotations),
            LicenseEnforcementPolicy.isSoft(annotations)
        );
    }

    /**
     * Themes carry no plugin state and use the constructor that leaves softEnforcement false.
     * Their development mode comes from the status flag rather than an annotation.
     */
    private InstalledApp toInstalledTheme(Theme theme) {
        var metadata = theme.getMetadata();
        var spec = theme.getSpec();
        return new InstalledApp(
            InstalledAppKind.THEME,
            metadata.getName(),
            displayName(spec.getDisplayName(), metadata.getName()),
            readStoreAppName(metadata),
            spec.getVersion(),
            isThemeInDevelopment(theme),
            null,
            InstalledPaymentModelPolicy.requiresLicense(metadata.getAnnotations())
        );
    }

    private boolean isThemeInDevelopment(Theme theme) {
        var status = theme.getStatus();
        // Boolean.TRUE.equals treats a null inDevelopment as false.
        return status != null && Boolean.TRUE.equals(status.getInDevelopment());
    }

    /**
     * Falls back to the metadata name when the spec display name is null or blank.
     */
    private String displayName(String displayName, String name) {
        return hasText(displayName) ? displayName : name;
    }
}
