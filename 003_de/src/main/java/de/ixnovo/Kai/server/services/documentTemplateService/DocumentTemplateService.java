/*
 * Contract for document templates: looking them up by id or by name, listing and counting them per
 * Buchungskreis, storing and deleting them together with their binary content, and reading that
 * content as bytes, as a stream or as a size. It also refreshes the standard templates and renders
 * documents from a template for inventory items or for assets.
 */
package de.ixnovo.Kai.server.services.documentTemplateService;

import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.DocumentResult;
import de.ixnovo.Kai.pojo.DocumentTemplate;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface DocumentTemplateService  {
    DocumentTemplate getDocumentTemplateById(User user, Long id) throws ServiceException;
    DocumentTemplate getDocumentTemplate(User user, Buchungskreis buckr, String name) throws ServiceException;
    List<DocumentTemplate> getAllDocumentTemplates(User user, @WebCacheParam Buchungskreis buckr, boolean isAnFliBestandActive) throws ServiceException;
    /**
     * The template content is read from the stream; the returned object is the stored template.
     */
    DocumentTemplate saveDocumentTemplate(User user, DocumentTemplate documentTemplate, InputStream inputStream) throws ServiceException;
    Boolean deleteDocumentTemplate(User user, DocumentTemplate documentTemplate) throws ServiceException;
    Integer getDocumentTemplateCount(User user, @WebCacheParam Buchungskreis buckr) throws ServiceException;
    byte[] getDocumentTemplateData(User user, DocumentTemplate template) throws ServiceException;
    /**
     * Writes the content to the given stream instead of returning it as an array.
     */
    void streamDocumentTemplateData(User user, DocumentTemplate template, OutputStream out) throws ServiceException;
    Long getDocumentTemplateDataSize(User user, DocumentTemplate template) throws ServiceException;
    void updateStandardDocumentTemplates(User user, Buchungskreis buckr) throws ServiceException;
    void updateStandardDocumentTemplates() throws ServiceException;
    /**
     * Inventory documents take a typed Suchkriterium and asset documents a raw criterion map, as
     * Inventare and Anlagen accept; neither method declares ServiceException.
     */
    DocumentResult createInventarDocument(User user, Buchungskreis buckr, DocumentTemplate template, Suchkriterium suchkriterium, List<String> order, ProgressListener progressListener);
    DocumentResult createAnlageDocument(User user, Buchungskreis buckr, DocumentTemplate template, Map<String,Object> suchkriterium, List<String> order, ProgressListener progressListener);
}
