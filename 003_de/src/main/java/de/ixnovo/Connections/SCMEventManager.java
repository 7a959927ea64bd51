package de.ixnovo.Connections;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Service control events of the program: its listeners are told {@code serviceShutdown} when the
 * program (the JVM) shuts down.
 */
public final class SCMEventManager {
    /** Event number of a shutdown. */
    public static final int SHUTDOWN = 0;

    private static final SCMEventManager INSTANCE = new SCMEventManager();

    private final List<ISCMEventListener> listeners = new CopyOnWriteArrayList<>();

    private SCMEventManager() {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (ISCMEventListener l : listeners) l.serviceShutdown(SHUTDOWN);
        }, "SCMEventManager"));
    }

    public static SCMEventManager getInstance() {
        return INSTANCE;
    }

    public void addSCMEventListener(ISCMEventListener listener) {
        listeners.add(listener);
    }
}
