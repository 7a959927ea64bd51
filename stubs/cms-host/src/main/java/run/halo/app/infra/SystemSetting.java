// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.infra;

import java.util.Map;

import run.halo.app.infra.utils.JsonUtils;

/** Groups of the system settings, each kept as one JSON text in the "system" config map. */
public final class SystemSetting {

    private SystemSetting() {
    }

    public static <T> T get(Map<String, String> data, String group, Class<T> type) {
        var json = data.get(group);
        return json == null ? null : JsonUtils.jsonToObject(json, type);
    }

    public static class Theme {
        private String active;

        public String getActive() {
            return active;
        }

        public void setActive(String active) {
            this.active = active;
        }
    }
}
