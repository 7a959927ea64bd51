// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.infra;

/** What the host tells about itself. */
public class SystemInfo {

    private final String version;

    public SystemInfo(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
