/*
 * Builds JAX-WS client proxies for KostenstellePort. The WSDL is looked up once, in the static
 * initializer, from the classpath resource named in the annotation. The constructors without a URL
 * use that location and fail if it was missing, while the others take a URL supplied by the
 * caller. getKostenstellePort then asks the Service base class for a proxy bound to the
 * Kostenstelle_Port port.
 */
package de.ixnovo.info.web.Kostenstelle;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Kostenstelle_Service", 
                  wsdlLocation = "/de/ixnovo/info/wsdl/xml/Kostenstelle.xml",
                  targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle") 
public class KostenstelleService extends Service {

    private final static URL WSDL_LOCATION;
    /**
     * Holds the lookup failure instead of throwing it, so loading this class never fails, and the
     * error surfaces only when a constructor without a URL runs.
     */
    private final static WebServiceException WSDL_EXCEPTION;

    private final static QName SERVICE = new QName("urn:microsoft-dynamics-schemas/page/kostenstelle", "Kostenstelle_Service");
    static {
        URL url = KostenstelleService.class.getResource("/de/ixnovo/info/wsdl/xml/Kostenstelle.xml");
        WebServiceException e = null;
        if (url == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/Kostenstelle.xml' wsdl. Place the resource correctly in the classpath.");
        }
        WSDL_LOCATION = url;
        WSDL_EXCEPTION = e;
    }

    public KostenstelleService() {
        super(__getWsdlLocation(), SERVICE);
    }

    public KostenstelleService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SERVICE, features);
    }

    /**
     * Passing a URL skips the classpath check entirely, so this works even when the bundled
     * resource is absent.
     */
    public KostenstelleService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public KostenstelleService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public KostenstelleService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public KostenstelleService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns KostenstellePort
     */
    @WebEndpoint(name = "Kostenstelle_Port")
    public KostenstellePort getKostenstellePort() {
        // The port QName must match a port declared in the loaded WSDL for the runtime to bind the
        // proxy.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/kostenstelle", "Kostenstelle_Port"), KostenstellePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns KostenstellePort
     */
    @WebEndpoint(name = "Kostenstelle_Port")
    public KostenstellePort getKostenstellePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/kostenstelle", "Kostenstelle_Port"), KostenstellePort.class, features);
    }

    // Fails if the bundled WSDL resource was not found on the classpath.
    private static URL __getWsdlLocation() {
        // Rethrows the same stored exception instance on every call.
        if (WSDL_EXCEPTION != null) {
            throw WSDL_EXCEPTION;
        }
        return WSDL_LOCATION;
    }

}
