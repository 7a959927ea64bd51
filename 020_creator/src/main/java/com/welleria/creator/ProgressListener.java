package com.welleria.creator;

/**
 * percent is measured against maxProgress, not against 100.
 */
public interface ProgressListener {
    /**
     * This method is called to report the progress of an operation.
     *
     * @param percent the current progress of the operation
     * @param maxProgress the total progress of the operation, can be any value
     * @param params any additional optional parameters
     */
    void onProgress(long percent, long maxProgress, Object... params);
}
