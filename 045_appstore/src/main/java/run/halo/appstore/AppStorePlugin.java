package run.halo.appstore;

import org.pf4j.Plugin;

/**
 * The plugin class named in plugin.properties. The host gives the plugin an application context
 * over this package; {@link AppStoreConfiguration} and the components below make its services.
 */
public class AppStorePlugin extends Plugin {
}
