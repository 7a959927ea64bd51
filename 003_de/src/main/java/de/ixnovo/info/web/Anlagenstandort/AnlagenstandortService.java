/*
 * Creates a JAX-WS client service that by default reads its WSDL from a classpath resource and
 * hands out proxies implementing AnlagenstandortPort. A static block resolves that resource once,
 * at class load. If the resource is missing, the block stores an exception instead of failing, and
 * the constructors without a URL rethrow it through __getWsdlLocation. Constructors that take a
 * URL skip this check entirely.
 */
package de.ixnovo.info.web.Anlagenstandort;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Anlagenstandort_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", wsdlLocation = "/de/ixnovo/info/wsdl/xml/Anlagenstandort.xml")
public class AnlagenstandortService
    extends Service
{

    private final static URL ANLAGENSTANDORTSERVICE_WSDL_LOCATION;
    /**
     * Keeps class loading from throwing; this is non-null exactly when the resource lookup below
     * returned null.
     */
    private final static WebServiceException ANLAGENSTANDORTSERVICE_EXCEPTION;
    private final static QName ANLAGENSTANDORTSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagenstandort", "Anlagenstandort_Service");

    static {
        // The leading slash makes getResource resolve from the classpath root rather than from
        // this class's package.
        ANLAGENSTANDORTSERVICE_WSDL_LOCATION = AnlagenstandortService.class.getResource("/de/ixnovo/info/wsdl/xml/Anlagenstandort.xml");
        WebServiceException e = null;
        if (ANLAGENSTANDORTSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/Anlagenstandort.xml' wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGENSTANDORTSERVICE_EXCEPTION = e;
    }

    public AnlagenstandortService() {
        super(__getWsdlLocation(), ANLAGENSTANDORTSERVICE_QNAME);
    }

    public AnlagenstandortService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ANLAGENSTANDORTSERVICE_QNAME, features);
    }

    public AnlagenstandortService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGENSTANDORTSERVICE_QNAME);
    }

    public AnlagenstandortService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ANLAGENSTANDORTSERVICE_QNAME, features);
    }

    /**
     * The given service name replaces the default QName and has to name a service present in the
     * supplied WSDL.
     */
    public AnlagenstandortService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlagenstandortService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns AnlagenstandortPort
     */
    @WebEndpoint(name = "Anlagenstandort_Port")
    public AnlagenstandortPort getAnlagenstandortPort() {
        // The local part must equal the port name in the WSDL, which is also the @WebEndpoint name
        // above.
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
     * Called inside the super(...) arguments, so the missing-resource check runs before any
     * Service state is built; it is static so it can be used at that point.
     */
    private static URL __getWsdlLocation() {
        if (ANLAGENSTANDORTSERVICE_EXCEPTION!= null) {
            throw ANLAGENSTANDORTSERVICE_EXCEPTION;
        }
        return ANLAGENSTANDORTSERVICE_WSDL_LOCATION;
    }

}
