/*
 * Builds JAX-WS client proxies for AnlagensachgruppePort. The classpath WSDL is looked up once at
 * class load, and a failed lookup is kept as a stored exception. The no-URL constructors fetch the
 * location through __getWsdlLocation, which throws that exception, while constructors given a URL
 * never use the lookup result. getAnlagensachgruppePort then returns a proxy bound to the
 * Anlagensachgruppe_Port endpoint.
 */
package de.ixnovo.info.web.Anlagensachgruppe;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Anlagensachgruppe_Service",
                  wsdlLocation = "/de/ixnovo/info/wsdl/xml/Anlagensachgruppe.xml",
                  targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
public class AnlagensachgruppeService extends Service {

    private final static URL WSDL_LOCATION;
    /**
     * Keeps the lookup failure out of class initialisation, so it is raised only when a default
     * constructor runs.
     */
    private final static WebServiceException WSDL_EXCEPTION;

    /**
     * Constructors without a serviceName argument bind to this service name in the WSDL.
     */
    private final static QName SERVICE = new QName("urn:microsoft-dynamics-schemas/page/anlagensachgruppe", "Anlagensachgruppe_Service");
    static {
        // The WSDL is resolved from the classpath; a missing resource only fails when the default location is used
        WSDL_LOCATION = AnlagensachgruppeService.class.getResource("/de/ixnovo/info/wsdl/xml/Anlagensachgruppe.xml");
        WebServiceException e = null;
        if (WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/Anlagensachgruppe.xml' wsdl. Place the resource correctly in the classpath.");
        }
        WSDL_EXCEPTION = e;
    }

    public AnlagensachgruppeService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public AnlagensachgruppeService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SERVICE, features);
    }

    /**
     * Lets the caller name a different service in the given WSDL in place of SERVICE.
     */
    public AnlagensachgruppeService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlagensachgruppeService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    public AnlagensachgruppeService() {
        super(__getWsdlLocation(), SERVICE);
    }

    public AnlagensachgruppeService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SERVICE, features);
    }

    @WebEndpoint(name = "Anlagensachgruppe_Port")
    public AnlagensachgruppePort getAnlagensachgruppePort() {
        // The port QName selects the endpoint in the WSDL, and the interface supplies the
        // operations the proxy exposes.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagensachgruppe", "Anlagensachgruppe_Port"), AnlagensachgruppePort.class);
    }

    @WebEndpoint(name = "Anlagensachgruppe_Port")
    public AnlagensachgruppePort getAnlagensachgruppePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagensachgruppe", "Anlagensachgruppe_Port"), AnlagensachgruppePort.class, features);
    }

    /**
     * With the resource missing, new AnlagensachgruppeService() throws the stored exception, while
     * new AnlagensachgruppeService(url) still works.
     */
    private static URL __getWsdlLocation() {
        if (WSDL_EXCEPTION != null) {
            throw WSDL_EXCEPTION;
        }
        return WSDL_LOCATION;
    }

}
