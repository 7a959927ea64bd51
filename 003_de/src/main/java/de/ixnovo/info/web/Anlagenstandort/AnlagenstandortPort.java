/*
 * Declares the remote operations of one SOAP endpoint as a typed Java interface, whose
 * implementation callers obtain from AnlagenstandortService.getAnlagenstandortPort. On each method
 * call the JAX-WS runtime builds a request wrapper element such as Read, marshals it with JAXB,
 * then unmarshals the response wrapper such as Read_Result so that the method returns only the
 * inner value. Single records are looked up by Code or by recId. readMultiple takes a list of
 * AnlagenstandortFilter entries (a Code or Name field plus a criteria string) together with
 * bookmarkKey and setSize, and two further methods work on a Key string.
 */
package de.ixnovo.info.web.Anlagenstandort;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The name must equal the port type name in the WSDL. The namespace string recurs in every
 * operation annotation below and in the package's XmlSchema annotation, and all copies have to
 * stay identical, or requests go out in one namespace while the bound classes expect another. Each
 * SOAP action is that namespace, a colon and the operation name; for example, Read uses the
 * namespace followed by ':Read'.
 */
@WebService(name = "Anlagenstandort_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
@XmlSeeAlso({
    // Pulls ObjectFactory into the JAXB context that the runtime builds for this interface, and
    // through its create methods each wrapper and data class of the package, such as Read,
    // ReadMultipleResult and AnlagenstandortFilter. A new request or response wrapper is brought
    // in by this reference only if ObjectFactory gets a create method for it. readMultiple and
    // isUpdated give their result element the same name as their response wrapper, so the reply
    // nests ReadMultiple_Result inside ReadMultiple_Result.
    ObjectFactory.class
})
public interface AnlagenstandortPort {


    /**
     * 
     * @param code
     * @return
     *     returns de.ixnovo.info.web.Anlagenstandort.Anlagenstandort
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlagenstandort:Read")
    @WebResult(name = "Anlagenstandort", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", className = "de.ixnovo.info.web.Anlagenstandort.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", className = "de.ixnovo.info.web.Anlagenstandort.ReadResult")
    public Anlagenstandort read(
        @WebParam(name = "Code", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
        String code);

    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web.Anlagenstandort.Anlagenstandort
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagenstandort:ReadByRecId")
    @WebResult(name = "Anlagenstandort", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", className = "de.ixnovo.info.web.Anlagenstandort.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", className = "de.ixnovo.info.web.Anlagenstandort.ReadByRecIdResult")
    public Anlagenstandort readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
        String recId);

    /**
     * 
     * @param setSize
     * @param filter
     * @param bookmarkKey
     * @return
     *     returns de.ixnovo.info.web.Anlagenstandort.AnlagenstandortList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagenstandort:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", className = "de.ixnovo.info.web.Anlagenstandort.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", className = "de.ixnovo.info.web.Anlagenstandort.ReadMultipleResult")
    public AnlagenstandortList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
        List<AnlagenstandortFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
        int setSize);

    /**
     * 
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagenstandort:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", className = "de.ixnovo.info.web.Anlagenstandort.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", className = "de.ixnovo.info.web.Anlagenstandort.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
        String key);

    /**
     * 
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlagenstandort:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", className = "de.ixnovo.info.web.Anlagenstandort.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort", className = "de.ixnovo.info.web.Anlagenstandort.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort")
        String key);

}
