/*
 * Saves an uploaded multipart file into a "new" folder under the "lib" directory that sits beside
 * the process's working directory. The data is first written to a ".tmp" sibling and then renamed
 * to its real name. The upload's name is cut to its last segment, and both paths must resolve
 * inside lib/new before any folder is created or byte written. Most failures are reported by
 * returning false.
 */
package de.solnotor.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class FileUploadHelper {

    private static final Logger TRACER = LogManager.getLogger(FileUploadHelper.class);
    /**
     * Resolved once when the bean is built; a working directory of /opt/app/bin gives
     * /opt/app/lib.
     */
    File libDir = new File(new File(System.getProperty("user.dir")).getParentFile(), "lib");



    public boolean uploadFile(MultipartFile multipartFile, String directoryName) {


        String fileName = multipartFile.getOriginalFilename();

        if(fileName == null) {
            return false;
        }

        // keep only the last path segment so the upload cannot leave the target directory
        fileName = new File(fileName).getName();

        String fileNameTmp = fileName + ".tmp";
        TRACER.debug("updateJars:" + fileName);

        File file = new File( libDir, "new" + File.separator + directoryName +  File.separator + fileName);
        File fileTmp = new File( libDir, "new" + File.separator + directoryName +  File.separator + fileNameTmp);
        // A directoryName of exactly "new" writes straight into lib/new rather than lib/new/new.
        if("new".equals(directoryName)) {
            file = new File( libDir, "new" + File.separator + fileName);
            fileTmp = new File( libDir, "new" + File.separator + fileNameTmp);
        }

        File baseDir = new File(libDir, "new");
        // The check runs on normalized absolute paths, so a directoryName such as "../x" that
        // climbs out of lib/new is refused before anything is created.
        if (!isInside(baseDir, file) || !isInside(baseDir, fileTmp)) {
            return false;
        }

        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                return false;
            }
        }

        TRACER.debug("updateJars: save jar from classpath " + fileName + " into " + file);
        try {

            try (FileOutputStream fileOutputStream = new FileOutputStream(fileTmp.getPath());
                 InputStream inputStream = multipartFile.getInputStream()) {
                byte inBuffer[] = new byte[8192];

                // copy the whole stream; available() alone may report fewer bytes than the upload holds
                long savedBytes = 0L;
                int read;
                while ((read = inputStream.read(inBuffer)) != -1) {
                    fileOutputStream.write(inBuffer, 0, read);
                    savedBytes += read;
                }
                fileOutputStream.flush();


                TRACER.debug("updateJars: saved file size[kB] = " + savedBytes / 1024L + ", real size  = " + file.length()/1024L);
            }

        } catch (Exception ex) {
            TRACER.error("Error while updating Jars:", ex);
            // Removes the partly written temporary file so a failed copy leaves nothing behind.
            fileTmp.delete();
            return false;
        }

        // Only the rename makes the upload appear under its real name, and its boolean result
        // becomes the method's result.
        return fileTmp.renameTo(file);
    }

    /**
     * True only for a strict descendant: the base itself is rejected, and startsWith compares
     * whole path segments, so lib/newer is not inside lib/new.
     */
    private static boolean isInside(File baseDir, File candidate) {
        Path base = baseDir.toPath().toAbsolutePath().normalize();
        Path target = candidate.toPath().toAbsolutePath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }
}
