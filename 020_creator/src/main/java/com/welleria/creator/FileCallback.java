package com.welleria.creator;

/**
 * DropTargetBinder passes a File here, or whatever its supplier returned, including null.
 */
public interface FileCallback {
    /**
     * Calls the callback function with the provided file.
     *
     * @param filePath the file to be processed.
     */
    void call(Object filePath);
}
