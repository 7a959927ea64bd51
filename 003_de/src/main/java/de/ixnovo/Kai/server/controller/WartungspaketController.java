/*
 * Provides REST endpoints to list, delete, download and upload Wartungspakete for a Mandant.
 * Delete and download receive the package as a JSON string request parameter, which the injected
 * StringToWartungspaketConverter turns into a Wartungspaket before it reaches the service.
 * Download answers with a streaming body whose headers come from that converted object and whose
 * bytes the service writes later. Upload resolves the Mandant through the given Buchungskreis and
 * hands the file stream to the service.
 */
package de.ixnovo.Kai.server.controller;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.pojo.Wartungspaket;
import de.ixnovo.Kai.server.converter.StringToWartungspaketConverter;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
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
 * API zum Download und Upload von Wartungspaketen
 * 
 */
@RestController
@RequestMapping(value = "${api.base.path}/wartungspakete")
public class WartungspaketController extends AbstractKaiControllerImpl {
		
	@Autowired
	private ServiceProvider serviceProvider;
	
	/**
	 * Parses the JSON text sent to delete and download into a Wartungspaket.
	 */
	@Autowired
	private StringToWartungspaketConverter converter;
	
	/**
	 * Liste aller Wartungpakete
	 * 
	 * @param user
	 * @param mid
	 * @return
	 * @throws ServiceException
	 */
	@GetMapping("/getAllWartungspakete")
	public List<Wartungspaket> getAllWartungspakete(@AuthenticationPrincipal User user,
			Long mid) throws ServiceException {
		// The id is resolved with the caller's rights before the list is requested.
		Mandant mandant = serviceProvider.getMandantenService().getMandantById(user, mid);
		return serviceProvider.getWartungspaketService().getAllWartungspakete(user, mandant);
	}
	
	/**
	 * Wartungspaket loeschen
	 * 
	 * @param user
	 * @param wartungspaket im JSON-Format
	 * @throws ServiceException
	 */
	@DeleteMapping(value = "/deleteWartungspaket")
	public void deleteWartungspaket(@AuthenticationPrincipal User user, 
			String wartungspaket
			) throws ServiceException {
		serviceProvider.getWartungspaketService().deleteWartungspaket(user, converter.convert(wartungspaket));
	}
		
	/**
	 * Wartungspaket download
	 * 
	 * @param user
	 * @param wartungspaket im JSON-Format
	 * @return stream des Wartungspakets
	 * @throws ServiceException
	 */
	@GetMapping(value = "/downloadWartungspaket")
	public ResponseEntity<StreamingResponseBody> downloadWartungspaket(@AuthenticationPrincipal User user, 
			String wartungspaket
			) throws ServiceException {
		// Filename and size for the headers are taken from this converted request object, so
		// getFilesize must be non-null for toString to succeed.
		Wartungspaket wp = converter.convert(wartungspaket);
		return ResponseEntity.ok()
				.contentType(MediaType.APPLICATION_OCTET_STREAM)
				.header("Content-Disposition", "attachment; filename=" + wp.getFilename())
				.header("Content-Length", wp.getFilesize().toString())
				.body((StreamingResponseBody) out -> {
					// This lambda runs after the method has returned, while the response is
					// written; a failure is rethrown unchecked with the message from
					// B2Protocol.getInstance().error, and finally closes the output stream in both
					// cases.
					try {
						serviceProvider.getWartungspaketService().streamWartungspaket(user, wp, out);
					} catch (Exception e) {
						throw new RuntimeException(B2Protocol.getInstance().error(e));
					} finally {
						out.close();
					}
				});
	}

	/**
	 * Wartungspaket upload
	 * 
	 * @param user
	 * @param bid Id Buchungskreis
	 * @param file Datei Wartungspaket
	 * @return Entity
	 * @throws NumberFormatException
	 * @throws ServiceException
	 * @throws IOException
	 */
	@PostMapping(value = "/uploadWartungspaket")
	public Wartungspaket uploadWartungspaket(@AuthenticationPrincipal User user, 
			@RequestPart("bid") String bid,
			@RequestPart("file") MultipartFile file) 
			throws NumberFormatException, ServiceException, IOException {
		// bid arrives as a multipart text part, so Long.valueOf throws NumberFormatException for
		// non-numeric input.
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, Long.valueOf(bid));
		// The Mandant is looked up by the Buchungskreis's Mandant key, so the upload goes to the
		// Mandant owning that Buchungskreis.
		Mandant mandant = serviceProvider.getMandantenService().getMandant(user, buckr.getMandant());
		// try-with-resources closes the upload stream once the service has returned or thrown.
		try(InputStream is = file.getInputStream()) {
			return serviceProvider.getWartungspaketService().uploadWartungspaket(user, mandant, file.getOriginalFilename(), is);	
		}
	}
	
}
