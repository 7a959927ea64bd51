package com.welleria.creator;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;

/**
 * A dialog window of the main stage. Its FXML names the subclass as controller, which the Spring
 * context hands back, and is loaded on the first show; the window is then kept, with its values.
 */
public abstract class BaseDialogController {
    private final Resource fxml;
    private final ApplicationContext applicationContext;
    protected final MainStageInitializer mainStageInitializer;
    private final String title;
    private boolean modal;
    private Stage dialogStage;

    protected BaseDialogController(Resource fxml, ApplicationContext applicationContext,
                                   MainStageInitializer mainStageInitializer, String title) {
        this.fxml = fxml;
        this.applicationContext = applicationContext;
        this.mainStageInitializer = mainStageInitializer;
        this.title = title;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public void show() {
        if (!mainStageInitializer.getStage().isShowing()) {
            // Opened while the main window is still being built: shown once it is up.
            Platform.runLater(this::open);
            return;
        }
        open();
    }

    private void open() {
        if (dialogStage == null) {
            FXMLLoader loader = new FXMLLoader(null, mainStageInitializer.getUiBundle());
            loader.setControllerFactory(applicationContext::getBean);
            try {
                loader.setLocation(fxml.getURL());
                dialogStage = new Stage();
                dialogStage.setScene(new Scene(loader.load()));
            } catch (IOException e) {
                dialogStage = null;
                throw new UncheckedIOException(e);
            }
            dialogStage.setTitle(title);
            dialogStage.initOwner(mainStageInitializer.getStage());
            dialogStage.initModality(modal ? Modality.WINDOW_MODAL : Modality.NONE);
        }
        dialogStage.show();
        dialogStage.toFront();
    }

    public void close() {
        if (dialogStage != null) {
            dialogStage.hide();
        }
    }
}
