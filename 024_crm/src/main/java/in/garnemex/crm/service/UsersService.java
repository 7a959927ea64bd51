/*
 * Logs users in and registers them against the UserRepository. Login checks the email and the
 * BCrypt hash and returns an HMAC-signed JWT built from the user's fields. Registration stores a
 * new user with a hashed password and none of the caller's role or status fields. Failures are
 * thrown as plain exceptions whose message is a code such as INVALID_CREDENTIALS.
 */
package in.garnemex.crm.service;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import in.garnemex.crm.dto.LoginDTO;
import in.garnemex.crm.dto.LoginResponseDTO;
import in.garnemex.crm.dto.TokenDTO;
import in.garnemex.crm.dto.UserDTO;
import in.garnemex.crm.entity.User;
import in.garnemex.crm.repository.UserRepository;

import java.time.Instant;
import java.util.Date;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class UsersService {

	@Autowired
	UserRepository userRepository;

	@Autowired
	ObjectMapper objectMapper;

	@Value("${crm.token.secret}")
	String tokenSecret;

	@Value("${crm.token.expiry-seconds}")
	long tokenExpirySeconds;

	/**
	 * Used both to hash at registration and to match at login, so the two agree on the stored
	 * form.
	 */
	private final BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();

	/**
	 * Checks lid (the email) and pwd, refuses a locked or deleted user, and issues a signed JWT whose
	 * claims are the user's TokenDTO.
	 */
	public LoginResponseDTO loginUser(LoginDTO dto) throws Exception {
		if (!StringUtils.hasText(dto.getLid())) {
			throw new Exception("LOGIN_ID_MISSING");
		}
		if (!StringUtils.hasText(dto.getPwd())) {
			throw new Exception("PASSWORD_MISSING");
		}
		User user = userRepository.findByEmail(dto.getLid()).orElse(null);
		// Unknown, locked, deleted and wrong-password cases all get the same code, so a caller
		// can't tell which one applied.
		if (user == null || user.isLocked() || user.isDeleted() || !passwordEncoder.matches(dto.getPwd(), user.getPassword())) {
			throw new Exception("INVALID_CREDENTIALS");
		}

		TokenDTO claims = new TokenDTO();
		BeanUtils.copyProperties(user, claims);
		// The copied properties become a claim map; null values are dropped so unset fields are
		// left out of the token rather than written as null claims.
		Map<String, Object> payload = objectMapper.convertValue(claims, new TypeReference<Map<String, Object>>() { });
		payload.values().removeIf(value -> value == null);
		Instant now = Instant.now();
		// Expiry is counted from the same instant as issued-at: with an expiry of 3600 seconds the
		// token is valid for one hour after it was issued.
		String token = JWT.create()
				.withPayload(payload)
				.withSubject(user.getId())
				.withIssuedAt(now)
				.withExpiresAt(now.plusSeconds(tokenExpirySeconds))
				.sign(Algorithm.HMAC256(tokenSecret));

		LoginResponseDTO response = new LoginResponseDTO();
		response.setTkn(token);
		response.setTkt("Bearer");
		response.setXpr(tokenExpirySeconds);
		// tid is taken from the request unchanged and echoed back.
		response.setTid(dto.getTid());
		return response;
	}

	public UserDTO registerUser(UserDTO dto) throws Exception {
		if (!StringUtils.hasText(dto.getEmail())) {
			throw new Exception("EMAIL_MISSING");
		}
		if (!StringUtils.hasText(dto.getPassword())) {
			throw new Exception("PASSWORD_MISSING");
		}
		if (userRepository.findByEmail(dto.getEmail()).isPresent()) {
			throw new Exception("USER_ALREADY_EXISTS");
		}
		User user = new User();
		// The excluded fields keep the new entity's own values, so a caller cannot set its id,
		// role or account flags, and the plain password is never copied.
		BeanUtils.copyProperties(dto, user, "id", "password", "role", "active", "locked", "deleted");
		user.setPassword(passwordEncoder.encode(dto.getPassword()));
		user.setCreatedAt(new Date());
		user = userRepository.save(user);

		UserDTO result = new UserDTO();
		// The returned copy carries whatever id and createdAt the saved entity has, but not the
		// hash.
		BeanUtils.copyProperties(user, result, "password");
		return result;
	}
}
