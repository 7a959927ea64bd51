/*
 * Declares the JAX-WS client contract for five remote operations on Anlage records: read one by
 * Anlagennr, read one by record id, read a batch through filters, bookmarkKey and setSize, ask
 * whether the record behind a key is updated, and map a key to its record id. Each call travels as
 * a request wrapper element, and its reply as a response wrapper element; the annotations name the
 * JAXB classes for both, such as Read and ReadResult. The SOAP action of each call is the
 * namespace plus the operation name. No class here implements the interface; callers get a runtime
 * proxy from AnlageService.getAnlagePort.
 */
package de.ixnovo.info.web.Anlage;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The name and namespace tie this interface to the port type in the bundled WSDL, so they must
 * stay equal to the WSDL entries; the proxy is then built for this binding.
 */
@WebService(name = "Anlage_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
@XmlSeeAlso({
    // Listing ObjectFactory pulls every class it creates into the JAXB context of this port,
    // including AnlageFilter and AnlageList, which no method signature names directly.
    ObjectFactory.class
})
public interface AnlagePort {


    /**
     * 
     * @param anlagennr
     * @return
     *     returns de.ixnovo.info.web.Anlage.Anlage
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlage:Read")
    @WebResult(name = "Anlage", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web.Anlage.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web.Anlage.ReadResult")
    public Anlage read(
        @WebParam(name = "Anlagennr", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
        String anlagennr);

    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web.Anlage.Anlage
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlage:ReadByRecId")
    @WebResult(name = "Anlage", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web.Anlage.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web.Anlage.ReadByRecIdResult")
    public Anlage readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
        String recId);

    /**
     * 
     * @param setSize
     * @param bookmarkKey
     * @param filter
     * @return
     *     returns de.ixnovo.info.web.Anlage.AnlageList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlage:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web.Anlage.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web.Anlage.ReadMultipleResult")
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
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlage:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web.Anlage.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web.Anlage.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
        String key);

    /**
     * 
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlage:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web.Anlage.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage", className = "de.ixnovo.info.web.Anlage.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlage")
        String key);

}
