package de.ixnovo.info.web19.SystemService;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.ixnovo.info.web19.SystemService package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for Jakarta XML Web Services element content. This is necessary
 * because Jakarta XML Web Services does not know how to implicitly
 * construct an instance of an interface.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.ixnovo.info.web19.SystemService
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Companies }
     * 
     */
    public Companies createCompanies() {
        // The factory adds nothing beyond the no-arg constructor. The binding runtime only needs
        // it, together with XmlRegistry, to discover the element classes of this package.
        return new Companies();
    }

    /**
     * Create an instance of {@link CompaniesResult }
     * 
     */
    public CompaniesResult createCompaniesResult() {
        // CompaniesResult is the response wrapper. It holds the returned company names as a list
        // of strings.
        return new CompaniesResult();
    }

}
