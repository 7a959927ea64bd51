/*
 * Starts the remote connector as a Spring Boot web server. main copies the IBIS root directory
 * from the environment if needed, handles help flags and logs build info. It then layers
 * properties: defaults come from the classpath application.properties, then either command-line
 * options or, if none were given, entries from the XML config file. The merged properties and the
 * config path go to the IBISRemoteControllerConfig singleton and are turned into Spring
 * server.port and server.ssl.* defaults before the server runs. initializeProperties must run
 * before parseArgs, because it may rewrite the default config file path that parseArgs returns.
 */
package de.solnotor;

import static de.solnotor.RemoteConnectorContants.*;

import com.inubit.ibis.utils.DefaultEnvironment;
import com.inubit.ibis.utils.IBISUtilsHandler;
import com.inubit.ibis.utils.XmlUtil;
import com.inubit.ibis.utils.property.PropertyHelper;

import de.solnotor.helper.StringHelper;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * SpringBoot CLI Entry for Thin Client Remote Controller.
 */
@SpringBootApplication
public class IBISRemoteConnectorApplication {
	/**
	 * Tracer.
	 */
	private static final Logger TRACER = LogManager.getLogger(IBISRemoteConnectorApplication.class);
	/**
	 * properties.
	 */
	private static final Properties properties = new Properties();
	/**
	 * configuration file path, can be set in properties.
	 */
	private static String configFilePath = "remote_conf.xml"; //$NON-NLS-1$

	/**
	 * Configures a Servlet container and then runs the Server.
	 *
	 * @param args The command line parameters
	 */
	public static void main(final String[] args) {
		TRACER.debug("main: "); //$NON-NLS-1$

		DefaultEnvironment.init();

		// A system property given to the JVM takes precedence; the IBIS_ROOT_DIR environment
		// variable is only copied into it when the property is absent.
		final String ibisRootDirectory = System.getProperty("ibis.root.directory");
		final String ibis_root_dir_envVar = System.getenv("IBIS_ROOT_DIR");

		// initialize IBIS root directory from given environment variable
		if (ibisRootDirectory == null && ibis_root_dir_envVar != null) {
			System.setProperty("ibis.root.directory", ibis_root_dir_envVar);
		}

		// Only the first argument is checked for a help flag. Help prints the usage and ends the
		// process with status -1 before any configuration is read.
		if (args.length > 0 && (args[0].equals("-?") || args[0].equals("-help") || args[0].equals("/?") || args[0].equals("--help"))) { //$NON-NLS-1$
			printHelpInfo();
			System.exit(-1);
		}

		// Blank build branch and time stamp values are replaced by placeholders, so the debug log
		// shows a readable value.
		String myServerBuildBranch = IBISUtilsHandler.getLangString("BuildBranch");

		if (myServerBuildBranch.trim().isEmpty()) {
			myServerBuildBranch = "Head";
		}

		String myServerBuildTime = IBISUtilsHandler.getLangString("BuildTimeStamp");

		if (myServerBuildTime.trim().equals("")) {
			myServerBuildTime = "N.D.";
		}

		TRACER.debug("Build branch:     " + myServerBuildBranch);
		TRACER.debug("Build time stamp: " + myServerBuildTime);

		// Fills the defaults and may turn the default name remote_conf.xml into an absolute path
		// under ../conf, which parseArgs returns when -configFile is absent.
		initializeProperties();

		// parse parameters and initialize global properties
		Properties argsProperties = new Properties();
		// Individual options are stored in argsProperties; -configFile clears them and returns the
		// named path instead.
		final String configFileParam = parseArgs(args, argsProperties);

		// init global properties from config file if parameters weren't used
		if (argsProperties.isEmpty()) {
			// Command-line options and the XML file are alternatives: the file is read only when
			// no option was stored, so running with just -port 9090 skips the file entirely.
			argsProperties = parseProperties(configFileParam);
		}

		// Values from the chosen source overwrite the application.properties defaults key by key;
		// keys they lack keep their defaults.
		properties.putAll(argsProperties);

		//share the rcProperties and configuration file path
		IBISRemoteControllerConfig cfg = IBISRemoteControllerConfig.getInstance();
		// The same properties object is handed over, not a copy, so changes made through the
		// singleton affect the map used here.
		cfg.setConfigFilePath(configFileParam);
		cfg.setRcProperties(properties);

		final SpringApplication application = new SpringApplication(IBISRemoteConnectorApplication.class);
		Map<String, String> prop = new HashMap<>();
		// Without a port property, server.port is not set here and Spring's own port setting
		// applies.
		if (properties.getProperty(PORT) != null) {
			prop.put("server.port", properties.getProperty(PORT)); //$NON-NLS-1$
		}

		// Boolean.parseBoolean yields true only for "true" in any letter case; a missing or any
		// other value leaves SSL off.
		final boolean isSSLEnabled = Boolean.parseBoolean(properties.getProperty(SSL_ENABLED, "false"));
		if (isSSLEnabled) {
			prop.put("server.ssl.enabled","true"); //$NON-NLS-1$
			// Server key settings are added only when a key store file is set; the protocol
			// defaults to TLSv1.2 and the store type to JKS.
			if (StringHelper.isSet(properties.getProperty(KEY_STORE_FILE))) {
				prop.put("server.ssl.protocol",properties.getProperty(SSL_PROTOCOL, "TLSv1.2")); //$NON-NLS-1$
				prop.put("server.ssl.key-store",properties.getProperty(KEY_STORE_FILE)); //$NON-NLS-1$
				prop.put("server.ssl.key-store-password",properties.getProperty(KEY_STORE_PASSWORD)); //$NON-NLS-1$
				prop.put("server.ssl.key-store-type",properties.getProperty(KEY_STORE_TYPE, "JKS")); //$NON-NLS-1$
				if (StringHelper.isSet(properties.getProperty(KEY_ALIAS))) {
					prop.put("server.ssl.key-alias",properties.getProperty(KEY_ALIAS));  //$NON-NLS-1$
				}

				if (StringHelper.isSet(properties.getProperty(KEY_PASSWORD))) {
					prop.put("server.ssl.key-password",properties.getProperty(KEY_PASSWORD)); //$NON-NLS-1$
				}

			}
			// The trust store block does not depend on the key store block; when a trust store is
			// set, client certificates are required by default (client-auth "need").
			if (StringHelper.isSet(properties.getProperty(TRUST_STORE_FILE))) {
				prop.put("server.ssl.client-auth",properties.getProperty(SSL_CLIENT_AUTH, "need")); //$NON-NLS-1$
				prop.put("server.ssl.trust-store",properties.getProperty(TRUST_STORE_FILE)); //$NON-NLS-1$

				if (StringHelper.isSet(properties.getProperty(TRUST_STORE_PASSWORD))) {
					prop.put("server.ssl.trust-store-password", properties.getProperty(TRUST_STORE_PASSWORD)); //$NON-NLS-1$
				}

				prop.put("server.ssl.trust-store-type", properties.getProperty(TRUST_STORE_TYPE, "JKS")); //$NON-NLS-1$
			}
		}
		prop.put("spring.servlet.multipart.enabled","true"); //$NON-NLS-1$
		// Spring Boot gives default properties the lowest precedence, so a server.* value from any
		// other property source overrides these.
		application.setDefaultProperties(Collections.unmodifiableMap(prop));
		application.run(args);
	}

	/**
	 * get properties form application.properties
	 *
	 */
	private static void initializeProperties() {
		TRACER.debug("IBISRemoteConnectorApplication.initializeProperties"); //$NON-NLS-1$

		try {
			final ClassLoader classLoader = IBISRemoteConnectorApplication.class.getClassLoader();
			Properties localproperties = new Properties();
			// A missing resource or any read error is caught below and only logged, so startup
			// continues with whatever defaults were already set.
			try (InputStream inputStream = classLoader.getResourceAsStream("application.properties")) { //$NON-NLS-1$
				localproperties.load(inputStream);
			}
			properties.setProperty(PORT, (String)localproperties.get("remoteconfig.port"));
			// AllowedIPs falls back to an empty string, which IBISSecurityConfig treats as unset,
			// and the loopback addresses are used instead.
			properties.setProperty(IP, localproperties.getProperty("remoteconfig.AllowedIPs", ""));
			properties.setProperty(SSL_ENABLED, (String)localproperties.get("remoteconfig.sslEnabled"));
			properties.setProperty(KEY_STORE_FILE, (String)localproperties.get("remoteconfig.keyStoreFile"));
			properties.setProperty(KEY_STORE_PASSWORD, (String)localproperties.get("remoteconfig.keyStorePassword"));
			properties.setProperty(KEY_STORE_TYPE, (String)localproperties.get("remoteconfig.keyStoreType"));
			properties.setProperty(KEY_ALIAS, (String)localproperties.get("remoteconfig.keyAlias"));
			properties.setProperty(KEY_PASSWORD, (String)localproperties.get("remoteconfig.keyPassword"));
			properties.setProperty(SSL_PROTOCOL, (String)localproperties.get("remoteconfig.ssl.protocol"));
			properties.setProperty(SSL_CLIENT_AUTH, (String)localproperties.get("remoteconfig.clientAuth"));
			properties.setProperty(TRUST_STORE_FILE, (String)localproperties.get("remoteconfig.trustStoreFile"));
			properties.setProperty(TRUST_STORE_PASSWORD, (String)localproperties.get("remoteconfig.trustStorePassword"));
			properties.setProperty(TRUST_STORE_TYPE, (String)localproperties.get("remoteconfig.trustStoreType"));

			// Resolved against the working directory: when ../conf exists, the default config name
			// becomes an absolute path inside it; otherwise it stays relative.
			final File dir = new File(".." + File.separator + "conf");

			if (dir.exists()) {
				configFilePath = new File(dir, configFilePath).getAbsolutePath();
			}
		} catch (Exception e) {
			TRACER.error("Error while reading properties from application.properties file " + e);
		}
	}

	/**
	 * Reads properties from given configuration file path.
	 *
	 * @param fileName
	 *            name of configuration file
	 * @return properties read from the configuration file
	 */
	private static Properties parseProperties(final String fileName) {
		TRACER.debug("parseProperties: " + fileName); //$NON-NLS-1$

		final Properties properties = new Properties();
		// When XmlUtil returns no document, an empty Properties object is returned, which keeps
		// the command line from overriding and leaves only the defaults in effect.
		final Document document = XmlUtil.getDocument(fileName);

		if (document != null) {
			// Only direct children of a root element named RemoteConfig are read; any other root
			// yields no properties.
			readProperties(document.selectSingleNode("/RemoteConfig"), properties); //$NON-NLS-1$
		}

		return properties;
	}

	/**
	 * Parsing the parameters and set proper properties.
	 *
	 */
	private static String parseArgs(String[] args, Properties properties) {
		TRACER.debug("parseArgs: "); //$NON-NLS-1$

		for (int i = 0; i < args.length; i++) {
			TRACER.debug("main: args[" + i + "] = " + args[i]); //$NON-NLS-1$

			// reading the other arguments
			if (args[i].equals("-configFile")) { //$NON-NLS-1$
				// -configFile discards any options seen before it and ends parsing, so options
				// after it are ignored.
				properties.clear();
				return args[++i];
			} else if (args[i].equals("-port")) { //$NON-NLS-1$
				i++;
				properties.setProperty(PORT, args[i]);
			} else if (args[i].equals("-keyStoreFile")) { //$NON-NLS-1$
				i++;
				properties.setProperty(KEY_STORE_FILE, args[i]);
			} else if (args[i].equals("-password")) { //$NON-NLS-1$
				i++;
				properties.setProperty(KEY_STORE_PASSWORD, args[i]);
			} else if (args[i].equals("-trustStoreFile")) { //$NON-NLS-1$
				i++;
				properties.setProperty(TRUST_STORE_FILE, args[i]);
			} else if (args[i].equals("-trustPassword")) { //$NON-NLS-1$
				i++;
				properties.setProperty(TRUST_STORE_PASSWORD, args[i]);
			} else {
				// Any unknown argument prints the usage and ends the process with status 0.
				System.err.println("Wrong parameter: " + args[i]); //$NON-NLS-1$
				printHelpInfo();

				System.exit(0);
			}
		}

		// Reached only when -configFile is absent; returns the path prepared by
		// initializeProperties.
		return configFilePath;
	}

	/**
	 * Reads properties from given DOM node.
	 *
	 * @param node
	 *            DOM node
	 * @param properties
	 *            properties to fill
	 */
	private static void readProperties(final Node node, final Properties properties) {
		if (node instanceof Element) {
			final Iterator<Element> it = ((Element) node).elementIterator();

			while (it.hasNext()) {
				Element el = it.next();

				// Each child element's name becomes a key, e.g. <port>8585</port> gives port=8585.
				// An encrypted="true" attribute makes its text be deciphered first.
				boolean encrypted = Boolean.parseBoolean(el.attributeValue("encrypted"));
				String returnValue = el.getText();
				if (encrypted) {
					returnValue = PropertyHelper.decipherPassword(el.getText());
				}

				// Emptiness is tested on the trimmed raw text, while the stored value is the
				// untrimmed or deciphered text.
				if (!el.getTextTrim().isEmpty()) { // don't set empty properties
					properties.setProperty(el.getName(), returnValue);
				}
			}
		}

		TRACER.debug("readProperties: properties = " + properties); //$NON-NLS-1$
	}

	private static void printHelpInfo() {
		TRACER.debug("printHelpInfo: "); //$NON-NLS-1$

		System.out.println("Usage:\n  java de.solnotor.ThinClientRemoteConnector " + "[-port port_nr] " + "[-keyStoreFile path_to_file] " + "[-password password] " //$NON-NLS-1$
				+ "[-trustStoreFile path_to_file] " + "[-trustPassword password]"); //$NON-NLS-1$
		System.out.println("  -port\t\t\tport number on which connector will work, default=8585\n"); //$NON-NLS-1$
		System.out.println("  -keyStoreFile\t\tpath to file with keystore\n"); //$NON-NLS-1$
		System.out.println("  -trustStoreFile\tpath to file with truststore\n"); //$NON-NLS-1$
	}
}
