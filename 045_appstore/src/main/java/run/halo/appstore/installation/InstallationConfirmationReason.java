package run.halo.appstore.installation;

/**
 * What the user must confirm before an installation goes on.
 */
public enum InstallationConfirmationReason {
    ADOPT_EXISTING_LOCAL("adopt-existing-local"),
    DEVELOPMENT_OVERWRITE("development-overwrite"),
    DOWNGRADE("downgrade");

    private final String value;

    InstallationConfirmationReason(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
