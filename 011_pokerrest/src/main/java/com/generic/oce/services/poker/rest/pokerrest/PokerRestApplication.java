/*
 * Starts the REST service only after loading native libraries. main resolves a libraries folder
 * from the installation path system property, trying the installed layout first and the
 * development layout second. It then reads comma-separated library names from a classpath
 * properties file, loads each one with System.load, and finally starts Spring. A missing folder or
 * an unreadable properties file stops startup with an exception.
 */
package com.generic.oce.services.poker.rest.pokerrest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class PokerRestApplication {

	private static final String POKER_SERVICE_PROPERTIES = "poker_service.properties";
	private static final String DEV_DLLS_PATH = "PublisherCore\\PublisherBinaries\\ImagingServices";
	private static final String INSTALLED_DLLS_PATH = "ImagingServices\\3.1.11.0";

	private static final String DEPENDENCIES_KEY = "DEPENDENCIES";
	private static final String DLL_EXTENSION = ".dll";

	private static String INSTALLATION_PATH_KEY = "oce.publisher.Installation.Path";

	private static Logger log;

	public static void main(String[] args) throws Exception {
		// The logger is set here because the static helpers also log through it, so main must run
		// before them.
		log = Logger.getLogger(PokerRestApplication.class.getCanonicalName());
		log.setLevel(Level.ALL);
		// The property value is joined directly to the relative paths, so it must end with a path
		// separator for the folders to resolve.
		String rootDirectory = System.getProperty(INSTALLATION_PATH_KEY);
		String librariesFolder = rootDirectory + INSTALLED_DLLS_PATH;
		File file = new File(librariesFolder);
		if (!file.exists()) {
			// Fall back to the development build layout
			librariesFolder = rootDirectory + DEV_DLLS_PATH;
			File f = new File(librariesFolder);
			if(!f.exists()){
				log.warning("Invalid path for libraries folder");
				throw new Exception("Poker Service: Invalid path for libraries folder");
			}
		}
		Properties properties = loadPropertiesFile(librariesFolder);
		// The entries are base names without extension; "a,b" gives ["a","b"], and spaces around
		// commas are kept, not trimmed.
		String[] dlls = properties.getProperty(DEPENDENCIES_KEY).split(",");
		if (librariesFolder != null && dlls.length != 0) {
			loadNativeLibraries(librariesFolder, dlls);
			// Spring starts only after every listed library has loaded, so beans see the native
			// code already present.
			SpringApplication.run(PokerRestApplication.class, args);
		} else {
			log.warning("Poker Service: Failed to load libraries");
			throw new Exception("Poker Service: Failed to load libraries");
		}
	}

		private static Properties loadPropertiesFile(String rootDirectory) throws Exception {
		Properties properties;
		// The leading slash makes the lookup start at the classpath root rather than this class's
		// package, and try-with-resources closes the stream.
		try (InputStream fileStream = PokerRestApplication.class.getResourceAsStream("/" + POKER_SERVICE_PROPERTIES)) {
			properties = new Properties();
			properties.load(fileStream);
		} catch (IOException e) {
			log.warning("Poker Service: Failed to load properties files, " + POKER_SERVICE_PROPERTIES);
			throw new Exception("Poker Service: Failed to load properties files, " + POKER_SERVICE_PROPERTIES);
		}
		return properties;
	}

	private static void loadNativeLibraries(String librariesFolder, String[] libraries) {
		for (String dll : libraries) {
			// System.load needs an absolute file path, so "a" becomes folder + separator +
			// "a.dll"; a failed load throws UnsatisfiedLinkError and aborts startup.
			String dllPath = librariesFolder + File.separatorChar + dll + DLL_EXTENSION;
			System.load(dllPath);
			log.info("Poker Service: loading library " + dllPath);
		}
	}

}
