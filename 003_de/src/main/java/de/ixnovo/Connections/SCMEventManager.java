package de.ixnovo.Connections;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Service control events of the program: with no Windows service control here, its listeners are
 * told {@code serviceShutdown} when the program's main thread has ended (so that their threads let
 * the JVM end) and when the JVM shuts down.
 */
public final class SCMEventManager {
    /** Event number of a shutdown. */
    public static final int SHUTDOWN = 0;

    private static final SCMEventManager INSTANCE = new SCMEventManager();

    private final List<ISCMEventListener> listeners = new CopyOnWriteArrayList<>();

    private SCMEventManager() {
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown, "SCMEventManager"));
        Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("main")).findFirst().ifPresent(main -> {
            Thread watcher = new Thread(() -> {
                try {
                    main.join();
                    shutdown();
                } catch (InterruptedException e) {
                    // no event
                }
            }, "SCMEventManager");
            watcher.setDaemon(true);
            watcher.start();
        });
    }

    private void shutdown() {
        for (ISCMEventListener l : listeners) l.serviceShutdown(SHUTDOWN);
    }

    public static SCMEventManager getInstance() {
        return INSTANCE;
    }

    public void addSCMEventListener(ISCMEventListener listener) {
        listeners.add(listener);
    }
}
