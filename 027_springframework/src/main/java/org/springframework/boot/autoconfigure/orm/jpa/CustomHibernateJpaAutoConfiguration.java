/*
 * Adds a default schema to Boot's Hibernate vendor properties after Boot has filled them.
 */
package org.springframework.boot.autoconfigure.orm.jpa;

import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * Boot's Hibernate JPA configuration that also applies {@link CustomJpaProperties.CustomHibernate}
 * to the vendor properties.
 */
public class CustomHibernateJpaAutoConfiguration extends HibernateJpaAutoConfiguration {

    /**
     * Package-private and not injected here. It must be set, for example through the accessor in
     * this package, before vendor properties are customized, or that call throws
     * NullPointerException.
     */
    CustomJpaProperties customJpaProperties;

    @Override
    protected void customizeVendorProperties(Map<String, Object> vendorProperties) {
        super.customizeVendorProperties(vendorProperties);
        customizeVendorProperties(vendorProperties, customJpaProperties.getCustomHibernate());
    }

    protected void customizeVendorProperties(Map<String, Object> vendorProperties, CustomJpaProperties.CustomHibernate customHibernate) {
        if (StringUtils.hasText(customHibernate.getDefaultSchema())) {
            // Put after Boot's own values, so it overrides any hibernate.default_schema already
            // present. A blank schema adds nothing.
            vendorProperties.put("hibernate.default_schema", customHibernate.getDefaultSchema());
        }
    }
}
