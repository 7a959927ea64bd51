/*
 * Builds a licence-key window owned by the main stage on its first show and reuses it afterwards.
 * The key field starts with the API key from the device settings. Activate reads the field on the
 * FX thread, runs LicenseService.checkLicense on the BackgroundTaskRunner, and uses
 * Platform.runLater to show the described response and re-enable the button. preload runs the
 * stored-licence check in the same background way, so isActivated may already be set when the
 * window is first built.
 */
package com.welleria.creator;

import com.welleria.creator.license.LicenseResponse;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.springframework.stereotype.Component;

/**
 * Enters and checks a licence key; the answer of LicenseService is shown as its message.
 */
@Component
public class LicenseDialog {
    private final LicenseService licenseService;
    private final BackgroundTaskRunner executor;
    private final MainStageInitializer mainStageInitializer;
    private Stage dialogStage;
    private TextField keyField;
    private Label statusLabel;
    private Button activateButton;

    public LicenseDialog(LicenseService licenseService, BackgroundTaskRunner executor, MainStageInitializer mainStageInitializer) {
        this.licenseService = licenseService;
        this.executor = executor;
        this.mainStageInitializer = mainStageInitializer;
    }

    /**
     * Checks the stored key in the background, so the activation state is current.
     */
    public void preload() {
        executor.submitRunnable(licenseService::checkStoredLicense);
    }

    public void show() {
        // The controls are created only once. Later calls just show and raise the same stage, so
        // the typed key and the last status remain.
        if (dialogStage == null) {
            var bundle = mainStageInitializer.getUiBundle();
            keyField = new TextField(DeviceInfo.getSettings().getApiKey());
            keyField.setId("licenseKeyField");
            keyField.setPromptText(bundle.getString("text.licenseKey"));
            // The VALID text appears only if the licence is already activated when the window is
            // first built; later shows do not refresh it.
            statusLabel = new Label(licenseService.isActivated() ? LicenseService.describe(LicenseResponse.VALID) : "");
            statusLabel.setId("licenseStatusLabel");
            activateButton = new Button(bundle.getString("button.activate"));
            activateButton.setDefaultButton(true);
            activateButton.setOnAction(e -> activate());
            Button closeButton = new Button(bundle.getString("button.close"));
            closeButton.setOnAction(e -> dialogStage.hide());
            VBox box = new VBox(10, new Label(bundle.getString("text.licenseKey")), keyField, statusLabel, new HBox(8, activateButton, closeButton));
            box.setPadding(new Insets(16));
            box.setPrefWidth(420);
            dialogStage = new Stage();
            dialogStage.initOwner(mainStageInitializer.getStage());
            dialogStage.setTitle(bundle.getString("title.license"));
            dialogStage.setScene(new Scene(box));
        }
        dialogStage.show();
        dialogStage.toFront();
    }

    private void activate() {
        String key = keyField.getText();
        // The disabled button cannot fire again while a check runs. The key is read here, on the
        // FX thread, because the worker must not touch the controls.
        activateButton.setDisable(true);
        executor.submitRunnable(() -> {
            LicenseResponse response = licenseService.checkLicense(key);
            Platform.runLater(() -> {
                statusLabel.setText(LicenseService.describe(response));
                activateButton.setDisable(false);
            });
        });
    }
}
