/*
 * Builds client proxies for AnlageCreatePort. A static initializer looks up the WSDL on the
 * classpath once, when the class loads. The constructors that take no URL fetch it through
 * __getWsdlLocation, which throws the stored exception if the resource was missing, so that
 * failure appears when a service is constructed, not when the class loads. getAnlageCreatePort
 * then returns a proxy bound to the AnlageCreate_Port QName, optionally with features applied.
 */
package de.ixnovo.info.web19.AnlageCreate;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "AnlageCreate_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/AnlageCreate.xml")
public class AnlageCreateService
    extends Service
{

    private final static URL ANLAGECREATESERVICE_WSDL_LOCATION;
    /**
     * Keeps the lookup error instead of throwing it in the static block. A missing resource
     * therefore does not cause an ExceptionInInitializerError, and the constructors that take an
     * explicit URL keep working.
     */
    private final static WebServiceException ANLAGECREATESERVICE_EXCEPTION;
    private final static QName ANLAGECREATESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagecreate", "AnlageCreate_Service");

    static {
        // The leading slash makes getResource resolve from the classpath root; it returns null
        // when nothing is found there.
        ANLAGECREATESERVICE_WSDL_LOCATION = AnlageCreateService.class.getResource("/de/ixnovo/info/wsdl19/xml/AnlageCreate.xml");
        WebServiceException e = null;
        if (ANLAGECREATESERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find " + "'/de/ixnovo/info/wsdl19/xml/AnlageCreate.xml'" + " wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGECREATESERVICE_EXCEPTION = e;
    }

    public AnlageCreateService() {
        super(__getWsdlLocation(), ANLAGECREATESERVICE_QNAME);
    }

    public AnlageCreateService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ANLAGECREATESERVICE_QNAME, features);
    }

    /**
     * Constructors taking a URL skip the classpath lookup entirely, so they work even when the
     * bundled WSDL resource is absent.
     */
    public AnlageCreateService(URL wsdlLocation) {
        super(wsdlLocation, ANLAGECREATESERVICE_QNAME);
    }

    public AnlageCreateService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ANLAGECREATESERVICE_QNAME, features);
    }

    public AnlageCreateService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlageCreateService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns AnlageCreatePort
     */
    @WebEndpoint(name = "AnlageCreate_Port")
    public AnlageCreatePort getAnlageCreatePort() {
        // The local part must match the WebEndpoint name and the port declared in the loaded WSDL.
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

    private static URL __getWsdlLocation() {
        if (ANLAGECREATESERVICE_EXCEPTION!= null) {
            // The same exception instance is thrown on every call, so its stack trace always shows
            // the class initialization, not the failing constructor.
            throw ANLAGECREATESERVICE_EXCEPTION;
        }
        return ANLAGECREATESERVICE_WSDL_LOCATION;
    }

}
