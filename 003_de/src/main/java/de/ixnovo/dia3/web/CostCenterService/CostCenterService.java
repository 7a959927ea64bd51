/*
 * Client-side JAX-WS service that loads a WSDL from the classpath and hands out proxies
 * implementing CostCenterServiceSoap. The static initializer looks up the resource once. The
 * constructors without a URL go through __getWsdlLocation, which rethrows the stored exception if
 * the resource was missing, so the failure shows up when the service is constructed rather than
 * when the class loads. The constructors that take a URL skip that check entirely.
 */
package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "CostCenterService",
                  targetNamespace = "http://diamant-software/webservices/",
                  wsdlLocation = "/de/ixnovo/dia3/wsdl/xml/CostCenterService.xml")
public class CostCenterService
    extends Service
{

    private final static URL COSTCENTERSERVICE_WSDL_LOCATION;
    /**
     * Holds the lookup failure, or null when the resource was found; it is stored instead of
     * thrown so the class still loads and the URL-taking constructors keep working.
     */
    private final static WebServiceException COSTCENTERSERVICE_EXCEPTION;
    private final static QName COSTCENTERSERVICE_QNAME = new QName("http://diamant-software/webservices/", "CostCenterService");

    static {
        COSTCENTERSERVICE_WSDL_LOCATION = de.ixnovo.dia3.web.CostCenterService.CostCenterService.class.getResource("/de/ixnovo/dia3/wsdl/xml/CostCenterService.xml");
        WebServiceException e = null;
        if (COSTCENTERSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/dia3/wsdl/xml/CostCenterService.xml' wsdl. Place the resource correctly in the classpath.");
        }
        COSTCENTERSERVICE_EXCEPTION = e;
    }

    public CostCenterService() {
        // Throws the cached WebServiceException here when the classpath WSDL is absent.
        super(__getWsdlLocation(), COSTCENTERSERVICE_QNAME);
    }

    public CostCenterService(WebServiceFeature... features) {
        super(__getWsdlLocation(), COSTCENTERSERVICE_QNAME, features);
    }

    public CostCenterService(URL wsdlLocation) {
        super(wsdlLocation, COSTCENTERSERVICE_QNAME);
    }

    public CostCenterService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, COSTCENTERSERVICE_QNAME, features);
    }

    /**
     * Lets the caller name another service QName, which the superclass then looks up in the given
     * WSDL.
     */
    public CostCenterService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public CostCenterService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns CostCenterServiceSoap
     */
    @WebEndpoint(name = "CostCenterServiceSoap")
    public CostCenterServiceSoap getCostCenterServiceSoap() {
        // The port QName has to match a port declared in the WSDL, otherwise getPort fails.
        return super.getPort(new QName("http://diamant-software/webservices/", "CostCenterServiceSoap"), CostCenterServiceSoap.class);
    }

    /**
     *
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns CostCenterServiceSoap
     */
    @WebEndpoint(name = "CostCenterServiceSoap")
    public CostCenterServiceSoap getCostCenterServiceSoap(WebServiceFeature... features) {
        return super.getPort(new QName("http://diamant-software/webservices/", "CostCenterServiceSoap"), CostCenterServiceSoap.class, features);
    }

    private static URL __getWsdlLocation() {
        if (COSTCENTERSERVICE_EXCEPTION!= null) {
            // The same instance is thrown on every call, so its stack trace points to the static
            // initializer, not to the caller.
            throw COSTCENTERSERVICE_EXCEPTION;
        }
        return COSTCENTERSERVICE_WSDL_LOCATION;
    }

}
