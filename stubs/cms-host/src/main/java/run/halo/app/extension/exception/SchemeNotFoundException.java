// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension.exception;

/** No extension type is registered under the asked group, version and kind. */
public class SchemeNotFoundException extends RuntimeException {

    public SchemeNotFoundException(String message) {
        super(message);
    }
}
