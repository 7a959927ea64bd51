/*
 * Extracts every entry of a zip archive below a target directory, creating that directory and any
 * parent folders an entry needs, and stops with an error at the first entry whose resolved path
 * falls outside it.
 */
package de.ixnovo.Basics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip file into a directory (created); entries that would leave it are refused. */
public class FileUnzipper implements Runnable {
    private final String zipFile;
    private final String targetDir;

    public FileUnzipper(String zipFile, String targetDir) {
        this.zipFile = zipFile;
        this.targetDir = targetDir;
    }

    @Override
    public void run() {
        File root = new File(targetDir).getAbsoluteFile();
        root.mkdirs();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
                File f = new File(root, e.getName()).getCanonicalFile();
                // Canonical paths resolve ".." and links, so an entry named ../x.txt resolves
                // beside the root, fails this prefix test and aborts the whole run, while files
                // written before it stay on disk.
                if (!f.toPath().startsWith(root.getCanonicalFile().toPath())) throw new IOException("Ungültiger Eintrag " + e.getName());
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    zis.transferTo(out);
                }
            }
        } catch (IOException e) {
            // Any IOException ends the run as an unchecked exception carrying what B2Protocol's
            // error returns for it.
            throw new RuntimeException(B2Protocol.getInstance().error(e));
        }
    }
}
