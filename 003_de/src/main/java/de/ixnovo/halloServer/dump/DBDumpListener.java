package de.ixnovo.halloServer.dump;

/** Told of the progress of a dump; it may throw to stop it. */
public interface DBDumpListener {
    void onProgress(String message, int processedTableCount, int totalTableCount, int processedRecordCount, int totalRecordCount);
}
