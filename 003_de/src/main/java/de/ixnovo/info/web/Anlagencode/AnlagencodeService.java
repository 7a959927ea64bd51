/*
 * Creates client proxies for the remote service from a WSDL file bundled on the classpath. A
 * static block looks up that resource once, when the class loads, and keeps an exception instead
 * of failing if the file is missing. The two constructors without a URL then throw that exception
 * through __getWsdlLocation, while the constructors that are given a URL never touch the bundled
 * file. getAnlagencodePort returns a proxy that implements AnlagencodePort.
 */
package de.ixnovo.info.web.Anlagencode;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Anlagencode_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", wsdlLocation = "/de/ixnovo/info/wsdl/xml/Anlagencode.xml")
public class AnlagencodeService
    extends Service
{

    private final static URL ANLAGENCODESERVICE_WSDL_LOCATION;
    /**
     * The load failure is stored here rather than thrown from the static block. Throwing there
     * would make class initialization fail, and then even the constructors that take an explicit
     * URL would be unusable.
     */
    private final static WebServiceException ANLAGENCODESERVICE_EXCEPTION;
    private final static QName ANLAGENCODESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagencode", "Anlagencode_Service");

    static {
        ANLAGENCODESERVICE_WSDL_LOCATION = AnlagencodeService.class.getResource("/de/ixnovo/info/wsdl/xml/Anlagencode.xml");
        WebServiceException e = null;
        if (ANLAGENCODESERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/Anlagencode.xml' wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGENCODESERVICE_EXCEPTION = e;
    }

    public AnlagencodeService() {
        super(__getWsdlLocation(), ANLAGENCODESERVICE_QNAME);
    }

    public AnlagencodeService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ANLAGENCODESERVICE_QNAME, features);
    }

    public AnlagencodeService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGENCODESERVICE_QNAME);
    }

    public AnlagencodeService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ANLAGENCODESERVICE_QNAME, features);
    }

    public AnlagencodeService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlagencodeService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns AnlagencodePort
     */
    @WebEndpoint(name = "Anlagencode_Port")
    public AnlagencodePort getAnlagencodePort() {
        // The port QName must name a port of the service in the loaded WSDL; otherwise getPort
        // throws a WebServiceException.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagencode", "Anlagencode_Port"), AnlagencodePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlagencodePort
     */
    @WebEndpoint(name = "Anlagencode_Port")
    public AnlagencodePort getAnlagencodePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagencode", "Anlagencode_Port"), AnlagencodePort.class, features);
    }

    /**
     * Rethrows the stored exception on every call while the resource is missing. It runs as the
     * argument to super, so no Service object is built without a WSDL.
     */
    private static URL __getWsdlLocation() {
        if (ANLAGENCODESERVICE_EXCEPTION!= null) {
            throw ANLAGENCODESERVICE_EXCEPTION;
        }
        return ANLAGENCODESERVICE_WSDL_LOCATION;
    }

}
