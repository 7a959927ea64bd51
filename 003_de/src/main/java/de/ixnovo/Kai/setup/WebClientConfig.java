/*
 * Two flags, web client and JNLP, read from Properties with defaults false and true and written
 * back unchanged by setValuesToProperties. cleanUp resets them to those same defaults and then
 * writes them. validate has nothing to check.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.setup.Config;

import java.util.Properties;

public class WebClientConfig implements Config {

    public boolean webClientEnabled;
    public boolean jnlpEnabled;

    @Override
    public void init(Properties properties) {
        // Only a case-insensitive "true" enables the flag; any other text, such as "yes", leaves
        // it false.
        webClientEnabled = properties.getProperty("WebClientEnabled", "false").equalsIgnoreCase("true");
        jnlpEnabled = properties.getProperty("JNLPEnabled", "true").equalsIgnoreCase("true");
    }

    @Override
    public void setValuesToProperties(Properties properties) {
        properties.setProperty("WebClientEnabled", Boolean.toString(webClientEnabled));
        properties.setProperty("JNLPEnabled", Boolean.toString(jnlpEnabled));
    }

    @Override
    public void validate() throws ServiceValidationException {
    }

    @Override
    public void cleanUp(Properties properties) {
        webClientEnabled = false;
        jnlpEnabled = true;
        setValuesToProperties(properties);
    }

    @Override
    public String getBezeichnung() {
        return "WebClient-Einstellungen";
    }

    @Override
    public String getName() {
        return "WEBCLIENT";
    }

    @Override
    public String getIncludeName() {
        return null;
    }

}
