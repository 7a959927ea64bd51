// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.core.extension;

import java.util.LinkedHashMap;
import java.util.Map;

import run.halo.app.extension.AbstractExtension;

/** Named settings: group name to a JSON text. */
public class ConfigMap extends AbstractExtension {

    private Map<String, String> data = new LinkedHashMap<>();

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
