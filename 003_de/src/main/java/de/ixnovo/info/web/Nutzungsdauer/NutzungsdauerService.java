/*
 * Builds JAX-WS client proxies for the Nutzungsdauer page service, using either a WSDL bundled on
 * the classpath or a URL the caller supplies. The static initializer resolves the bundled WSDL
 * once, when the class loads. Constructors without a URL fetch it through __getWsdlLocation, and
 * getNutzungsdauerPort then returns a NutzungsdauerPort proxy for the Nutzungsdauer_Port endpoint.
 */
package de.ixnovo.info.web.Nutzungsdauer;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Nutzungsdauer_Service",
                  wsdlLocation = "/de/ixnovo/info/wsdl/xml/Nutzungsdauer.xml",
                  targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
public class NutzungsdauerService extends Service {

    private final static URL NUTZUNGSDAUERSERVICE_WSDL_LOCATION;

    /**
     * Holds the lookup failure instead of throwing it, so loading the class never fails and
     * constructors given an explicit URL still work.
     */
    private final static WebServiceException NUTZUNGSDAUERSERVICE_EXCEPTION;

    /**
     * Must equal the service name in the WSDL, or the Service constructor cannot find the service.
     */
    private final static QName NUTZUNGSDAUERSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/nutzungsdauer", "Nutzungsdauer_Service");

    static {
        // The leading slash makes the path absolute from the classpath root rather than relative
        // to this package.
        URL url = NutzungsdauerService.class.getResource("/de/ixnovo/info/wsdl/xml/Nutzungsdauer.xml");
        WebServiceException e = null;
        if (url == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/Nutzungsdauer.xml' wsdl. Place the resource correctly in the classpath.");
        }
        NUTZUNGSDAUERSERVICE_WSDL_LOCATION = url;
        NUTZUNGSDAUERSERVICE_EXCEPTION = e;
    }

    public NutzungsdauerService(URL wsdlLocation) {
        super(wsdlLocation, NUTZUNGSDAUERSERVICE_QNAME);
    }

    public NutzungsdauerService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses the bundled WSDL, and throws the stored WebServiceException if that resource was
     * missing at class load.
     */
    public NutzungsdauerService() {
        super(__getWsdlLocation(), NUTZUNGSDAUERSERVICE_QNAME);
    }

    public NutzungsdauerService(WebServiceFeature... features) {
        super(__getWsdlLocation(), NUTZUNGSDAUERSERVICE_QNAME, features);
    }

    public NutzungsdauerService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, NUTZUNGSDAUERSERVICE_QNAME, features);
    }

    /**
     * The serviceName variants let a caller bind to a differently named service in another WSDL.
     */
    public NutzungsdauerService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns NutzungsdauerPort
     */
    @WebEndpoint(name = "Nutzungsdauer_Port")
    public NutzungsdauerPort getNutzungsdauerPort() {
        // The port QName must match a port of the WSDL service, and the proxy sends its calls to
        // the address that port declares.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/nutzungsdauer", "Nutzungsdauer_Port"), NutzungsdauerPort.class);
    }

    /**
     *
     * @param features
     *     features to configure on the proxy
     * @return
     *     returns NutzungsdauerPort
     */
    @WebEndpoint(name = "Nutzungsdauer_Port")
    public NutzungsdauerPort getNutzungsdauerPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/nutzungsdauer", "Nutzungsdauer_Port"), NutzungsdauerPort.class, features);
    }

    // Throws if the bundled WSDL resource was not found on the classpath
    private static URL __getWsdlLocation() {
        if (NUTZUNGSDAUERSERVICE_EXCEPTION != null) {
            throw NUTZUNGSDAUERSERVICE_EXCEPTION;
        }
        return NUTZUNGSDAUERSERVICE_WSDL_LOCATION;
    }

}
