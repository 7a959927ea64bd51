package de.ixnovo.info.web.SystemService;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * JAXB reads this registry to learn which classes of this package it may bind.
 */
@XmlRegistry
public class ObjectFactory {
    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web.SystemService
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Companies }
     *
     */
    public Companies createCompanies() {
        // Companies carries no state, so each call returns an independent empty request.
        return new Companies();
    }

    /**
     * Create an instance of {@link CompaniesResult }
     *
     */
    public CompaniesResult createCompaniesResult() {
        // The returned object holds no list until getReturnValue is first called.
        return new CompaniesResult();
    }

}
