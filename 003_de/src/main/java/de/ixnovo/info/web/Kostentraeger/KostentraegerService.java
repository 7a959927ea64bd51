/*
 * Creates JAX-WS client proxies for the Kostentraeger_Port endpoint. The class initializer
 * resolves the bundled WSDL from the classpath once. The no-argument and features-only
 * constructors fetch that URL through __getWsdlLocation, which rethrows any stored failure.
 * Constructors given a URL skip the lookup entirely.
 */
package de.ixnovo.info.web.Kostentraeger;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

/**
 * Client for the Kostentraeger_Service web service; the WSDL is loaded from the classpath.
 *
 */
@WebServiceClient(name = "Kostentraeger_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", wsdlLocation = "/de/ixnovo/info/wsdl/xml/Kostentraeger.xml")
public class KostentraegerService
    extends Service
{

    private final static URL KOSTENTRAEGERSERVICE_WSDL_LOCATION;
    /**
     * Holds the missing-resource error instead of throwing it in the static block, where it would
     * become an ExceptionInInitializerError and also break the constructors that take their own
     * URL.
     */
    private final static WebServiceException KOSTENTRAEGERSERVICE_EXCEPTION;
    private final static QName KOSTENTRAEGERSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/kostentraeger", "Kostentraeger_Service");

    static {
        // getResource returns null when the resource is absent, and that is the only failure
        // recorded here.
        KOSTENTRAEGERSERVICE_WSDL_LOCATION = KostentraegerService.class.getResource("/de/ixnovo/info/wsdl/xml/Kostentraeger.xml");
        WebServiceException e = null;
        if (KOSTENTRAEGERSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/Kostentraeger.xml' wsdl. Place the resource correctly in the classpath.");
        }
        KOSTENTRAEGERSERVICE_EXCEPTION = e;
    }

    /**
     * Fails with the stored WebServiceException before the Service superclass is built if the WSDL
     * resource was missing.
     */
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

    /**
     * Lets the caller replace both the WSDL and the service QName, so KOSTENTRAEGERSERVICE_QNAME
     * is not used here.
     */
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
        // Builds a fresh QName on each call; getPort finds the endpoint only if this port name
        // matches a port in the loaded WSDL.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/kostentraeger", "Kostentraeger_Port"), KostentraegerPort.class);
    }

    /**
     *
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns KostentraegerPort
     */
    @WebEndpoint(name = "Kostentraeger_Port")
    public KostentraegerPort getKostentraegerPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/kostentraeger", "Kostentraeger_Port"), KostentraegerPort.class, features);
    }

    /**
     * Throws the same exception instance on every call once the lookup has failed; otherwise it
     * returns the non-null classpath URL.
     */
    private static URL __getWsdlLocation() {
        if (KOSTENTRAEGERSERVICE_EXCEPTION!= null) {
            throw KOSTENTRAEGERSERVICE_EXCEPTION;
        }
        return KOSTENTRAEGERSERVICE_WSDL_LOCATION;
    }

}
