/*
 * Checks a license key against a remote HTTP endpoint and records the outcome in the shared
 * AppSettings from DeviceInfo. checkLicense normalises the given or stored key, POSTs the device
 * id to the check URL, and maps the HTTP status and JSON body to a LicenseResponse. A successful
 * check stores the key and the renewal date, and most failures clear that date. isActivated only
 * reads the stored date, so it reflects the last successful check until that date passes or a
 * later check clears it.
 */
package com.welleria.creator;

import com.welleria.creator.license.LicenseResponse;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import lombok.extern.slf4j.Slf4j;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class LicenseService {

    /**
     * Template whose {licenseKey} placeholder sendCheckRequest replaces with the key; the Spring
     * property in the constructor can override it.
     */
    private final static String LICENSE_CHECK_URL = "https://account.licensing.example/api/service/license/{licenseKey}/check";
    /**
     * Used only as the client's connect timeout.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    private final AppSettings settings;
    private final DeviceInfo deviceInfo;
    private final HttpClient httpClient;
    private final String licenseCheckUrl;

    private final AnalyticsTracker analytics;


    public LicenseService(AnalyticsTracker analytics,
                          @Value("${com.deepartcreator.license.check-url:" + LICENSE_CHECK_URL + "}") String licenseCheckUrl) {
        this.analytics = analytics;
        this.licenseCheckUrl = licenseCheckUrl;
        this.deviceInfo = DeviceInfo.getInstance();
        this.settings = DeviceInfo.getSettings();
        this.httpClient = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    }

    /**
     * User-facing text for a check result; UNDEFINED and any constant not listed give an empty
     * string.
     */
    public static String describe(LicenseResponse it) {
        return switch (it) {
            case VALID -> "This key is valid!";
            case INVALID -> "Invalid license key";
            case EXPIRED -> "This license key is expired!";
            case DISABLED -> "This license has been disabled";
            case IN_USE -> "This key is already in use";
            case NO_CONNECTION -> "Please check your internet connection";
            default -> "";
        };
    }

    public LicenseResponse checkStoredLicense() {
        return checkLicense(null);
    }

    public LicenseResponse checkLicense(String input) {
        String key = resolveKey(input);

        // No key was given and none is stored. The renewal date is cleared in memory but not saved
        // here, so isActivated turns false.
        if (key == null) {
            settings.setLastGeneratedAt(null);
            return LicenseResponse.INVALID;
        }

        HttpResponse<String> response = sendCheckRequest(key);
        // sendCheckRequest returns null for any failure to get a response.
        if (response == null) {
            return LicenseResponse.NO_CONNECTION;
        }

        return handleResponse(key, response);
    }

    /**
     * A null input falls back to the stored key, e.g. "  ab12 cd34 " becomes "AB12-CD34".
     */
    private String resolveKey(String input) {
        if (input == null) {
            input = settings.getApiKey();
        }
        return input != null ? normalizeKey(input) : null;
    }

    private HttpResponse<String> sendCheckRequest(String key) {
        try {
            String jsonPayload = String.format("{\"deviceId\": \"%s\"}", deviceInfo.deviceId);

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(licenseCheckUrl.replace("{licenseKey}", key)))
                    .POST(HttpRequest.BodyPublishers.ofString(jsonPayload))
                    .header("Content-Type", "application/json")
                    .build();

            // Any exception is caught below and becomes null, which checkLicense reports as
            // NO_CONNECTION. This includes URI.create rejecting a key with characters not allowed
            // in a URI.
            return httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            log.error("Error sending license request", e);
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private LicenseResponse handleResponse(String key, HttpResponse<String> response) {
        try {
            // The body is parsed before the status is looked at. A response whose body is not a
            // JSON object therefore ends as UNDEFINED through the catch, whatever its status.
            JSONObject body = new JSONObject(response.body());
            int statusCode = response.statusCode();

            return switch (statusCode) {
                case 200 -> handleActivated(key, body);
                case 402 -> mapErrorMessage(body);
                // 404 leaves the stored date as it is, unlike 402 and the default branch.
                case 404 -> LicenseResponse.INVALID;
                default -> {
                    settings.setLastGeneratedAt(null);
                    yield LicenseResponse.UNDEFINED;
                }
            };
        } catch (JSONException e) {
            log.error("Error parsing license response", e);
            settings.setLastGeneratedAt(null);
            return LicenseResponse.UNDEFINED;
        }
    }

    private LicenseResponse handleActivated(String key, JSONObject body) {
        try {
            // getBoolean throws if "activated" is missing, and the catch turns that into
            // UNDEFINED. A false value also yields UNDEFINED and leaves settings untouched.
            if (!body.getBoolean("activated")) {
                return LicenseResponse.UNDEFINED;
            }

            settings.setLastGeneratedAt(parseRenewalDate(body));
            settings.setApiKey(key);
            // Date and key are saved together, so a later checkStoredLicense re-checks this
            // normalised key.
            settings.save();

            if (!this.isActivated()) {
                analytics.trackEvent("License", "app", "successful_registered");
            }

            return LicenseResponse.VALID;
        } catch (JSONException e) {
            log.error("Error processing valid license response", e);
            return LicenseResponse.UNDEFINED;
        }
    }

    private Date parseRenewalDate(JSONObject body) {
        try {
            // A new parser is made per call, since SimpleDateFormat keeps mutable state. isNull is
            // true for both an absent field and a JSON null, and either case yields a date that
            // never comes.
            var parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            return body.isNull("nextRenewalAt")
                    ? new Date(Long.MAX_VALUE)
                    : parser.parse(body.getString("nextRenewalAt"));
        } catch (ParseException e) {
            return new Date(Long.MAX_VALUE); // Treat unparseable dates as never expiring
        }
    }

    private LicenseResponse mapErrorMessage(JSONObject body) {
        // A 402 without a message reads as the empty string and falls to UNDEFINED. For every
        // message, the date is cleared and saved before the mapping.
        String errorMessage = body.optString("message", "");
        settings.setLastGeneratedAt(null);
        settings.save();
        return switch (errorMessage) {
            case "LICENSE_KEY_HAS_EXPIRED" -> LicenseResponse.EXPIRED;
            case "LICENSE_KEY_NOT_FOUND" -> LicenseResponse.INVALID;
            case "LICENSE_KEY_WAS_ACTIVATED_ON_AN_ANOTHER_DEVICE" -> LicenseResponse.IN_USE;
            case "CANNOT_ACTIVATE_DISABLED_LICENSE" -> LicenseResponse.DISABLED;
            default -> LicenseResponse.UNDEFINED;
        };
    }

    private String normalizeKey(String input) {
        // Locale.ROOT keeps upper-casing independent of the user's locale.
        return input.trim().replace(" ", "-").toUpperCase(Locale.ROOT);
    }

    public boolean isActivated() {
        Date lastGeneratedAt = settings.getLastGeneratedAt();
        // Strictly before: activation ends at the stored instant itself.
        return lastGeneratedAt != null && new Date().before(lastGeneratedAt);
    }
}
