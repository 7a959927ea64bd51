/*
 * Holds SSL key-store or trust-store settings that are read from and written back to a Properties
 * object under a caller-given prefix. The prefix decides whether the entries use key or trust
 * names, so init must run before any other method. Values loaded by init are edited through the
 * public fields, checked by validate and stored by setValuesToProperties. cleanUp resets them and
 * writes the emptied state.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.setup.Config;

import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

public class SSLConfig implements Config {

    public String prefix = null;
    public String configType = null; // key or trust

    public boolean sslEnabled = true;
    public String storeType = "";
    public String storePath = "";
    public String storePwd = "";
    public String storePwd2 = "";
    public String keyAlias = "";
    
    @Override
    public void init(String prefix, Properties properties) {
        this.prefix = prefix;
        // Only the exact prefix "server.ssl" gives key, so it reads server.ssl.key-store; any
        // other prefix, say "a.b", reads a.b.trust-store.
        if (prefix.equals("server.ssl")) this.configType = "key"; else this.configType = "trust";
        // A missing entry counts as enabled; any value other than true, ignoring case, disables
        // SSL.
        sslEnabled = properties.getProperty(prefix + ".enabled", "true").equalsIgnoreCase("true");
        storeType = properties.getProperty(prefix + "." + configType + "-store-type");
        storePath = properties.getProperty(prefix + "." + configType + "-store");
        // The confirmation copy starts out equal, so a freshly loaded config passes the match
        // check in validate.
        storePwd = properties.getProperty(prefix + "." + configType + "-store-password"); storePwd2 = storePwd;
        keyAlias = properties.getProperty(prefix + ".key-alias");
    }

    @Override
    public void setValuesToProperties(Properties properties) {
        properties.setProperty(prefix + ".enabled", Boolean.toString(sslEnabled));
        // A null or empty path is handled like disabled SSL, and the else branch clears the store
        // entries.
        if (sslEnabled && ! Optional.ofNullable(storePath).orElse("").isEmpty()) {
            properties.setProperty(prefix + "." + configType + "-store-type", "PKCS12");
            properties.setProperty(prefix + "." + configType + "-store", storePath);
            properties.setProperty(prefix + "." + configType + "-store-password", Optional.ofNullable(storePwd).orElse(""));
            if (isKey())
                properties.setProperty(prefix + ".key-alias", Optional.ofNullable(keyAlias).orElse(""));
            else
                properties.setProperty(prefix + ".key-alias", "");
        } else {
            properties.setProperty(prefix + "." + configType + "-store-type", "PKCS12");
            properties.setProperty(prefix + "." + configType + "-store", "");
            properties.setProperty(prefix + "." + configType + "-store-password", "");
            properties.setProperty(prefix + ".key-alias", "");
        }
    }

    @Override
    public void validate() throws ServiceValidationException {
    	if (sslEnabled) {
    		// Two nulls count as equal; a null against a password does not.
    		if (! Objects.equals(storePwd, storePwd2)) throw new ServiceValidationException("LDAP-Kennwörter sind unterschiedlich.", "pwd", "pwd2");
    		// Only the key variant with a non-blank path needs an alias.
    		if (isKey() && storePath != null && ! storePath.isBlank() && (keyAlias == null || keyAlias.isBlank())) throw new ServiceValidationException("Alias erforderlich.", "keyAlias");
    	}
    }

    @Override
    public void cleanUp(Properties properties) {
    	// The fields are reset before writing, so setValuesToProperties sees an empty path and
    	// clears every store entry while storing enabled as true.
    	sslEnabled = true;
    	storeType = "";
    	storePath = "";
    	storePwd = "";
    	storePwd2 = "";
    	keyAlias = "";
        setValuesToProperties(properties);
    }

    @Override
    public String getBezeichnung() {
        return "SSL-Zertifikate (" + configType + ")";
    }

    @Override
    public String getName() {
        return "SSL" + configType;
    }

    @Override
    public String getIncludeName() {
        return null;
    }
    
    public boolean isKey() {
        return configType.equals("key");
    }
}
