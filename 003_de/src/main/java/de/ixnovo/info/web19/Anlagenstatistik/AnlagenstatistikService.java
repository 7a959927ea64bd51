/*
 * Creates client proxies for the Anlagenstatistik SOAP endpoint. The bundled WSDL is looked up
 * once on the classpath in the static initializer. If the lookup fails, the failure is stored
 * instead of thrown, so the class still loads. The stored exception is thrown only when a
 * constructor without an explicit URL runs, and constructors that take a URL skip the bundled file
 * entirely. A proxy is then obtained from getAnlagenstatistikPort, with or without
 * WebServiceFeatures.
 */
package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Anlagenstatistik_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Anlagenstatistik.xml")
public class AnlagenstatistikService
    extends Service
{

    private final static URL ANLAGENSTATISTIKSERVICE_WSDL_LOCATION;
    /**
     * Holds the lookup failure, or null when the resource was found. It is assigned once, in the
     * static block below.
     */
    private final static WebServiceException ANLAGENSTATISTIKSERVICE_EXCEPTION;
    private final static QName ANLAGENSTATISTIKSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagenstatistik", "Anlagenstatistik_Service");

    static {
        // A leading slash makes getResource resolve from the classpath root rather than this
        // package, and a missing file yields null instead of an exception.
        ANLAGENSTATISTIKSERVICE_WSDL_LOCATION = AnlagenstatistikService.class.getResource("/de/ixnovo/info/wsdl19/xml/Anlagenstatistik.xml");
        WebServiceException e = null;
        if (ANLAGENSTATISTIKSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/Anlagenstatistik.xml' wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGENSTATISTIKSERVICE_EXCEPTION = e;
    }

    public AnlagenstatistikService() {
        // __getWsdlLocation runs as the argument to super, so a missing WSDL throws the stored
        // WebServiceException before any Service state exists.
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
     * This overrides both the WSDL and the service QName. The port QName in
     * getAnlagenstatistikPort stays fixed, so the given WSDL must still define
     * Anlagenstatistik_Port.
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
        // The QName must equal the WebEndpoint name and the WSDL port, and the returned proxy
        // implements AnlagenstatistikPort.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenstatistik", "Anlagenstatistik_Port"), AnlagenstatistikPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlagenstatistikPort
     */
    @WebEndpoint(name = "Anlagenstatistik_Port")
    public AnlagenstatistikPort getAnlagenstatistikPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenstatistik", "Anlagenstatistik_Port"), AnlagenstatistikPort.class, features);
    }

    private static URL __getWsdlLocation() {
        if (ANLAGENSTATISTIKSERVICE_EXCEPTION!= null) {
            throw ANLAGENSTATISTIKSERVICE_EXCEPTION;
        }
        return ANLAGENSTATISTIKSERVICE_WSDL_LOCATION;
    }

}
