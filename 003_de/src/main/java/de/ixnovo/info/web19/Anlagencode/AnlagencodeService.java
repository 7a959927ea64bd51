/*
 * Creates JAX-WS client proxies for the Anlagencode_Port endpoint in the
 * urn:microsoft-dynamics-schemas/page/anlagencode namespace. The bundled WSDL is looked up on the
 * classpath once, when the class loads. The two constructors without a URL use that copy and fail
 * with the stored exception if it was absent, while the other constructors take a WSDL URL from
 * the caller. Construct the service first, then call getAnlagencodePort to obtain a port proxy.
 */
package de.ixnovo.info.web19.Anlagencode;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

/**
 * The wsdlLocation here names the same classpath resource that the static block loads, so a moved
 * file needs both strings changed.
 */
@WebServiceClient(name = "Anlagencode_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Anlagencode.xml")
public class AnlagencodeService
    extends Service
{

    private final static URL ANLAGENCODESERVICE_WSDL_LOCATION;
    private final static WebServiceException ANLAGENCODESERVICE_EXCEPTION;
    private final static QName ANLAGENCODESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagencode", "Anlagencode_Service");

    static {
        ANLAGENCODESERVICE_WSDL_LOCATION = AnlagencodeService.class.getResource("/de/ixnovo/info/wsdl19/xml/Anlagencode.xml");
        WebServiceException e = null;
        if (ANLAGENCODESERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/Anlagencode.xml' wsdl. Place the resource correctly in the classpath.");
        }
        // Storing the failure instead of throwing keeps class loading from failing; the error
        // surfaces only when a constructor without a URL runs.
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

    /**
     * The service name given here must be declared in the given WSDL, otherwise Service
     * construction fails.
     */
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
        // Builds the port QName in the service namespace and lets Service.getPort create a proxy
        // implementing AnlagencodePort.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagencode", "Anlagencode_Port"), AnlagencodePort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlagencodePort
     */
    @WebEndpoint(name = "Anlagencode_Port")
    public AnlagencodePort getAnlagencodePort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagencode", "Anlagencode_Port"), AnlagencodePort.class, features);
    }

    private static URL __getWsdlLocation() {
        // Every call throws the same stored exception instance.
        if (ANLAGENCODESERVICE_EXCEPTION!= null) {
            throw ANLAGENCODESERVICE_EXCEPTION;
        }
        return ANLAGENCODESERVICE_WSDL_LOCATION;
    }

}
