/*
 * Shows an information alert over the main stage, titled and headed from the UI bundle, whose text
 * is the bundle's about pattern filled with the configured version.
 */
package com.welleria.creator;

import java.text.MessageFormat;

import javafx.scene.control.Alert;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Shows the name and version of the app.
 */
@Component
public class AboutDialog {
    private final MainStageInitializer mainStageInitializer;
    private final String version;

    public AboutDialog(MainStageInitializer mainStageInitializer, @Value("${com.deepartcreator.version}") String version) {
        this.mainStageInitializer = mainStageInitializer;
        this.version = version;
    }

    public void show() {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        // Owning the alert by the main stage keeps it above that window.
        alert.initOwner(mainStageInitializer.getStage());
        alert.setTitle(mainStageInitializer.getUiBundle().getString("title.about"));
        alert.setHeaderText(mainStageInitializer.getUiBundle().getString("title.main"));
        // MessageFormat fills the pattern's first argument, {0}, with the version.
        alert.setContentText(MessageFormat.format(mainStageInitializer.getUiBundle().getString("text.about"), version));
        alert.show();
    }
}
