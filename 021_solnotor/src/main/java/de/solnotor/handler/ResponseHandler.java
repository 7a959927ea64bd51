package de.solnotor.handler;

import java.util.Collections;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Builds the JSON answer {"message": ...} with the given status.
 */
public class ResponseHandler {

	public ResponseEntity<Object> generateResponse(String message, HttpStatus status) {
		return new ResponseEntity<>(Collections.singletonMap("message", message), status);
	}
}
