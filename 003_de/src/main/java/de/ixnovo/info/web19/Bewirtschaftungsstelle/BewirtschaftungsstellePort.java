/*
 * Declares the remote operations of a JAX-WS proxy for Bewirtschaftungsstelle records: reading one
 * record by record id, reading a list under filters, asking whether a key's record was updated,
 * and getting a record id for a key. Callers pass plain parameters, and the runtime packs them
 * into the request wrapper class named in each @RequestWrapper before sending them as SOAP. It
 * then unpacks the single element of the matching result wrapper as the return value. For
 * readMultiple, each filter pairs a field (Code or Beschreibung) with a criteria string, and
 * bookmarkKey and setSize travel as their own elements. Proxies come from
 * BewirtschaftungsstelleService.getBewirtschaftungsstellePort.
 */
package de.ixnovo.info.web19.Bewirtschaftungsstelle;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The name and namespace must match the port type in the WSDL that BewirtschaftungsstelleService
 * loads, or getPort cannot bind this interface. Every operation below uses this namespace. Each
 * SOAP action is the namespace followed by a colon and the operation name, so ReadMultiple is sent
 * with the namespace plus ":ReadMultiple".
 */
@WebService(name = "Bewirtschaftungsstelle_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
@XmlSeeAlso({
    // Adds ObjectFactory to the JAXB context built for this proxy. Its registry lists the request
    // and result wrappers such as ReadMultiple and ReadByRecIdResult, which the method signatures
    // never name, so they can still be marshalled.
    ObjectFactory.class
})
public interface BewirtschaftungsstellePort {


    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web19.Bewirtschaftungsstelle.Bewirtschaftungsstelle
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle:ReadByRecId")
    @WebResult(name = "Bewirtschaftungsstelle", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web19.Bewirtschaftungsstelle.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web19.Bewirtschaftungsstelle.ReadByRecIdResult")
    public Bewirtschaftungsstelle readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        String recId);

    /**
     * 
     * @param filter
     * @param bookmarkKey
     * @param setSize
     * @return
     *     returns de.ixnovo.info.web19.Bewirtschaftungsstelle.BewirtschaftungsstelleList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web19.Bewirtschaftungsstelle.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web19.Bewirtschaftungsstelle.ReadMultipleResult")
    public BewirtschaftungsstelleList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        List<BewirtschaftungsstelleFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        int setSize);

    /**
     * 
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web19.Bewirtschaftungsstelle.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web19.Bewirtschaftungsstelle.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        String key);

    /**
     * 
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web19.Bewirtschaftungsstelle.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web19.Bewirtschaftungsstelle.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        String key);

}
