/*
 * Holds an error message and the canonical class name of the exception it replaces; getMessage
 * returns the stored field because the superclass constructor never receives the message.
 */
package com.generic.oce.services.poker.rest.pokerrest;

public class PokerServiceException extends Exception {

    private String exceptionType;

    private String message;

    public PokerServiceException(String message, String exceptionType) {
        this.message = message;
        this.exceptionType = exceptionType;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getExceptionType() {
        return exceptionType;
    }

}
