/*
 * Builds JAX-WS clients for the system service, following the same pattern as the page service
 * clients. The bundled WSDL is resolved from the classpath once, during static initialisation. If
 * it is absent, a WebServiceException is recorded. The no-URL constructors rethrow that exception
 * through __getWsdlLocation, while the URL-taking constructors skip the lookup result entirely.
 * getSystemServicePort then returns a proxy implementing SystemServicePort, which is bound to the
 * Companies request and CompaniesResult response types.
 */
package de.ixnovo.info.web19.SystemService;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "SystemService", targetNamespace = "urn:microsoft-dynamics-schemas/nav/system/", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/SystemService.xml")
public class SystemService
    extends Service
{

    private final static URL SYSTEMSERVICE_WSDL_LOCATION;
    /**
     * Null when the resource was found. Otherwise this is the deferred error that
     * __getWsdlLocation throws.
     */
    private final static WebServiceException SYSTEMSERVICE_EXCEPTION;
    private final static QName SYSTEMSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/nav/system/", "SystemService");

    static {
        SYSTEMSERVICE_WSDL_LOCATION = de.ixnovo.info.web19.SystemService.SystemService.class.getResource("/de/ixnovo/info/wsdl19/xml/SystemService.xml");
        WebServiceException e = null;
        // getResource signals absence with null, so the error is built here and thrown only when a
        // constructor needs the bundled file.
        if (SYSTEMSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/SystemService.xml' wsdl. Place the resource correctly in the classpath.");
        }
        SYSTEMSERVICE_EXCEPTION = e;
    }

    /**
     * Fails with the stored exception if the classpath WSDL is missing.
     */
    public SystemService() {
        super(__getWsdlLocation(), SYSTEMSERVICE_QNAME);
    }

    public SystemService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SYSTEMSERVICE_QNAME, features);
    }

    /**
     * A caller-supplied WSDL location lets this client work without the bundled resource.
     */
    public SystemService(URL wsdlLocation) {
        super(wsdlLocation, SYSTEMSERVICE_QNAME);
    }

    public SystemService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SYSTEMSERVICE_QNAME, features);
    }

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
        // The port name must exist in whichever WSDL this instance was built from.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/nav/system/", "SystemService_Port"), SystemServicePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SystemServicePort
     */
    @WebEndpoint(name = "SystemService_Port")
    public SystemServicePort getSystemServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/nav/system/", "SystemService_Port"), SystemServicePort.class, features);
    }

    /**
     * Checking here instead of in the static block keeps class loading from failing.
     */
    private static URL __getWsdlLocation() {
        if (SYSTEMSERVICE_EXCEPTION!= null) {
            throw SYSTEMSERVICE_EXCEPTION;
        }
        return SYSTEMSERVICE_WSDL_LOCATION;
    }

}
