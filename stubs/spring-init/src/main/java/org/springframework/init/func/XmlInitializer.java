// Stand-in for the experimental functional-initializer runtime (not on Maven Central); written from its callers.
package org.springframework.init.func;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Loads the XML bean definitions found at a location pattern into the context.
 */
public class XmlInitializer implements ApplicationContextInitializer<GenericApplicationContext> {

	private final String location;

	public XmlInitializer(String location) {
		this.location = location;
	}

	@Override
	public void initialize(GenericApplicationContext context) {
		XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(context);
		reader.setEnvironment(context.getEnvironment());
		reader.setResourceLoader(context);
		reader.loadBeanDefinitions(location);
	}
}
