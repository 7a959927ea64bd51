package de.ixnovo.Basics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a directory (with its subdirectories) into a zip file; the entries carry the directory's
 * name in front ("dir/sub/file"), as the readers of the packages unpack them. A first file, if
 * given, is written as the first entry (e.g. the content list of a package).
 */
public class FileZipper implements Runnable {
    private final String sourceDir;
    private final String zipFile;
    private final String firstFile;

    public FileZipper(String sourceDir, String zipFile) {
        this(sourceDir, zipFile, null);
    }

    public FileZipper(String sourceDir, String zipFile, String firstFile) {
        this.sourceDir = sourceDir;
        this.zipFile = zipFile;
        this.firstFile = firstFile;
    }

    @Override
    public void run() {
        File root = new File(sourceDir).getAbsoluteFile();
        File target = new File(zipFile).getAbsoluteFile();
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target))) {
            File first = firstFile == null ? null : new File(firstFile).getAbsoluteFile();
            if (first != null && first.isFile()) add(zos, root, first);
            addDir(zos, root, root, first, target);
        } catch (IOException e) {
            throw new RuntimeException(B2Protocol.getInstance().error(e));
        }
    }

    private void addDir(ZipOutputStream zos, File root, File dir, File skip, File target) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) addDir(zos, root, f, skip, target);
            else if (!f.getAbsoluteFile().equals(skip) && !f.getAbsoluteFile().equals(target)) add(zos, root, f);
        }
    }

    private void add(ZipOutputStream zos, File root, File f) throws IOException {
        zos.putNextEntry(new ZipEntry(root.getParentFile().toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/')));
        try (InputStream in = new FileInputStream(f)) {
            in.transferTo(zos);
        }
        zos.closeEntry();
    }
}
