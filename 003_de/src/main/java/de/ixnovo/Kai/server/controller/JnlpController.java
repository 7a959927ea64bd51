/*
 * Serves the OpenWebStart client launch over HTTP: a JNLP descriptor built from an XML template,
 * the client jar, and image resources, each behind the JNLPEnabled switch. getJnlp parses the
 * template and rewrites codebase, shortcut, Java version and heap, jar revision, update policy and
 * application-desc arguments from the current request and configuration, then streams the result.
 * While doing so it may write a separate extension JNLP file to disk listing extra jars from the
 * lib folder. Every configuration lookup goes through getParameter, where servlet context init
 * parameters take precedence over B2Parameter values.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletRegistration;
import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

@RestController
@RequestMapping(path = "${api.base.path}/jnlp")
public class JnlpController extends AbstractKaiControllerImpl
{
	/**
	 * Source of init parameters, template and image resources, the context path and servlet
	 * registrations.
	 */
	@Autowired
	private ServletContext servletContext;

	/**
	 * Used to cut the fixed request prefix off the URI in getLib and getRes.
	 */
	@Value("${api.base.path}")
	private String apiBasePath;

	/**
	 * Any name under /lib/ returns the same file: the code source location this class was loaded
	 * from. The requested name only becomes the download file name.
	 */
	@GetMapping(value = "/lib/*")
	public ResponseEntity<FileSystemResource> getLib(HttpServletRequest request) throws ServiceException
	{
		try
		{
			checkJnlpEnabled();
			
			// Strips context path, base path and "/jnlp/lib/"; e.g. context "/kai", base "/api"
			// and URI "/kai/api/jnlp/lib/client.jar" give "client.jar".
			String targetFileName = request.getRequestURI().substring(((request.getContextPath() + apiBasePath + "/jnlp/lib/").length()));
			String sourceFileName = getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
			// URLDecoder turns escapes such as %20 back into characters and also turns '+' into a
			// space.
			sourceFileName = URLDecoder.decode(sourceFileName, StandardCharsets.UTF_8);

			// On Windows the URI path looks like "/C:/app/kai.jar"; dropping the leading slash
			// gives "C:/app/kai.jar", which Paths.get accepts.
			if(sourceFileName.startsWith("/") && sourceFileName.charAt(2) == ':')
				sourceFileName = sourceFileName.substring(1);

			Path path = Paths.get(sourceFileName);
			if(!Files.exists(path))
				throw new ServiceException("Kai-Client nicht vorhanden: " + path);
			
			// probeContentType may return null, in which case octet-stream is sent.
			String contentType = Files.probeContentType(path);
			return ResponseEntity.ok()
				.contentType(contentType != null ? MediaType.parseMediaType(contentType) : MediaType.APPLICATION_OCTET_STREAM)
				.header(HttpHeaders.CACHE_CONTROL, "max-age=" + getParameter("maxAge", "31536000"))
				.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + targetFileName)
				.body(new FileSystemResource(path));
		} 
		catch (ServiceException e)
		{
			// ServiceException is rethrown unchanged so the generic handler below does not wrap it
			// a second time.
			throw e;
		}
		catch (Exception e) 
		{
			// Other failures go to B2Protocol's error, and its result becomes the ServiceException
			// message.
			throw new ServiceException(B2Protocol.getInstance().error(e));
		}
	}
	
	@GetMapping(value = "/res/**")
	public ResponseEntity<StreamingResponseBody> getRes(HttpServletRequest request) throws ServiceException
	{
		try
		{
			checkJnlpEnabled();
			
			// A leading "/" is added and the path normalized before the prefix check, so
			// "png/../ico/a.ico" becomes "/ico/a.ico"; backslashes from Windows paths become
			// slashes.
			String targetFileName = Paths.get("/" + request.getRequestURI().substring(((request.getContextPath() + apiBasePath + "/jnlp/res/").length()))).normalize().toString().replace('\\', '/');
			// only the web start images, the folders the security configuration opens for it
			if(!targetFileName.startsWith("/ico/") && !targetFileName.startsWith("/png/"))
				throw new ServiceException("Resource \"" + targetFileName + "\" nicht vorhanden.");
			// Looks in the web application first, then on the classpath, where a leading "/" means
			// an absolute resource name.
			InputStream is = servletContext.getResourceAsStream(targetFileName);
			if(is == null)
				is = this.getClass().getResourceAsStream(targetFileName);
			if(is == null)
				throw new ServiceException("Resource \"" + targetFileName + "\" nicht vorhanden.");
			// The lambda below needs an effectively final reference.
			final InputStream finalIs = is;
			return ResponseEntity.ok()
			.body(out -> 
			{
				// The body runs later, when the response is written after this method returned;
				// try-with-resources closes the input stream once the copy is done.
				try(InputStream stream = finalIs;)
				{
					finalIs.transferTo(out);
				}
				catch(Exception e)
				{
					throw new RuntimeException(B2Protocol.getInstance().error(e));
				}
				finally
				{
					// The response stream is closed whether or not the copy failed.
					out.close();
				}
			});
		} 
		catch (ServiceException e)
		{
			throw e;
		}
		catch (Exception e) 
		{
			throw new ServiceException(B2Protocol.getInstance().error(e));
		}
	}

	@GetMapping
	public ResponseEntity<StreamingResponseBody> getJnlp(HttpServletRequest request) throws ServiceException
	{
		try
		{
			checkJnlpEnabled();
			
			String jnlpTemplateFileName = getParameter("jnlpTemplate", "/jnlp/kaiclient.jnlp");
			// Download name is the part after the last slash, e.g. "/jnlp/kaiclient.jnlp" gives
			// "kaiclient.jnlp".
			String jnlpFileName = jnlpTemplateFileName.substring(jnlpTemplateFileName.lastIndexOf("/") + 1);
			String attachment = "attachment; filename=" + jnlpFileName;
			
            InputStream is = servletContext.getResourceAsStream(jnlpTemplateFileName);
			if(is == null)
				is = this.getClass().getResourceAsStream(jnlpTemplateFileName);
			if(is == null)
				throw new ServiceException("Resource \"" + jnlpTemplateFileName + "\" nicht vorhanden.");
        	
			try
			{
				SAXBuilder builder = new SAXBuilder();
				// Final because the streaming lambda writes this parsed document after the method
				// returns.
				final Document doc = builder.build(is);
				Element root = doc.getRootElement();
				
				// ***** CODEBASE SETZEN
				Enumeration<String> e = request.getHeaderNames();
				// Logs every request header at config level, masking the authorization and cookie
				// values.
				while(e.hasMoreElements())
				{
					String name = e.nextElement();
					// Zugangsdaten nicht protokollieren
					String value = "authorization".equalsIgnoreCase(name) || "cookie".equalsIgnoreCase(name) ? "***" : request.getHeader(name);
					B2Protocol.getInstance().config(name + ": " + value);
				}
				String codebase = request.getRequestURL().toString();
				String forwardedProto = request.getHeader("X-Forwarded-Proto");
				String requestProto = codebase.substring(0, codebase.indexOf(":"));
				if (forwardedProto != null && !requestProto.equals(forwardedProto))
					codebase = forwardedProto + codebase.substring(requestProto.length());
				
				root.setAttribute("codebase", codebase);
				
				// ***** SECURITY SETZEN
				String securitySetting = null;
				// Only the name of the first child of security is kept; createExtension recreates
				// it as an empty element.
				Element security = root.getChild("security");
				if (security != null && !security.getChildren().isEmpty())
					securitySetting = security.getChildren().get(0).getName();
				
				// ***** VERKNÜPFUNG SETZEN
				Element information = root.getChild("information");
				if(information != null)
				{
					// When enabled, a shortcut is only added if the template has none, so an
					// existing one keeps its attributes; when disabled, any shortcut is removed.
					boolean createShortCut = Boolean.valueOf(getParameter("shortcut-desktop", "true"));
					if(createShortCut)
					{
						Element shortcut = information.getChild("shortcut");
						if(shortcut == null)
						{
							shortcut = new Element("shortcut");
							information.addContent(shortcut);
							String installValue = getParameter("shortcut-install", "true");
							if(installValue != null)
								shortcut.setAttribute("install", installValue);
							String onlineValue = getParameter("shortcut-online", "true");
							if(onlineValue != null)
								shortcut.setAttribute("online", onlineValue);
						}
					}
					else
					{
						information.removeChild("shortcut");
					}
				}
				
				// ***** HEAP UND VERSION SETZEN
				Element resources = root.getChild("resources");
				if(resources != null)
				{
					// Accepts either the j2se or the java element name.
					Element j2se = resources.getChild("j2se");
					
					if(j2se == null)
						j2se = resources.getChild("java");
					if (j2se != null)
					{
						String jreVersion = getParameter("jreVersion", "21");
						if(jreVersion != null)
							j2se.setAttribute("version", jreVersion);
						String maxHeapSize = getParameter("maxHeapSize", "512m");
						if(maxHeapSize != null)
							j2se.setAttribute("max-heap-size", maxHeapSize);
					}
					
					// revisionsnummer anpassen
					Element jar = resources.getChild("jar");
					if(jar != null)
					{
						String href = jar.getAttributeValue("href");
						if(href != null)
						{
							// Reads the manifest implementation version and keeps the text from
							// its second character up to the first space: "r12345 build" gives
							// "12345", the fallback "r????? " gives "?????". The result replaces
							// "{$revision}" in the jar href.
							String version = getClass().getPackage().getImplementationVersion();
							if(version == null)
								version = "r????? ";
							version = version.substring(1, version.indexOf(' '));
							href = href.replace("{$revision}", version);
							jar.setAttribute("href", href);
						}
					}
					
					// ***** + EXTENSION SETZEN
					createExtension(resources, information, request.getServletPath(), codebase, securitySetting);
				}
				
				// ***** UPDATE ELEMENT ANPASSEN (FALLS NICHT VORHANDEN)
				Element update = root.getChild("update");
				// An update element from the template wins; one is only added when missing and at
				// least one setting is non-null.
				if(update == null)
				{
					String updateCheck = getParameter("update-check", "always");
					String updatePolicy = getParameter("update-policy", "prompt-update");
					if(updateCheck != null || updatePolicy != null)
					{
						update = new Element("update");
						if(updateCheck != null)
							update.setAttribute("check", updateCheck);
						if(updatePolicy != null)
							update.setAttribute("policy", updatePolicy);
						root.addContent(update);
					}
				}
				
				// ***** APPLICATION-DESC ERZEUGEN
				Element applicationDesc = root.getChild("application-desc");
				if(applicationDesc != null)
				{
					URL url = new URL(codebase);
					String serverAddr = url.getHost();
					String serverPort = "" + (url.getPort() != -1 ? url.getPort() : url.getProtocol().equalsIgnoreCase("https") ? 443 : 80);
					String serverContextPath = servletContext.getContextPath();
					String serverServlet = getParameter("serverServlet", "default");
					if(serverServlet != null)
					{
						ServletRegistration servletReg = servletContext.getServletRegistration(serverServlet);
						if(servletReg != null)
						{
							Collection<String> mappings = servletReg.getMappings();
							// The first mapping of the named servlet is appended to the context
							// path; a Collection's iteration order is not specified, so with
							// several mappings the choice is not fixed.
							if(!mappings.isEmpty())
								serverContextPath += mappings.iterator().next();
						}
					}
					
					B2Protocol.getInstance().config("JnlpCreator: URL = >" + url + "<");
					
					createArgument(applicationDesc, "server.address", serverAddr);
					createArgument(applicationDesc, "server.port", serverPort);
					createArgument(applicationDesc, "server.servlet.contextPath", serverContextPath);
					
					createArgument(applicationDesc, "client.ssl.enabled", url.getProtocol().equalsIgnoreCase("https") ? "true" : "false");
					
					createArgument(applicationDesc, "spring.profiles.active", "client");
					createArgument(applicationDesc, "file.encoding", Charset.defaultCharset().displayName());
					
					// Gathers client.* settings with the prefix cut at the first dot,
					// "client.foo.bar" becoming "foo.bar"; B2Parameter entries are put last and so
					// override init parameters with the same key.
					final Map<String, String> clientParameter = new HashMap<String, String>();
					servletContext.getInitParameterNames().asIterator().forEachRemaining(name ->
					{
						if(name.startsWith("client."))
							clientParameter.put(name.substring(name.indexOf(".") + 1), servletContext.getInitParameter(name));
					});
					B2Parameter.getInstance().getProperties().forEach((k, v) ->
					{
						if(k.toString().startsWith("client."))
							clientParameter.put(k.toString().substring(k.toString().indexOf(".") + 1), v.toString());
					});
					
					// HashMap order means these arguments follow no fixed order after the fixed
					// ones.
					clientParameter.forEach((k, v) ->
					{
						createArgument(applicationDesc, k, v);
					});
					
				}
				
				// Short cache time because codebase and arguments depend on each request.
				return ResponseEntity.ok()
					.contentType(new MediaType("application", "x-java-jnlp-file"))
					.header(HttpHeaders.CACHE_CONTROL, "max-age=30")
					.header(HttpHeaders.CONTENT_DISPOSITION, attachment)
					.body(out -> 
					{
						try
						{
							new XMLOutputter(Format.getPrettyFormat()
								.setEncoding(StandardCharsets.UTF_8.name()))
								.output(doc, out);
						}
						catch(Exception e1)
						{
							throw new RuntimeException(B2Protocol.getInstance().error(e1));
						}
						finally
						{
							out.close();
						}
					});
			}
			finally
			{
				// Closing the template here is fine because the document was fully parsed into
				// memory above.
				is.close();
			}

		} 
		catch (ServiceException e)
		{
			throw e;
		}
		catch (Exception e) 
		{
			throw new ServiceException(B2Protocol.getInstance().error(e));
		}
	}
	
	/**
	 * Servlet context init parameter first; otherwise B2Parameter with the given default.
	 */
	private String getParameter(final String name, final String defaultValue)
	{
		String result = servletContext.getInitParameter(name);
		if(result == null)
			result = B2Parameter.getInstance().get(name, defaultValue);
		return result;
	}
	
	/**
	 * Appends an argument element whose text is "name=value" and logs it.
	 */
	private void createArgument(Element parent, String name, String value)
	{
		B2Protocol.getInstance().config("JnlpCreator: createArgument " + name + " = >" +value + "<");
		Element argumentElement = new Element("argument");
		argumentElement.setText(name + "=" + value);
		parent.addContent(argumentElement);
	}
	
	/**
	 * Writes an extension JNLP next to the lib folder listing jars not already named in the main
	 * resources, or removes the extension element when there is nothing to list or no href.
	 */
	private void createExtension(Element resource, Element information, String path, String codebase, String securitySetting) throws FileNotFoundException, IOException
	{
		Element extension = resource.getChild("extension");
		if(extension != null)
		{
			String href = extension.getAttributeValue("href");
			if(href != null)
			{
				// webapp dir
				String workDir = B2Parameter.getInstance().get("webapp.dir", "");
				B2Protocol.getInstance().config("JnlpCreator: workind dir = " + workDir);
				
				// The file is deleted first, so the early return below is taken only when the
				// delete did not remove it; otherwise the file is regenerated on each request.
				File extJnlp = new File(workDir + path + "/" + href); 
				extJnlp.delete();
				if(extJnlp.exists())
				{
					B2Protocol.getInstance().config("JnlpCreator: found extension => " + extJnlp.getAbsolutePath());
					return;
				}
				
				B2Protocol.getInstance().config("JnlpCreator: create extension " + extJnlp.getAbsolutePath());
				
				// Jars already referenced in the main resources are excluded by file name.
				final List<String> jarList = getJarList(resource);

				File libDir = new File(workDir + path + "/lib");
				File[] jarFiles = libDir.listFiles(new FileFilter()
				{
					@Override
					public boolean accept(File pathname)
					{
						return pathname.getName().endsWith(".jar") && !jarList.contains(pathname.getName()); 
					}
				});
				
				// listFiles gives null when the folder is missing or unreadable; both that and an
				// empty result drop the extension from the main descriptor.
				if(jarFiles == null || jarFiles.length <= 0)
				{
					// es gibt keine jars also entfernen
					extension.getParent().removeContent(extension);
				}
				else
				{
					Document doc = new Document();
					Element root = new Element("jnlp");
					root.setAttribute("spec", "6.0+");
					root.setAttribute("codebase", codebase);
					
					doc.addContent(root);
					
					Element extInformation = new Element("information");
					// Copies the main information children so the extension shows the same title
					// and shortcut settings.
					extInformation.addContent(information.cloneContent());
					root.addContent(extInformation);
					
					Element extResource = new Element("resources");
					root.addContent(extResource);
					
					if(securitySetting != null)
					{
						Element security = new Element("security");
						root.addContent(security);
						security.addContent(new Element(securitySetting));
					}
					
					Element desc = new Element("component-desc");
					root.addContent(desc);
					
					for(File jarFile : jarFiles)
					{
						Element jarElement = new Element("jar");
						extResource.addContent(jarElement);
						jarElement.setAttribute("href", "lib/" + jarFile.getName());
						
						// erstes jar "eager", alle weiteren "lazy"
						if(extResource.getChildren().size() == 1)
							jarElement.setAttribute("download", "eager");
						else
							jarElement.setAttribute("download", "lazy");
					}
					
					// Written as UTF-8 to match the encoding declared by the outputter.
					try(OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(extJnlp), StandardCharsets.UTF_8))
					{
						String jnlp = new XMLOutputter(Format
									.getPrettyFormat()
									.setEncoding(StandardCharsets.UTF_8.name()))
									.outputString(doc);
						
						B2Protocol.getInstance().finer("JNLP-EXT:\n" + jnlp);
						out.write(jnlp);
					}
				}
			}
			else 
			{
				// da kein href auf ext dateien, ext löschen
				extension.getParent().removeContent(extension);
			}
		}
	}
	
	/**
	 * Returns the file name part of each jar href, e.g. "lib/kai-12345.jar" gives "kai-12345.jar";
	 * it runs after the revision placeholder was replaced.
	 */
	private List<String> getJarList(Element resource)
	{
		List<String> result = new ArrayList<String>();
		for(Object child : resource.getChildren())
		{
			if(child instanceof Element)
			{
				Element childElement = (Element)child;
				if("jar".equals(childElement.getName()))
				{
					String href = childElement.getAttributeValue("href");
					if(href != null)
					{
						int idx = href.lastIndexOf("/");
						if(idx != -1)
						{
							href = href.substring(idx + 1);
						}
						result.add(href);
					}
				}
			}
		}
		return result;
	}
	
	private void checkJnlpEnabled() throws ServiceException
	{
		// Any value other than "true", ignoring case, disables all three endpoints; unset means
		// enabled.
		if(!B2Parameter.getInstance().get("JNLPEnabled", "true").equalsIgnoreCase("true"))
			throw new ServiceException("OpenWebStart ist nicht aktiviert.");
	}
}
