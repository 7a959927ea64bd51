package com.elverel.utils.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * This provides some common filesystem/file/path functions.
 */
public class PathHelper
{
    /**
     * Determines if the outer directory contains the inner file
     *
     * @param parent Outer path
     * @param child  Inner file, which is assumed to be a file path
     * @return True if outer directory contains the inner file
     */
    public static boolean isChildOf(final Path parent, final Path child)
    {
        // Normalizing removes "." and ".." so that "dest/../x" is not counted as a child of
        // "dest".
        Path absoluteParent = parent.toAbsolutePath().normalize();
        Path absoluteChild = child.toAbsolutePath().normalize();
        return isChildOfImpl(absoluteParent, absoluteChild);
    }

    private static boolean isChildOfImpl(final Path parent, final Path child)
    {
        // A child must have more name elements than its parent; an equal path is never a child of
        // itself.
        if (parent.getNameCount() >= child.getNameCount())
            return false;

        Path childParent = child.getParent();
        if (childParent == null)
            return false;

        // This walks up one level at a time, so a match at any ancestor depth counts.
        return isSameFilePath(parent, childParent) ||
            isChildOfImpl(parent, childParent);
    }

    private static boolean isSameFilePath(final Path path1, final Path path2)
    {
        try
        {
            // isSameFile also matches through links; it fails when a path does not exist, which is
            // common for targets not yet written.
            return Files.isSameFile(path1, path2);
        }
        catch (IOException ex)
        {
            // If the filesystem cannot compare the paths, the already-normalized paths are
            // compared textually.
            return path1.equals(path2);
        }
    }
}
