/*
 * Serves two endpoints: one streams a server file to the authenticated user only if its path
 * matches one of the patterns stored on the requested Mandant, and one saves an uploaded multipart
 * file as a temp file and returns that path. Download resolves the Mandant through the
 * ServiceProvider, normalizes the path, checks the patterns, then checks that the file exists.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("${api.base.path}/files")
public class FileController extends AbstractKaiControllerImpl {
    @Autowired
    private ServiceProvider serviceProvider;

    @GetMapping("/download")
    public ResponseEntity<FileSystemResource> downloadUrlDocument(@AuthenticationPrincipal User user, String mandant, String path) throws ServiceException {
        Mandant m = serviceProvider.getMandantenService().getMandant(user, mandant);
        // normalized so that ".." segments cannot escape the allowed paths
        Path p = Paths.get(path.replace("\\", "/")).normalize();

        // One pattern per line, LF or CRLF; a null setting yields no patterns, so every download
        // is refused, and backslashes become slashes to match the request path.
        List<String> allowedFilePaths = Arrays.asList((m.getAllowedfilepaths()==null?new String[0]:
                m.getAllowedfilepaths().split("\\r?\\n", -1))
        ).stream()
                .map(s -> s.replace("\\", "/"))
                .collect(Collectors.toList());

        if (allowedFilePaths.stream().noneMatch(s -> {
            PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher(!s.startsWith("regex:") ? "glob:" + s : s);
            return pathMatcher.matches(p)
                    ;
        })) {
            throw new ServiceException("Datei " + path + " ist nicht zum Download freigegeben.");
        }

        // Runs only after the pattern check, so a path that is not allowed gets the refusal
        // message whether or not it exists.
        if (!Files.exists(p)) {
            throw new ServiceException("Datei " + path + " nicht gefunden");
        }
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + p.getFileName())
                .body(new FileSystemResource(p.toString()));
    }

    @PostMapping("/upload")
    public String uploadFile(@AuthenticationPrincipal User user, @RequestPart("file") MultipartFile file) throws NumberFormatException, ServiceException, IOException {
        try (InputStream is = file.getInputStream()) {
            // Deleting the fresh temp file keeps its unique name but frees the target, because
            // Files.copy without REPLACE_EXISTING fails on an existing file.
            Path target = Files.createTempFile("KAI", ".tmp");
            Files.deleteIfExists(target);
            Files.copy(is, target);
            return target.toString();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

}
