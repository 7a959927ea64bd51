/*
 * Keeps a flow pane of buttons in step with the prompt's style list: any change to the list
 * rebuilds every button, and clicking one removes its style, which triggers that rebuild.
 */
package com.welleria.creator;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

/**
 * The styles panel under the prompt: one button per active style, a click removes it.
 */
public class ActiveStyleController {
    @FXML
    private FlowPane activeStylesPane;
    private GenerationService2 promptState;

    /**
     * Must run after FXML injection, since refreshLayout writes into activeStylesPane.
     */
    public void setPromptState(GenerationService2 promptState) {
        this.promptState = promptState;
        promptState.getStyles().addListener((ListChangeListener<Object>) change -> refreshLayout());
        refreshLayout();
    }

    public void refreshLayout() {
        activeStylesPane.getChildren().clear();
        for (Object style : promptState.getStyles()) {
            Button chip = new Button(style + "  \u2715");
            // remove drops only the first equal entry.
            chip.setOnAction(e -> promptState.getStyles().remove(style));
            activeStylesPane.getChildren().add(chip);
        }
    }
}
