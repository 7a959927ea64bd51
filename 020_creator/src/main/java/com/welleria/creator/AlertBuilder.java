/*
 * Collects a message key and an optional link through chained calls; show turns them into an alert
 * on the JavaFX thread, and prototype scope gives each injection its own builder.
 */
package com.welleria.creator;

import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Builds and shows an alert whose text is the bundle entry of a key; "error." keys give an error
 * alert, the others an information. An optional link opens in the browser.
 */
@Slf4j
@Component
@Scope("prototype")
public class AlertBuilder {
    private final MainStageInitializer mainStageInitializer;
    private String key;
    private String linkText;
    private String linkUrl;

    public AlertBuilder(MainStageInitializer mainStageInitializer) {
        this.mainStageInitializer = mainStageInitializer;
    }

    public ResourceBundle getBundle() {
        return mainStageInitializer.getUiBundle();
    }

    /**
     * Resets the link fields, so a reused builder does not carry the previous alert's link into
     * the next one.
     */
    public AlertBuilder create(String key) {
        this.key = key;
        this.linkText = null;
        this.linkUrl = null;
        return this;
    }

    public AlertBuilder withKey(String key) {
        return create(key);
    }

    public AlertBuilder createAlert(String key) {
        return create(key);
    }

    public AlertBuilder message(String key) {
        return create(key);
    }

    public AlertBuilder withLink(String text, String url) {
        this.linkText = text;
        this.linkUrl = url;
        return this;
    }

    /**
     * Only logs the text; it shows nothing and leaves the builder's fields alone.
     */
    public void warn(String text) {
        log.warn(text);
    }

    public void show() {
        // Falls back to the key itself when the bundle has no entry, e.g. create("unknown.key")
        // shows unknown.key.
        String text = getBundle().containsKey(key) ? getBundle().getString(key) : key;
        // Copied into locals so a later create or withLink on this builder does not change an
        // alert still waiting in runLater.
        String url = linkUrl;
        String urlText = linkText;
        Alert.AlertType type = key.startsWith("error.") ? Alert.AlertType.ERROR : Alert.AlertType.INFORMATION;
        Runnable showing = () -> {
            Alert alert = new Alert(type);
            alert.initOwner(mainStageInitializer.getStage());
            alert.setHeaderText(null);
            VBox content = new VBox(8, new Label(text));
            if (url != null) {
                Hyperlink link = new Hyperlink(urlText);
                link.setOnAction(e -> mainStageInitializer.getApplication().getHostServices().showDocument(url));
                content.getChildren().add(link);
            }
            alert.getDialogPane().setContent(content);
            // Setting the minimum to the preferred size keeps the dialog from cutting the label
            // and link short.
            alert.getDialogPane().setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
            alert.show();
        };
        // While the main window is still being built, the alert waits until it is shown.
        if (Platform.isFxApplicationThread() && mainStageInitializer.getStage().isShowing()) {
            showing.run();
        } else {
            // Calls from background threads also land here, because JavaFX controls must be
            // created on its application thread.
            Platform.runLater(showing);
        }
    }
}
