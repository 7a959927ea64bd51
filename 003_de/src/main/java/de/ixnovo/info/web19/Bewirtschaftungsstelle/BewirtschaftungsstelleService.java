/*
 * Creates JAX-WS proxies for BewirtschaftungsstellePort from a WSDL bundled on the classpath or
 * from one the caller supplies. A static block looks up the bundled resource once, when the class
 * loads, and keeps a ready exception if the resource is absent. Constructors without a URL get the
 * location through __getWsdlLocation, so they throw that exception at that point. Constructors
 * that take a URL skip the check.
 */
package de.ixnovo.info.web19.Bewirtschaftungsstelle;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Bewirtschaftungsstelle_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Bewirtschaftungsstelle.xml")
public class BewirtschaftungsstelleService
    extends Service
{

    private final static URL BEWIRTSCHAFTUNGSSTELLESERVICE_WSDL_LOCATION;
    /**
     * Non-null exactly when the location above is null, so only one of the two is ever set.
     */
    private final static WebServiceException BEWIRTSCHAFTUNGSSTELLESERVICE_EXCEPTION;
    /**
     * The default service name for constructors without a serviceName argument; it must name a
     * service in the WSDL used.
     */
    private final static QName BEWIRTSCHAFTUNGSSTELLESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", "Bewirtschaftungsstelle_Service");

    static {
        // The leading slash makes getResource search from the classpath root instead of this
        // class's package.
        BEWIRTSCHAFTUNGSSTELLESERVICE_WSDL_LOCATION = BewirtschaftungsstelleService.class.getResource("/de/ixnovo/info/wsdl19/xml/Bewirtschaftungsstelle.xml");
        WebServiceException e = null;
        if (BEWIRTSCHAFTUNGSSTELLESERVICE_WSDL_LOCATION == null) {
            // The exception is built but not thrown here. An exception escaping a static block
            // would fail class loading and break the URL-taking constructors too.
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/Bewirtschaftungsstelle.xml' wsdl. Place the resource correctly in the classpath.");
        }
        BEWIRTSCHAFTUNGSSTELLESERVICE_EXCEPTION = e;
    }

    public BewirtschaftungsstelleService() {
        // Throws the stored WebServiceException here if the bundled WSDL was not found.
        super(__getWsdlLocation(), BEWIRTSCHAFTUNGSSTELLESERVICE_QNAME);
    }

    public BewirtschaftungsstelleService(WebServiceFeature... features) {
        super(__getWsdlLocation(), BEWIRTSCHAFTUNGSSTELLESERVICE_QNAME, features);
    }

    public BewirtschaftungsstelleService(URL wsdlLocation) {
        // A caller-supplied WSDL skips the classpath check, so this constructor works even when
        // the bundled resource is missing.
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
        // The local part matches the @WebEndpoint name and must match a port in the loaded WSDL.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", "Bewirtschaftungsstelle_Port"), BewirtschaftungsstellePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns BewirtschaftungsstellePort
     */
    @WebEndpoint(name = "Bewirtschaftungsstelle_Port")
    public BewirtschaftungsstellePort getBewirtschaftungsstellePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", "Bewirtschaftungsstelle_Port"), BewirtschaftungsstellePort.class, features);
    }

    /**
     * This is evaluated as the argument to super(...), so a missing resource stops construction
     * before the Service base constructor runs.
     */
    private static URL __getWsdlLocation() {
        if (BEWIRTSCHAFTUNGSSTELLESERVICE_EXCEPTION!= null) {
            throw BEWIRTSCHAFTUNGSSTELLESERVICE_EXCEPTION;
        }
        return BEWIRTSCHAFTUNGSSTELLESERVICE_WSDL_LOCATION;
    }

}
