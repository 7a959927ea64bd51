/*
 * Builds JAX-WS client proxies for the port interface from a WSDL. The bundled WSDL is looked up
 * on the classpath once when the class loads, and a missing resource is recorded as an exception
 * rather than thrown. That exception surfaces only when a constructor that relies on the bundled
 * file runs. Constructors given a URL skip that check and use the caller's WSDL, and optionally a
 * different service name.
 */
package de.ixnovo.info.web.Bewirtschaftungsstelle;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Bewirtschaftungsstelle_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", wsdlLocation = "/de/ixnovo/info/wsdl/xml/Bewirtschaftungsstelle.xml")
public class BewirtschaftungsstelleService
    extends Service
{

    private final static URL BEWIRTSCHAFTUNGSSTELLESERVICE_WSDL_LOCATION;
    /**
     * Null when the resource was found; otherwise __getWsdlLocation rethrows it on each use.
     */
    private final static WebServiceException BEWIRTSCHAFTUNGSSTELLESERVICE_EXCEPTION;
    private final static QName BEWIRTSCHAFTUNGSSTELLESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", "Bewirtschaftungsstelle_Service");

    static {
        // The leading slash makes the path absolute from the classpath root rather than relative
        // to this package.
        BEWIRTSCHAFTUNGSSTELLESERVICE_WSDL_LOCATION = BewirtschaftungsstelleService.class.getResource("/de/ixnovo/info/wsdl/xml/Bewirtschaftungsstelle.xml");
        WebServiceException e = null;
        if (BEWIRTSCHAFTUNGSSTELLESERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/Bewirtschaftungsstelle.xml' wsdl. Place the resource correctly in the classpath.");
        }
        BEWIRTSCHAFTUNGSSTELLESERVICE_EXCEPTION = e;
    }

    /**
     * Throws the stored WebServiceException here if the bundled WSDL is absent.
     */
    public BewirtschaftungsstelleService() {
        super(__getWsdlLocation(), BEWIRTSCHAFTUNGSSTELLESERVICE_QNAME);
    }

    public BewirtschaftungsstelleService(WebServiceFeature... features) {
        super(__getWsdlLocation(), BEWIRTSCHAFTUNGSSTELLESERVICE_QNAME, features);
    }

    /**
     * Uses the given WSDL and the fixed service name, so the bundled resource need not exist.
     */
    public BewirtschaftungsstelleService(URL wsdlLocation) {
        super(wsdlLocation, BEWIRTSCHAFTUNGSSTELLESERVICE_QNAME);
    }

    public BewirtschaftungsstelleService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, BEWIRTSCHAFTUNGSSTELLESERVICE_QNAME, features);
    }

    public BewirtschaftungsstelleService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public BewirtschaftungsstelleService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns BewirtschaftungsstellePort
     */
    @WebEndpoint(name = "Bewirtschaftungsstelle_Port")
    public BewirtschaftungsstellePort getBewirtschaftungsstellePort() {
        // The port QName must name a port in the loaded WSDL, or getPort throws
        // WebServiceException instead of returning a proxy.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", "Bewirtschaftungsstelle_Port"), BewirtschaftungsstellePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns BewirtschaftungsstellePort
     */
    @WebEndpoint(name = "Bewirtschaftungsstelle_Port")
    public BewirtschaftungsstellePort getBewirtschaftungsstellePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", "Bewirtschaftungsstelle_Port"), BewirtschaftungsstellePort.class, features);
    }

    /**
     * Called inside the constructors' super(...) argument, so the stored exception propagates out
     * of the constructor before the Service superclass is set up.
     */
    private static URL __getWsdlLocation() {
        if (BEWIRTSCHAFTUNGSSTELLESERVICE_EXCEPTION!= null) {
            throw BEWIRTSCHAFTUNGSSTELLESERVICE_EXCEPTION;
        }
        return BEWIRTSCHAFTUNGSSTELLESERVICE_WSDL_LOCATION;
    }

}
