/*
 * Client-side factory for AnlagensachgruppePort proxies. It looks up the WSDL once, when the class
 * initialises, as a classpath resource. If the resource is missing, the error is stored and thrown
 * only by constructors that rely on that lookup, so constructors given an explicit URL still work.
 * The getAnlagensachgruppePort methods then build proxies for the Anlagensachgruppe_Port endpoint.
 */
package de.ixnovo.info.web19.Anlagensachgruppe;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.URL;

import javax.xml.namespace.QName;

/**
 * This wsdlLocation and the path in the static block name the same resource, so both must change
 * together.
 */
@WebServiceClient(name = "Anlagensachgruppe_Service",
                  wsdlLocation = "/de/ixnovo/info/wsdl19/xml/Anlagensachgruppe.xml",
                  targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
public class AnlagensachgruppeService extends Service {

    /**
     * Null when the WSDL resource is not on the classpath.
     */
    private final static URL ANLAGENSACHGRUPPESERVICE_WSDL_LOCATION;

    /**
     * Non-null exactly when the WSDL location is null, so class loading itself never fails.
     */
    private final static WebServiceException ANLAGENSACHGRUPPESERVICE_EXCEPTION;
    private final static QName ANLAGENSACHGRUPPESERVICE_QNAME = new QName("urn:microsoft-dynamics-schemas/page/anlagensachgruppe", "Anlagensachgruppe_Service");

    static {
        // The leading slash makes getResource resolve from the classpath root rather than relative
        // to this package.
        ANLAGENSACHGRUPPESERVICE_WSDL_LOCATION = AnlagensachgruppeService.class.getResource("/de/ixnovo/info/wsdl19/xml/Anlagensachgruppe.xml");
        WebServiceException e = null;
        if (ANLAGENSACHGRUPPESERVICE_WSDL_LOCATION == null) {
            e = new WebServiceException("Cannot find '/de/ixnovo/info/wsdl19/xml/Anlagensachgruppe.xml' wsdl. Place the resource correctly in the classpath.");
        }
        ANLAGENSACHGRUPPESERVICE_EXCEPTION = e;
    }

    /**
     * Throws the stored WebServiceException when the classpath WSDL was not found.
     */
    public AnlagensachgruppeService() {
        super(__getWsdlLocation(), ANLAGENSACHGRUPPESERVICE_QNAME);
    }

    public AnlagensachgruppeService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), ANLAGENSACHGRUPPESERVICE_QNAME, features);
    }

    /**
     * An explicit URL skips the classpath lookup, so the stored exception is never thrown here.
     */
    public AnlagensachgruppeService(java.net.URL wsdlLocation) {
        super(wsdlLocation, ANLAGENSACHGRUPPESERVICE_QNAME);
    }

    public AnlagensachgruppeService(java.net.URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, ANLAGENSACHGRUPPESERVICE_QNAME, features);
    }

    public AnlagensachgruppeService(java.net.URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public AnlagensachgruppeService(java.net.URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns AnlagensachgruppePort
     */
    @WebEndpoint(name = "Anlagensachgruppe_Port")
    public AnlagensachgruppePort getAnlagensachgruppePort() {
        // The port QName must match the port name in the WSDL used by this Service.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagensachgruppe", "Anlagensachgruppe_Port"), AnlagensachgruppePort.class);
    }

    /**
     *
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns AnlagensachgruppePort
     */
    @WebEndpoint(name = "Anlagensachgruppe_Port")
    public AnlagensachgruppePort getAnlagensachgruppePort(WebServiceFeature... features) {
        // Supported features not passed here keep their default values.
        return super.getPort(new QName("urn:microsoft-dynamics-schemas/page/anlagensachgruppe", "Anlagensachgruppe_Port"), AnlagensachgruppePort.class, features);
    }

    /**
     * Gate for the constructors that need the classpath WSDL: it rethrows the failure recorded
     * during static initialisation.
     */
    private static URL __getWsdlLocation() {
        if (ANLAGENSACHGRUPPESERVICE_EXCEPTION != null) {
            throw ANLAGENSACHGRUPPESERVICE_EXCEPTION;
        }
        return ANLAGENSACHGRUPPESERVICE_WSDL_LOCATION;
    }

}
