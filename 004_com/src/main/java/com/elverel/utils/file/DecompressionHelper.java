package com.elverel.utils.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A mechanism for de-compressing a zip file.
 * <p>
 * This mechanism protects against archives designed to fill up the disk by checking the free
 * disk space before each entry and by limiting the number of entries in an archive.
 * <p>
 * Nested archives within archive entries are not extracted; they must be found by the user of
 * this mechanism, through a visitor, for further processing.
 * <p>
 * Any entry whose path resolves outside the target directory stops the extraction with a
 * {@link DangerousPathException}.
 */
public final class DecompressionHelper
{
    private DecompressionHelper()
    {
        // A static-only class
    }

    ////////////////////////////////////////////////////////////////////
    // Access to the decompression mechanism
    ////////////////////////////////////////////////////////////////////

    /**
     * De-compresses the specified zip-file to a new temporary directory.
     * @param theZipFile the file to de-compress, which should be a zip-file
     */
    public static void unzip(final File theZipFile)
    {
        unzip(theZipFile, NOOP_VISITOR);
    }

    /**
     * De-compresses the specified zip-file to the specified directory.
     * @param theZipFile the file to de-compress, which should be a zip-file
     * @param theDestination the directory to which the files will be placed
     */
    public static void unzip(final File theZipFile, final Path theDestination)
    {
        unzip(theZipFile, theDestination, NOOP_VISITOR);
    }

    /**
     * De-compresses the specified zip-file and evaluates each file entry with the visitor,
     * which can be used to mine for nested archives for further processing.
     * <p>
     * This implementation uses a new temporary directory for the decompressed files.
     *
     * @param theZipFile the file to de-compress, which should be a zip-file
     * @param theVisitor the visitor to evaluate any nested archive candidates
     */
    public static void unzip(final File theZipFile, final IFileVisitor theVisitor)
    {
        // The directory is created in the system temporary area and is never deleted here; the
        // caller never learns its path, so only the visitor can reach the extracted files.
        Path tempExtractDir = null;
        try
        {
            // A null prefix lets the platform choose the directory name.
            tempExtractDir = Files.createTempDirectory(null);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

        unzip(theZipFile, tempExtractDir, theVisitor);
    }

    /**
     * De-compresses the specified zip-file and evaluates each file entry with the visitor,
     * which can be used to mine for nested archives for further processing.
     * <p>
     * The files are extracted to the specified directory.
     *
     * @param theZipFile     the file to de-compress, which should be a zip-file
     * @param theDestination the directory to which the files will be placed
     * @param theVisitor     the visitor to evaluate any nested archive candidates
     */
    public static void unzip(final File theZipFile, final Path theDestination, final IFileVisitor theVisitor)
    {
        try
        {
            // The zip file stays open only while entries are extracted and visited, so a visitor
            // must not keep entry streams past its own call.
            try (ZipFile zipFile = new ZipFile(theZipFile))
            {
                IArchive archive = new ZipFileArchive(zipFile);
                decompress(archive, theDestination, theVisitor);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * De-compresses the specified archive to a new temporary directory, but does
     * not search for nested archives.
     * @param theArchive the archive to de-compress
     */
    public static long decompress(final IArchive theArchive)
    {
        return decompress(theArchive, NOOP_VISITOR);
    }

    /**
     * De-compresses the specified archive to a new temporary directory and evaluates
     * each file entry with the visitor, which can be used to stop evaluation early or
     * to mine for nested archives for further processing.
     *
     * @param theArchive the archive to de-compress, which should be a zip-file
     * @param theVisitor the visitor to evaluate any nested archive candidates
     */
    public static long decompress(final IArchive theArchive, final IFileVisitor theVisitor)
    {
        // A new temporary directory is made on every call and is not deleted here.
        return decompress(theArchive, createTempDirectory(), theVisitor);
    }

    /**
     * Decompresses the specified archive into the given destination without
     * searching for nested archives.
     * @param theArchive the archive to de-compress
     * @param theDestination the path to which the files are decompressed
     */
    public static long decompress(final IArchive theArchive, final Path theDestination)
    {
        return decompress(theArchive, theDestination, NOOP_VISITOR, DEFAULT_CONFIG);
    }

    /**
     * De-compresses the specified archive to the given destination and evaluates
     * each file entry with the visitor, which can be used to stop evaluation early or
     * to mine for nested archives for further processing.
     *
     * @param theArchive  the archive to de-compress, which should be a zip-file
     * @param theDestination the path to which the files are decompressed
     * @param theVisitor the visitor to evaluate any nested archive candidates
     */
    public static long decompress(final IArchive theArchive, final Path theDestination, final IFileVisitor theVisitor)
    {
        return decompress(theArchive, theDestination, theVisitor, DEFAULT_CONFIG);
    }

    /**
     * Extracts one entry with the default buffer size; no entry-count or free-space check applies
     * on this path.
     */
    public static long decompress(final IArchiveEntry theArchiveEntry, final Path theDestPath)
        throws IOException
    {
        return decompress(theArchiveEntry, theDestPath, DEFAULT_CONFIG);
    }

    ////////////////////////////////////////////////////////////////////
    // Types and implementations
    ////////////////////////////////////////////////////////////////////

    /**
     * An archive entry.
     */
    public interface IArchiveEntry
    {
        /**
         * @return The entry name
         */
        String name();

        /**
         * @return A stream to read this entry from the archive
         */
        InputStream stream();

        /**
         * @return True if this entry is a directory
         */
        boolean isDirectory();
    }

    /**
     * An archive that contains entries.
     */
    public interface IArchive
    {
        /**
         * @return The name of the archive
         */
        String name();

        /**
         * @return An enumeration of entries contained in the archive
         */
        Enumeration<IArchiveEntry> entries();
    }

    /**
     * A visitor to search for nested archives for further decompression, ie, a zip file
     * in a zip file.
     */
    public interface IFileVisitor
    {
        /**
         * Called for every entry that is extracted from the specified input archive.
         *
         * @param theFile A file that has just been extracted
         */
        void visit(final File theFile);

        /**
         * Used to signal an early exit from the search for nested archives.
         *
         * @return True if no further searching is desired
         */
        default boolean done()
        {
            return false;
        }
    }

    /**
     * A configuration to control various behaviors of the de-compression mechanism.
     */
    public interface IDecompressionConfig
    {
        /**
         * With the pre-increment check in decompress, an archive is rejected when it reaches this
         * count, so at most 999 entries are extracted under the default.
         */
        int DEFAULT_TOO_MANY_ENTRIES = 1000;
        /**
         * One buffer of this size, about 1 MB, is allocated for every file entry extracted.
         */
        int DEFAULT_BUFFER_SIZE = 1000000;
        /**
         * 5 * 1024 * 1024 = 5,242,880 bytes.
         */
        int DEFAULT_MIN_FREE_DISK_SPACE = 5 * 1024 * 1024; // 5 MB

        /**
         * A size threshold to throw if the number of entries found in an archive reaches this.
         * @return The maximum number of entries
         */
        default int tooManyEntries()
        {
            return DEFAULT_TOO_MANY_ENTRIES;
        }

        /**
         * The buffer size for copying archive entries to disk.
         * @return The buffer size
         */
        default int bufferSize()
        {
            return DEFAULT_BUFFER_SIZE;
        }

        /**
         * The minimum amount of free disk space to allow during archive extraction.
         * @return The minimum free disk space
         */
        default long minimumFreeDiskSpace()
        {
            return DEFAULT_MIN_FREE_DISK_SPACE;
        }
    }

    /**
     * Thrown when too many entries are found in an archive.
     */
    public static final class TooManyEntriesException extends RuntimeException
    {
        TooManyEntriesException(final long theTooMany)
        {
            super(String.format("Number of entries in archive exceeds limit of %d", theTooMany));
        }
    }

    /**
     * Thrown when an archive entry points to a file outside of the decompression destination.
     */
    public static final class DangerousPathException extends RuntimeException
    {
        DangerousPathException(final String theEntryPath, final String theDestinationPath)
        {
            super(String.format("Archive entry '%s' resolves to a path outside of destination path '%s'", theEntryPath, theDestinationPath));
        }
    }

    /**
     * Thrown when low on disk space during archive extraction.
     */
    public static final class LowDiskSpaceException extends RuntimeException
    {
        LowDiskSpaceException(final String theArchiveName, final String theLocation, final long theBytesWritten, final long theSpaceLeft)
        {
            super(String.format("Low on disk space writing '%s' to '%s'. Wrote %d total bytes, free disk space %d.",
                theArchiveName, theLocation, theBytesWritten, theSpaceLeft));
        }
    }

    /**
     * IArchive implementation for ZipFile.
     */
    private static class ZipFileArchive implements IArchive
    {
        private final ZipFile m_zipFile;

        public ZipFileArchive(final ZipFile theZipFile)
        {
            m_zipFile = theZipFile;
        }

        @Override
        public String name()
        {
            return m_zipFile.getName();
        }

        @Override
        public Enumeration<IArchiveEntry> entries()
        {
            final Enumeration<? extends ZipEntry> zipEntries = m_zipFile.entries();

            // A fresh ZipArchiveEntry wraps each ZipEntry; the enumeration reads the open ZipFile
            // lazily, so it must be consumed before that file is closed.
            return new Enumeration<IArchiveEntry>()
            {
                @Override
                public boolean hasMoreElements()
                {
                    return zipEntries.hasMoreElements();
                }

                @Override
                public IArchiveEntry nextElement()
                {
                    return new ZipArchiveEntry(m_zipFile, zipEntries.nextElement());
                }
            };
        }
    }

    /**
     * IArchiveEntry implementation for ZipEntry.
     */
    private static class ZipArchiveEntry implements IArchiveEntry
    {
        private final ZipFile m_zipFile;
        private final ZipEntry m_zipEntry;

        public ZipArchiveEntry(final ZipFile theZipFile, final ZipEntry theZipEntry)
        {
            m_zipFile = theZipFile;
            m_zipEntry = theZipEntry;
        }

        @Override
        public String name()
        {
            return m_zipEntry.getName();
        }

        @Override
        public InputStream stream()
        {
            try
            {
                // Each call opens a new stream over the entry's data.
                return m_zipFile.getInputStream(m_zipEntry);
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean isDirectory()
        {
            return m_zipEntry.isDirectory();
        }
    }

    ////////////////////////////////////////////////////////////////////
    // Private implementation
    ////////////////////////////////////////////////////////////////////

    // A visitor implementation that does nothing
    private static final IFileVisitor NOOP_VISITOR = theFile -> {};

    // The default configuration options
    private static final IDecompressionConfig DEFAULT_CONFIG = new IDecompressionConfig()
    {
    };

    /**
     * Returns the total bytes written for file entries; directory entries add zero.
     */
    private static long decompress(
        final IArchive theArchive, final Path theDestination,
        final IFileVisitor theVisitor, final IDecompressionConfig theConfig)
    {
        long entryCount = 0;

        long totalBytesWritten = 0;
        // The free space of this file store is checked before each entry
        final FileStore fileStore = getFileStore(theDestination);

        final Enumeration<IArchiveEntry> entries = theArchive.entries();
        while (entries.hasMoreElements())
        {
            // Space is checked only before each entry starts, so a single large entry can still
            // use more than the margin once its copy has begun.
            final long spaceRemainingInBytes = getUsableSpace(fileStore);
            if (spaceRemainingInBytes < theConfig.minimumFreeDiskSpace())
            {
                throw new LowDiskSpaceException(theArchive.name(), theDestination.toString(), totalBytesWritten, spaceRemainingInBytes);
            }

            // The count is raised before it is compared, so the limit itself is never reached:
            // with a limit of 1000, the 1000th entry throws before it is read.
            if (++entryCount >= theConfig.tooManyEntries())
            {
                // Deal only with archives of a reasonable number of entries
                throw new TooManyEntriesException(theConfig.tooManyEntries());
            }

            final IArchiveEntry entry = entries.nextElement();

            // Path checks and writing happen before the visitor runs, so the visitor only ever
            // sees files inside the destination.
            totalBytesWritten += decompress(entry, theDestination, theConfig);

            // Now that the file exists on disk, do what you want with it
            theVisitor.visit((theDestination.resolve(entry.name())).toFile());

            // Signals that the visitor is done processing files
            if (theVisitor.done())
            {
                break;
            }
        }

        return totalBytesWritten;
    }

    private static long decompress(final IArchiveEntry theArchiveEntry, final Path theDestPath, final IDecompressionConfig theConfig)
    {
        // An absolute entry name makes resolve return that name unchanged, which the containment
        // check below then rejects.
        final Path resolvedTargetPath = theDestPath.resolve(theArchiveEntry.name());
        // The check uses normalized absolute paths, so segments such as ".." are removed before
        // the comparison.
        if (!PathHelper.isChildOf(theDestPath, resolvedTargetPath))
        {
            // Protect against path traversal, ie, "../../../../Windows/system32/cmd.exe"
            throw new DangerousPathException(resolvedTargetPath.toString(), theDestPath.toString());
        }

        // Create parent directory tree
        final File targetFile = resolvedTargetPath.toFile();
        final Path parentDestPath = targetFile.toPath().getParent();

        // The result of mkdirs is not checked; a failure shows up later when the file is created
        // or opened.
        if (!Files.exists(parentDestPath))
        {
            parentDestPath.toFile().mkdirs();
        }

        long bytesWritten = 0;

        if (theArchiveEntry.isDirectory())
        {
            targetFile.mkdirs();
        }
        else
        {
            try
            {
                // An existing file is not an error here; the FileOutputStream below truncates it
                // and overwrites it.
                targetFile.createNewFile();
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }

            // Read & copy
            int count;
            final byte[] buffer = new byte[theConfig.bufferSize()];
            // The output buffer matches the read buffer, so each full chunk passes straight
            // through.
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile), buffer.length);
                 InputStream in = theArchiveEntry.stream())
            {
                // The entry stream is in the try-with-resources and is closed when the copy ends.
                while ((count = in.read(buffer, 0, buffer.length)) != -1)
                {
                    out.write(buffer, 0, count);
                    bytesWritten += count;
                }
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }

        return bytesWritten;
    }

    ////////////////////////////////////////////////////////////////////
    // Helper methods
    ////////////////////////////////////////////////////////////////////

    private static Path createTempDirectory()
    {
        try
        {
            // Same as the temporary directory made in unzip; it is left on disk after use.
            return Files.createTempDirectory(null);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private static FileStore getFileStore(final Path theLocation)
    {
        try
        {
            return Files.getFileStore(theLocation);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static long getUsableSpace(final FileStore theFileStore)
    {
        try
        {
            return theFileStore.getUsableSpace();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }
}
