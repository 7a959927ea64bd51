/*
 * Keeps the toolbar images in static fields, each exposed through a static getter that Lombok
 * generates. The getters return null until initialize has run. initialize loads every image from a
 * path with no scheme, which JavaFX Image resolves against the classpath. Each call loads fresh
 * Image objects and replaces the earlier ones, so nodes that already hold an old image keep
 * showing it.
 */
package com.welleria.creator;

import javafx.scene.image.Image;

import lombok.Getter;

/**
 * Helper class to load toolbar icons.
 */
public class ToolbarIcons {
    @Getter
    private static Image textToImageIcon;
    @Getter
    private static Image imageToImageIcon;
    @Getter
    private static Image inpaintIcon;
    @Getter
    private static Image textToImageSelectedIcon;
    @Getter
    private static Image imageToImageSelectedIcon;
    @Getter
    private static Image inpaintSelectedIcon;
    @Getter
    private static Image brushIcon;
    @Getter
    private static Image brushSelectedIcon;
    @Getter
    private static Image eraserIcon;
    @Getter
    private static Image eraserSelectedIcon;
    @Getter
    private static Image undoIcon;
    @Getter
    private static Image undoSelectedIcon;
    @Getter
    private static Image redoIcon;
    @Getter
    private static Image redoSelectedIcon;
    @Getter
    private static Image moveIcon;
    @Getter
    private static Image moveSelectedIcon;
    @Getter
    private static Image diceIcon;
    @Getter
    private static Image diceSelectedIcon;
    @Getter
    private static Image saveIcon;
    /**
     * Save and burger have no selected variant, unlike the tools around them.
     */
    @Getter
    private static Image burgerIcon;
    @Getter
    private static Image wandIcon;
    @Getter
    private static Image wandSelectedIcon;

    /**
     * Helper class for creating toolbar icons.
     */
    private ToolbarIcons() {
    }

    /**
     * Initializes the toolbar icons.
     */
    static public void initialize() {
        // Load toolbar icons for unselected mode.
        textToImageIcon = new Image("images/text-to-image.png");
        // Unselected and selected images are kept in parallel pairs, so a button can swap between
        // them when its mode changes.
        imageToImageIcon = new Image("images/image-to-image.png");
        inpaintIcon = new Image("images/inpaint.png");
        // Load toolbar icons for selected mode.
        textToImageSelectedIcon = new Image("images/text-to-image-selected.png");
        imageToImageSelectedIcon = new Image("images/image-to-image-selected.png");
        inpaintSelectedIcon = new Image("images/inpaint-selected.png");
        // Load the icons.
        brushIcon = new Image("images/brush-fill.png");
        brushSelectedIcon = new Image("images/brush-fill-selected.png");
        eraserIcon = new Image("images/eraser-fill.png");
        eraserSelectedIcon = new Image("images/eraser-fill-selected.png");
        // The dice pair uses underscore file names, while brush and eraser use hyphens, so the
        // names must match each file exactly.
        diceIcon = new Image("images/icon_dice.png");
        diceSelectedIcon = new Image("images/icon_dice_selected.png");
        saveIcon = new Image("images/save.png");
        // Loaded without a selected variant, matching the single field above.
        burgerIcon = new Image("images/burger.png");
        // Load the wand icons.
        wandIcon = new Image("images/wand.png");
        // Each selected image sits directly after its plain counterpart, which keeps the pairs
        // easy to check.
        wandSelectedIcon = new Image("images/wand_selected.png");
        // Load the undo icons.
        undoIcon = new Image("images/undo.png");
        undoSelectedIcon = new Image("images/undo_selected.png");
        // Load the redo icons.
        redoIcon = new Image("images/redo.png");
        redoSelectedIcon = new Image("images/redo_selected.png");
        // Load the move icons.
        moveIcon = new Image("images/move.png");
        // This is the last assignment, so every getter returns an image only once this line has
        // run.
        moveSelectedIcon = new Image("images/move_selected.png");
    }
}
