// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.core.extension;

import lombok.Data;

import run.halo.app.extension.AbstractExtension;

/** An installed theme, kept in the extension store under its name. */
public class Theme extends AbstractExtension {

    private ThemeSpec spec = new ThemeSpec();

    private ThemeStatus status = new ThemeStatus();

    public ThemeSpec getSpec() {
        return spec;
    }

    public void setSpec(ThemeSpec spec) {
        this.spec = spec;
    }

    public ThemeStatus getStatus() {
        return status;
    }

    public void setStatus(ThemeStatus status) {
        this.status = status;
    }

    @Data
    public static class ThemeSpec {
        private String displayName;
        private String version;
    }

    @Data
    public static class ThemeStatus {
        private Boolean inDevelopment;
    }
}
