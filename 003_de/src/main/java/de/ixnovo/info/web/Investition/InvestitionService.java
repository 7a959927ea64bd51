/*
 * Creates JAX-WS client proxies for the Investition port, using a WSDL that is either bundled on
 * the classpath or passed in by the caller. The class initializer looks up the bundled WSDL once.
 * If the WSDL is missing, the error is kept and thrown only by the constructors that rely on the
 * bundled copy, so the class still loads and the constructors that take a URL keep working.
 */
package de.ixnovo.info.web.Investition;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Investition_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", wsdlLocation = "/de/ixnovo/info/wsdl/xml/Investition.xml")
public class InvestitionService
    extends Service
{

    private final static URL INVESTITIONSERVICE_WSDL_LOCATION;
    private final static WebServiceException INVESTITIONSERVICE_EXCEPTION;
    private final static QName INVESTITIONSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/investition", "Investition_Service");

    static {
        // getResource with a leading slash resolves from the classpath root rather than from this
        // package, and it returns null, not an exception, when the file is absent.
        INVESTITIONSERVICE_WSDL_LOCATION = InvestitionService.class.getResource("/de/ixnovo/info/wsdl/xml/Investition.xml");
        WebServiceException e = null;
        // Storing the exception instead of throwing it here keeps class initialization from
        // failing with an ExceptionInInitializerError.
        if (INVESTITIONSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl/xml/Investition.xml' wsdl. Place the resource correctly in the classpath.");
        }
        INVESTITIONSERVICE_EXCEPTION = e;
    }

    /**
     * Uses the bundled WSDL and throws the stored WebServiceException if that file was not found.
     */
    public InvestitionService() {
        super(__getWsdlLocation(), INVESTITIONSERVICE_QNAME);
    }

    public InvestitionService(WebServiceFeature... features) {
        super(__getWsdlLocation(), INVESTITIONSERVICE_QNAME, features);
    }

    public InvestitionService(URL wsdlLocation) {
        super(wsdlLocation, INVESTITIONSERVICE_QNAME);
    }

    public InvestitionService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, INVESTITIONSERVICE_QNAME, features);
    }

    public InvestitionService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public InvestitionService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns InvestitionPort
     */
    @WebEndpoint(name = "Investition_Port")
    public InvestitionPort getInvestitionPort() {
        // Each call asks the runtime for a new proxy, and the QName must match the port name in
        // the WSDL.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/investition", "Investition_Port"), InvestitionPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns InvestitionPort
     */
    @WebEndpoint(name = "Investition_Port")
    public InvestitionPort getInvestitionPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/investition", "Investition_Port"), InvestitionPort.class, features);
    }

    /**
     * Guards the two constructors that have no URL parameter.
     */
    private static URL __getWsdlLocation() {
        if (INVESTITIONSERVICE_EXCEPTION!= null) {
            throw INVESTITIONSERVICE_EXCEPTION;
        }
        return INVESTITIONSERVICE_WSDL_LOCATION;
    }

}
