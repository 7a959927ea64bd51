/*
 * Provides REST endpoints to list, save, delete, download and upload document templates. Listing
 * is scoped to a Buchungskreis resolved from its id. Saving accepts the template as a compressed
 * JSON multipart part, which is decompressed by B2Utils and read with the injected ObjectMapper,
 * plus optional file content. Upload loads the stored template, works on a clone with the new
 * filename, and saves it together with the file stream. Download loads the template and streams
 * its data through the document template service, taking the filename and Content-Length from the
 * stored record.
 */
package de.ixnovo.Kai.server.controller;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.DocumentTemplate;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.spring.PojoHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * document template related REST functions.
 */
@RestController
@RequestMapping(value = "${api.base.path}/documenttemplates")
public class DocumentTemplateController extends AbstractKaiControllerImpl {

    @Autowired
    private ServiceProvider serviceProvider;

    @Autowired
    private ObjectMapper objectMapper;

    @GetMapping(value = "/getAllDocumentTemplates")
    public List<DocumentTemplate> getAllDocumentTemplates(
            @AuthenticationPrincipal User user, Long bid
    ) throws ServiceException {
        // Resolves the Buchungskreis for this user from `bid` before the templates are listed for
        // it.
        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);

        return serviceProvider.getDocumentTemplateService()
                .getAllDocumentTemplates(user, buckr, true);
    }

    @PostMapping(value = "/saveDocumentTemplate")
    public DocumentTemplate saveDocumentTemplate(
            @AuthenticationPrincipal User user,
            @RequestPart("documentTemplate") String c_documentTemplate,
            @RequestPart(value = "file", required = false) MultipartFile file
    ) throws NumberFormatException, ServiceException, IOException {

        // The part must be compressed JSON. B2Utils.decompress runs first, then Jackson maps the
        // result onto DocumentTemplate, and a malformed payload fails here as an IOException.
        DocumentTemplate documentTemplate = objectMapper.readValue(B2Utils.decompress(c_documentTemplate), DocumentTemplate.class);

        if (file != null) {
            // The upload stream is closed by try-with-resources as soon as the save call returns,
            // so the service has to read it during that call.
            try (InputStream is = file.getInputStream()) {
                return serviceProvider.getDocumentTemplateService().saveDocumentTemplate(user, documentTemplate, is);
            }
        } else {
            // Without a file part, the service receives a null stream and only the template data
            // is saved.
            return serviceProvider.getDocumentTemplateService().saveDocumentTemplate(user, documentTemplate, null);
        }
    }

    @DeleteMapping(value = "/deleteDocumentTemplate")
    public void deleteDocumentTemplate(@AuthenticationPrincipal User user, Long dtid) throws ServiceException {
        // Only the id comes from the client. The template is loaded through the service first, and
        // that loaded object is what gets deleted.
        DocumentTemplate documentTemplate = serviceProvider.getDocumentTemplateService().getDocumentTemplateById(user, dtid);
        serviceProvider.getDocumentTemplateService().deleteDocumentTemplate(user, documentTemplate);
    }

    @GetMapping(value = "/downloadDocumentTemplate")
    public ResponseEntity<StreamingResponseBody> downloadDocumentTemplate(@AuthenticationPrincipal User user, Long dtid) throws ServiceException {
        DocumentTemplate documentTemplate = serviceProvider.getDocumentTemplateService().getDocumentTemplateById(user, dtid);

        // The headers rely on the stored record: a null filesize makes toString throw before
        // streaming starts. The declared length must also match the bytes the service writes.
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + documentTemplate.getFilename())
                .header(HttpHeaders.CONTENT_LENGTH, documentTemplate.getFilesize().toString())
                .body(
                        out -> {
                            try {
                                // Runs after the handler has returned. The service writes the
                                // template data into `out`, and any failure is passed to
                                // B2Protocol and rethrown as a RuntimeException, with the stream
                                // closed in the finally block.
                                serviceProvider.getDocumentTemplateService().streamDocumentTemplateData(user, documentTemplate, out);
                            } catch (Exception e) {
                                throw new RuntimeException(B2Protocol.getInstance().error(e));
                            } finally {
                                out.close();
                            }
                        });
    }

    @PostMapping(value = "/uploadDocumentTemplate")
    public DocumentTemplate uploadDocumentTemplate(
            @AuthenticationPrincipal User user,
            @RequestPart("dtid") String dtid,
            @RequestPart("file") MultipartFile file
    ) throws NumberFormatException, ServiceException, IOException {
        // Works on the copy returned by PojoHelper.createPojoClone rather than on the instance the
        // service returned. The dtid part arrives as text and throws NumberFormatException if it
        // is not numeric.
        DocumentTemplate documentTemplate = PojoHelper.createPojoClone(
                serviceProvider.getDocumentTemplateService().getDocumentTemplateById(user, Long.valueOf(dtid))
        );
        // The new filename is taken from the client-supplied original name of the uploaded file.
        documentTemplate.setFilename(file.getOriginalFilename());

        try (InputStream is = file.getInputStream()) {
            // Saves the modified clone together with the uploaded content; the stream is closed
            // once the save call returns.
            return serviceProvider.getDocumentTemplateService().saveDocumentTemplate(user, documentTemplate, is);
        }
    }
}
