/*
 * Manages maintenance-package zip files kept in one subdirectory per Mandant below the directory
 * named by the "DumpDir" parameter (default "../dump"). Listing, upload, download and delete all
 * locate files through getDumpDir and resolveInside, so a supplied name cannot leave its Mandant
 * directory. createWartungspaket turns each zip into a Wartungspaket from an entry ending in
 * "inhalt.properties", or marks it invalid. Listings are cached in "WARTUNGSPAKETE", and upload
 * and delete evict every entry so the next listing rereads the disk.
 */
package de.ixnovo.Kai.server.services.wartungspaketService;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Wartungspaket;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.spring.annotations.WebCacheMethod;
import de.ixnovo.spring.annotations.WebCacheParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.stream.Stream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
@CacheConfig(cacheNames="WARTUNGSPAKETE")
public class WartungspaketServiceImpl extends AbstractKaiServiceImpl implements WartungspaketService {

	/**
	 * Get all {@link Wartungspaket} for the given {@link Mandant}.
	 * 
	 * @return A list of {@link Wartungspaket}.
	 * @throws ServiceException 
	 */
	@Cacheable
	@WebCacheMethod
	@Override
	public List<Wartungspaket> getAllWartungspakete(User user, @WebCacheParam Mandant mandant) throws ServiceException {
		// Files.list is not recursive, so only zips lying directly in the Mandant directory are
		// listed; a new Mandant gets its directory created and an empty list.
		try (Stream<Path> files = Files.list(getDumpDir(mandant))) {
			return files
				.filter(f->f.toString().matches(".*\\.[zZ][iI][pP]"))
				.map(p->createWartungspaket(mandant.getMandant(), p))
				.toList();
		} catch(IOException e) {
			// Files.list throws IOException, which is wrapped here. The stream is closed by the
			// try block.
			throw new ServiceException(e);
		}
	}

	/**
	 * Delete the given {@link Wartungspaket}.
	 */
	@Override
	@CacheEvict(allEntries = true)
	public Boolean deleteWartungspaket(User user, Wartungspaket wartungspaket) throws ServiceException {
		// Built from the configured base plus targetMandant instead of getDumpDir, so deleting
		// never creates a directory; both the Mandant part and the filename are checked against
		// escaping.
		Path file = resolveInside(
				resolveInside(Paths.get(B2Parameter.getInstance().get("DumpDir", "../dump") + "/"), wartungspaket.getTargetMandant()), 
				wartungspaket.getFilename());
		try {
			// Only an actual deletion is journaled and yields true; the method never returns
			// false.
			if(Files.deleteIfExists(file)) {
				serviceProvider.getJournalService().log("SUPPGET", "IDEL", user, null, wartungspaket, 0, "Wartungspaket \"" + wartungspaket.getFilename() + "\" gelöscht.");
				return true;
			}
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		// Reached when the file did not exist.
		throw new ServiceException("Wartungspaket nicht vorhanden.");
	}

	/**
	 * Save the given {@link InputStream} as {@link Wartungspaket} for the given {@link Mandant}
	 * and {@link User}.
	 * 
	 * @param user the user
	 * @param mandant the mandant
	 * @param filename the filename
	 * @param is the {@link InputStream}
	 * @return the created {@link Wartungspaket}
	 * @throws ServiceException
	 */
	@Override
	@CacheEvict(allEntries = true)
	public Wartungspaket uploadWartungspaket(User user, Mandant mandant, String filename, InputStream is) throws ServiceException {
		// A second writer can still create the file between this check and the copy; Files.copy
		// then fails with FileAlreadyExistsException, which is wrapped below.
		Path target = resolveInside(getDumpDir(mandant), filename);
		if(Files.exists(target))
			throw new ServiceException("Wartungspaket existiert bereits.");
		try {
			// Reads the stream to its end but does not close it; the caller keeps ownership of is.
			Files.copy(is, target);
			// A zip without a readable "inhalt.properties" stays on disk and is returned with
			// invalid set to true.
			Wartungspaket wartungspaket = createWartungspaket(mandant.getMandant(), target);
			if(wartungspaket!=null)
				serviceProvider.getJournalService().log("SUPPGET", "UPLD", user, null, wartungspaket, 0, "Wartungspaket \"" + wartungspaket.getFilename() + "\" hochgeladen.");
			return wartungspaket;
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Stream the given {@link Wartungspaket} into the given {@link OutputStream}.
	 * 
	 * @param user the user
	 * @param wartungspaket the wartungspaket to stream
	 * @param out the OutputStream to stream it into
	 * @throws ServiceException
	 */
	@Override
	public void streamWartungspaket(User user, Wartungspaket wartungspaket, OutputStream out) throws ServiceException {
		// The Mandant is looked up again from targetMandant, so the path depends on the stored
		// package and not on any caller-supplied directory.
		Mandant mandant = serviceProvider.getMandantenService().getMandant(user, wartungspaket.getTargetMandant());
		Path target = resolveInside(getDumpDir(mandant), wartungspaket.getFilename());
		if(!Files.exists(target))
			throw new ServiceException("Wartungspaket " + wartungspaket.getFilename() + " existiert nicht.");
		try {
			// The output stream is not closed here; the download is journaled only after the copy
			// has finished without an IOException.
			Files.copy(target, out);
			serviceProvider.getJournalService().log("SUPPGET", "DNLD", user, null, wartungspaket, 0, "Wartungspaket \"" + wartungspaket.getFilename() + "\" heruntergeladen.");
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Get the normal dumpdir or create a new one.
	 * 
	 * @param mandant the mandant
	 * @return the dumpdir
	 * @throws ServiceException
	 */
	private Path getDumpDir(Mandant mandant) throws ServiceException {
		// validate Mandant Dir
		Path dumpDir = Paths.get(B2Parameter.getInstance().get("DumpDir", "../dump") + "/" + mandant.getMandant().trim());
		// An existing plain file at this path is an error, while a missing directory is created
		// together with its parents.
		if (Files.exists(dumpDir)) {
			if (!Files.isDirectory(dumpDir))
				throw new ServiceException("Pfad " + dumpDir + " ist kein Verzeichnis.");
		} else
			try {
				Files.createDirectories(dumpDir);
			} catch (IOException e) {
				throw new ServiceException("Verzeichnis " + dumpDir + " kann nicht angelegt werden.", e);
			}
		return dumpDir;
	}
	
	/**
	 * Normalizing removes "..": with base /d/A, the name "../B/x.zip" becomes /d/B/x.zip and is
	 * rejected. Path.startsWith compares whole name elements, so /d/AB does not count as inside
	 * /d/A.
	 */
	private static Path resolveInside(Path dir, String name) throws ServiceException {
		Path base = dir.toAbsolutePath().normalize();
		Path resolved = base.resolve(name).normalize();
		if (!resolved.startsWith(base))
			throw new ServiceException("Ungültiger Dateiname: " + name);
		return resolved;
	}

	/**
	 * Always returns an object. If several entries end in "inhalt.properties", each overwrites
	 * result and the last one wins.
	 */
	private Wartungspaket createWartungspaket(String mandant, Path file) {
		Wartungspaket result = null;
		try (ZipFile zipFile = new ZipFile(file.toFile())) {
			List<?> fileHeaderList = zipFile.getFileHeaders();
			for(int i=0; i<fileHeaderList.size(); i++){
				// parse the properties
				FileHeader fileHeader = (FileHeader)fileHeaderList.get(i);
				if(fileHeader==null) continue;
				// endsWith also accepts names such as "sub/inhalt.properties" or
				// "xinhalt.properties".
				if(!fileHeader.getFileName().endsWith("inhalt.properties")) continue;
				try (InputStream is = zipFile.getInputStream(fileHeader)) {
					Properties properties = new Properties();
					properties.load(is);
					result = new Wartungspaket();
					result.setMandant(properties.getProperty("Mandant", "?"));
					result.setBuckr(properties.getProperty("Buchungskreis", ""));
					result.setVersion(properties.getProperty("Version", "?"));
					result.setUserid(properties.getProperty("Ersteller", "?"));
					result.setResourceid("");
					result.setComment(properties.getProperty("Kommentar", "").trim());
					result.setFilename(file.getFileName().toString());
					try {
						// With neither Datum nor Uhrzeit present, the string parsed is "31.12.2099
						// 23:59:59".
						result.setCreationtime(
								new Timestamp(
										Const.SDF_ddMMyyyyHHmmss.parse(
												properties.getProperty("Datum", "31.12.2099")
												+ " " + properties.getProperty("Uhrzeit", "23:59:59")
												).getTime()
										)
								);
					} catch (ParseException e) {
						// A parse failure is appended to the comment, so an empty Kommentar yields
						// a comment that starts with ", ".
						result.setComment(Optional.ofNullable(result.getComment()).orElse("")
								+ ", "
								+ e.getMessage());
					}
					try {
						BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class);
						// The last-modified time in milliseconds doubles as the id, so two
						// packages modified in the same millisecond get equal ids.
						result.setId(attrs.lastModifiedTime().toMillis());
						result.setFilesize(attrs.size());
					} catch(IOException e) {
						result.setComment(Optional.ofNullable(result.getComment()).orElse("")
								+ ", "
								+ e.getMessage());
					}
					result.setTargetMandant(mandant);
					result.setInvalid(false);
					// Boolean.parseBoolean is true only for "true" in any letter case, so a
					// missing key gives false.
					result.setFlagConfig(Boolean.parseBoolean(properties.getProperty("Konfiguration")));
					result.setFlagLogfiles(Boolean.parseBoolean(properties.getProperty("Logdateien")));
					result.setFlagStammdaten(Boolean.parseBoolean(properties.getProperty("Stammdaten")));
					result.setFlagInventare(Boolean.parseBoolean(properties.getProperty("Inventare")));
					// Photos count only when the global "fotos.enabled" parameter (default "true")
					// and the package's own Fotos property are both true.
					result.setFlagFotos(B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true") && Boolean.parseBoolean(properties.getProperty("Fotos")));
					result.setFlagHistorie(Boolean.parseBoolean(properties.getProperty("Historie")));
					result.setFlagInventuren(Boolean.parseBoolean(properties.getProperty("Inventuren")));
					result.setFlagEreignisprotokoll(Boolean.parseBoolean(properties.getProperty("Ereignisprotokoll")));
					result.setFlagBenutzer(Boolean.parseBoolean(properties.getProperty("Benutzer")));
					result.setFlagBerechtigungen(Boolean.parseBoolean(properties.getProperty("Berechtigungen")));
					// The id is still null only if reading the file attributes failed.
					if(result.getId()==null)
						result.setId(System.nanoTime());
				}
			}
		} catch (IOException e) {
			// Opening or reading a non-zip file ends here; the error is logged only at WARNING
			// level or finer, and an invalid entry is built below.
			if(B2Protocol.getInstance().getLevel().intValue() <= Level.WARNING.intValue())
				B2Protocol.getInstance().error(e);
		}
		if(result==null) {
			result = new Wartungspaket();
			result.setFilename(file.toString());
			result.setComment("Ungültige Datei");
			result.setFilename(file.getFileName().toString());
			try {
				BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class);
				result.setId(attrs.lastModifiedTime().toMillis());
				result.setFilesize(attrs.size());
				// Invalid packages have no properties to read, so the last-modified time stands in
				// as the creation time.
				result.setCreationtime(new Timestamp(attrs.lastModifiedTime().toMillis()));
			} catch (IOException e) {
				result.setComment(Optional.ofNullable(result.getComment()).orElse("")
						+ ", "
						+ e.getMessage());
			}
			result.setTargetMandant(mandant);
			result.setInvalid(true);
			// Reached only when the attributes could not be read, e.g. because the file vanished
			// meanwhile.
			if(result.getId()==null)
				result.setId(System.nanoTime());
		}
		return result;
	}

}
