/*
 * Builds the JAX-WS client for the Anlagenstandort endpoint from a WSDL bundled on the classpath
 * and hands out AnlagenstandortPort proxies. The resource is looked up once when the class loads.
 * A failed lookup is stored and thrown only when a constructor that relies on the bundled WSDL
 * runs, while constructors that take an explicit URL skip it.
 */
package de.ixnovo.info.web19.Anlagenstandort;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(
        name = "Anlagenstandort_Service",
        targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort",
        wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Anlagenstandort.xml"
)
public class AnlagenstandortService extends Service {

    private static final URL ANLAGENSTANDORTSERVICE_WSDL_LOCATION;
    /**
     * The lookup failure is kept here instead of being thrown from the static block, since an
     * exception there would leave the class unusable, the URL-taking constructors included.
     */
    private static final WebServiceException ANLAGENSTANDORTSERVICE_EXCEPTION;
    private static final QName ANLAGENSTANDORTSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagenstandort", "Anlagenstandort_Service");

    static {
        ANLAGENSTANDORTSERVICE_WSDL_LOCATION = AnlagenstandortService.class.getResource("/de/ixnovo/info/wsdl19/xml/Anlagenstandort.xml");
        WebServiceException e = null;
        // getResource returns null when the path is missing; the leading slash makes the path
        // absolute rather than relative to this package.
        if (ANLAGENSTANDORTSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/Anlagenstandort.xml' wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGENSTANDORTSERVICE_EXCEPTION = e;
    }

    public AnlagenstandortService() {
        super(__getWsdlLocation(), ANLAGENSTANDORTSERVICE_QNAME);
    }

    public AnlagenstandortService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), ANLAGENSTANDORTSERVICE_QNAME, features);
    }

    /**
     * Uses the caller's WSDL, so neither the bundled resource nor a stored lookup failure matters.
     */
    public AnlagenstandortService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGENSTANDORTSERVICE_QNAME);
    }

    public AnlagenstandortService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, ANLAGENSTANDORTSERVICE_QNAME, features);
    }

    public AnlagenstandortService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlagenstandortService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns AnlagenstandortPort
     */
    @WebEndpoint(name = "Anlagenstandort_Port")
    public AnlagenstandortPort getAnlagenstandortPort() {
        // Asks the Service base for a proxy that implements AnlagenstandortPort for the
        // Anlagenstandort_Port endpoint.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenstandort", "Anlagenstandort_Port"), AnlagenstandortPort.class);
    }

    /**
     *
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlagenstandortPort
     */
    @WebEndpoint(name = "Anlagenstandort_Port")
    public AnlagenstandortPort getAnlagenstandortPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagenstandort", "Anlagenstandort_Port"), AnlagenstandortPort.class, features);
    }

    /**
     * Runs inside the super call of the constructors without a URL, so a missing resource surfaces
     * as the stored WebServiceException at construction.
     */
    private static URL __getWsdlLocation() {
        if (ANLAGENSTANDORTSERVICE_EXCEPTION!= null) {
            throw ANLAGENSTANDORTSERVICE_EXCEPTION;
        }
        return ANLAGENSTANDORTSERVICE_WSDL_LOCATION;
    }
}
