/*
 * JAX-WS service endpoint interface for five SOAP operations in the anlagensachgruppe page
 * namespace. A proxy obtained from AnlagensachgruppeService implements it at runtime. On each call
 * the proxy marshals the parameters into the request wrapper class named in @RequestWrapper and
 * sends it with the listed SOAP action. It then unmarshals the @ResponseWrapper class and hands
 * back only the child element named by @WebResult. Read and ReadByRecId return one record,
 * ReadMultiple a list of records, IsUpdated a boolean and GetRecIdFromKey a string.
 */
package de.ixnovo.info.web19.Anlagensachgruppe;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * Listing ObjectFactory puts every class it creates into the JAXB context used by the proxy,
 * including the wrapper classes that no method signature names.
 */
@WebService(targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", name = "Anlagensachgruppe_Port")
@XmlSeeAlso({ObjectFactory.class})
public interface AnlagensachgruppePort {

    // The code string becomes the Code child of a Read element, and the proxy returns the
    // Anlagensachgruppe child of Read_Result unwrapped.
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe:Read")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web19.Anlagensachgruppe.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web19.Anlagensachgruppe.ReadResult")
    @WebResult(name = "Anlagensachgruppe", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
    public Anlagensachgruppe read(

            @WebParam(name = "Code", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
            String code
    );

    // Same shape as read but keyed by recId; the lowercase element name matches the recId field of
    // ReadByRecId, which takes its default name.
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe:ReadByRecId")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web19.Anlagensachgruppe.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web19.Anlagensachgruppe.ReadByRecIdResult")
    @WebResult(name = "Anlagensachgruppe", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
    public Anlagensachgruppe readByRecId(

            @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
            String recId
    );

    // Each AnlagensachgruppeFilter is sent as a repeated filter element that pairs a field from
    // AnlagensachgruppeFields with a criteria string. Because setSize is a primitive int it is
    // always sent and cannot be left out. The returned list is the AnlagensachgruppeList content
    // of the ReadMultiple_Result element.
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe:ReadMultiple")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web19.Anlagensachgruppe.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web19.Anlagensachgruppe.ReadMultipleResult")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
    public AnlagensachgruppeList readMultiple(

            @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
            List<AnlagensachgruppeFilter> filter,
            @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
            String bookmarkKey,
            @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
            int setSize
    );

    // Sends the key as the Key element and returns the boolean IsUpdated_Result field of
    // IsUpdatedResult unwrapped.
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe:IsUpdated")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web19.Anlagensachgruppe.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web19.Anlagensachgruppe.IsUpdatedResult")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
    public boolean isUpdated(

            @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
            String key
    );

    // Sends the key as the Key element and returns the GetRecIdFromKey_Result string unwrapped.
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe:GetRecIdFromKey")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web19.Anlagensachgruppe.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web19.Anlagensachgruppe.GetRecIdFromKeyResult")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
    public java.lang.String getRecIdFromKey(

            @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
            java.lang.String key
    );
}
