/*
 * Bare holder of public, mutable fields with no logic of its own, all starting at their Java
 * defaults; the constructor hands the DialogController singleton and the resource name
 * clientConfig.xml to the B2XmlContext base.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.setup.Config;

import java.io.File;
import java.util.List;
import java.util.Properties;

public class ContextClientConfig extends B2XmlContext {

    public File configFile;
    public List<String> customIniKeys;

    public String clientMode;
    public List<String> clientModeList;
    public String address;
    public Integer port;
    public boolean hidePwds;
    public String windowTitle;
    public boolean isWindowTitleEnabled;
    public String contextPath;

    public List<Config> dbConfigList;
    public Config dbConfig;
    public ProxyConfig proxyConfig;
    public SSLConfig sslConfig;
    public SSOConfig ssoConfig;
    /**
     * A second SSLConfig field, separate from sslConfig, so each can hold its own value.
     */
    public SSLConfig ssoSslConfig;
    public Config pwdConfig;
    public Config fotoConfig;
    public Config kaiConfig;

    public Properties savedProperties;
    public Properties editedProperties;

    public ContextClientConfig() {
        super(DialogController.getInstance(), "clientConfig.xml");
    }

}
