/*
 * Maps device requests under /api/v1/admin onto DeviceService, one service call per handler, and
 * returns each result with HTTP 200; an exception from the service escapes the handler instead.
 * The token and webhook endpoints wrap their output in a ModelMap, which Jackson writes as a JSON
 * object.
 */
package in.garnemex.crm.controller;

import com.fasterxml.jackson.databind.JsonNode;

import in.garnemex.crm.dto.DeviceDTO;
import in.garnemex.crm.service.DeviceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/admin")
public class DeviceController {

	@Autowired
	DeviceService deviceService;

	/**
	 * Both updateTestUser overloads can coexist because Spring picks a handler by path and HTTP
	 * method, not by Java signature; this one answers POST /device with addDevice's result as the
	 * body.
	 */
	@RequestMapping(value ="/device", method = RequestMethod.POST)
	public ResponseEntity<?> updateTestUser(@RequestBody DeviceDTO dto) throws Exception {
		return new ResponseEntity<>(deviceService.addDevice(dto), HttpStatus.OK);
	}

	/**
	 * simNumber is required, so a request without it is rejected with 400 before getDevice runs,
	 * while a missing deviceId reaches the service as null.
	 */
	@RequestMapping(value ="/device", method = RequestMethod.GET)
	public ResponseEntity<?> getTestUser(@RequestParam(value = "deviceId", required = false) String deviceId, @RequestParam("simNumber") String simNumber) {
		return new ResponseEntity<>(deviceService.getDevice(deviceId, simNumber), HttpStatus.OK);
	}

	/**
	 * Unlike the GET, both deviceId and simNumber are required here.
	 */
	@RequestMapping(value ="/device", method = RequestMethod.DELETE)
	public ResponseEntity<?> deleteTestUser(@RequestParam("deviceId") String deviceId, @RequestParam("simNumber") String simNumber) {
		return new ResponseEntity<>(deviceService.deleteDevice(deviceId, simNumber), HttpStatus.OK);
	}

	@RequestMapping(value ="/device/token", method = RequestMethod.PUT)
	public ResponseEntity<?> updateTestUser(@RequestBody DeviceDTO dto, @RequestParam("createdBy") String createdBy) {
		ModelMap map = new ModelMap();
		map.put("device", deviceService.updateDevice(dto, createdBy));
		map.put("success", true);
		return new ResponseEntity<>(map, HttpStatus.OK);
	}

	/**
	 * The service receives userId first and id second, the reverse of the order the query
	 * parameters are declared in.
	 */
	@RequestMapping(value ="/device/token", method = RequestMethod.GET)
	public ResponseEntity<?> getDeviceToken(@RequestParam("id") String id, @RequestParam("userId") String userId) throws Exception {
		ModelMap map = new ModelMap();
		map.put("device", deviceService.getDeviceToken(userId, id));
		map.put("success", true);
		return new ResponseEntity<>(map, HttpStatus.OK);
	}

	@RequestMapping(value = "/device/update/data", method = RequestMethod.POST)
	public ResponseEntity<?> updateDeviceData(@RequestBody JsonNode body) {
		ModelMap map = new ModelMap();

		// The reply is a fixed Success message whatever the payload holds; only an exception from
		// webhookCallback changes the outcome.
		deviceService.webhookCallback(body);

		map.put("msg", "Success");
		return new ResponseEntity<>(map, HttpStatus.OK);
	}

	@RequestMapping(value = "/device/v2/ntfy", method = RequestMethod.POST)
	public ResponseEntity<?> deviceNotification(@RequestBody JsonNode body)
	{
		ModelMap map = new ModelMap();

		// Same handling as /device/update/data, so both paths feed one callback.
		deviceService.webhookCallback(body);

		map.put("msg", "Success");
		return new ResponseEntity<>(map, HttpStatus.OK);
	}
}
