/*
 * Turns current/total counts into percentages for its ModelDownloader's dialog and progress text,
 * and reports only when the per-mille value rises. The downloader changes its fields between the
 * download and install phases.
 */
package com.welleria.creator;

public class ProgressTracker implements ProgressListener {
    String taskName;
    String actionText;
    String messageKey;
    int lastProgress;
    int lastLoggedPercent;
    final ModelDownloader owner;

    public ProgressTracker(ModelDownloader owner, String actionText, String taskName, String messageKey) {
        this.owner = owner;
        this.lastProgress = -1;
        this.lastLoggedPercent = 0;
        this.taskName = taskName;
        this.actionText = actionText;
        this.messageKey = messageKey;
    }

    @Override
    public void onProgress(long current, long total, Object... args) {
        // Example: 3 of 10 gives 300, shown as 30%. lastProgress starts at -1, so 0% still reports
        // once. A total of -1 (unknown length) makes the value negative, so nothing is ever
        // reported.
        int progress = (int) (((double) current / total) * 1000);
        if (progress > lastProgress) {
            lastProgress = progress;
            int percentage = progress/10;
            owner.progressDialog.setProgress(percentage);
            owner.updateProgress(messageKey, percentage);
            if (percentage > lastLoggedPercent) {
                ModelDownloader.logger.info("{} {}: {}%", actionText, taskName, percentage);
                lastLoggedPercent = percentage;
            }
        }
    }
}
