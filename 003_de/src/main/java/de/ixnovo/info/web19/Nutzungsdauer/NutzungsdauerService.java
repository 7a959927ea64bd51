/*
 * Creates JAX-WS client proxies for the Nutzungsdauer port. The WSDL is looked up on the classpath
 * once, when the class loads. If it is missing, the error is stored rather than thrown, and only
 * the constructors without a URL argument rethrow it.
 */
package de.ixnovo.info.web19.Nutzungsdauer;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Nutzungsdauer_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Nutzungsdauer.xml")
public class NutzungsdauerService
    extends Service
{

    private final static URL NUTZUNGSDAUERSERVICE_WSDL_LOCATION;
    /**
     * Keeping the error in a field means a missing WSDL fails only the constructors that need it,
     * with a clear message. It does not break class initialization.
     */
    private final static WebServiceException NUTZUNGSDAUERSERVICE_EXCEPTION;
    private final static QName NUTZUNGSDAUERSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/nutzungsdauer", "Nutzungsdauer_Service");

    static {
        // getResource with a leading slash searches from the classpath root and returns null when
        // nothing is found there.
        NUTZUNGSDAUERSERVICE_WSDL_LOCATION = NutzungsdauerService.class.getResource("/de/ixnovo/info/wsdl19/xml/Nutzungsdauer.xml");
        WebServiceException e = null;
        if (NUTZUNGSDAUERSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/Nutzungsdauer.xml' wsdl. Place the resource correctly in the classpath.");
        }
        NUTZUNGSDAUERSERVICE_EXCEPTION = e;
    }

    /**
     * This constructor uses the classpath WSDL, so it throws the stored WebServiceException if
     * that resource was not found.
     */
    public NutzungsdauerService() {
        super(__getWsdlLocation(), NUTZUNGSDAUERSERVICE_QNAME);
    }

    public NutzungsdauerService(WebServiceFeature... features) {
        super(__getWsdlLocation(), NUTZUNGSDAUERSERVICE_QNAME, features);
    }

    /**
     * Takes the WSDL location from the caller, which skips the classpath lookup and its stored
     * error.
     */
    public NutzungsdauerService(URL wsdlLocation) {
        super(wsdlLocation, NUTZUNGSDAUERSERVICE_QNAME);
    }

    public NutzungsdauerService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, NUTZUNGSDAUERSERVICE_QNAME, features);
    }

    public NutzungsdauerService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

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
        // The port QName is built on each call and must match a port of this service in the loaded
        // WSDL.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/nutzungsdauer", "Nutzungsdauer_Port"), NutzungsdauerPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns NutzungsdauerPort
     */
    @WebEndpoint(name = "Nutzungsdauer_Port")
    public NutzungsdauerPort getNutzungsdauerPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/nutzungsdauer", "Nutzungsdauer_Port"), NutzungsdauerPort.class, features);
    }

    /**
     * Throws the exception captured at class load; otherwise returns the located URL, which is
     * then non-null.
     */
    private static URL __getWsdlLocation() {
        if (NUTZUNGSDAUERSERVICE_EXCEPTION!= null) {
            throw NUTZUNGSDAUERSERVICE_EXCEPTION;
        }
        return NUTZUNGSDAUERSERVICE_WSDL_LOCATION;
    }

}
