// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension.controller;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import run.halo.app.extension.Extension;
import run.halo.app.extension.ExtensionClient;

/**
 * Builds the controller of a reconciler: it watches the extensions of one type and reconciles
 * each one that is new or changed since its last run (changes the reconciler makes itself do not
 * count), and each one whose asked retry time has come.
 */
public class ControllerBuilder {

    private static final Logger log = LoggerFactory.getLogger(ControllerBuilder.class);

    private static final Duration WATCH_INTERVAL = Duration.ofMillis(200);

    private static final Duration ERROR_RETRY = Duration.ofSeconds(5);

    private final Reconciler<Reconciler.Request> reconciler;

    private final ExtensionClient client;

    private Class<? extends Extension> type;

    public ControllerBuilder(Reconciler<Reconciler.Request> reconciler, ExtensionClient client) {
        this.reconciler = reconciler;
        this.client = client;
    }

    public ControllerBuilder extension(Extension extension) {
        this.type = extension.getClass();
        return this;
    }

    public Controller build() {
        Objects.requireNonNull(type, "extension");
        return new WatchingController();
    }

    private class WatchingController implements Controller {

        private final Map<String, Long> reconciledVersions = new ConcurrentHashMap<>();

        private final Map<String, Instant> retries = new ConcurrentHashMap<>();

        private ScheduledExecutorService executor;

        @Override
        public void start() {
            executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                var thread = new Thread(runnable, type.getSimpleName() + "-controller");
                thread.setDaemon(true);
                return thread;
            });
            // Polls the full list every 200 ms on this one daemon thread, where the host's
            // controller is driven by watched store events.
            executor.scheduleWithFixedDelay(this::pass, 0, WATCH_INTERVAL.toMillis(),
                TimeUnit.MILLISECONDS);
        }

        @Override
        public void dispose() {
            if (executor != null) {
                executor.shutdown();
            }
        }

        private void pass() {
            var now = Instant.now();
            for (var extension : client.list(type, null, null)) {
                var name = extension.getMetadata().getName();
                var retryAt = retries.get(name);
                var changed = !Objects.equals(reconciledVersions.get(name),
                    extension.getMetadata().getVersion());
                if (changed || (retryAt != null && !retryAt.isAfter(now))) {
                    run(name);
                }
            }
        }

        private void run(String name) {
            retries.remove(name);
            try {
                var result = reconciler.reconcile(new Reconciler.Request(name));
                if (result != null && result.reEnqueue()) {
                    var after = result.retryAfter() == null ? Duration.ZERO : result.retryAfter();
                    retries.put(name, Instant.now().plus(after));
                }
            } catch (RuntimeException e) {
                log.warn("Failed to reconcile {} {}", type.getSimpleName(), name, e);
                retries.put(name, Instant.now().plus(ERROR_RETRY));
            }
            client.fetch(type, name).ifPresentOrElse(
                extension -> reconciledVersions.put(name, extension.getMetadata().getVersion()),
                () -> reconciledVersions.remove(name));
        }
    }
}
