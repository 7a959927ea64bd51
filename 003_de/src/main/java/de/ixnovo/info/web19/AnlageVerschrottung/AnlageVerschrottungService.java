/*
 * Builds JAX-WS client proxies for AnlageVerschrottungPort. A static initializer looks the bundled
 * WSDL up on the classpath once, at class load, and stores a WebServiceException instead of
 * failing when the file is missing. The constructors without a URL go through __getWsdlLocation,
 * which throws that stored exception, while the constructors that take a URL skip the lookup
 * entirely.
 */
package de.ixnovo.info.web19.AnlageVerschrottung;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "AnlageVerschrottung_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/AnlageVerschrottung.xml")
public class AnlageVerschrottungService
    extends Service
{

    private final static URL ANLAGEVERSCHROTTUNGSERVICE_WSDL_LOCATION;
    private final static WebServiceException ANLAGEVERSCHROTTUNGSERVICE_EXCEPTION;
    private final static QName ANLAGEVERSCHROTTUNGSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlageverschrottung", "AnlageVerschrottung_Service");

    static {
        // The leading slash makes getResource resolve from the classpath root, not from this
        // package, and the call returns null when no such resource exists.
        ANLAGEVERSCHROTTUNGSERVICE_WSDL_LOCATION = AnlageVerschrottungService.class.getResource("/de/ixnovo/info/wsdl19/xml/AnlageVerschrottung.xml");
        WebServiceException e = null;
        if (ANLAGEVERSCHROTTUNGSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/AnlageVerschrottung.xml' wsdl. Place the resource correctly in the classpath.");
        }
        // Keeping the exception instead of throwing it here leaves the class loadable, so the
        // constructors that take a URL still work without the bundled file.
        ANLAGEVERSCHROTTUNGSERVICE_EXCEPTION = e;
    }

    public AnlageVerschrottungService() {
        super(__getWsdlLocation(), ANLAGEVERSCHROTTUNGSERVICE_QNAME);
    }

    public AnlageVerschrottungService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ANLAGEVERSCHROTTUNGSERVICE_QNAME, features);
    }

    /**
     * The caller's URL is passed straight to Service, so the stored exception never applies here.
     */
    public AnlageVerschrottungService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGEVERSCHROTTUNGSERVICE_QNAME);
    }

    public AnlageVerschrottungService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ANLAGEVERSCHROTTUNGSERVICE_QNAME, features);
    }

    public AnlageVerschrottungService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlageVerschrottungService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns AnlageVerschrottungPort
     */
    @WebEndpoint(name = "AnlageVerschrottung_Port")
    public AnlageVerschrottungPort getAnlageVerschrottungPort() {
        // The local name must match a port in the loaded WSDL, or getPort fails with a
        // WebServiceException.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlageverschrottung", "AnlageVerschrottung_Port"), AnlageVerschrottungPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlageVerschrottungPort
     */
    @WebEndpoint(name = "AnlageVerschrottung_Port")
    public AnlageVerschrottungPort getAnlageVerschrottungPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlageverschrottung", "AnlageVerschrottung_Port"), AnlageVerschrottungPort.class, features);
    }

    private static URL __getWsdlLocation() {
        if (ANLAGEVERSCHROTTUNGSERVICE_EXCEPTION != null) {
            // This is reached only through the constructors without a URL, so a missing WSDL
            // surfaces when one of them is called.
            throw ANLAGEVERSCHROTTUNGSERVICE_EXCEPTION;
        }
        return ANLAGEVERSCHROTTUNGSERVICE_WSDL_LOCATION;
    }

}
