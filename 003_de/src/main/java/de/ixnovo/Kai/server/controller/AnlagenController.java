/*
 * Exposes REST endpoints under the anlagen path for reading, counting and creating records within
 * one Buchungskreis. Every endpoint first resolves the bid parameter to a Buchungskreis through
 * the Mandanten service for the authenticated user. It then hands that Buchungskreis and the
 * request data to the Anlagen service. Search criteria, primary keys and new records arrive as
 * compressed strings. Each is decompressed with B2Utils and parsed by Jackson into a map before
 * the service call. The class does not extend AbstractKaiControllerImpl, so its construction is
 * not logged.
 */
package de.ixnovo.Kai.server.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.AnlbuMetaData;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${api.base.path}/anlagen")
public class AnlagenController {
	
	/**
	 * Gives access to both services used here: the Mandanten service for the Buchungskreis lookup
	 * and the Anlagen service for the data itself.
	 */
	@Autowired
	private ServiceProvider serviceProvider;
	/**
	 * Jackson mapper used to turn each decompressed JSON string into a map.
	 */
	@Autowired
	private ObjectMapper objectMapper;

	/**
	 * Resolves the Buchungskreis and returns the Anlagen service's metadata for it, with no
	 * further parameters.
	 */
	@GetMapping("/getAnlBuMetaData")
	public AnlbuMetaData getAnlBuMetaData(@AuthenticationPrincipal User user, Long bid) throws ServiceException {
		// get BUCKR
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		return serviceProvider.getAnlagenService().getAnlBuMetaData(user, buckr);
	}
	
	/**
	 * The suchkriterium string is decompressed and parsed into a LinkedHashMap, which keeps the
	 * keys in the order they appear in the JSON. order, token and limit are forwarded unchanged to
	 * the service, apart from wrapping order.
	 */
	@GetMapping("/getAnlagen")
	public List<Map<String, Object>> getAnlagen(@AuthenticationPrincipal User user, Long bid, String suchkriterium, String[] order, String token, Integer limit) throws ServiceException, JsonMappingException, JsonProcessingException {
		// get BUCKR
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// decompress, parse and get search map
		LinkedHashMap<String, Object> skMap = objectMapper.readValue(B2Utils.decompress(suchkriterium), LinkedHashMap.class);
		// Arrays.asList gives a fixed-size list view over the order array rather than a separate
		// copy.
		return serviceProvider.getAnlagenService().getAnlagen(user, buckr, skMap, Arrays.asList(order), token, limit);
	}
	
	/**
	 * Expects pkey as a compressed JSON object of key fields. It is parsed into an ordered map and
	 * used to fetch a single record as a field map.
	 */
	@GetMapping("/getAnlage")
	public Map<String, Object> getAnlage(@AuthenticationPrincipal User user, Long bid, String pkey) throws ServiceException, JsonMappingException, JsonProcessingException {
		// get BUCKR
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// decompress, parse and get pkey map
		LinkedHashMap<String, Object> pkMap = objectMapper.readValue(B2Utils.decompress(pkey), LinkedHashMap.class);
		return serviceProvider.getAnlagenService().getAnlage(user, buckr, pkMap);
	}
	
	/**
	 * Parses the criteria into a plain HashMap, so key order is not kept here, unlike the
	 * LinkedHashMap used by getAnlagen.
	 */
	@GetMapping("/getAnlagenCount")
	public Integer getAnlagenCount(@AuthenticationPrincipal User user, Long bid, String suchkriterium) throws ServiceException, JsonMappingException, JsonProcessingException {
		// get BUCKR
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// decompress, parse and get search map
		HashMap<String, Object> skMap = objectMapper.readValue(B2Utils.decompress(suchkriterium), HashMap.class);
		return serviceProvider.getAnlagenService().getAnlagenCount(user, buckr, skMap);
	}
	
	/**
	 * Unlike the other endpoints, nothing here is decompressed or parsed. The params array goes
	 * straight to the service, and a string-to-string map comes back.
	 */
	@GetMapping("/getAnlbu")
	public Map<String, String> getAnlbu(@AuthenticationPrincipal User user, Long bid, String[] params) throws ServiceException {
		// get BUCKR
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		return serviceProvider.getAnlagenService().getAnlbu(user, buckr, params);
	}
	
	/**
	 * Although mapped to POST, the record arrives as the anlage request parameter, a compressed
	 * JSON string, not as a request body. The service's String result is returned as is.
	 */
	@PostMapping("/createAnlage")
	public String createAnlage(@AuthenticationPrincipal User user, Long bid, String anlage) throws ServiceException, JsonMappingException, JsonProcessingException {
		// get BUCKR
		Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreisById(user, bid);
		// decompress, parse and get anlage map
		LinkedHashMap<String, Object> anlMap = objectMapper.readValue(B2Utils.decompress(anlage), LinkedHashMap.class);
		return serviceProvider.getAnlagenService().createAnlage(user, buckr, anlMap);
	}

}
