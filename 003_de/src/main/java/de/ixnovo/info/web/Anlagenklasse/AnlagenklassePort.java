/*
 * Declares the SOAP contract for one record page with five operations: lookup by Code, lookup by
 * record id, filtered multi-record read, an update check by key, and key-to-record-id conversion.
 * A caller never implements it; a JAX-WS proxy comes from
 * AnlagenklasseService.getAnlagenklassePort. For each call the runtime packs the Java arguments
 * into the named request wrapper class (Read, ReadMultiple, etc.), sends it, then unpacks the
 * single child element of the matching response wrapper and returns it. A typical chain is
 * getRecIdFromKey followed by readByRecId.
 */
package de.ixnovo.info.web.Anlagenklasse;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The namespace and port type name must match the WSDL exactly, or proxy creation fails;
 * XmlSeeAlso pulls ObjectFactory in so the JAXB context knows every wrapper class.
 */
@WebService(targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", name = "Anlagenklasse_Port")
@XmlSeeAlso({ObjectFactory.class})
public interface AnlagenklassePort {

    // Sends code as the Code element of Read and returns the Anlagenklasse element of Read_Result;
    // that element is not marked required, so a reply without it yields null.
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlagenklasse:Read")
    @WebResult(name = "Anlagenklasse", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web.Anlagenklasse.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web.Anlagenklasse.ReadResult")
    public Anlagenklasse read(
        @WebParam(name = "Code", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        java.lang.String code
    );

    // Takes a record id string, for example one returned by getRecIdFromKey, and unwraps
    // ReadByRecId_Result the same way as read.
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagenklasse:ReadByRecId")
    @WebResult(name = "Anlagenklasse", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web.Anlagenklasse.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web.Anlagenklasse.ReadByRecIdResult")
    public Anlagenklasse readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        java.lang.String recId
    );

    // Each filter pairs an AnlagenklasseFields value with a criteria string; bookmarkKey and
    // setSize are only forwarded, their meaning lies with the service. The returned list wrapper
    // may be null if the element is absent; its getAnlagenklasse creates an empty list on demand.
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagenklasse:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web.Anlagenklasse.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web.Anlagenklasse.ReadMultipleResult")
    public AnlagenklasseList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        List<AnlagenklasseFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        java.lang.String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        int setSize
    );

    // The result is unwrapped into a primitive boolean, so a reply lacking IsUpdated_Result reads
    // as false.
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagenklasse:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web.Anlagenklasse.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web.Anlagenklasse.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        java.lang.String key
    );

    // Converts a Key string into the record id form that readByRecId accepts.
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlagenklasse:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web.Anlagenklasse.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web.Anlagenklasse.GetRecIdFromKeyResult")
    public java.lang.String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        java.lang.String key
    );
}
