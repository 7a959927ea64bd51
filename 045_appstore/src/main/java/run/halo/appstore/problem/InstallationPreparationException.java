package run.halo.appstore.problem;

import org.springframework.lang.Nullable;

/**
 * A preparation that cannot go on; the code tells the client what to do, the reason (if any)
 * narrows it down, e.g. "release-not-found".
 */
public class InstallationPreparationException extends RuntimeException {

    private final Code code;

    @Nullable
    private final String reason;

    public InstallationPreparationException(Code code, String message) {
        this(code, message, null);
    }

    public InstallationPreparationException(Code code, String message, @Nullable String reason) {
        super(message);
        this.code = code;
        this.reason = reason;
    }

    public Code getCode() {
        return code;
    }

    @Nullable
    public String getReason() {
        return reason;
    }

    public enum Code {
        INVALID_REQUEST,
        TARGET_CHANGED,
        TARGET_UNAVAILABLE,
        TARGET_INCOMPATIBLE,
        LOCAL_STATE_UNVERIFIABLE,
        DEPENDENCY_FAILURE
    }
}
