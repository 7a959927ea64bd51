/*
 * Drives the register and login endpoints over HTTP against the full application on a random port,
 * and reads the repository and token secret directly to check the results. Tests cover a round
 * trip from registration to a verified token, the fields registration ignores, each error code
 * that comes back in the message field, and refusal of locked or deleted users. Each test
 * registers its own email addresses, so the tests do not clash when they share the stored users.
 */
package in.garnemex.crm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

import in.garnemex.crm.entity.User;
import in.garnemex.crm.repository.UserRepository;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UserControllerTest {

	@Autowired
	TestRestTemplate rest;

	@Autowired
	UserRepository userRepository;

	/**
	 * The same secret the service signs with, so the test can verify the token itself.
	 */
	@Value("${crm.token.secret}")
	String secret;

	@Test
	void registeredUserLogsInWithSignedToken() {
		ResponseEntity<Map> registered = rest.postForEntity("/api/v1/admin/register",
				Map.of("email", "ann@example.com", "password", "s3cret", "name", "Ann"), Map.class);
		assertEquals(HttpStatus.OK, registered.getStatusCode());
		// The registration answer must leave the password out.
		assertNull(registered.getBody().get("password"));

		ResponseEntity<Map> login = rest.postForEntity("/api/v1/admin/login",
				Map.of("lid", "ann@example.com", "pwd", "s3cret", "tid", "t-1"), Map.class);
		assertEquals(HttpStatus.OK, login.getStatusCode());
		assertEquals("Bearer", login.getBody().get("tkt"));
		assertEquals("t-1", login.getBody().get("tid"));
		// verify fails if the token was not signed with this secret or has expired; the claims
		// must then hold the user's email and the same id as the registration answer.
		DecodedJWT jwt = JWT.require(Algorithm.HMAC256(secret)).build().verify((String) login.getBody().get("tkn"));
		assertEquals("ann@example.com", jwt.getClaim("email").asString());
		assertEquals(registered.getBody().get("id"), jwt.getClaim("id").asString());
	}

	@Test
	void registrationStoresNoRoleOrFlagsSentWithIt() {
		Map<?, ?> user = rest.postForObject("/api/v1/admin/register",
				Map.of("email", "eve@example.com", "password", "pw", "role", "ADMIN", "active", true, "locked", true), Map.class);
		assertEquals("eve@example.com", user.get("email"));
		assertNull(user.get("role"));
		assertEquals(false, user.get("active"));
		assertEquals(false, user.get("locked"));
	}

	@Test
	void badLoginsAndDuplicateRegistrationFailWithTheirCode() {
		rest.postForEntity("/api/v1/admin/register", Map.of("email", "bob@example.com", "password", "right"), Map.class);

		assertError("/api/v1/admin/login", Map.of("lid", "bob@example.com", "pwd", "wrong"), "INVALID_CREDENTIALS");
		assertError("/api/v1/admin/login", Map.of("lid", "nobody@example.com", "pwd", "right"), "INVALID_CREDENTIALS");
		// An empty password counts as missing and is checked before any lookup.
		assertError("/api/v1/admin/login", Map.of("lid", "bob@example.com", "pwd", ""), "PASSWORD_MISSING");
		// With no lid at all, the login id check comes first.
		assertError("/api/v1/admin/login", Map.of("pwd", "right"), "LOGIN_ID_MISSING");
		assertError("/api/v1/admin/register", Map.of("email", "bob@example.com", "password", "x"), "USER_ALREADY_EXISTS");
		assertError("/api/v1/admin/register", Map.of("password", "x"), "EMAIL_MISSING");
	}

	@Test
	void lockedOrDeletedUserIsRefusedWithTheRightPassword() {
		rest.postForEntity("/api/v1/admin/register", Map.of("email", "lou@example.com", "password", "right"), Map.class);
		rest.postForEntity("/api/v1/admin/register", Map.of("email", "dee@example.com", "password", "right"), Map.class);
		User locked = userRepository.findByEmail("lou@example.com").orElseThrow();
		// The lock and delete flags are set through the repository here, since registration
		// ignores them.
		locked.setLocked(true);
		userRepository.save(locked);
		User deleted = userRepository.findByEmail("dee@example.com").orElseThrow();
		deleted.setDeleted(true);
		userRepository.save(deleted);

		assertError("/api/v1/admin/login", Map.of("lid", "lou@example.com", "pwd", "right"), "INVALID_CREDENTIALS");
		assertError("/api/v1/admin/login", Map.of("lid", "dee@example.com", "pwd", "right"), "INVALID_CREDENTIALS");
	}

	private void assertError(String path, Map<String, String> body, String code) {
		ResponseEntity<Map> response = rest.postForEntity(path, body, Map.class);
		// Only that the status is some error is checked; the code itself is read from the message
		// field of the body.
		assertTrue(response.getStatusCode().isError());
		assertEquals(code, response.getBody().get("message"));
	}
}
