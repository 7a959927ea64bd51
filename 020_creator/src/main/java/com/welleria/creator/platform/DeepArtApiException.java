package com.welleria.creator.platform;

/**
 * A non-2xx or unusable answer of the image API, with its HTTP status.
 */
public class DeepArtApiException extends RuntimeException {
    private final int statusCode;

    public DeepArtApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int statusCode() {
        return statusCode;
    }
}
