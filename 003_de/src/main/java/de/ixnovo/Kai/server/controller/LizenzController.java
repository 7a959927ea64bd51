/*
 * Serves license data over REST. getLizenz takes the encrypted license from the license service,
 * rebuilds a Lizenz object with Methods.convertLicenseToJSON, turns it back into JSON with the
 * injected ObjectMapper and returns it compressed by B2Utils. The other two endpoints return fixed
 * lists: six features and LizenzVersion.VERSIONEN.
 */
package de.ixnovo.Kai.server.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.LizenzVersion;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.spring.PojoHelper;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "${api.base.path}/lizenz")
public class LizenzController extends AbstractKaiControllerImpl
{
	@Autowired
	private ServiceProvider serviceProvider;
	@Autowired
	private ObjectMapper objectMapper;
	
	@GetMapping(path = "/getLizenz")
	public String getLizenz() throws ServiceException, JsonProcessingException
	{
		// Methods.convertLicenseToJSON is passed to PojoHelper as the step that turns the
		// encrypted string into JSON before it becomes a Lizenz.
		Lizenz lizenz = PojoHelper.deserializeJSON2Object(Lizenz.class, serviceProvider.getLizenzService().getEncryptedLizenz(), Methods.convertLicenseToJSON);
		return B2Utils.compress(objectMapper.writeValueAsString(lizenz));
	}
	
	@GetMapping(path = "/getLizenzFeatures")
	public List<LizenzFeature> getLizenzFeatures()
	{
		// A fixed list of six features in this order.
		return Arrays.asList(LizenzFeature.MAIN, LizenzFeature.ANLBU, LizenzFeature.BEWEG, LizenzFeature.KAIDROID, LizenzFeature.MELDECLIENT, LizenzFeature.WEBCLIENT);
	}
	
	@GetMapping(path = "/getLizenzVersions")
	public List<LizenzVersion> getLizenzVersions()
	{
		return LizenzVersion.VERSIONEN;
	}
}
