/*
 * Plain bean with a no-argument constructor and a getter and setter per field, so a form binder
 * can fill it from request parameters by name; only username is constrained.
 */
package smart.outlet.smartoutlet.models;

import jakarta.validation.constraints.NotBlank;

/**
 * Login form: the mobile number (username) and the browser's location; message carries the
 * server's answer to the OTP page.
 */
public class LoginModel {
    /**
     * Null, empty or whitespace-only input fails, and this message is shown on the login page.
     */
    @NotBlank(message = "Please enter your mobile number")
    String username;

    /**
     * These start empty, so a post without location leaves them empty rather than null.
     */
    String latitude = "";
    String longitude = "";
    String message = "";

    public LoginModel() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
