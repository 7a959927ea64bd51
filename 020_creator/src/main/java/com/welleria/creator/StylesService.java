/*
 * Fills a multi-select list from a styles JSON file through ModelDownloader.loadStyles and
 * preselects the styles already held by GenerationService2. On OK it replaces that style list with
 * the selection and asks the registered ActiveStyleController, if any, to redraw. showStyles reads
 * the file in the styles folder. showDefaultStyles first copies the bundled JSON resource to a
 * temporary file, because loadStyles takes a File.
 */
package com.welleria.creator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Lets the user pick the styles that are added to the prompt: the downloaded presets, or the
 * default ones shipped with the app when the download failed.
 */
@Slf4j
@Component
public class StylesService {
    private final ModelDownloader modelDownloader;
    private final GenerationService2 promptState;
    private final MainStageInitializer mainStageInitializer;
    /**
     * Set by register. While it is null, choosing OK updates the styles without any redraw.
     */
    private ActiveStyleController activeStyles;

    public StylesService(ModelDownloader modelDownloader, GenerationService2 promptState, MainStageInitializer mainStageInitializer) {
        this.modelDownloader = modelDownloader;
        this.promptState = promptState;
        this.mainStageInitializer = mainStageInitializer;
    }

    public void register(ActiveStyleController controller) {
        this.activeStyles = controller;
    }

    public void showStyles() {
        chooseFrom(new File(AppSettings.STYLES_DIR + "styles.json"));
    }

    public void showDefaultStyles() {
        try (InputStream in = getClass().getResourceAsStream("/styles/default-styles.json")) {
            Path file = Files.createTempFile("default-styles", ".json");
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            // chooseFrom blocks in showAndWait until the dialog closes, so the temporary file is
            // deleted only after the list was loaded and the choice was made.
            chooseFrom(file.toFile());
            Files.deleteIfExists(file);
        } catch (IOException e) {
            log.error("Could not read the default styles", e);
        }
    }

    private void chooseFrom(File stylesJson) {
        ObservableList<StylePreset> presets = FXCollections.observableArrayList();
        modelDownloader.loadStyles(stylesJson, presets);
        ListView<StylePreset> list = new ListView<>(presets);
        list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        list.setPrefSize(320, 240);
        // Preselection matches stored styles against the loaded presets with equals. Every stored
        // element must be a StylePreset, or the cast throws.
        for (Object style : promptState.getStyles()) {
            list.getSelectionModel().select((StylePreset) style);
        }
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.initOwner(mainStageInitializer.getStage());
        dialog.setTitle(mainStageInitializer.getUiBundle().getString("title.styles"));
        dialog.getDialogPane().setContent(list);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.setResizable(true);
        // Only OK saves; Cancel or closing the window leaves the styles untouched. setAll replaces
        // the whole list, so deselected styles are dropped.
        if (dialog.showAndWait().filter(ButtonType.OK::equals).isPresent()) {
            promptState.getStyles().setAll(list.getSelectionModel().getSelectedItems());
            if (activeStyles != null) {
                activeStyles.refreshLayout();
            }
        }
    }
}
