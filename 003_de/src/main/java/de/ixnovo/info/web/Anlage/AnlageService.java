/*
 * Builds JAX-WS client proxies for AnlagePort. The static initializer looks up the WSDL on the
 * classpath once, at class load, and if it is missing it stores an exception instead of failing
 * there. The constructors without a URL fetch the location through __getWsdlLocation, which
 * rethrows that stored exception, so a missing file surfaces only when one of them is called.
 * Constructors taking a URL bypass the bundled file. getAnlagePort then returns a proxy bound to
 * Anlage_Port, optionally configured with WebServiceFeatures.
 */
package de.ixnovo.info.web.Anlage;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Anlage_Service",
                  wsdlLocation = "/de/ixnovo/info/wsdl/xml/Anlage.xml",
                  targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
public class AnlageService
    extends Service
{

    /**
     * Null exactly when the resource lookup failed; in that case ANLAGESERVICE_EXCEPTION holds the
     * matching error.
     */
    private final static URL ANLAGESERVICE_WSDL_LOCATION;
    private final static WebServiceException ANLAGESERVICE_EXCEPTION;
    private final static QName ANLAGESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlage", "Anlage_Service");

    static {
        URL url = null;
        WebServiceException e = null;
        // The leading slash makes the lookup start at the classpath root rather than at this
        // class's package.
        url = AnlageService.class.getResource("/de/ixnovo/info/wsdl/xml/Anlage.xml");
        if (url == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/Anlage.xml' wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGESERVICE_WSDL_LOCATION = url;
        ANLAGESERVICE_EXCEPTION = e;
    }

    public AnlageService() {
        super(__getWsdlLocation(), ANLAGESERVICE_QNAME);
    }

    public AnlageService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ANLAGESERVICE_QNAME, features);
    }

    public AnlageService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGESERVICE_QNAME);
    }

    public AnlageService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ANLAGESERVICE_QNAME, features);
    }

    /**
     * A serviceName other than Anlage_Service works only if the given WSDL defines a service under
     * that name.
     */
    public AnlageService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlageService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns AnlagePort
     */
    @WebEndpoint(name = "Anlage_Port")
    public AnlagePort getAnlagePort() {
        // The port QName must name a port inside the WSDL's Anlage_Service element; getPort
        // returns a dynamic proxy that implements AnlagePort.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlage", "Anlage_Port"), AnlagePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlagePort
     */
    @WebEndpoint(name = "Anlage_Port")
    public AnlagePort getAnlagePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlage", "Anlage_Port"), AnlagePort.class, features);
    }

    private static URL __getWsdlLocation() {
        if (ANLAGESERVICE_EXCEPTION!= null) {
            throw ANLAGESERVICE_EXCEPTION;
        }
        return ANLAGESERVICE_WSDL_LOCATION;
    }

}
