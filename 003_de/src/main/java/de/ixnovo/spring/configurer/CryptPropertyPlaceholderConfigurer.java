package de.ixnovo.spring.configurer;

import de.ixnovo.Basics.B2Parameter;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

/**
 * Resolves the ${...} placeholders of the bean definitions. With initFromParameters the program's
 * parameters (B2Parameter: program arguments and the settings read from the ini files, which the
 * setup tool stores encrypted as a whole) are the values, before those of the Spring environment.
 */
public class CryptPropertyPlaceholderConfigurer extends PropertySourcesPlaceholderConfigurer {
    private boolean initFromParameters;

    public void setInitFromParameters(boolean initFromParameters) {
        this.initFromParameters = initFromParameters;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        if (initFromParameters) {
            setProperties(B2Parameter.getInstance().getProperties());
            setLocalOverride(true);
        }
        super.postProcessBeanFactory(beanFactory);
    }
}
