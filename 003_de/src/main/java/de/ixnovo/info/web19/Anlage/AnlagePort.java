/*
 * Declares the SOAP operations a client can call on the Anlage page service, and JAX-WS turns it
 * into a proxy that AnlageService.getAnlagePort returns. On each call the runtime packs the
 * arguments into the request wrapper class named in @RequestWrapper and marshals it with JAXB. It
 * then sends the message with the given SOAP action and returns the single field of the class
 * named in @ResponseWrapper. The interface itself keeps no state between calls. ReadResult,
 * ReadByRecIdResult and ReadMultipleResult declare their element optional, so read, readByRecId
 * and readMultiple can return null when the reply leaves it out, and readMultiple sends each
 * AnlageFilter as a Field and Criteria pair.
 */
package de.ixnovo.info.web19.Anlage;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The name and targetNamespace must match the port type in the WSDL that AnlageService loads. The
 * same namespace string appears in every annotation below, in AnlageService and in package-info.
 * Changing it in only one place makes the element names and actions sent differ from the wrapper
 * classes and the schema. The className strings in the wrapper annotations are looked up by name
 * at runtime, so renaming a wrapper class must also be done in those strings.
 */
@WebService(name = "Anlage_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
@XmlSeeAlso({
    // Listing ObjectFactory brings every class it creates, such as AnlageFilter, AnlageList and
    // the request and response wrappers, into the JAXB context built for this interface, so a new
    // data or wrapper type needs a factory method there.
    ObjectFactory.class
})
public interface AnlagePort {

    /**
     * 
     * @param anlagennr
     * @return returns de.ixnovo.info.web19.Anlage.Anlage
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlage:Read")
    @WebResult(name = "Anlage", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web19.Anlage.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web19.Anlage.ReadResult")
    public Anlage read(
            @WebParam(name = "Anlagennr", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
            String anlagennr);

    /**
     * 
     * @param recId
     * @return returns de.ixnovo.info.web19.Anlage.Anlage
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlage:ReadByRecId")
    @WebResult(name = "Anlage", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web19.Anlage.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web19.Anlage.ReadByRecIdResult")
    public Anlage readByRecId(
            @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
            String recId);

    /**
     * 
     * @param setSize
     * @param bookmarkKey
     * @param filter
     * @return returns de.ixnovo.info.web19.Anlage.AnlageList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlage:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web19.Anlage.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web19.Anlage.ReadMultipleResult")
    public AnlageList readMultiple(
            @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
            List<AnlageFilter> filter,
            @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
            String bookmarkKey,
            @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
            int setSize);

    /**
     * 
     * @param key
     * @return returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlage:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web19.Anlage.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web19.Anlage.IsUpdatedResult")
    public boolean isUpdated(
            @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
            String key);

    /**
     * 
     * @param key
     * @return returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlage:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web19.Anlage.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web19.Anlage.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
            @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
            String key);

}
