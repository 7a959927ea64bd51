// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

public record GroupVersion(String group, String version) {

    /** Parses "group/version"; a value without a slash is a version of the core group. */
    public static GroupVersion parseAPIVersion(String apiVersion) {
        int slash = apiVersion.lastIndexOf('/');
        if (slash < 0) {
            return new GroupVersion("", apiVersion);
        }
        return new GroupVersion(apiVersion.substring(0, slash), apiVersion.substring(slash + 1));
    }
}
