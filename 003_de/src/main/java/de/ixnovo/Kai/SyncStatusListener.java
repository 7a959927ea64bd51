/*
 * Receives protocol lines and record-count progress from a sync it is registered on.
 */
package de.ixnovo.Kai;

public interface SyncStatusListener {
    void newProtocolLine(String logLine);

    void progress(String text, int currentRecNum, int maxRecs);


}
