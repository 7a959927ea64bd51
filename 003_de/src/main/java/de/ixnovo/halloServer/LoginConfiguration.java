/*
 * Supplies JAAS with one required Kerberos login module entry that reads the principal's key from
 * a keytab file instead of asking for a password. The same entry comes back for every
 * configuration name. The callback handler refuses any callback, because a keytab login should
 * never need one.
 */
package de.ixnovo.halloServer;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/** JAAS configuration of a Kerberos login from a keytab (no prompt) for the principal. */
public class LoginConfiguration extends Configuration {
    private final String keytab;
    private final String principal;
    private boolean debug;

    public LoginConfiguration(String keytab, String principal) {
        this.keytab = keytab;
        this.principal = principal;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * The options map is built anew on each call, so a setDebug call made before the login still
     * takes effect. storeKey keeps the key in the subject's private credentials.
     */
    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        Map<String, String> options = new HashMap<>();
        options.put("useKeyTab", "true");
        options.put("keyTab", keytab);
        options.put("principal", principal);
        options.put("storeKey", "true");
        options.put("doNotPrompt", "true");
        options.put("isInitiator", "true");
        options.put("debug", String.valueOf(debug));
        return new AppConfigurationEntry[]{new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
    }

    /** The login needs no answers (keytab); any callback is refused. */
    public CallbackHandler getCallbackHandler() {
        // The handler throws on the first callback it gets, so the login fails if the module ever
        // asks for a name or password. An empty array passes through.
        return callbacks -> {
            for (Callback c : callbacks) throw new UnsupportedCallbackException(c);
        };
    }
}
