// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.extension;

public record GroupVersionKind(String group, String version, String kind) {

    public static GroupVersionKind fromAPIVersionAndKind(String apiVersion, String kind) {
        var gv = GroupVersion.parseAPIVersion(apiVersion);
        return new GroupVersionKind(gv.group(), gv.version(), kind);
    }
}
