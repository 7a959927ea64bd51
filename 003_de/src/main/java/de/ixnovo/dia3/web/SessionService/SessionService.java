/*
 * Client-side JAX-WS service factory for the SessionService SOAP endpoint. The static block looks
 * up the bundled WSDL on the classpath once. If that lookup fails, the error is kept rather than
 * thrown. Constructors without a URL go through __getWsdlLocation, which rethrows that stored
 * error. Constructors given a URL pass it straight to Service. getSessionServiceSoap then returns
 * a SessionServiceSoap port proxy, with or without extra features.
 */
package de.ixnovo.dia3.web.SessionService;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "SessionService", targetNamespace = "http://diamant-software/webservices/", wsdlLocation = "/de/ixnovo/dia3/wsdl/xml/SessionService.xml")
public class SessionService
    extends Service
{

    private final static URL SESSIONSERVICE_WSDL_LOCATION;
    /**
     * Holds the lookup failure instead of throwing it from the static block, so the class still
     * loads and constructors given an explicit URL keep working.
     */
    private final static WebServiceException SESSIONSERVICE_EXCEPTION;
    private final static QName SESSIONSERVICE_QNAME = new QName("http://diamant-software/webservices/", "SessionService");

    static {
        SESSIONSERVICE_WSDL_LOCATION = SessionService.class.getResource("/de/ixnovo/dia3/wsdl/xml/SessionService.xml");
        WebServiceException e = null;
        if (SESSIONSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/dia3/wsdl/xml/SessionService.xml' wsdl. Place the resource correctly in the classpath.");
        }
        // Stays null when the resource was found.
        SESSIONSERVICE_EXCEPTION = e;
    }

    public SessionService() {
        super(__getWsdlLocation(), SESSIONSERVICE_QNAME);
    }

    public SessionService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SESSIONSERVICE_QNAME, features);
    }

    /**
     * Skips the classpath check entirely, so a missing bundled WSDL does not affect this path.
     */
    public SessionService(URL wsdlLocation) {
        super(wsdlLocation, SESSIONSERVICE_QNAME);
    }

    public SessionService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SESSIONSERVICE_QNAME, features);
    }

    public SessionService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SessionService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns SessionServiceSoap
     */
    @WebEndpoint(name = "SessionServiceSoap")
    public SessionServiceSoap getSessionServiceSoap() {
        // The port name must match a port declared in the WSDL for this service.
        return super.getPort(new QName("http://diamant-software/webservices/", "SessionServiceSoap"), SessionServiceSoap.class);
    }

    /**
     * 
     * Register and instantiate all features requested.
     * 
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SessionServiceSoap
     */
    @WebEndpoint(name = "SessionServiceSoap")
    public SessionServiceSoap getSessionServiceSoap(WebServiceFeature... features) {
        return super.getPort(new QName("http://diamant-software/webservices/", "SessionServiceSoap"), SessionServiceSoap.class, features);
    }

    private static URL __getWsdlLocation() {
        // Rethrows the same stored exception instance on every call, so each default construction
        // fails alike while the resource is missing.
        if (SESSIONSERVICE_EXCEPTION!= null) {
            throw SESSIONSERVICE_EXCEPTION;
        }
        return SESSIONSERVICE_WSDL_LOCATION;
    }

}
