/*
 * The main screen's modes, each bound to a mode_ button in main.fxml.
 */
package com.welleria.creator.utils;

public enum ApplicationMode {
    TEXT_TO_IMAGE, IMAGE_TO_IMAGE, INPAINT
}
