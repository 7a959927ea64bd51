/*
 * Opens a modal text dialog over the main stage and trims the answer. Unless the dialog was
 * cancelled or the answer is empty, it appends the answer to the prompt or negative prompt
 * property of GenerationService2.
 */
package com.welleria.creator;

import javafx.beans.property.StringProperty;
import javafx.scene.control.TextInputDialog;

import org.springframework.stereotype.Component;

/**
 * Asks for a tag and appends it, comma separated, to the prompt or the negative prompt.
 */
@Component
public class PromptTagService {
    private final GenerationService2 promptState;
    private final MainStageInitializer mainStageInitializer;

    public PromptTagService(GenerationService2 promptState, MainStageInitializer mainStageInitializer) {
        this.promptState = promptState;
        this.mainStageInitializer = mainStageInitializer;
    }

    public void openTagDialog(boolean positive) {
        TextInputDialog dialog = new TextInputDialog();
        dialog.initOwner(mainStageInitializer.getStage());
        dialog.setHeaderText(null);
        dialog.setTitle(mainStageInitializer.getUiBundle().getString(positive ? "title.addTag" : "title.addNegativeTag"));
        dialog.showAndWait().map(String::trim).filter(tag -> !tag.isEmpty()).ifPresent(tag -> appendTag(positive ? promptState.prompt : promptState.negativePrompt, tag));
    }

    static void appendTag(StringProperty text, String tag) {
        String current = text.get();
        // A null or blank text is replaced by the tag alone. Otherwise the tag follows a comma and
        // a space, so "fox" plus "red" gives "fox, red". Duplicates are not checked.
        text.set(current == null || current.isBlank() ? tag : current + ", " + tag);
    }
}
