/*
 * Builds the JAX-WS client entry point for OPSachposten_Service, whose port proxies implement
 * OPSachpostenPort. The WSDL is looked up once on the classpath in the static initializer. If it
 * is missing, the failure is stored rather than thrown, so the class still loads and only the
 * constructors without a URL fail, when they call __getWsdlLocation. Constructors that take a URL
 * skip that lookup. Callers construct the service first and then ask it for a port proxy, with or
 * without features.
 */
package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "OPSachposten_Service", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/OPSachposten.xml", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten")
public class OPSachpostenService
    extends Service
{

    /**
     * Null when the classpath resource is absent; OPSACHPOSTENSERVICE_EXCEPTION is then set
     * instead.
     */
    private final static URL OPSACHPOSTENSERVICE_WSDL_LOCATION;
    private final static WebServiceException OPSACHPOSTENSERVICE_EXCEPTION;
    private final static QName OPSACHPOSTENSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/opsachposten", "OPSachposten_Service");

    static {
        // The leading slash makes getResource resolve from the classpath root rather than relative
        // to this class's package.
        OPSACHPOSTENSERVICE_WSDL_LOCATION = OPSachpostenService.class.getResource("/de/ixnovo/info/wsdl19/xml/OPSachposten.xml");
        WebServiceException e = null;
        if (OPSACHPOSTENSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/OPSachposten.xml' wsdl. Place the resource correctly in the classpath.");
        }
        // Assigned exactly once, either null or the prepared exception, as a static final field
        // requires.
        OPSACHPOSTENSERVICE_EXCEPTION = e;
    }

    public OPSachpostenService() {
        super(__getWsdlLocation(), OPSACHPOSTENSERVICE_QNAME);
    }

    public OPSachpostenService(WebServiceFeature... features) {
        super(__getWsdlLocation(), OPSACHPOSTENSERVICE_QNAME, features);
    }

    public OPSachpostenService(URL wsdlLocation) {
        super(wsdlLocation, OPSACHPOSTENSERVICE_QNAME);
    }

    public OPSachpostenService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, OPSACHPOSTENSERVICE_QNAME, features);
    }

    public OPSachpostenService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public OPSachpostenService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns OPSachpostenPort
     */
    @WebEndpoint(name = "OPSachposten_Port")
    public OPSachpostenPort getOPSachpostenPort() {
        // The QName must match the port name in the WSDL, or getPort cannot find the port.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/opsachposten", "OPSachposten_Port"), OPSachpostenPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns OPSachpostenPort
     */
    @WebEndpoint(name = "OPSachposten_Port")
    public OPSachpostenPort getOPSachpostenPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/opsachposten", "OPSachposten_Port"), OPSachpostenPort.class, features);
    }

    /**
     * Throws the same stored exception instance on every call, so each attempt reports the one
     * lookup failure.
     */
    private static URL __getWsdlLocation() {
        if (OPSACHPOSTENSERVICE_EXCEPTION!= null) {
            throw OPSACHPOSTENSERVICE_EXCEPTION;
        }
        return OPSACHPOSTENSERVICE_WSDL_LOCATION;
    }

}
