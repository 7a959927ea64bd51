/*
 * Bare holder of public, mutable fields with no logic of its own; the constructor passes the
 * DialogController singleton and laptopConfig.xml to the B2XmlContext base.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.setup.Config;

import java.io.File;
import java.util.List;
import java.util.Properties;

public class ContextLaptopConfig extends B2XmlContext {

    public File configFile;
    public List<String> customIniKeys;

    public String resourceID;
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
    /**
     * Explicitly false, the same value the field would take by default.
     */
    public boolean isDbConfigVisible = false;
    
    public Properties savedProperties;
    public Properties editedProperties;

    public ContextLaptopConfig() {
        super(DialogController.getInstance(), "laptopConfig.xml");
    }

}
