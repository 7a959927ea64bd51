/*
 * Declares the SOAP operations a client can call on the Anlagenstatistik endpoint, as a JAX-WS
 * service endpoint interface. Callers do not implement it. They get a runtime-generated proxy from
 * AnlagenstatistikService.getAnlagenstatistikPort. Each call packs its arguments into the request
 * bean named by RequestWrapper, sends it with the listed SOAP action, and returns the result field
 * unpacked from the ResponseWrapper bean. Two calls return one Anlagenstatistik and one returns an
 * AnlagenstatistikList, while the key-based calls return a boolean or a record id string. Because
 * setSize and the IsUpdated result are primitives, setSize is always sent, with 0 when the caller
 * passes no other value, and isUpdated can never return null.
 */
package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The name and targetNamespace must match the port type in the WSDL that AnlagenstatistikService
 * loads. Every operation, action, parameter and result below repeats the same namespace, so
 * renaming it in one place but not the others leaves the proxy's messages out of step with the
 * WSDL. The operationName and localName values are the exact element names on the wire, including
 * the _Result suffixes, and must stay as the WSDL spells them.
 */
@WebService(name = "Anlagenstatistik_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
@XmlSeeAlso({
    // Listing ObjectFactory brings every class that the factory creates into the JAXB context
    // built for this interface. This includes the request and result wrappers, which the
    // annotations below refer to only by class-name strings.
    ObjectFactory.class
})
public interface AnlagenstatistikPort {


    /**
     * 
     * @param anlagennr
     * @return
     *     returns de.ixnovo.info.web19.Anlagenstatistik.Anlagenstatistik
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlagenstatistik:Read")
    @WebResult(name = "Anlagenstatistik", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web19.Anlagenstatistik.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web19.Anlagenstatistik.ReadResult")
    public Anlagenstatistik read(
        @WebParam(name = "Anlagennr", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        String anlagennr);

    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web19.Anlagenstatistik.Anlagenstatistik
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagenstatistik:ReadByRecId")
    @WebResult(name = "Anlagenstatistik", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web19.Anlagenstatistik.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web19.Anlagenstatistik.ReadByRecIdResult")
    public Anlagenstatistik readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        String recId);

    /**
     * 
     * @param bookmarkKey
     * @param setSize
     * @param filter
     * @return
     *     returns de.ixnovo.info.web19.Anlagenstatistik.AnlagenstatistikList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagenstatistik:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web19.Anlagenstatistik.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web19.Anlagenstatistik.ReadMultipleResult")
    public AnlagenstatistikList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        List<AnlagenstatistikFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        int setSize);

    /**
     * 
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagenstatistik:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web19.Anlagenstatistik.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web19.Anlagenstatistik.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        String key);

    /**
     * 
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlagenstatistik:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web19.Anlagenstatistik.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web19.Anlagenstatistik.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        String key);

}
