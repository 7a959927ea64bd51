package com.welleria.creator;

import java.awt.image.BufferedImage;

/**
 * The prompt and input image an instant generation reads; GenerationService2 holds them.
 */
public interface GenerationInputState {
    String getPromptWithStyles();

    String getUserPrompt();

    BufferedImage getInputImage();
}
