/*
 * Turns each PokerServiceException thrown by a controller into an HTTP 400 response whose body is
 * a map holding the exception's type and message.
 */
package com.generic.oce.services.poker.rest.pokerrest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class PokerExceptionHandler {
  
  @ExceptionHandler(PokerServiceException.class)
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  @ResponseBody
  public Object handleException(PokerServiceException e) {
    // LinkedHashMap keeps insertion order, so "exceptionType" is written before "message" in the
    // response body.
    Map<String, String> body = new LinkedHashMap<>();
    body.put("exceptionType", e.getExceptionType());
    body.put("message", e.getMessage());
    return body;
  }

}
