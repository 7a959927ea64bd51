package com.torneren.tdp.demoidentity;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

final class PrivateFiles {

    private PrivateFiles() {
    }

    // Writes to an owner-only temporary file, then links it into place so the target appears complete or not at all.
    static void createOnce(Path file, String content) throws IOException {
        // The temporary file sits in the target's directory, because a hard link cannot cross file
        // systems. The link shares its owner-only permissions.
        var pending = Files.createTempFile(file.getParent(), "." + file.getFileName() + "-", ".tmp",
                PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
        try {
            Files.writeString(pending, content);
            Files.createLink(file, pending);
        } catch (FileAlreadyExistsException existing) {
            // Another writer created the file first; keep theirs.
        } finally {
            // Deleting the temporary name leaves a linked target intact.
            Files.deleteIfExists(pending);
        }
    }
}
