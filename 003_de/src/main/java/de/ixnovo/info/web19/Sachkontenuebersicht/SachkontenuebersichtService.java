/*
 * Creates JAX-WS clients for the Sachkontenuebersicht service. By default it uses a WSDL bundled
 * on the classpath. The resource is looked up once, at class load. If the resource is missing, the
 * failure is stored rather than thrown, so the class still loads. The two constructors without a
 * URL throw that stored exception. The constructors that take a URL never consult the bundled
 * resource. After construction, getSachkontenuebersichtPort supplies the proxy that implements
 * SachkontenuebersichtPort.
 */
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Sachkontenuebersicht_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Sachkontenuebersicht.xml")
public class SachkontenuebersichtService
    extends Service
{

    private final static URL SACHKONTENUEBERSICHTSERVICE_WSDL_LOCATION;
    /**
     * Holds the lookup failure, or null if the resource was found. Keeping it separate lets class
     * initialisation succeed even when the WSDL is missing.
     */
    private final static WebServiceException SACHKONTENUEBERSICHTSERVICE_EXCEPTION;
    private final static QName SACHKONTENUEBERSICHTSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", "Sachkontenuebersicht_Service");

    static {
        SACHKONTENUEBERSICHTSERVICE_WSDL_LOCATION = de.ixnovo.info.web19.Sachkontenuebersicht.SachkontenuebersichtService.class.getResource("/de/ixnovo/info/wsdl19/xml/Sachkontenuebersicht.xml");
        WebServiceException e = null;
        // Class.getResource returns null for a missing resource instead of throwing, so absence is
        // detected here.
        if (SACHKONTENUEBERSICHTSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/Sachkontenuebersicht.xml' wsdl. Place the resource correctly in the classpath.");
        }
        SACHKONTENUEBERSICHTSERVICE_EXCEPTION = e;
    }

    /**
     * Throws the stored WebServiceException before the superclass runs if the bundled WSDL was not
     * found.
     */
    public SachkontenuebersichtService() {
        super(__getWsdlLocation(), SACHKONTENUEBERSICHTSERVICE_QNAME);
    }

    public SachkontenuebersichtService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SACHKONTENUEBERSICHTSERVICE_QNAME, features);
    }

    /**
     * Uses the caller's WSDL URL instead of the bundled one, so it works even when that resource
     * is missing.
     */
    public SachkontenuebersichtService(URL wsdlLocation) {
        super(wsdlLocation, SACHKONTENUEBERSICHTSERVICE_QNAME);
    }

    public SachkontenuebersichtService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SACHKONTENUEBERSICHTSERVICE_QNAME, features);
    }

    /**
     * Also overrides the service QName, which must match a service declared in the supplied WSDL.
     */
    public SachkontenuebersichtService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public SachkontenuebersichtService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns SachkontenuebersichtPort
     */
    @WebEndpoint(name = "Sachkontenuebersicht_Port")
    public SachkontenuebersichtPort getSachkontenuebersichtPort() {
        // A new proxy is requested from the Service on each call. The port QName must name a port
        // in the loaded WSDL.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", "Sachkontenuebersicht_Port"), SachkontenuebersichtPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SachkontenuebersichtPort
     */
    @WebEndpoint(name = "Sachkontenuebersicht_Port")
    public SachkontenuebersichtPort getSachkontenuebersichtPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", "Sachkontenuebersicht_Port"), SachkontenuebersichtPort.class, features);
    }

    /**
     * Shared by the no-URL constructors as their single point of failure when the bundled resource
     * is absent.
     */
    private static URL __getWsdlLocation() {
        if (SACHKONTENUEBERSICHTSERVICE_EXCEPTION!= null) {
            throw SACHKONTENUEBERSICHTSERVICE_EXCEPTION;
        }
        return SACHKONTENUEBERSICHTSERVICE_WSDL_LOCATION;
    }

}
