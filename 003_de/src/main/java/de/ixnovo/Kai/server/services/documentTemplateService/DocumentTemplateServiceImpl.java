/*
 * Manages Word document templates for a Mandant and Buckr. Each template has a metadata row plus a
 * data row in documenttemplatedata, keyed by mandant, buckr and templateid, except STANDARD
 * templates, whose bytes come from classpath resources under /documenttemplates/. A save stores
 * the bytes first, then reads their size and OPC package properties back into the template before
 * validating and writing the metadata row. A static set of shipped defaults, built from
 * doctemplates.lst, is kept in step with booking area "0000". The two create methods render a
 * template in two DocumentProcessor stages, each parsing the output of the one before.
 */
package de.ixnovo.Kai.server.services.documentTemplateService;

import de.ixnovo.Annotations.Transactional;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.ProgressListener;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Exceptions.SQLRuntimeException;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.DocumentResult;
import de.ixnovo.Kai.pojo.DocumentTemplate;
import de.ixnovo.Kai.pojo.DocumentTemplateData;
import de.ixnovo.Kai.pojo.Suchkriterium;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.shared.comparator.DocumentTemplateComparator;
import de.ixnovo.Kai.shared.enumeration.DocumentCategory;
import de.ixnovo.Kai.shared.enumeration.DocumentType;
import de.ixnovo.Kai.shared.enumeration.ValidateMode;
import de.ixnovo.Office.word.DocumentProcessor;
import de.ixnovo.Office.word.ExternalVarHandlerFunction;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageProperties;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Cached reads share the DOCUMENTTEMPLATES cache, and Spring's default key covers all method
 * arguments, the User included; every save and delete clears the whole cache.
 */
@Service
@Primary
@CacheConfig(cacheNames="DOCUMENTTEMPLATES")
public class DocumentTemplateServiceImpl extends AbstractKaiServiceImpl implements DocumentTemplateService {

	@Override
	@Cacheable
	public DocumentTemplate getDocumentTemplateById(User user, Long id) throws ServiceException {
		// Looks the template up by primary key through the inherited getPojoById.
		return getPojoById(id,DocumentTemplate.class);
	}

	@Override
	@Cacheable
	public DocumentTemplate getDocumentTemplate(User user,Buchungskreis buckr, String name) throws ServiceException {
		// The search pojo carries only mandant, buckr and name, so a lookup by name is scoped to
		// the Mandant and Buckr of buckr through the SKEY_MANDANT_BUCKR_NAME search key.
		DocumentTemplate search = new DocumentTemplate();
		search.setMandant(buckr.getMandant());
		search.setBuckr(buckr.getBuckr());
		search.setName(name);
		return getPojoByName(search,"SKEY_MANDANT_BUCKR_NAME");
	}

	@Override
	@Cacheable
	@WebCacheMethod
	public List<DocumentTemplate> getAllDocumentTemplates(User user,@WebCacheParam Buchungskreis buckr, boolean extended) throws ServiceException {
		// extended is passed straight to getAllPojos; updateStandardDocumentTemplates calls this
		// with true.
		return getAllPojos(buckr,DocumentTemplate.class,extended);
	}

	@Override
	@Transactional
	@CacheEvict(allEntries=true)
	public DocumentTemplate saveDocumentTemplate(User user,DocumentTemplate documentTemplate, InputStream is) throws ServiceException {
		try {
			// A new template gets a random UUID as templateid, which links the metadata row to its
			// data row; doctype and doccat are forced to PUBLIC and INV whatever the caller set.
			if(documentTemplate.getId()==null) {
				documentTemplate.setTemplateid(UUID.randomUUID().toString());
				documentTemplate.setDoctype(DocumentType.PUBLIC); // erstelle immer public
				documentTemplate.setDoccat(DocumentCategory.INV);
				
				// The bytes are stored before the metadata, because size and properties are read
				// back from the stored row rather than from the caller's stream, which can be
				// consumed only once.
				Long fileSize = insertDocumentTemplateData(user,documentTemplate, is);
				// A null stream makes insertDocumentTemplateData return 0 without writing, so a
				// new template without a file is rejected here, as is an upload whose stored
				// length is 0.
				if(fileSize==null || fileSize.longValue()==0L) {
					throw new ServiceException("Druckvorlage erforderlich.");
				}
				documentTemplate.setFilesize(fileSize);
				// doctype is PUBLIC at this point, so this re-reads the stored blob and overwrites
				// title, description, lastmodifieddate and author from its package properties.
				initDocumentTemplate(documentTemplate);
				validateDocumentTemplate(documentTemplate, ValidateMode.SAVE);
				// The insert must affect exactly one row; any other count is reported as a save
				// failure.
				if(SQLHelper.insert(getSql(), documentTemplate)!=1)
					throw new ServiceException("Fehler beim Speichern der Druckvorlage.");
			} else {
				if(is!=null) {
					// The old data row is removed before the new one is inserted under the same
					// templateid, because both rows share the key mandant, buckr, templateid.
					deleteDocumentTemplateData(user,documentTemplate);
					Long fileSize = insertDocumentTemplateData(user,documentTemplate, is);
					if(fileSize==null) {
						throw new ServiceException("Druckvorlage erforderlich.");
					}
					documentTemplate.setFilesize(fileSize);
					initDocumentTemplate(documentTemplate);
				} else {
					// Without a new file, only name and subscribed are taken from the caller;
					// every other field is reloaded from the stored template, so the caller's
					// changes to them are discarded and the reloaded object is what gets returned.
					String name = documentTemplate.getName();
					Boolean subscribed = documentTemplate.isSubscribed();
					documentTemplate = getDocumentTemplateById(user, documentTemplate.getId());
					if(documentTemplate==null)
						throw new ServiceException("Druckvorlage nicht vorhanden.");
					documentTemplate.setName(name);
					documentTemplate.setSubscribed(subscribed);
				}
				validateDocumentTemplate(documentTemplate, ValidateMode.SAVE);
				if(SQLHelper.updatePrimaryKey(getSql(), documentTemplate)!=1)
					throw new ServiceException("Fehler beim Speichern der Druckvorlage.");
			}
				
			return documentTemplate;
		} catch(SQLRuntimeException e) {
			// A duplicate-key SQLException wrapped in SQLRuntimeException becomes a validation
			// error on field "name"; any other SQL runtime error is rethrown unchanged.
			if(e.getCause() instanceof SQLException && getSql().isDuplicateKey(e.getCause())) {
				throw new ServiceValidationException("Druckvorlage \""+documentTemplate.getName()+"\" bereits vorhanden.","name");
			}
			throw e;
		}
	}

	@Override
	@Transactional
	@CacheEvict(allEntries=true)
	public Boolean deleteDocumentTemplate(User user, DocumentTemplate documentTemplate) throws ServiceException {
		// DELETE mode checks only mandant and buckr.
		validateDocumentTemplate(documentTemplate,ValidateMode.DELETE);

		// If no metadata row is deleted, false is returned and the data row is left alone;
		// otherwise deleteDocumentTemplateData also needs a non-null templateid and removes the
		// bytes.
		if(SQLHelper.deletePrimaryKey(getSql(), documentTemplate)==0)
			return false;
		deleteDocumentTemplateData(user,documentTemplate);
		return true;
	}

	@Override
	@Cacheable
	@WebCacheMethod
	public Integer getDocumentTemplateCount(User user,@WebCacheParam Buchungskreis buckr) throws ServiceException {
		// Delegates to the inherited countPojos for this booking area.
		return countPojos(buckr, DocumentTemplate.class);
	}
	
	@Override
	@Transactional
	public void updateStandardDocumentTemplates(User user,Buchungskreis buckr) throws ServiceException {
		// Only booking area "0000" is synchronised; any other buckr returns without touching the
		// database.
		if("0000".equals(buckr.getBuckr())) {
			// Standard-Buchungskreis
			// Die Standard-Druckvorlagen werden als Ressourcen mit der Kai-Installation mit auslieferte
			// Sie sind daher im Programm enthalten.
			// Da der Benutzer aber diese Vorlagen speichern koennen soll, muessen diese hier auf Aktualitaet 
			// geprueft werden.
			// Vergleich hier per Dateigroesse und letzte Modifikation
			Map<String,DocumentTemplate> dtMap = new HashMap<>();
			// Only stored STANDARD rows take part, indexed by templateid; PUBLIC templates in this
			// booking area are never changed or deleted here.
			for(DocumentTemplate dt:getAllDocumentTemplates(user, buckr,true)) {
				if(dt.getDoctype()==DocumentType.STANDARD) {
					dtMap.put(dt.getTemplateid(), dt);
				}
			}
			List<DocumentTemplate> insertList = new ArrayList<>();
			List<DocumentTemplate> updateList = new ArrayList<>();
			// The static set is copied before iterating and is walked in
			// DocumentTemplateComparator order.
			List<DocumentTemplate> dtList = new ArrayList<>(defaultDocumentTemplateList);
			for(DocumentTemplate dtDefault:dtList) {
				// Matched entries are removed so that whatever is left in dtMap after the loop is
				// a stored standard that is no longer shipped. Example: stored ids A and B,
				// shipped A and C: A is compared, C is inserted, and B remains and is deleted.
				DocumentTemplate dt = dtMap.remove(dtDefault.getTemplateid());
				if(dt==null) {
					// aktuelle Standard-Vorlage ist neu
					dt = PojoHelper.createPojoClone(dtDefault);
					dt.setMandant(buckr.getMandant());
					dt.setBuckr(buckr.getBuckr());
					dt.setSubscribed(true);
					insertList.add(dt);
				} else {
					// Standard-Vorlage ist bereits vorhanden.
					// Eigentlich brauchen wir hier nur Groesse und Modifikationsdatum vergleichen
					if(! (
							Methods.equals(dt.getFilesize(), dtDefault.getFilesize())
							&& Methods.equals(dt.getLastmodifieddate(), dtDefault.getLastmodifieddate())
						  )) {
						// unterschiedlich
						// vorhandene Vorlage aktualisieren
						DocumentTemplate dtUpd = PojoHelper.createPojoClone(dtDefault);
						// An outdated row gets every field from the shipped default except id,
						// mandant, buckr and subscribed, which are kept from the stored row so the
						// user's subscription survives.
						dtUpd.setId(dt.getId());
						dtUpd.setMandant(dt.getMandant());
						dtUpd.setBuckr(dt.getBuckr());
						dtUpd.setSubscribed(dt.isSubscribed());
						updateList.add(dtUpd);
					}
				}
			}
			// Alle Vorlagen mit Buchungskreis 0000, die aber nicht in unserer Liste sind, loeschen
			SQLHelper.batchDelete(getSql(), new ArrayList<DocumentTemplate>(dtMap.values()));
			// Alle veraenderten Vorlagen aktualisieren
			List<DocumentTemplate> errorList = SQLHelper.batchUpdate(getSql(), updateList);
			// batchUpdate returns the rows that failed; any failure aborts with DatabaseException
			// before the inserts run.
			if(errorList!=null && errorList.size()>0) // nicht alle abgespeichert
				throw new DatabaseException("Fehler beim Abspeichern der Standard-Druckvorlagen.");
			// Alle neuen Vorlagen anlegen
			errorList = SQLHelper.batchInsert(getSql(), insertList);
			// Inserts run last, after deletes and updates, so a failure here leaves the earlier
			// batches already executed within the same call.
			if(errorList!=null && errorList.size()>0) // nicht alle abgespeichert
				throw new DatabaseException("Fehler beim Abspeichern der Standard-Druckvorlagen.");
		}
	}

	@Override
	@Transactional
	public void updateStandardDocumentTemplates() throws ServiceException {
		// Skipped entirely on Android; elsewhere every Buchungskreis row is visited with a null
		// user, and only those whose buckr is "0000" lead to changes.
		if(!Methods.isAndroid()) {
			for(Buchungskreis buckr : SQLHelper.selectAll(getSql(), Buchungskreis.class)) {
				updateStandardDocumentTemplates(null,buckr);
			}
		}
	}

	@Override
	public byte[] getDocumentTemplateData(User user,DocumentTemplate documentTemplate) throws ServiceException {
		// The whole template is buffered in memory; only an IOException from the buffer is caught
		// here, since streaming wraps its own errors.
		try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			streamDocumentTemplateData(user,documentTemplate,out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public void streamDocumentTemplateData(User user,DocumentTemplate documentTemplate, OutputStream out) throws ServiceException {
		// STANDARD templates are read from the classpath resource named by filename; all others
		// come from the database blob.
		if(documentTemplate.getDoctype()==DocumentType.STANDARD) {
			try (InputStream is = Const.class.getResourceAsStream("/documenttemplates/"+documentTemplate.getFilename())) {
				is.transferTo(out);
			} catch (IOException e) {
				throw new ServiceException(e.getMessage(),e);
			} 
		} else {
			DocumentTemplateData search = new DocumentTemplateData();
			search.setMandant(documentTemplate.getMandant());
			search.setBuckr(documentTemplate.getBuckr());
			search.setTemplateid(documentTemplate.getTemplateid());
			try	{
				// Only the first matching row is copied; with no row nothing is written, so
				// getDocumentTemplateData then yields an empty array rather than null.
				ResultSet rs = SQLHelper.selectAllSearchKeyResultSet(getSql(), search, "SKEY_MANDANT_BUCKR_TEMPLATEID");
				try {
					if(rs.next()) {
						Blob blob = rs.getBlob("data");
						try (InputStream in = blob.getBinaryStream()) {
							in.transferTo(out);
						}
					}
				} finally {
					// The result set is closed through getSql() even when copying the blob fails.
					getSql().close(rs);
				}
			} catch (SQLException | IOException e) {
				throw new ServiceException(e);
			}
		}
	}

	@Override
	public Long getDocumentTemplateDataSize(User user,DocumentTemplate documentTemplate) throws ServiceException {
		try {
			String select = "select ";
			// MSSql needs len() where other databases use length(); the value read is the stored
			// size of the data column.
			if(getSql().getDataBaseType().equals("MSSql"))
				select+=" len(data)";
			else
				select+=" length(data)";
			ResultSet rs = getSql().executeQuery(select+" from documenttemplatedata where mandant=? and buckr=? and templateid=?", 
					new Object[] {documentTemplate.getMandant(),documentTemplate.getBuckr(),documentTemplate.getTemplateid()});
			try {
				// Only the first matching row is read; with no data row the size is 0.
				if(rs.next())
					return rs.getLong(1);
			} finally {
				getSql().close(rs);

			}
			return 0L;
		} catch (SQLException | ParseException e) {
			throw new ServiceException(e);
		}
	}

	private Long insertDocumentTemplateData(User user,DocumentTemplate documentTemplate, InputStream is) throws ServiceException {
		// A null stream returns 0 without validating or opening a connection.
		if(is!=null) {
			DocumentTemplateData search = new DocumentTemplateData();
			search.setMandant(documentTemplate.getMandant());
			search.setBuckr(documentTemplate.getBuckr());
			search.setTemplateid(documentTemplate.getTemplateid());
			validateDocumentTemplateData(search);
			// The connection is taken from getSql() and always handed back in the finally block,
			// including after a failed insert.
			Connection con = getSql().getConnection();
			try {
				PreparedStatement ps = con.prepareStatement("insert into documenttemplatedata (mandant,buckr,templateid,data) values(?,?,?,?)");
				try {
					ps.setString(1,search.getMandant());
					ps.setString(2,search.getBuckr());
					ps.setString(3,search.getTemplateid());
					// The stream is bound without a length and consumed by the driver; the caller
					// keeps ownership of it, and it is not closed here.
					ps.setBinaryStream(4,is);
					ps.executeUpdate();
				} finally {
					ps.close();
				}
				// Groesse der gespeicherten Daten ermitteln
				return getDocumentTemplateDataSize(user,documentTemplate);
			} catch (SQLException e) {
				throw new ServiceException(e);
			} finally {
				getSql().releaseConnection(con);
			}
		}
		return 0L;
	}

	private void deleteDocumentTemplateData(User user,DocumentTemplate documentTemplate) throws ServiceException {
		DocumentTemplateData search = new DocumentTemplateData();
		search.setMandant(documentTemplate.getMandant());
		search.setBuckr(documentTemplate.getBuckr());
		search.setTemplateid(documentTemplate.getTemplateid());
		validateDocumentTemplateData(search);
		// Removes every data row matching mandant, buckr and templateid.
		SQLHelper.deleteSearchKey(getSql(), search, "SKEY_MANDANT_BUCKR_TEMPLATEID");
	}

	private void initDocumentTemplate(DocumentTemplate documentTemplate) throws ServiceException {
		// Same source choice as streamDocumentTemplateData; if no data row exists, the template's
		// properties are left unchanged.
		if(documentTemplate.getDoctype()==DocumentType.STANDARD) {
			try (InputStream is = Const.class.getResourceAsStream("/documenttemplates/"+documentTemplate.getFilename())) {
				initDocumentTemplate(is,documentTemplate);
			} catch (IOException e) {
				throw new ServiceException(e.getMessage(),e);
			} 
		} else {
			DocumentTemplateData search = new DocumentTemplateData();
			search.setMandant(documentTemplate.getMandant());
			search.setBuckr(documentTemplate.getBuckr());
			search.setTemplateid(documentTemplate.getTemplateid());
			try	{
				ResultSet rs = SQLHelper.selectAllSearchKeyResultSet(getSql(), search, "SKEY_MANDANT_BUCKR_TEMPLATEID");
				try {
					if(rs.next()) {
						Blob blob = rs.getBlob("data");
						try (InputStream in = blob.getBinaryStream()) {
							initDocumentTemplate(in,documentTemplate);
						}
					}
				} finally {
					getSql().close(rs);
				}
			} catch (SQLException | IOException e) {
				throw new ServiceException(e);
			}
		}
	}

	/**
	 * Dokumentvorlage validieren
	 * 
	 * @param documentTemplate
	 * @param mode
	 * @throws ServiceException
	 */
	private void validateDocumentTemplate(DocumentTemplate documentTemplate,ValidateMode mode) throws ServiceException {
		if(documentTemplate.getMandant()==null || documentTemplate.getMandant().isBlank()) {
			throw new ServiceValidationException("Mandant erforderlich.","mandant");
		}
		if(documentTemplate.getBuckr()==null || documentTemplate.getBuckr().isBlank()) {
			throw new ServiceValidationException("Buchungskreis erforderlich.","Buckr");
		}
		// Create and update modes also require templateid, name, doctype and doccat, which DELETE
		// does not need.
		if(mode!=ValidateMode.DELETE) {
			if(documentTemplate.getTemplateid()==null) {
				throw new ServiceValidationException("Template-ID erforderlich.","templateid");
			}
			if(documentTemplate.getName()==null || documentTemplate.getName().isBlank()) {
				throw new ServiceValidationException("Name erforderlich.","name");
			}
			if(documentTemplate.getDoctype()==null) {
				throw new ServiceValidationException("Dokumenttyp erforderlich.","doctype");
			}
			if(documentTemplate.getDoccat()==null) {
				throw new ServiceValidationException("Dokumentkategorie erforderlich.","doccat");
			}
		}
	}
	
	/**
	 * Daten der Dokumentvorlage validieren
	 * 
	 * @param documentTemplateData
	 * @throws ServiceException
	 */
	private void validateDocumentTemplateData(DocumentTemplateData documentTemplateData) throws ServiceException {
		if(documentTemplateData.getMandant()==null || documentTemplateData.getMandant().trim().length()==0) {
			throw new ServiceValidationException("Mandant erforderlich.","mandant");
		}
		if(documentTemplateData.getBuckr()==null || documentTemplateData.getBuckr().trim().length()==0) {
			throw new ServiceValidationException("Buchungskreis erforderlich.","Buckr");
		}
		// templateid is only checked for null, so an empty id passes.
		if(documentTemplateData.getTemplateid()==null) {
			throw new ServiceValidationException("Template-ID erforderlich.","templateid");
		}
	}

	@Override
	public DocumentResult createInventarDocument(User user, Buchungskreis buckr, DocumentTemplate documentTemplate, Suchkriterium suchkriterium, List<String> order, ProgressListener listener) {
		// Never throws: any Throwable, including those from the loader or listener, is stored
		// under key "DOK" and logged, and the result is returned with whatever it holds.
		DocumentResult result = new DocumentResult();
		try {
			// Template bytes are fetched through the service from serviceProvider rather than
			// through this instance.
			byte[] templateData = serviceProvider.getDocumentTemplateService().getDocumentTemplateData(user, documentTemplate);
			if(templateData!=null) {
				// Resolves templates included by name within the same buckr; because
				// Function.apply cannot throw checked exceptions, a ServiceException is wrapped in
				// RuntimeException and ends up in the outer catch.
				Function<String,byte[]> templateLoader = new Function<String, byte[]>() {
					@Override
					public byte[] apply(String t) {
						try {
							DocumentTemplate template = serviceProvider.getDocumentTemplateService().getDocumentTemplate(user, buckr,t);
							if(template==null)
								throw new ServiceException("Dokumentvorlage "+t+" nicht vorhanden.");
							return getDocumentTemplateData(user,template);
						} catch (ServiceException e) {
							throw new RuntimeException(e.getMessage(),e);
						}
					}
				};
				// Handles names of the form key#rest by looking up key in data and, for an
				// InventarWrapper, returning getFw("#rest"); split with limit 2 keeps further
				// hashes, so "I#a#b" becomes getFw("#a#b"). Any other name yields null.
				ExternalVarHandlerFunction freifeldHandler = (varName,includeName,tagMetaData,isDraft,isNullable,docFunctions,data,localVars,errors) -> {
					if(varName.contains("#")) {
						String ss[] = varName.split("#", 2);
						Object wrapper = data.get(ss[0]);
						if(wrapper instanceof InventarWrapper) {
							InventarWrapper iw = (InventarWrapper)wrapper;
							return iw.getFw("#"+ss[1]);
						}
					}
					return null;
				};
				// The Buchungskreis parameters feed the Inventare query, while the plain buckr is
				// exposed as variable B.
				Buchungskreis buckrParams = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
				Map<String,Object> globaleVariablen = new HashMap<>();
				globaleVariablen.put("M", serviceProvider.getMandantenService().getMandant(user, buckr.getMandant()));
				globaleVariablen.put("B", buckr);
				globaleVariablen.put("DATUM", Const.SDF_ddMMyyyy.format(new Date()));
				globaleVariablen.put("UHRZEIT",Const.SDF_HHmmss.format(new Date()));
				// Records are loaded eagerly here, before rendering starts, with listener passed
				// to Inventare.
				globaleVariablen.put("INVENTARE",new Inventare(serviceProvider,user,buckrParams,suchkriterium,order,listener).getInventare());
				
				DocFunctions docFunctions = new DocFunctions(serviceProvider,user,buckr);
				Map<Object,Throwable> errors = result.getErrors();
				// Two passes: each stage parses the bytes written by the previous one, so stage 2
				// works on stage 1's output; errors from both stages go into one map, and a key
				// repeated in stage 2 replaces the stage 1 entry.
				for(int stage=1;stage<=2;stage++) {
					try(InputStream is = new ByteArrayInputStream(templateData)) {
						XWPFDocument doc = new XWPFDocument(is);
						// Marks the document so that Word updates its fields when the file is
						// opened.
						doc.enforceUpdateFields();
						// Global variables are shared by both stages, while local variables start
						// from a new empty map in each stage.
						try(DocumentProcessor dp = new DocumentProcessor(doc,documentTemplate.getName(),false,globaleVariablen,new HashMap<>(),templateLoader,docFunctions,freifeldHandler,stage)) {
							errors.putAll(dp.processDocumentElements(null));
							try(ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
								doc.write(bos);
								templateData=bos.toByteArray();
							} 
						} finally {
							// The document is closed after it has been written; document data is
							// set only after both stages succeed.
							doc.close();
						}
					}
				}
				result.setDocumentData(templateData);
			}
		} catch(Throwable t) {
			result.putError("DOK", t);
			B2Protocol.getInstance().error(t);
		}
		return result;
	}
	
	@Override
	public DocumentResult createAnlageDocument(User user, Buchungskreis buckr, DocumentTemplate documentTemplate, Map<String,Object> suchkriterium, List<String> order, ProgressListener listener) {
		DocumentResult result = new DocumentResult();
		try {
			// Same pipeline as createInventarDocument, except that suchkriterium is a map, the
			// data variable is ANLAGEN, and free fields resolve through AnlageWrapper.
			byte[] templateData = serviceProvider.getDocumentTemplateService().getDocumentTemplateData(user, documentTemplate);
			if(templateData!=null) {
				Function<String,byte[]> templateLoader = new Function<String, byte[]>() {
					@Override
					public byte[] apply(String t) {
						try {
							DocumentTemplate template = serviceProvider.getDocumentTemplateService().getDocumentTemplate(user, buckr,t);
							if(template==null)
								throw new ServiceException("Dokumentvorlage "+t+" nicht vorhanden.");
							return getDocumentTemplateData(user,template);
						} catch (ServiceException e) {
							throw new RuntimeException(e.getMessage(),e);
						}
					}
				};
				// key#rest names resolve to getFw("#rest") only when data holds an AnlageWrapper
				// under key; otherwise the result is null.
				ExternalVarHandlerFunction freifeldHandler = (varName,includeName,tagMetaData,isDraft,isNullable,docFunctions,data,localVars,errors) -> {
					if(varName.contains("#")) {
						String ss[] = varName.split("#", 2);
						Object wrapper = data.get(ss[0]);
						if(wrapper instanceof AnlageWrapper) {
							AnlageWrapper iw = (AnlageWrapper)wrapper;
							return iw.getFw("#"+ss[1]);
						}
					}
					return null;
				};
				Buchungskreis buckrParams = serviceProvider.getMandantenService().getBuchungskreisParams(user, buckr);
				Map<String,Object> globaleVariablen = new HashMap<>();
				globaleVariablen.put("M", serviceProvider.getMandantenService().getMandant(user, buckr.getMandant()));
				globaleVariablen.put("B", buckr);
				globaleVariablen.put("DATUM", Const.SDF_ddMMyyyy.format(new Date()));
				globaleVariablen.put("UHRZEIT",Const.SDF_HHmmss.format(new Date()));
				// Asset records are loaded eagerly via Anlagen with buckrParams before any stage
				// runs.
				globaleVariablen.put("ANLAGEN",new Anlagen(serviceProvider,user,buckrParams,suchkriterium,order,listener).getAnlagen());
				
				DocFunctions docFunctions = new DocFunctions(serviceProvider,user,buckr);
				Map<Object,Throwable> errors = result.getErrors();
				for(int stage=1;stage<=2;stage++) {
					try(InputStream is = new ByteArrayInputStream(templateData)) {
						XWPFDocument doc = new XWPFDocument(is);
						doc.enforceUpdateFields();
						try(DocumentProcessor dp = new DocumentProcessor(doc,documentTemplate.getName(),false,globaleVariablen,new HashMap<>(),templateLoader,docFunctions,freifeldHandler,stage)) {
							errors.putAll(dp.processDocumentElements(null));
							try(ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
								doc.write(bos);
								templateData=bos.toByteArray();
							} 
						} finally {
							doc.close();
						}
					}
				}
				result.setDocumentData(templateData);
			}
		} catch(Throwable t) {
			result.putError("DOK", t);
			B2Protocol.getInstance().error(t);
		}
		return result;
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Statische Methoden 
	private static final Set<DocumentTemplate> defaultDocumentTemplateList = new TreeSet<>(DocumentTemplateComparator.getInstance());
	
	static {
		// Standard-Vorlagen aufbauen
		try (InputStream is = Const.class.getResourceAsStream("/documenttemplates/doctemplates.lst")) {
			// Without the list resource the default set stays empty, and
			// updateStandardDocumentTemplates would then delete every stored STANDARD row in
			// "0000".
			if(is!=null) {
				try (BufferedInputStream bis = new BufferedInputStream(is)) {
					try (BufferedReader br = new BufferedReader(new InputStreamReader(bis))) {
						String line = null;
						// One filename per line, trimmed, with blank lines skipped; entries the
						// comparator rates as equal are kept only once.
						while((line=br.readLine())!=null) {
							line = line.trim();
							if(!line.isEmpty()) {
								defaultDocumentTemplateList.add(createDefaultDocumentTemplate("/documenttemplates/",line));
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// Any IOException, including failures from createDefaultDocumentTemplate, is rethrown
			// unchecked and so makes class initialisation fail.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Parameter fuer Standard-Druckvorlage initialisieren
	 * 
	 * @param documentTemplateFilePath
	 * @param documentTemplateFilename
	 * @return
	 * @throws IOException
	 */
	private static DocumentTemplate createDefaultDocumentTemplate(String documentTemplateFilePath,String documentTemplateFilename) throws IOException {
		String resName = documentTemplateFilePath+documentTemplateFilename;
		try (InputStream is = Const.class.getResourceAsStream(resName)) {
			// The resource is copied into memory so that its byte count gives the file size and
			// the package properties are read from the copy.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			is.transferTo(out);
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			DocumentTemplate result = new DocumentTemplate();
			initDocumentTemplate(in,result);
			// Filenames must have the form CAT_NUM_Name.ext. Example: "INV_01_Inventarliste.docx"
			// gives templateid "STANDARD-INV_01", name "Inventarliste" and doccat INV. Fewer than
			// three parts, a name without a dot, or an unknown category throws.
			String[] s = documentTemplateFilename.split("_",3);
			// Template-ID aus Praefix STANDARD, Kategorie und Nummer des Dateinamens
			result.setTemplateid("STANDARD-"+s[0]+"_"+s[1]);
			result.setName(s[2].substring(0,s[2].lastIndexOf(".")));
			result.setFilename(documentTemplateFilename);
			// The author set here replaces whatever initDocumentTemplate read from the package
			// properties.
			result.setSubscribed(false);
			result.setDoccat(DocumentCategory.valueOf(s[0]));
			result.setDoctype(DocumentType.STANDARD);
			result.setAuthor("Example Vendor");
			// This byte count, together with lastmodifieddate, is what
			// updateStandardDocumentTemplates compares against stored rows.
			result.setFilesize((long)out.size());
			return result;
		}

	}

	/**
	 * The modified date is preferred, with lastModifiedBy and then creator as author; failing
	 * that, the created date, with creator and then lastModifiedBy. If neither date exists, all
	 * four fields stay null.
	 */
	private static void initDocumentTemplate(InputStream is,DocumentTemplate dt) throws IOException {
		try {
			OPCPackage opc = OPCPackage.open(is);
			try {
				// Clearing first keeps values from an earlier file from surviving when the new
				// package lacks them.
				dt.setTitle(null);
				dt.setDescription(null);
				dt.setLastmodifieddate(null);
				dt.setAuthor(null);
				
				PackageProperties pp = opc.getPackageProperties();
				pp.getTitleProperty().ifPresent(t->dt.setTitle(t));
				pp.getDescriptionProperty().ifPresent(d->dt.setDescription(d));
				Optional<Date> modified=pp.getModifiedProperty();
				if(modified.isPresent()) {
					dt.setLastmodifieddate(new Timestamp(modified.get().getTime()));
					Optional<String> modifiedBy = pp.getLastModifiedByProperty();
					if(modifiedBy.isPresent()) {
						dt.setAuthor(modifiedBy.get());
					} else {
						pp.getCreatorProperty().ifPresent(c->dt.setAuthor(c));
					}
				} else {
					Optional<Date> created = pp.getCreatedProperty();
					if(created.isPresent()) {
						// With only a creation date, the creation date is stored. Standard
						// templates without a modified property therefore keep the same
						// timestamp on every start.
						dt.setLastmodifieddate(new Timestamp(created.get().getTime()));
						Optional<String> creator = pp.getCreatorProperty();
						if(creator.isPresent()) {
							dt.setAuthor(creator.get());
						} else {
							pp.getLastModifiedByProperty().ifPresent(m->dt.setAuthor(m));
						}
					}
				}
			} 
			finally {
				// The package is closed even when reading the properties fails; an
				// InvalidFormatException is rethrown unchecked.
				opc.close();
			}
		} catch (InvalidFormatException e) {
			throw new RuntimeException(e);
		} 
	}

}
