/*
 * Bare holder of public, mutable fields with no logic of its own, all starting at their Java
 * defaults; the constructor passes the DialogController singleton and the resource name
 * serverConfig.xml to the B2XmlContext base.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.setup.Config;

import java.io.File;
import java.util.List;
import java.util.Properties;

public class ContextServerConfig extends B2XmlContext {

    public File configFile;
    public List<String> customIniKeys;

    public File startExeFile;

    public boolean hidePwds;
    public String windowTitle;
    public boolean isWindowTitleEnabled;
    public boolean closeOnVersionMismatch;
    public Integer port;
    public String contextPath;
    public String serviceName;
    public List<Config> dbConfigList;
    public Config dbConfig;

    public Config webClientConfig;
    public Config kaiConfig;
    public SSLConfig sslConfig;
    public SSOConfig ssoConfig;
    /**
     * A second SSLConfig field, separate from sslConfig, so each can hold its own value.
     */
    public SSLConfig ssoSslConfig;
    public Config pwdConfig;
    public Config fotoConfig;

    public boolean isDienst;
    public boolean isWin32;

    public Properties savedProperties;
    public Properties editedProperties;

    public ContextServerConfig() {
        super(DialogController.getInstance(), "serverConfig.xml");
    }

}
