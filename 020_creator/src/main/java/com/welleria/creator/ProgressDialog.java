/*
 * Every public method posts its work with Platform.runLater. Worker threads therefore never touch
 * the controls, and the posted tasks run in call order. stage() builds the window lazily on the FX
 * thread and makes the main stage its owner. show only sets the texts; open makes the window
 * visible.
 */
package com.welleria.creator;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.springframework.stereotype.Component;

/**
 * A small window with a message and a progress bar for downloads. Its methods may be called
 * from any thread.
 */
@Component
public class ProgressDialog {
    private final MainStageInitializer mainStageInitializer;
    private final Label messageLabel = new Label();
    private final ProgressBar progressBar = new ProgressBar(0);
    private Stage dialogStage;

    public ProgressDialog(MainStageInitializer mainStageInitializer) {
        this.mainStageInitializer = mainStageInitializer;
    }

    /**
     * Sets title and message; the third argument is not used.
     */
    public void show(String title, String message, Object unused) {
        Platform.runLater(() -> {
            stage().setTitle(title);
            messageLabel.setText(message);
        });
    }

    public void open() {
        Platform.runLater(() -> stage().show());
    }

    public void close() {
        Platform.runLater(() -> {
            // If neither show nor open has run, no stage exists yet and there is nothing to hide.
            if (dialogStage != null) {
                dialogStage.hide();
            }
        });
    }

    public void setProgress(int percent) {
        // Maps a percent onto the bar's 0 to 1 range, so 45 becomes 0.45. A negative percent makes
        // the bar indeterminate, and anything above 100 shows as full.
        Platform.runLater(() -> progressBar.setProgress(percent / 100.0));
    }

    private Stage stage() {
        if (dialogStage == null) {
            progressBar.setPrefWidth(360);
            VBox box = new VBox(10, messageLabel, progressBar);
            box.setPadding(new Insets(16));
            dialogStage = new Stage();
            dialogStage.initOwner(mainStageInitializer.getStage());
            dialogStage.setScene(new Scene(box));
        }
        return dialogStage;
    }
}
