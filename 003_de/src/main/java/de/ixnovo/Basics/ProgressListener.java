package de.ixnovo.Basics;

/** Told how far a long job has come (message, records done, records in all; 0: not known). */
public interface ProgressListener {
    void onProgress(String message, int processedRecordCount, int totalRecordCount);
}
