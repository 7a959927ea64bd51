/*
 * A JAX-WS client factory for the Kostentraeger service that locates a WSDL on the classpath once,
 * at class load, and hands out proxies implementing KostentraegerPort. The static block records a
 * missing resource as an exception instead of throwing it, so the class still loads. The
 * constructors without a URL rethrow that exception through __getWsdlLocation. The constructors
 * that take a URL skip the bundled WSDL, so callers can point at another copy.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Kostentraeger_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Kostentraeger.xml")
public class KostentraegerService
    extends Service
{

    /**
     * Null when the resource is absent from the classpath; it is read only through
     * __getWsdlLocation, by the constructors that take no URL.
     */
    private final static URL KOSTENTRAEGERSERVICE_WSDL_LOCATION;
    /**
     * Holds the deferred failure and is non-null exactly when the location above is null.
     */
    private final static WebServiceException KOSTENTRAEGERSERVICE_EXCEPTION;
    private final static QName KOSTENTRAEGERSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/kostentraeger", "Kostentraeger_Service");

    static {
        KOSTENTRAEGERSERVICE_WSDL_LOCATION = KostentraegerService.class.getResource("/de/ixnovo/info/wsdl19/xml/Kostentraeger.xml");
        WebServiceException e = null;
        // Building the exception here rather than throwing it keeps class initialisation from
        // failing. A failed initialisation would make every later use of the class fail, including
        // the constructors that take a URL.
        if (KOSTENTRAEGERSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/Kostentraeger.xml' wsdl. Place the resource correctly in the classpath.");
        }
        KOSTENTRAEGERSERVICE_EXCEPTION = e;
    }

    public KostentraegerService() {
        super(__getWsdlLocation(), KOSTENTRAEGERSERVICE_QNAME);
    }

    public KostentraegerService(WebServiceFeature... features) {
        super(__getWsdlLocation(), KOSTENTRAEGERSERVICE_QNAME, features);
    }

    public KostentraegerService(URL wsdlLocation) {
        super(wsdlLocation, KOSTENTRAEGERSERVICE_QNAME);
    }

    public KostentraegerService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, KOSTENTRAEGERSERVICE_QNAME, features);
    }

    public KostentraegerService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public KostentraegerService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns KostentraegerPort
     */
    @WebEndpoint(name = "Kostentraeger_Port")
    public KostentraegerPort getKostentraegerPort() {
        // Asks the base Service for a proxy of the Kostentraeger_Port endpoint described in the
        // WSDL; the QName must name a port that is present there.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/kostentraeger", "Kostentraeger_Port"), KostentraegerPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns KostentraegerPort
     */
    @WebEndpoint(name = "Kostentraeger_Port")
    public KostentraegerPort getKostentraegerPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/kostentraeger", "Kostentraeger_Port"), KostentraegerPort.class, features);
    }

    /**
     * Throws the same stored exception instance on every call when the WSDL was not found;
     * otherwise it returns the classpath URL.
     */
    private static URL __getWsdlLocation() {
        if (KOSTENTRAEGERSERVICE_EXCEPTION!= null) {
            throw KOSTENTRAEGERSERVICE_EXCEPTION;
        }
        return KOSTENTRAEGERSERVICE_WSDL_LOCATION;
    }

}
