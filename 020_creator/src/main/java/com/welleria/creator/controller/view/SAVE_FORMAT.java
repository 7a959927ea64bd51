package com.welleria.creator.controller.view;

/**
 * SD saves the result as it is, HD saves it upscaled.
 */
public enum SAVE_FORMAT {
    SD, HD
}
