/*
 * Proxy on/off flag, host and port kept in public fields and synced with Properties. init reads
 * them with defaults of off, empty host and port 3128. validate demands host and port only while
 * the proxy is enabled. setValuesToProperties writes them, storing a blank host and port 3128
 * whenever the proxy is off.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.setup.Config;

import java.util.Properties;

public class ProxyConfig implements Config {

	public boolean proxyEnabled;
	public String proxyAddress;
	public Integer proxyPort;


	@Override
	public void init(String base, Properties properties) {
		proxyEnabled = properties.getProperty("proxy.enabled", "false").equalsIgnoreCase("true");
		proxyAddress = properties.getProperty("proxy.address", "");
		// A non-numeric port such as "abc" becomes 0, which validate then rejects with "Port
		// erforderlich." if the proxy is enabled.
		try { proxyPort = Integer.valueOf(properties.getProperty("proxy.port", "3128")); } catch(NumberFormatException e) { proxyPort = 0; }
	}

	@Override
	public void setValuesToProperties(Properties properties) {
		properties.setProperty("proxy.enabled", Boolean.toString(proxyEnabled));
		if (proxyEnabled) {
			properties.setProperty("proxy.address", proxyAddress);
			properties.setProperty("proxy.port", proxyPort.toString());
		} else {
			properties.setProperty("proxy.address", "");
			properties.setProperty("proxy.port", "3128");
		}
	}

	@Override
	public void validate() throws ServiceValidationException {
		if (proxyEnabled) {
			// trim() makes a host made only of spaces count as missing.
			if (proxyAddress == null || proxyAddress.trim().isEmpty()) throw new ServiceValidationException("Server erforderlich.", "proxyAddress");
			if (proxyPort == null || proxyPort == 0) throw new ServiceValidationException("Port erforderlich.", "proxyPort");
		}
	}

	@Override
	public void cleanUp(Properties properties) {
		proxyEnabled = false;
		proxyAddress = "";
		// Port 0 is not what gets stored: with proxyEnabled false, setValuesToProperties writes
		// "3128".
		proxyPort = 0;
		setValuesToProperties(properties);
	}

	@Override
	public String getBezeichnung() {
		return "Proxy-Server";
	}

	@Override
	public String getName() {
		return "PROXY";
	}

	@Override
	public String getIncludeName() {
		return null;
	}

}
