package com.elverel.utils.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delete files and directories older than a given time.
 */
public class FileDeleteVisitor extends SimpleFileVisitor<Path>
{
    /**
     * A prefix for Windows UNC paths, used in the various scenarios when we
     * need to force actions on Windows regardless of whether or not path is
     * too long or has trailing periods, etc.
     */
    private static final String WINDOWS_UNC_PREFIX = "\\\\?\\";

    /**
     * An org.slf4j.Logger for your perusal
     */
    protected final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * The root directory being examined.
     */
    protected final Path m_root;

    /**
     * The oldest modified time allowed on files. Otherwise they are deleted.
     */
    private FileTime m_oldestModifiedTime;

    /**
     * Matched against bare file names only, at any depth under the root.
     */
    private final Collection<String> m_keepFilenames;

    /**
     * The number of files that were deleted
     */
    protected int m_deletedFiles = 0;

    /**
     * The approximate number of bytes of data that were deleted
     */
    protected long m_deletedBytes = 0;

    /**
     * The number of files and directories that couldn't be deleted
     */
    protected int m_errorCount = 0;

    /**
     * Create a new instance with a fixed cutoff time.
     *
     * @param root The root directory being examined
     * @param cutoffTime Files modified or accessed before this time will be deleted.
     */
    public FileDeleteVisitor( final Path root, final FileTime cutoffTime )
    {
        this(root, cutoffTime, Collections.emptySet());
    }

    /**
     * Create a new instance with a fixed cutoff time.
     *
     * @param root The root directory being examined
     * @param cutoffTime Files modified or accessed before this time will be deleted.
     * @param keepFilenames Names of files that are never deleted
     */
    public FileDeleteVisitor( final Path root, final FileTime cutoffTime, final Collection<String> keepFilenames )
    {
        m_root = root;
        m_oldestModifiedTime = cutoffTime;
        m_keepFilenames = keepFilenames;
    }

    /**
     * Delete the file passed in if both its modified and access times are older than the
     * cutoff and it isn't one of the files to keep.
     * Don't stop deleting files on error.
     *
     * {@inheritDoc}
     */
    @Override
    public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) throws IOException
    {
        // A file is only deleted if BOTH its modification AND access times are older than the cutoff.
        final boolean modifiedTimeExpired = m_oldestModifiedTime.compareTo(attrs.lastModifiedTime()) > 0;
        // Both times are compared with the same cutoff as the modified time.
        final boolean accessTimeExpired = m_oldestModifiedTime.compareTo(attrs.lastAccessTime()) > 0;

        if ( modifiedTimeExpired && accessTimeExpired && !isFileToKeep(file) )
        {
            try
            {
                Files.delete(file);
                m_logger.info(String.format("Deleted file: %s (%d KB), modifiedTime: %s, accessTime: %s,",
                    file.toAbsolutePath().toString(),
                    attrs.size() / 1024L,
                    attrs.lastModifiedTime() != null ? attrs.lastModifiedTime().toString() : null,
                    attrs.lastAccessTime() != null ? attrs.lastAccessTime().toString() : null));

                m_deletedFiles++;
                m_deletedBytes += attrs.size();
            }
            catch ( IOException exc )
            {
                // A retry that succeeds counts as a deletion; if the retry also fails, it is the
                // first exception's message that gets logged.
                if ( retryFailedFileDeletionOnWindows(file) )
                {
                    m_logger.info(String.format("Deleted file on retry: %s (%d KB)",
                        file.toAbsolutePath().toString(), attrs.size() / 1024L));

                    m_deletedFiles++;
                    m_deletedBytes += attrs.size();
                }
                else
                {
                    m_logger.info(String.format("Failed to delete file '%s' (%d KB): %s",
                        file.toAbsolutePath().toString(), attrs.size() / 1024L, exc.getMessage()));
                    m_errorCount++;
                }
            }
        }

        return FileVisitResult.CONTINUE;
    }

    /**
     * An inaccessible file was detected. Keep going.
     *
     * {@inheritDoc}
     */
    @Override
    public FileVisitResult visitFileFailed( Path file, IOException exc ) throws IOException
    {
        m_logger.info(String.format("Failed to visit file '%s': %s", file.toAbsolutePath().toString(), exc.getMessage()));

        m_errorCount++;
        return FileVisitResult.CONTINUE;
    }

    /**
     * These get visited from bottom up, so delete the entry if we can.
     *
     * {@inheritDoc}
     */
    @Override
    public FileVisitResult postVisitDirectory( Path dir, IOException unused ) throws IOException
    {
        try
        {
            // The root itself is never removed, even when it is empty and old.
            if (!Files.isSameFile(m_root, dir))
            {
                BasicFileAttributes attrs = Files.readAttributes(dir, BasicFileAttributes.class);
                // Directories are judged by modified time only; access time is ignored here.
                if ( m_oldestModifiedTime.compareTo(attrs.lastModifiedTime()) > 0 )
                {
                    try
                    {
                        Files.delete(dir);

                        m_logger.info(String.format("Deleted directory: %s", dir.toAbsolutePath().toString()));
                    }
                    catch ( DirectoryNotEmptyException ignored )
                    {
                        //Skipping this directory
                    }
                }
            }
        }
        catch ( IOException exc )
        {
            // This also catches failures from isSameFile or readAttributes, not just from
            // deletion.
            if ( !retryFailedDirectoryDeletionOnWindows(dir) )
            {
                m_logger.info(String.format("Failed to delete directory '%s': %s", dir.toAbsolutePath().toString(), exc.getMessage()));
                m_errorCount++;
            }
        }

        return FileVisitResult.CONTINUE;
    }

    /**
     * Produces text describing the results.
     * @return A summary of what was deleted.
     */
    public String results()
    {
        return String.format("Purged %d KB and %d files with %d files/directories that couldn't be deleted.",
                             m_deletedBytes / 1024L, m_deletedFiles, m_errorCount);
    }

    /**
     * On Windows, if file deletion failed, try again with the UNC-prefixed path
     * that bypasses the Windows path length limitation.
     *
     * @param file the file whose deletion failed
     * @return true if the file was successfully deleted on retry
     */
    private boolean retryFailedFileDeletionOnWindows(Path file)
    {
        // The normalized path must be absolute for the prefix to form a valid long path; a
        // relative path that is given will not resolve as the caller meant.
        if (SystemUtils.IS_OS_WINDOWS)
        {
            // UNC format does not allow slashes, so normalize the path before adding UNC prefix
            return new File(WINDOWS_UNC_PREFIX + FilenameUtils.normalize(file.toString())).delete();
        }

        return false;
    }

    /**
     * On Windows, if directory deletion failed, try again with the UNC-prefixed path
     * that bypasses the Windows path length limitation.
     *
     * @param dir the directory whose deletion failed
     * @return true if the directory was successfully deleted on retry
     * @throws IOException if a canonical path can't be determined
     */
    private boolean retryFailedDirectoryDeletionOnWindows(Path dir) throws IOException
    {
        if (!SystemUtils.IS_OS_WINDOWS)
            return false;

        // never try to delete root dir
        if (m_root.toFile().getCanonicalPath().equalsIgnoreCase(dir.toFile().getCanonicalPath()))
            return false;

        String uncPath = WINDOWS_UNC_PREFIX + FilenameUtils.normalize(dir.toString());

        File directory = new File(uncPath);
        // The cutoff is checked again because this path can be reached from an attribute-read
        // failure before the age test ever ran.
        return (m_oldestModifiedTime.compareTo(FileTime.fromMillis(directory.lastModified())) > 0) && directory.delete();
    }

    private boolean isFileToKeep(final Path path)
    {
        // Directories are never protected by name; only regular files are.
        return path.toFile().isFile() && m_keepFilenames.contains(path.getFileName().toString());
    }
}
