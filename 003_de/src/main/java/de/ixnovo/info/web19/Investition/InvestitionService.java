/*
 * Builds JAX-WS client proxies for the Investition port. A static block looks up the WSDL on the
 * classpath once, at class load. If the resource is missing, the failure is kept as an exception
 * and thrown only when a constructor without a URL needs that location. Constructors taking a URL
 * use it instead and skip the lookup, and getInvestitionPort then hands out an InvestitionPort
 * proxy.
 */
package de.ixnovo.info.web19.Investition;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "Investition_Service", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Investition.xml")
public class InvestitionService
    extends Service
{

    private final static URL INVESTITIONSERVICE_WSDL_LOCATION;
    private final static WebServiceException INVESTITIONSERVICE_EXCEPTION;
    private final static QName INVESTITIONSERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/investition", "Investition_Service");

    static {
        // A leading slash makes the path absolute on the classpath, and getResource returns null
        // when the file is not there.
        INVESTITIONSERVICE_WSDL_LOCATION = de.ixnovo.info.web19.Investition.InvestitionService.class.getResource("/de/ixnovo/info/wsdl19/xml/Investition.xml");
        WebServiceException e = null;
        if (INVESTITIONSERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find \'/de/ixnovo/info/wsdl19/xml/Investition.xml\' wsdl. Place the resource correctly in the classpath.");
        }
        // Storing the exception instead of throwing it keeps the class loadable, so constructors
        // given an explicit URL still work.
        INVESTITIONSERVICE_EXCEPTION = e;
    }

    public InvestitionService() {
        // __getWsdlLocation runs before the superclass constructor and throws the stored exception
        // if the WSDL was not found.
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

    /**
     * The serviceName given here replaces INVESTITIONSERVICE_QNAME and must name a service in that
     * WSDL.
     */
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
        // The port QName has to match the port element named in the WSDL.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/investition", "Investition_Port"), InvestitionPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns InvestitionPort
     */
    @WebEndpoint(name = "Investition_Port")
    public InvestitionPort getInvestitionPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/investition", "Investition_Port"), InvestitionPort.class, features);
    }

    private static URL __getWsdlLocation() {
        if (INVESTITIONSERVICE_EXCEPTION!= null) {
            throw INVESTITIONSERVICE_EXCEPTION;
        }
        return INVESTITIONSERVICE_WSDL_LOCATION;
    }

}
