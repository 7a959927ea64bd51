/*
 * Builds JAX-WS client proxies for the Anlagenklasse_Port endpoint in the anlagenklasse namespace.
 * The bundled WSDL is looked up on the classpath once, when the class loads. Constructors without
 * a URL depend on it and rethrow the stored WebServiceException if it was not found, whereas
 * constructors that take a URL never touch it. Construct the service first, then call
 * getAnlagenklassePort to obtain an AnlagenklassePort proxy.
 */
package de.ixnovo.info.web19.Anlagenklasse;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

/**
 * Points at the same classpath resource as the static lookup below, so both strings must change
 * together.
 */
@WebServiceClient(name = "Anlagenklasse_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Anlagenklasse.xml")
public class AnlagenklasseService
    extends Service
{

    private final static URL ANLAGENKLASSESERVICE_WSDL_LOCATION;
    private final static WebServiceException ANLAGENKLASSESERVICE_EXCEPTION;
    private final static QName ANLAGENKLASSESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagenklasse", "Anlagenklasse_Service");

    static {
        ANLAGENKLASSESERVICE_WSDL_LOCATION = AnlagenklasseService.class.getResource("/de/ixnovo/info/wsdl19/xml/Anlagenklasse.xml");
        WebServiceException e = null;
        if (ANLAGENKLASSESERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/Anlagenklasse.xml' wsdl. Place the resource correctly in the classpath.");
        }
        // A missing resource leaves the location null and records an exception instead of throwing
        // here, so a missing file does not break class loading.
        ANLAGENKLASSESERVICE_EXCEPTION = e;
    }

    public AnlagenklasseService() {
        super(__getWsdlLocation(), ANLAGENKLASSESERVICE_QNAME);
    }

    /**
     * Features passed here configure the whole service; features for a single proxy go to
     * getAnlagenklassePort(features) instead.
     */
    public AnlagenklasseService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ANLAGENKLASSESERVICE_QNAME, features);
    }

    public AnlagenklasseService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGENKLASSESERVICE_QNAME);
    }

    public AnlagenklasseService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ANLAGENKLASSESERVICE_QNAME, features);
    }

    public AnlagenklasseService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlagenklasseService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns AnlagenklassePort
     */
    @WebEndpoint(name = "Anlagenklasse_Port")
    public AnlagenklassePort getAnlagenklassePort() {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenklasse", "Anlagenklasse_Port"), AnlagenklassePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlagenklassePort
     */
    @WebEndpoint(name = "Anlagenklasse_Port")
    public AnlagenklassePort getAnlagenklassePort(WebServiceFeature... features) {
        // Builds the port QName on each call and hands the features to Service.getPort, which
        // applies them to this proxy only.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenklasse", "Anlagenklasse_Port"), AnlagenklassePort.class, features);
    }

    private static URL __getWsdlLocation() {
        // Rethrows the one exception created at class load, so every construction without a URL
        // fails the same way.
        if (ANLAGENKLASSESERVICE_EXCEPTION!= null) {
            throw ANLAGENKLASSESERVICE_EXCEPTION;
        }
        return ANLAGENKLASSESERVICE_WSDL_LOCATION;
    }

}
