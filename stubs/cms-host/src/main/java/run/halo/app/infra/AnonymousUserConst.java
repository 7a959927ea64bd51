// Stand-in for the host CMS API (not the real host): only the members the plug-in code calls.
package run.halo.app.infra;

public final class AnonymousUserConst {

    public static final String PRINCIPAL = "anonymousUser";

    private AnonymousUserConst() {
    }

    public static boolean isAnonymousUser(String name) {
        return PRINCIPAL.equals(name);
    }
}
