package com.elverel.utils.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This provides some common filesystem/file/path functions.
 *
 */
public class FileUtil
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(FileUtil.class);

   /** identifies the parent directory: {@value} */
    public static final String UP = "..";

    /**
     * Get a file relative to some starting file, assuming unix-style ".." syntax.
     * Each of the path parts can be normal file names, or could be ".."
     * @param start the File to start building the relative path off of
     * @param pathParts the file names relative to the start of the file
     * @return the calculated path
     */
    public static File getRelativeFile(final File start, String ... pathParts)
    {
        File current = start.getAbsoluteFile();
        for (int i = 0; i < pathParts.length; i++)
        {
            final String part = pathParts[i];
            if (UP.equals(part))
            {
                // getParentFile works on the absolute path, so going up past the file-system root
                // gives null.
                current = current.getParentFile();
            }
            else
            {
                current = new File(current,part);
            }
            // could fail if top of file-system is reached
            if (null==current)
            {
                // The message lists the parts up to and including the one that failed, for example
                // /a + ".." + ".." + "..".
                StringBuilder nullPath = new StringBuilder(start.getAbsolutePath());
                for (int j = 0; j <= i; j++)
                {
                    nullPath.append(File.separator).append(pathParts[j]);
                }
                throw new IllegalStateException(String.format("getRelativeFile failed when trying to specify the file %s",nullPath));
            }
        }
        return current;
    }

    /**
     * Return a reader where the input stream is UTF-8.
     * The stream is wrapped with an Apache BOMInputStream, so a leading UTF-8 BOM is skipped.
     *
     * @param inputStream the stream to wrap
     * @return a UTF-8 reader that reads from the given stream
     * @throws IOException if the BOM-skipping stream can't be created
     */
    public static Reader newUTF8InputStreamReader(final InputStream inputStream) throws IOException
    {
        // BOMInputStream skips a leading UTF-8 BOM by default, so the reader never returns U+FEFF
        // as the first character.
        BufferedInputStream bufferedIn = new BufferedInputStream(BOMInputStream.builder().setInputStream(inputStream).get());
        try
        {
            return new InputStreamReader( bufferedIn, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(String.format("the charset %s appears to be unsupported", "UTF-8"), e);
        }
    }

    /**
     * @param inputFile The file to open and that will be expected to be UTF-8 encoded
     * @return a Reader for the given file
     * @throws IOException see <code>FileInputStream</code> constructor for exceptions that might be thrown
     */
    public static Reader newUTF8FileReader(final File inputFile) throws IOException
    {
        // If the BOM wrapper cannot be built, the FileInputStream already opened is not closed.
        return newUTF8InputStreamReader(new FileInputStream(inputFile));
    }

    /**
     * @param oututFile The file to open for writing UTF-8 encoded text
     * @return a Writer for the given file
     * @throws FileNotFoundException see <code>FileOutputStream</code> constructor for exceptions that might be thrown
     */
    public static Writer newUTF8FileWriter(final File oututFile) throws FileNotFoundException
    {
        // Opening the stream creates or truncates the file at once, before any writing.
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(oututFile));
        try
        {
            return new OutputStreamWriter(outputStream, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(String.format("the charset %s appears to be unsupported", "UTF-8"), e);
        }
    }

    /**
     * Rename the file in place
     * @param theFile the file to rename
     * @param theNewName the new name (not path) for the given file
     * @return the file whose path was passed in but with the new name
     */
    public static File rename(File theFile, final String theNewName)
    {

        // The new file goes in the same directory, so the rename does not move the file elsewhere.
        File newFile = new File(theFile.getAbsoluteFile().getParentFile(),theNewName);
        // renameTo signals failure by returning false, which is turned into an exception here.
        boolean success = theFile.renameTo(newFile);
        if (!success)
        {
            throw new RuntimeException(String.format("couldn't rename %s to %s", theFile.getAbsolutePath(), newFile.getAbsolutePath()));
        }
        return newFile;
    }

    /**
     * Like <code>File.listFiles()</code>, this returns the File objects in the directory.
     * However, this returned array is guaranteed to not be null, returning an empty array instead.
     * @param theDirectory the directory to list files on
     * @return a non-null array of files that are in the directory
     */
    public static File[] listFiles(File theDirectory)
    {
        File[] files = theDirectory.listFiles();
        // A null result, for a non-directory or an I/O error, becomes an empty array.
        return files != null ? files : new File[0];
    }

    /**
     * Like <code>File.list()</code>, this returns the names of the files in the directory.
     * However, this returned array is guaranteed to not be null, returning an empty array instead.
     * @param theDirectory the directory to list files on
     * @return a non-null array of the names of files that are in the directory
     */
    public static String [] list(final File theDirectory)
    {
        String[] files = theDirectory.list();
        return files != null ? files : new String[0];
    }

    /**
     * Delete a file or a directory. If the delete fails, an exception is logged, but thrown
     * away. This is handy because a finally will need to perform this cleanup, but there's no
     * need to potentially mess up the flow of exception handling as long as the exception is
     * logged.
     *
     * @param file the file or directory to delete and log failure for
     */
    public static void deleteAndLogFailure(File file)
    {
        if ( file == null )
        {
            return;
        }

        try
        {
            if ( file.exists() )
            {
                // For a directory, forceDelete removes its contents too.
                FileUtils.forceDelete(file);
            }
        }
        catch ( Exception ex )
        {
            // file.isDirectory() is evaluated after the failed delete, so the label reflects
            // whatever is left on disk.
            S_LOGGER.warn(String.format("failed to delete %s %s",
                                        file.isDirectory()?"directory":"file", file.getAbsolutePath()), ex);
        }
    }

    /**
     * Delete a file or a directory. If the delete fails, an exception is logged, but thrown
     * away. This is handy because a finally will need to perform this cleanup, but there's no
     * need to potentially mess up the flow of exception handling as long as the exception is
     * logged.
     *
     * @param path the file or directory to delete and log failure for
     */
    public static void deleteAndLogFailure(final Path path)
    {
        if(null != path)
        {
            deleteAndLogFailure(path.toFile());
        }
    }
}
