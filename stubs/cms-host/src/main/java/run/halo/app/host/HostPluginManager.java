// Stand-in host program (not the real host CMS): the shortest start that runs the plug-in code.
package run.halo.app.host;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pf4j.ClassLoadingStrategy;
import org.pf4j.DefaultPluginLoader;
import org.pf4j.DefaultPluginManager;
import org.pf4j.DefaultPluginRepository;
import org.pf4j.PluginClassLoader;
import org.pf4j.PluginDescriptor;
import org.pf4j.PluginLoader;
import org.pf4j.PluginRepository;
import org.pf4j.PluginState;
import org.pf4j.PluginWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

import run.halo.app.core.extension.Plugin;
import run.halo.app.extension.ExtensionClient;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.extension.controller.Controller;
import run.halo.app.extension.controller.ControllerBuilder;
import run.halo.app.extension.controller.Reconciler;

/**
 * The host's plugin manager (pf4j). It loads every plugin under host.plugins-root (a folder each:
 * plugin.properties, classes/, lib/), gives each started plugin its own application context (child
 * of the host's, holding the PluginWrapper and the components under the plugin class's package),
 * starts a controller for each Reconciler bean there, and keeps a Plugin extension per plugin. A
 * plugin whose Plugin extension gets spec.enabled=false is stopped.
 */
@Component
public class HostPluginManager implements Reconciler<Reconciler.Request> {

    private static final Logger log = LoggerFactory.getLogger(HostPluginManager.class);

    private final String pluginsRoot;

    private final ApplicationContext hostContext;

    private final ReactiveExtensionClient client;

    private final ExtensionClient blockingClient;

    private final Map<String, RunningPlugin> running = new ConcurrentHashMap<>();

    private DefaultPluginManager pluginManager;

    private Controller pluginController;

    HostPluginManager(@Value("${host.plugins-root:}") String pluginsRoot,
        ApplicationContext hostContext, ReactiveExtensionClient client,
        ExtensionClient blockingClient) {
        this.pluginsRoot = pluginsRoot;
        this.hostContext = hostContext;
        this.client = client;
        this.blockingClient = blockingClient;
    }

    @EventListener(ApplicationReadyEvent.class)
    void startPlugins(ApplicationReadyEvent event) {
        if (!StringUtils.hasText(pluginsRoot) || event.getApplicationContext() != hostContext) {
            return;
        }
        pluginManager = new DefaultPluginManager(Path.of(pluginsRoot).toAbsolutePath()) {
            @Override
            protected PluginRepository createPluginRepository() {
                // Only folders with a descriptor: plugins keep their own files (configs/) here.
                var repository = new DefaultPluginRepository(getPluginsRoots());
                // Plugins are found by plugin.properties, not by the plugin.yaml manifest that
                // host plugins carry.
                repository.setFilter(dir -> dir.toPath().resolve("plugin.properties").toFile()
                    .isFile());
                return repository;
            }

            @Override
            protected PluginLoader createPluginLoader() {
                return new DefaultPluginLoader(this) {
                    @Override
                    protected PluginClassLoader createPluginClassLoader(Path pluginPath,
                        PluginDescriptor descriptor) {
                        // Host classes first: a plugin brings only its own classes and lib/.
                        return new PluginClassLoader(pluginManager, descriptor,
                            getClass().getClassLoader(), ClassLoadingStrategy.APD);
                    }
                };
            }
        };
        // Plugins are loaded and started once, here; a folder added later is not picked up, while
        // the host can install plugins at run time.
        pluginManager.loadPlugins();
        pluginManager.startPlugins();
        for (var wrapper : pluginManager.getStartedPlugins()) {
            try {
                running.put(wrapper.getPluginId(), open(wrapper));
                record(wrapper, Plugin.Phase.STARTED);
            } catch (RuntimeException e) {
                log.error("Failed to start plugin {}", wrapper.getPluginId(), e);
                record(wrapper, Plugin.Phase.FAILED);
            }
        }
        pluginController = setupWith(new ControllerBuilder(this, blockingClient));
        pluginController.start();
    }

    private RunningPlugin open(PluginWrapper wrapper) {
        var context = new AnnotationConfigApplicationContext();
        context.setParent(hostContext);
        context.setClassLoader(wrapper.getPluginClassLoader());
        context.registerBean("pluginWrapper", PluginWrapper.class, () -> wrapper);
        context.scan(ClassUtils.getPackageName(wrapper.getDescriptor().getPluginClass()));
        context.refresh();
        List<Controller> controllers = context.getBeansOfType(Reconciler.class).values().stream()
            .map(reconciler -> {
                @SuppressWarnings("unchecked")
                var typed = (Reconciler<Reconciler.Request>) reconciler;
                var controller = typed.setupWith(new ControllerBuilder(typed, blockingClient));
                controller.start();
                return controller;
            })
            .toList();
        return new RunningPlugin(context, controllers);
    }

    private void record(PluginWrapper wrapper, Plugin.Phase phase) {
        var name = wrapper.getPluginId();
        var plugin = client.fetch(Plugin.class, name).blockOptional().orElseGet(() -> {
            var created = new Plugin();
            created.getMetadata().setName(name);
            created.getSpec().setEnabled(true);
            return created;
        });
        plugin.getSpec().setDisplayName(wrapper.getDescriptor().getPluginDescription());
        plugin.getSpec().setVersion(wrapper.getDescriptor().getVersion());
        plugin.getStatus().setPhase(phase);
        plugin.getStatus().setLoadLocation(wrapper.getPluginPath().toUri());
        (plugin.getMetadata().getVersion() == null ? client.create(plugin) : client.update(plugin))
            .block();
    }

    /** The plugin application context of a started plugin, for the host's own callers. */
    public ApplicationContext pluginContext(String pluginId) {
        var plugin = running.get(pluginId);
        return plugin == null ? null : plugin.context();
    }

    /** Stops a started plugin whose Plugin extension is no longer enabled. */
    @Override
    public Result reconcile(Request request) {
        var plugin = blockingClient.fetch(Plugin.class, request.name()).orElse(null);
        // Only stopping is handled: a Plugin extension set back to enabled leaves its plugin
        // stopped until the host restarts, unlike the host, which starts enabled plugins.
        if (plugin == null || !Boolean.FALSE.equals(plugin.getSpec().getEnabled())) {
            return Result.doNotRetry();
        }
        var stopped = running.remove(request.name());
        if (stopped != null) {
            stopped.close();
            pluginManager.stopPlugin(request.name());
            plugin.getStatus().setPhase(Plugin.Phase.STOPPED);
            blockingClient.update(plugin);
            log.info("Stopped disabled plugin {}", request.name());
        }
        return Result.doNotRetry();
    }

    @Override
    public Controller setupWith(ControllerBuilder builder) {
        return builder.extension(new Plugin()).build();
    }

    @EventListener(ContextClosedEvent.class)
    void stopPlugins(ContextClosedEvent event) {
        if (event.getApplicationContext() != hostContext || pluginManager == null) {
            return;
        }
        pluginController.dispose();
        running.values().forEach(RunningPlugin::close);
        running.clear();
        if (pluginManager.getPlugins(PluginState.STARTED).size() > 0) {
            pluginManager.stopPlugins();
        }
    }

    private record RunningPlugin(AnnotationConfigApplicationContext context,
                                 List<Controller> controllers) {
        void close() {
            controllers.forEach(Controller::dispose);
            context.close();
        }
    }
}
