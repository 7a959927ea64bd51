package de.solnotor;

import com.inubit.ibis.utils.XmlUtil;

import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

/**
 * This class is a Singleton and is used to access the remote configuration
 * properties.
 */
public class IBISRemoteControllerConfig {
	/**
	 * Tracer.
	 */
	private static final Logger TRACER = LogManager.getLogger(IBISRemoteControllerConfig.class);

	/**
	 * The only instance.
	 */
	private static final IBISRemoteControllerConfig INSTANCE = new IBISRemoteControllerConfig();
	/**
	 * The rc properties.
	 */
	private Properties rcProperties;

	/**
	 * The configuration file path.
	 */
	private String configFilePath;

	/**
	 * Private constructor.
	 */
	private IBISRemoteControllerConfig() {
		// not to instantiate
	}

	/**
	 * Access to the only instance.
	 *
	 * @return singleton instance
	 */
	public static IBISRemoteControllerConfig getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the properties.
	 *
	 * @return the rc properties
	 */
	public Properties getRcProperties() {
		return rcProperties;
	}

	/**
	 * Sets the properties.
	 *
	 * @param rcProperties
	 *            the rc properties
	 */
	public void setRcProperties(Properties rcProperties) {
		this.rcProperties = rcProperties;
	}

	/**
	 * Returns the configuration file path.
	 *
	 * @return the config file path
	 */
	public String getConfigFilePath() {
		return configFilePath;
	}

	/**
	 * Sets the configuration file path.
	 *
	 * @param configFilePath
	 *            the config file path
	 */
	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}

	/**
	 * Saves the config properties.
	 */
	public void saveProperties() {
		TRACER.debug("writeProperties: "); //$NON-NLS-1$

		final String configFile = getConfigFilePath();
		getDocument(configFile);
	}

	/**
	 * Sets the rc properties in an existing configuration file (ciphered entries
	 * stay as stored), or creates a new one from the rc properties, and writes
	 * the file.
	 */
	private void getDocument(String configFile) {
		Document doc = XmlUtil.getDocument(configFile);
		if (null != doc) {
			final Element rootElement=doc.getRootElement();
			final Enumeration<Object> en = rcProperties.keys();
			while(en.hasMoreElements()) {
				final String key = (String) en.nextElement();
				Element el=rootElement.element(key);
				if (el == null) {
					rootElement.addElement(key).addText(rcProperties.getProperty(key));
				} else if (!Boolean.parseBoolean(el.attributeValue("encrypted"))) {
					// a ciphered entry is kept as it is stored
					el.setText(rcProperties.getProperty(key));
				}
			}
		}else {
			final Document document = DocumentHelper.createDocument();
			document.addElement("RemoteConfig").addAttribute("version", "1.0");
			final Element root = document.getRootElement();
			addPropertiesToElement(root, rcProperties);
			doc = document;
		}

		try (final FileOutputStream out = new FileOutputStream(configFilePath)) {
			final XMLWriter writer = new XMLWriter(out, XmlUtil.createPrettyPrintFormatUTF8(false));
			writer.write(doc);
			writer.flush();
			writer.close();
		} catch (Exception ex) {
			TRACER.error("writeProperties: ", ex); //$NON-NLS-1$
		}

	}

	/**
	 * Adds the given properties to the element.
	 *
	 * @param element
	 *            the element
	 * @param properties
	 *            the properties
	 */
	private void addPropertiesToElement(final Element element, final Properties properties) {
		TRACER.debug("addPropertiesToElement: properties = " + properties); //$NON-NLS-1$

		final Enumeration<Object> en = properties.keys();
		while (en.hasMoreElements()) {
			//as long as all properties are String there should be no ClassCastExeption
			final String key = (String) en.nextElement();
			element.addElement(key).addText(properties.getProperty(key));
		}
	}
}
