/*
 * Raised when no installed plugin or theme matches the given kind and name.
 */
package run.halo.appstore.update;

public class InstalledAppNotFoundException extends RuntimeException {

    public InstalledAppNotFoundException() {
        super("The installed application was not found.");
    }
}
