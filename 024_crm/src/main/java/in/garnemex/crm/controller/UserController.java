/*
 * Receives login and registration requests under /api/v1/admin and hands each to UsersService,
 * returning its result with HTTP 200.
 */
package in.garnemex.crm.controller;

import in.garnemex.crm.dto.LoginDTO;
import in.garnemex.crm.dto.UserDTO;
import in.garnemex.crm.service.UsersService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/admin")
public class UserController {

	@Autowired
	UsersService usersService;

	@RequestMapping(value ="/login", method = RequestMethod.POST)
	public ResponseEntity<?> getGeneralUsers(@RequestBody LoginDTO dto) throws Exception {
		// The login result is returned as it is, with its type chosen by loginUser.
		return new ResponseEntity<>(usersService.loginUser(dto), HttpStatus.OK);
	}

	@RequestMapping(value = "/register", method = RequestMethod.POST)
	public ResponseEntity<UserDTO> registerUser(@RequestBody UserDTO dto) throws Exception {
		// A null dto ends the request with an Exception carrying USER_DTO_MISSING, so registerUser
		// is never called with null from here.
		if (dto == null) {
			throw new Exception("USER_DTO_MISSING");
		}

		return new ResponseEntity<UserDTO>(usersService.registerUser(dto), HttpStatus.OK);
	}
}
