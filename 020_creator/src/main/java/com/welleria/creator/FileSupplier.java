package com.welleria.creator;

/**
 * DropTargetBinder casts the result to File, so return a File or null.
 */
public interface FileSupplier {
    /**
     * Calls the registered callback to supply a file.
     *
     * @return The result object of calling the callback
     */
    Object call();
}
