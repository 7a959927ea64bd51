/*
 * Drives the device endpoints over HTTP against a full application on a random port. The
 * application context is shared between tests, and sim numbers must be unique, so each test adds
 * its own device with a distinct sim number. Failures are checked through the message field of the
 * response, which carries the service's exception code.
 */
package in.garnemex.crm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DeviceControllerTest {

	private static final String BASE = "/api/v1/admin/device";

	@Autowired
	TestRestTemplate rest;

	/**
	 * Adds a device with model X1 and status NEW, checks for 200, and returns the generated id.
	 */
	private String addDevice(String simNumber) {
		ResponseEntity<Map> added = rest.postForEntity(BASE, Map.of("simNumber", simNumber, "model", "X1", "status", "NEW"), Map.class);
		assertEquals(HttpStatus.OK, added.getStatusCode());
		return (String) added.getBody().get("id");
	}

	/**
	 * Looks the device up by sim number alone; the result is null when no device matches.
	 */
	private Map<?, ?> getDevice(String simNumber) {
		return rest.getForObject(BASE + "?simNumber=" + simNumber, Map.class);
	}

	@Test
	void addedDeviceIsFoundAndSimNumberIsUnique() {
		String id = addDevice("111");

		// When both id and sim number are given, they must belong to the same device.
		assertEquals("X1", rest.getForObject(BASE + "?deviceId=" + id + "&simNumber=111", Map.class).get("model"));
		assertEquals(id, getDevice("111").get("id"));
		// A second device with a sim number already stored is rejected with DEVICE_ALREADY_EXISTS.
		assertEquals("DEVICE_ALREADY_EXISTS", rest.postForEntity(BASE, Map.of("simNumber", "111"), Map.class).getBody().get("message"));
	}

	@Test
	void deleteRemovesOnlyTheMatchingDevice() {
		String id = addDevice("222");

		// The id finds the device, but the sim number 999 does not match it, so the answer is
		// false and nothing is deleted.
		assertEquals(false, rest.exchange(BASE + "?deviceId=" + id + "&simNumber=999", HttpMethod.DELETE, null, Boolean.class).getBody());
		assertEquals(true, rest.exchange(BASE + "?deviceId=" + id + "&simNumber=222", HttpMethod.DELETE, null, Boolean.class).getBody());
		assertNull(getDevice("222"));
	}

	@Test
	void tokenSetByUserIsReadBackByThatUserOnly() {
		String id = addDevice("333");

		// The PUT writes the token and records u1 as the device's creator. The reply carries a
		// success flag and the full device, whose untouched model is still X1.
		Map<?, ?> updated = rest.exchange(BASE + "/token?createdBy=u1", HttpMethod.PUT,
				new HttpEntity<>(Map.of("id", id, "token", "tok-1")), Map.class).getBody();
		assertEquals(true, updated.get("success"));
		assertEquals("X1", ((Map<?, ?>) updated.get("device")).get("model"));

		Map<?, ?> token = rest.getForObject(BASE + "/token?id=" + id + "&userId=u1", Map.class);
		assertEquals("tok-1", ((Map<?, ?>) token.get("device")).get("token"));
		// u2 never set the token, so the lookup by id and creator fails with DEVICE_NOT_FOUND.
		ResponseEntity<Map> other = rest.getForEntity(BASE + "/token?id=" + id + "&userId=u2", Map.class);
		assertTrue(other.getStatusCode().isError());
		assertEquals("DEVICE_NOT_FOUND", other.getBody().get("message"));
	}

	@Test
	void webhooksStoreTheReportedData() {
		addDevice("444");

		// The body includes an extra field that a device has no property for, and the call still
		// succeeds.
		assertEquals("Success", rest.postForObject(BASE + "/update/data", Map.of("simNumber", "444", "status", "ACTIVE", "extra", 1), Map.class).get("msg"));
		assertEquals("ACTIVE", getDevice("444").get("status"));
		// A second webhook path stores the reported data the same way.
		assertEquals("Success", rest.postForObject(BASE + "/v2/ntfy", Map.of("simNumber", "444", "status", "OFFLINE"), Map.class).get("msg"));
		assertEquals("OFFLINE", getDevice("444").get("status"));
		// The model survives both webhooks because only fields present in the body are copied onto
		// the stored device.
		assertEquals("X1", getDevice("444").get("model"));
	}
}
