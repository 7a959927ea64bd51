package de.ixnovo.Connections;

/** Is told when the program, run as a service, is being shut down. */
public interface ISCMEventListener {
    void serviceShutdown(int eventnr);
}
