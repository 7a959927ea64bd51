/*
 * Builds the client side of the Anlagenstatistik web service. When the class loads, it looks up
 * the bundled WSDL on the classpath. Each constructor passes a WSDL location and a service QName
 * to jakarta.xml.ws.Service, after which getAnlagenstatistikPort yields an AnlagenstatistikPort
 * proxy for calling the operations. A missing WSDL resource is recorded at class load rather than
 * thrown. It surfaces only in the two constructors that rely on the classpath lookup; the others
 * take the caller's URL.
 */
package de.ixnovo.info.web.Anlagenstatistik;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Anlagenstatistik_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", wsdlLocation = "/de/ixnovo/info/wsdl/xml/Anlagenstatistik.xml")
public class AnlagenstatistikService
    extends Service
{

    private static final URL ANLAGENSTATISTIKSERVICE_WSDL_LOCATION;
    private static final WebServiceException ANLAGENSTATISTIKSERVICE_EXCEPTION;
    private final static QName ANLAGENSTATISTIKSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagenstatistik", "Anlagenstatistik_Service");

    static {
        // A leading slash makes getResource resolve from the classpath root, not from this
        // package, and it yields null when the file is not packaged.
        ANLAGENSTATISTIKSERVICE_WSDL_LOCATION = AnlagenstatistikService.class.getResource("/de/ixnovo/info/wsdl/xml/Anlagenstatistik.xml");
        WebServiceException e = null;
        if (ANLAGENSTATISTIKSERVICE_WSDL_LOCATION == null) {
            // The exception is created but not thrown, so a missing resource does not break class
            // initialization and the URL-taking constructors stay usable.
            e = new WebServiceException("Cannot find \'/de/ixnovo/info/wsdl/xml/Anlagenstatistik.xml\' wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGENSTATISTIKSERVICE_EXCEPTION = e;
    }

    public AnlagenstatistikService() {
        super(__getWsdlLocation(), ANLAGENSTATISTIKSERVICE_QNAME);
    }

    public AnlagenstatistikService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ANLAGENSTATISTIKSERVICE_QNAME, features);
    }

    public AnlagenstatistikService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGENSTATISTIKSERVICE_QNAME);
    }

    public AnlagenstatistikService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ANLAGENSTATISTIKSERVICE_QNAME, features);
    }

    /**
     * The service QName must name a service in the given WSDL; the other constructors fix it to
     * Anlagenstatistik_Service.
     */
    public AnlagenstatistikService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlagenstatistikService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns AnlagenstatistikPort
     */
    @WebEndpoint(name = "Anlagenstatistik_Port")
    public AnlagenstatistikPort getAnlagenstatistikPort() {
        // The port QName must match the port in the WSDL; the returned proxy implements
        // AnlagenstatistikPort.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenstatistik", "Anlagenstatistik_Port"), AnlagenstatistikPort.class);
    }

    /**
     *
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlagenstatistikPort
     */
    @WebEndpoint(name = "Anlagenstatistik_Port")
    public AnlagenstatistikPort getAnlagenstatistikPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenstatistik", "Anlagenstatistik_Port"), AnlagenstatistikPort.class, features);
    }

    private static URL __getWsdlLocation() {
        if (ANLAGENSTATISTIKSERVICE_EXCEPTION!= null) {
            // The same exception instance is rethrown on every construction attempt that relies on
            // the classpath WSDL.
            throw ANLAGENSTATISTIKSERVICE_EXCEPTION;
        }
        return ANLAGENSTATISTIKSERVICE_WSDL_LOCATION;
    }

}
