/*
 * Declares the SOAP operations a client can call on the remote page service, each method mapped by
 * JAX-WS to one operation and SOAPAction in the same namespace. For each call the runtime packs
 * the arguments into the request wrapper class named in @RequestWrapper, sends it, and unpacks the
 * single result element from the @ResponseWrapper class, so callers work with plain values instead
 * of wrapper objects. readByRecId returns one record, readMultiple returns a
 * BewirtschaftungsstelleList built from a filter list, a bookmark key and a set size, and
 * isUpdated and getRecIdFromKey both take the same Key element.
 */
package de.ixnovo.info.web.Bewirtschaftungsstelle;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

@WebService(name = "Bewirtschaftungsstelle_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
@XmlSeeAlso({ ObjectFactory.class })
public interface BewirtschaftungsstellePort {

    /**
     * @param recId
     * @return returns de.ixnovo.info.web.Bewirtschaftungsstelle.Bewirtschaftungsstelle
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle:ReadByRecId")
    @WebResult(name = "Bewirtschaftungsstelle", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web.Bewirtschaftungsstelle.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web.Bewirtschaftungsstelle.ReadByRecIdResult")
    public Bewirtschaftungsstelle readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        String recId);

    /**
     * @param setSize
     * @param bookmarkKey
     * @param filter
     * @return returns de.ixnovo.info.web.Bewirtschaftungsstelle.BewirtschaftungsstelleList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web.Bewirtschaftungsstelle.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web.Bewirtschaftungsstelle.ReadMultipleResult")
    public BewirtschaftungsstelleList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        List<BewirtschaftungsstelleFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        int setSize);

    /**
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web.Bewirtschaftungsstelle.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web.Bewirtschaftungsstelle.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        String key);

    /**
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web.Bewirtschaftungsstelle.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle", className = "de.ixnovo.info.web.Bewirtschaftungsstelle.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/bewirtschaftungsstelle")
        String key);

}
