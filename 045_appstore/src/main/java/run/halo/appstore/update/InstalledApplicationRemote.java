package run.halo.appstore.update;

import org.springframework.lang.Nullable;

/**
 * Whether the Store data of an inventory could be checked, and if not, why.
 */
public record InstalledApplicationRemote(State state, @Nullable Reason reason) {

    public static InstalledApplicationRemote checked() {
        return new InstalledApplicationRemote(State.CHECKED, null);
    }

    public static InstalledApplicationRemote unavailable(Reason reason) {
        return new InstalledApplicationRemote(State.UNAVAILABLE, reason);
    }

    public enum State {
        CHECKED,
        UNAVAILABLE
    }

    public enum Reason {
        OFFLINE,
        INVALID_STORE_CREDENTIAL,
        INVALID_PRO_CREDENTIAL,
        STORE_UNAVAILABLE,
        BAD_RESPONSE
    }
}
