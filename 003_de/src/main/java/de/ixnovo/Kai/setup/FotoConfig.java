/*
 * Holds two photo settings, an on/off flag and a maximum size, in public fields synced with a
 * Properties object. init reads them with defaults of enabled and 100, callers may then change the
 * fields, validate checks the size, and setValuesToProperties writes them back; cleanUp restores
 * the defaults and writes them.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.setup.Config;

import java.util.Properties;

public class FotoConfig implements Config {

	public boolean fotosEnabled;
	public Integer fotoMaxSize;

	public FotoConfig() {
	}
	
	@Override
	public void init(Properties properties) {
		fotosEnabled = properties.getProperty("fotos.enabled", "true").equalsIgnoreCase("true");
		// A non-numeric value such as "abc" falls back to 100 instead of failing.
		try { fotoMaxSize = Integer.valueOf(properties.getProperty("fotos.max-size", "100")); } catch(NumberFormatException e) { fotoMaxSize = 100; }
	}

	@Override
	public void setValuesToProperties(Properties properties) {
		properties.setProperty("fotos.enabled", Boolean.toString(fotosEnabled));
		// When photos are disabled the stored size is reset to "100", so a changed fotoMaxSize is
		// only kept while photos are enabled.
		if (fotosEnabled) properties.setProperty("fotos.max-size", fotoMaxSize.toString()); else properties.setProperty("fotos.max-size", "100");
	}

	@Override
	public void validate() throws ServiceValidationException {
		try { Integer i = Integer.valueOf(fotoMaxSize); if (i < 1) throw new ServiceValidationException("Maximale Größe für Fotos muss größer 0 sein.", "fotoMaxSize"); } catch (NumberFormatException nfe) { throw new ServiceValidationException("Maximale Größe für Fotos ungültig.", "fotoMaxSize"); }
	}

	@Override
	public void cleanUp(Properties properties) {
		fotosEnabled = true;
		fotoMaxSize = 100;
		setValuesToProperties(properties);
	}

	@Override
	public String getBezeichnung() {
		return "Foto-Einstellungen";
	}

	@Override
	public String getName() {
		return "FOTO";
	}

	@Override
	public String getIncludeName() {
		return null;
	}
	
}
