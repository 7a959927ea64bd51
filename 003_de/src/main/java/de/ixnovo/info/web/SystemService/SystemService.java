/*
 * A JAX-WS client bound to the SystemService service name that hands out typed SystemServicePort
 * proxies. The bundled WSDL is looked up once, when the class loads. Only the constructors without
 * a URL go through __getWsdlLocation, which rethrows a failed lookup. Constructors that take a URL
 * skip the bundled resource entirely.
 */
package de.ixnovo.info.web.SystemService;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "SystemService", targetNamespace = "urn:microsoft-dynamics-schemas/nav/system/", wsdlLocation = "/de/ixnovo/info/wsdl/xml/SystemService.xml")
public class SystemService
    extends Service
{

    private final static URL SYSTEMSERVICE_WSDL_LOCATION;
    /**
     * Holds a failed lookup so that it surfaces when a constructor needs the bundled WSDL, not as
     * an initializer error during class loading.
     */
    private final static WebServiceException SYSTEMSERVICE_EXCEPTION;
    private final static QName SYSTEMSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/nav/system/", "SystemService");

    static {
    	// The leading slash resolves from the classpath root, and getResource returns null rather
    	// than throwing when the resource is absent.
    	SYSTEMSERVICE_WSDL_LOCATION = SystemService.class.getResource("/de/ixnovo/info/wsdl/xml/SystemService.xml");
        WebServiceException e = null;
        if (SYSTEMSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/SystemService.xml' wsdl. Place the resource correctly in the classpath.");
        }
        SYSTEMSERVICE_EXCEPTION = e;
    }

    public SystemService() {
        // The argument is evaluated before the superclass runs, so a missing WSDL throws before
        // any Service is built.
        super(__getWsdlLocation(), SYSTEMSERVICE_QNAME);
    }

    public SystemService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SYSTEMSERVICE_QNAME, features);
    }

    /**
     * A caller-supplied URL bypasses the bundled-resource check and is passed on unchanged.
     */
    public SystemService(URL wsdlLocation) {
        super(wsdlLocation, SYSTEMSERVICE_QNAME);
    }

    public SystemService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SYSTEMSERVICE_QNAME, features);
    }

    /**
     * Lets callers override the service name as well, which must then match a service in that
     * WSDL.
     */
    public SystemService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SystemService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns SystemServicePort
     */
    @WebEndpoint(name = "SystemService_Port")
    public SystemServicePort getSystemServicePort() {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/nav/system/", "SystemService_Port"), SystemServicePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SystemServicePort
     */
    @WebEndpoint(name = "SystemService_Port")
    public SystemServicePort getSystemServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/nav/system/", "SystemService_Port"), SystemServicePort.class, features);
    }

    private static URL __getWsdlLocation() {
        if (SYSTEMSERVICE_EXCEPTION!= null) {
            // The same instance is thrown on every call, so its stack trace points at class
            // initialization, not at the constructor.
            throw SYSTEMSERVICE_EXCEPTION;
        }
        return SYSTEMSERVICE_WSDL_LOCATION;
    }

}
