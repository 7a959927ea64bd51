/*
 * Resolves the bundled WSDL from the classpath once, when the class loads, and hands out proxies
 * for AnlagenklassePort. A missing resource does not fail class loading; it is stored as an
 * exception and thrown only by the constructors that rely on the bundled WSDL. Constructors taking
 * a URL skip that lookup entirely, and those also taking a QName can target another service name
 * in that WSDL.
 */
package de.ixnovo.info.web.Anlagenklasse;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

/**
 * The wsdlLocation here and the classpath path in the static block name the same resource and must
 * change together.
 */
@WebServiceClient(name = "Anlagenklasse_Service", 
                  wsdlLocation = "/de/ixnovo/info/wsdl/xml/Anlagenklasse.xml",
                  targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse") 
public class AnlagenklasseService extends Service {

    private final static URL ANLAGENKLASSESERVICE_WSDL_LOCATION;

    private final static WebServiceException ANLAGENKLASSESERVICE_EXCEPTION;
    private final static QName ANLAGENKLASSESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagenklasse", "Anlagenklasse_Service");

    static {
    	// The leading slash makes getResource resolve from the classpath root rather than this
    	// package.
    	ANLAGENKLASSESERVICE_WSDL_LOCATION = AnlagenklasseService.class.getResource("/de/ixnovo/info/wsdl/xml/Anlagenklasse.xml");
        WebServiceException e = null;
        // Recording the failure instead of throwing keeps a missing WSDL from turning into an
        // ExceptionInInitializerError for every later use of the class.
        if (ANLAGENKLASSESERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/Anlagenklasse.xml' wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGENKLASSESERVICE_EXCEPTION = e;
    }

    /**
     * Uses the bundled WSDL and default service name; throws the stored WebServiceException if the
     * resource was not found.
     */
    public AnlagenklasseService() {
        super(__getWsdlLocation(), ANLAGENKLASSESERVICE_QNAME);
    }

    public AnlagenklasseService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), ANLAGENKLASSESERVICE_QNAME, features);
    }

    public AnlagenklasseService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGENKLASSESERVICE_QNAME);
    }

    public AnlagenklasseService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, ANLAGENKLASSESERVICE_QNAME, features);
    }

    /**
     * The given serviceName must name a service present in the WSDL at wsdlLocation.
     */
    public AnlagenklasseService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlagenklasseService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns AnlagenklassePort
     */
    @WebEndpoint(name = "Anlagenklasse_Port")
    public AnlagenklassePort getAnlagenklassePort() {
        // The port QName must match a port in the WSDL for the proxy to be bound.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenklasse", "Anlagenklasse_Port"), AnlagenklassePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlagenklassePort
     */
    @WebEndpoint(name = "Anlagenklasse_Port")
    public AnlagenklassePort getAnlagenklassePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenklasse", "Anlagenklasse_Port"), AnlagenklassePort.class, features);
    }

    /**
     * Each call either returns the resolved URL or rethrows the one exception instance created at
     * class load.
     */
    private static URL __getWsdlLocation() {
        if (ANLAGENKLASSESERVICE_EXCEPTION!= null) {
            throw ANLAGENKLASSESERVICE_EXCEPTION;
        }
        return ANLAGENKLASSESERVICE_WSDL_LOCATION;
    }

}
