/*
 * Builds a JAX-WS client service for the Anlagenbuchungsgruppe_Service and returns typed proxies
 * for its Anlagenbuchungsgruppe_Port endpoint. A static initializer looks up the bundled WSDL
 * resource once, when the class loads. If the resource is missing, the initializer stores a
 * WebServiceException instead of failing at load time. Only the constructors without a URL
 * argument rethrow that exception. Callers construct the service and then call a port getter to
 * get a proxy for the remote operations.
 */
package de.ixnovo.info.web19.Anlagenbuchungsgruppe;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Anlagenbuchungsgruppe_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Anlagenbuchungsgruppe.xml")
public class AnlagenbuchungsgruppeService
    extends Service
{

    private final static URL ANLAGENBUCHUNGSGRUPPESERVICE_WSDL_LOCATION;
    /**
     * Null when the WSDL was found. Keeping the error here lets the class load without the
     * resource, so constructors given an explicit URL still work.
     */
    private final static WebServiceException ANLAGENBUCHUNGSGRUPPESERVICE_EXCEPTION;
    private final static QName ANLAGENBUCHUNGSGRUPPESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", "Anlagenbuchungsgruppe_Service");

    static {
        ANLAGENBUCHUNGSGRUPPESERVICE_WSDL_LOCATION = AnlagenbuchungsgruppeService.class.getResource("/de/ixnovo/info/wsdl19/xml/Anlagenbuchungsgruppe.xml");
        WebServiceException e = null;
        // getResource returns null when no classpath resource exists at that absolute path.
        if (ANLAGENBUCHUNGSGRUPPESERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/Anlagenbuchungsgruppe.xml' wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGENBUCHUNGSGRUPPESERVICE_EXCEPTION = e;
    }

    public AnlagenbuchungsgruppeService() {
        // __getWsdlLocation runs before the superclass constructor, so a missing bundled WSDL
        // throws the stored exception here.
        super(__getWsdlLocation(), ANLAGENBUCHUNGSGRUPPESERVICE_QNAME);
    }

    public AnlagenbuchungsgruppeService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ANLAGENBUCHUNGSGRUPPESERVICE_QNAME, features);
    }

    /**
     * Uses the caller's URL as given and never consults the bundled resource or the stored
     * exception; the service name stays fixed.
     */
    public AnlagenbuchungsgruppeService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGENBUCHUNGSGRUPPESERVICE_QNAME);
    }

    public AnlagenbuchungsgruppeService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ANLAGENBUCHUNGSGRUPPESERVICE_QNAME, features);
    }

    /**
     * Also replaces the service QName, which must then name a service present in the given WSDL.
     */
    public AnlagenbuchungsgruppeService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlagenbuchungsgruppeService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns AnlagenbuchungsgruppePort
     */
    @WebEndpoint(name = "Anlagenbuchungsgruppe_Port")
    public AnlagenbuchungsgruppePort getAnlagenbuchungsgruppePort() {
        // The port QName must match the port name in the WSDL's service element, or getPort cannot
        // bind the interface.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", "Anlagenbuchungsgruppe_Port"), AnlagenbuchungsgruppePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlagenbuchungsgruppePort
     */
    @WebEndpoint(name = "Anlagenbuchungsgruppe_Port")
    public AnlagenbuchungsgruppePort getAnlagenbuchungsgruppePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", "Anlagenbuchungsgruppe_Port"), AnlagenbuchungsgruppePort.class, features);
    }

    /**
     * Throws the same stored exception instance on every call, so each later construction attempt
     * fails the same way.
     */
    private static URL __getWsdlLocation() {
        if (ANLAGENBUCHUNGSGRUPPESERVICE_EXCEPTION!= null) {
            throw ANLAGENBUCHUNGSGRUPPESERVICE_EXCEPTION;
        }
        return ANLAGENBUCHUNGSGRUPPESERVICE_WSDL_LOCATION;
    }

}
