/*
 * Sets the wait cursor on the main stage's scene at start and the default cursor at stop. When the
 * stage has no scene yet, both calls do nothing.
 */
package com.welleria.creator;

import javafx.scene.Cursor;

import org.springframework.stereotype.Component;

/**
 * Shows the busy cursor over the main window while a generation runs.
 */
@Component
public class LoadingAnimation {
    private final MainStageInitializer mainStageInitializer;

    public LoadingAnimation(MainStageInitializer mainStageInitializer) {
        this.mainStageInitializer = mainStageInitializer;
    }

    public void start() {
        setCursor(Cursor.WAIT);
    }

    public void stop() {
        setCursor(Cursor.DEFAULT);
    }

    private void setCursor(Cursor cursor) {
        if (mainStageInitializer.getStage().getScene() != null) {
            mainStageInitializer.getStage().getScene().setCursor(cursor);
        }
    }
}
