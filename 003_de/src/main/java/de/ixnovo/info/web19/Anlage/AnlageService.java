/*
 * Creates JAX-WS client proxies for AnlagePort from a WSDL stored on the classpath. The static
 * block looks up that resource once at class load and keeps either its URL or a
 * WebServiceException. Constructors without a URL go through __getWsdlLocation, which throws the
 * stored exception, while constructors given a URL skip the lookup; getAnlagePort then asks the
 * Service base for a proxy on the Anlage_Port port.
 */
package de.ixnovo.info.web19.Anlage;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Anlage_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Anlage.xml")
public class AnlageService
        extends Service {

    private final static URL ANLAGESERVICE_WSDL_LOCATION;
    /**
     * Holds the lookup failure instead of throwing it from the static block, so the class still
     * loads and callers that pass their own URL are not affected.
     */
    private final static WebServiceException ANLAGESERVICE_EXCEPTION;
    private final static QName ANLAGESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlage", "Anlage_Service");

    static {
        URL url = null;
        WebServiceException e = null;
        // The leading slash resolves the path from the classpath root, and it must stay equal to
        // wsdlLocation above.
        url = AnlageService.class.getResource("/de/ixnovo/info/wsdl19/xml/Anlage.xml");
        if (url == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/Anlage.xml' wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGESERVICE_WSDL_LOCATION = url;
        ANLAGESERVICE_EXCEPTION = e;
    }

    public AnlageService() {
        super(__getWsdlLocation(), ANLAGESERVICE_QNAME);
    }

    public AnlageService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ANLAGESERVICE_QNAME, features);
    }

    public AnlageService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGESERVICE_QNAME);
    }

    public AnlageService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ANLAGESERVICE_QNAME, features);
    }

    public AnlageService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlageService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return returns AnlagePort
     */
    @WebEndpoint(name = "Anlage_Port")
    public AnlagePort getAnlagePort() {
        // This QName must name a port declared in the loaded WSDL, in the same namespace as the
        // service QName.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlage", "Anlage_Port"), AnlagePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
     * @return returns AnlagePort
     */
    @WebEndpoint(name = "Anlage_Port")
    public AnlagePort getAnlagePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlage", "Anlage_Port"), AnlagePort.class, features);
    }

    private static URL __getWsdlLocation() {
        if (ANLAGESERVICE_EXCEPTION!= null) {
            throw ANLAGESERVICE_EXCEPTION;
        }
        return ANLAGESERVICE_WSDL_LOCATION;
    }

}
