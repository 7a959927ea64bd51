// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.core.extension;

import java.net.URI;

import lombok.Data;

import run.halo.app.extension.AbstractExtension;

/** An installed plugin, kept in the extension store under its plugin id. */
public class Plugin extends AbstractExtension {

    private PluginSpec spec = new PluginSpec();

    private PluginStatus status = new PluginStatus();

    public PluginSpec getSpec() {
        return spec;
    }

    public void setSpec(PluginSpec spec) {
        this.spec = spec;
    }

    public PluginStatus getStatus() {
        return status;
    }

    public void setStatus(PluginStatus status) {
        this.status = status;
    }

    @Data
    public static class PluginSpec {
        private String displayName;
        private String version;
        private Boolean enabled;
    }

    @Data
    public static class PluginStatus {
        private Phase phase;
        private URI loadLocation;
    }

    public enum Phase {
        PENDING, STARTED, STOPPED, FAILED
    }
}
