/*
 * Builds JAX-WS client proxies for the anlagecreate service. A static initializer looks up the
 * WSDL bundled on the classpath once. Constructors without a URL go through __getWsdlLocation,
 * which rethrows the stored exception when that lookup failed, while constructors taking a URL
 * skip the bundled file. getAnlageCreatePort then returns a typed AnlageCreatePort proxy.
 */
package de.ixnovo.info.web.AnlageCreate;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "AnlageCreate_Service",
                  wsdlLocation = "/de/ixnovo/info/wsdl/xml/AnlageCreate.xml",
                  targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
public class AnlageCreateService extends Service {

    private final static URL ANLAGECREATESERVICE_WSDL_LOCATION;
    private final static WebServiceException ANLAGECREATESERVICE_EXCEPTION;
    private final static QName ANLAGECREATESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagecreate", "AnlageCreate_Service");

    static {
        // Resolved once at class load; a null result means the resource is not on the classpath.
        ANLAGECREATESERVICE_WSDL_LOCATION = AnlageCreateService.class.getResource("/de/ixnovo/info/wsdl/xml/AnlageCreate.xml");
        WebServiceException e = null;
        // The failure is stored rather than thrown, so the class still loads and the URL-taking
        // constructors stay usable.
        if (ANLAGECREATESERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/AnlageCreate.xml' wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGECREATESERVICE_EXCEPTION = e;
    }

    /**
     * Uses the bundled WSDL and the default service name; throws WebServiceException if the
     * resource was missing.
     */
    public AnlageCreateService() {
        super(__getWsdlLocation(), ANLAGECREATESERVICE_QNAME);
    }

    public AnlageCreateService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), ANLAGECREATESERVICE_QNAME, features);
    }

    /**
     * A caller-supplied WSDL location bypasses the bundled-resource check entirely.
     */
    public AnlageCreateService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGECREATESERVICE_QNAME);
    }

    public AnlageCreateService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, ANLAGECREATESERVICE_QNAME, features);
    }

    /**
     * Also overrides the service QName, which must name a service present in the given WSDL.
     */
    public AnlageCreateService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlageCreateService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns AnlageCreatePort
     */
    @WebEndpoint(name = "AnlageCreate_Port")
    public AnlageCreatePort getAnlageCreatePort() {
        // The port QName must match a port in the WSDL for the proxy to be created.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagecreate", "AnlageCreate_Port"), AnlageCreatePort.class);
    }

    /**
     *
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlageCreatePort
     */
    @WebEndpoint(name = "AnlageCreate_Port")
    public AnlageCreatePort getAnlageCreatePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagecreate", "AnlageCreate_Port"), AnlageCreatePort.class, features);
    }

    // Fails with the stored exception when the bundled WSDL resource is missing.
    private static URL __getWsdlLocation() {
        if (ANLAGECREATESERVICE_EXCEPTION != null) {
            throw ANLAGECREATESERVICE_EXCEPTION;
        }
        return ANLAGECREATESERVICE_WSDL_LOCATION;
    }

}
