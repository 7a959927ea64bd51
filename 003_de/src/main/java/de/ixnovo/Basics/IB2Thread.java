package de.ixnovo.Basics;

/** A job running on its own thread that shows its progress and can be cancelled (e.g. B2ProgressBar). */
public interface IB2Thread {
    boolean isCancelled();

    void stop();
}
