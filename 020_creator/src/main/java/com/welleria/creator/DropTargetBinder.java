/*
 * Turns a JavaFX node into a file drop zone that can also be clicked. It swaps the node's id
 * between a default id and a dropping id, so a stylesheet can show hover feedback. A drop hands
 * the first dragged file to the callback, and a click asks the optional supplier for a file.
 */
package com.welleria.creator;

import java.io.File;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

public class DropTargetBinder {

    private DropTargetBinder() {}

    public static void bindDropTarget(Node dropTarget,
                                     FileCallback callback,
                                     FileSupplier fileSupplier) {
        // Resets the id at bind time, so the node starts in the default style.
        dropTarget.setId("dropRect-default");

        // Drag over
        dropTarget.setOnDragOver(event -> {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasFiles()) {
                // A drop is only delivered if the drag-over accepts a transfer mode, so drags
                // without files can never drop.
                event.acceptTransferModes(TransferMode.COPY);
            }
            event.consume();
        });

        // Drag entered
        dropTarget.setOnDragEntered(event -> {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasFiles()) {
                dropTarget.setId("dropRect-dropping");
            }
            event.consume();
        });

        // Drag exited
        dropTarget.setOnDragExited(event -> {
            // This always resets, including after a completed drop, because an exit follows the
            // drop.
            dropTarget.setId("dropRect-default");
            event.consume();
        });

        // Drag dropped
        dropTarget.setOnDragDropped(event -> {
            Dragboard dragboard = event.getDragboard();
            boolean success = false;
            if (dragboard.hasFiles()) {
                List<File> files = dragboard.getFiles();
                if (!files.isEmpty()) {
                    // Only the first file is used, and any others in the drag are ignored.
                    callback.call(files.get(0));
                    success = true;
                }
            }
            // Tells the drag source whether the drop was taken.
            event.setDropCompleted(success);
            event.consume();
        });

        // On mouse click
        // Asks the supplier for a file and passes it to the callback
        dropTarget.setOnMouseClicked(event -> {
            if (fileSupplier != null) {
                // A null supplier makes clicks do nothing, and a null result is passed to the
                // callback unchanged.
                File selectedFile = (File) fileSupplier.call();
                callback.call(selectedFile);
            }
        });
    }
}
