/*
 * Describes the remote Anlagenstatistik operations as a JAX-WS service endpoint interface, so
 * callers work with a proxy instead of building SOAP messages. A proxy comes from
 * AnlagenstatistikService.getAnlagenstatistikPort. Each call is packed into the request wrapper
 * class named in its RequestWrapper annotation and marshalled by JAXB; the reply is unpacked from
 * the matching Result class, whose single field becomes the return value. Read and ReadByRecId
 * return null when the reply omits the optional Anlagenstatistik element, because ReadResult and
 * ReadByRecIdResult then leave that field unset. ReadMultiple sends the filter list, bookmark key
 * and set size as given and returns the AnlagenstatistikList held in ReadMultipleResult. Every
 * operation, wrapper and parameter is qualified by the same namespace URN, which has to agree with
 * the bundled WSDL and with package-info.
 */
package de.ixnovo.info.web.Anlagenstatistik;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The name and namespace bind this interface to the port type of that name in the WSDL that the
 * service class loads. Each operation's SOAP action is this namespace followed by a colon and the
 * operation name. Renaming an operation therefore means changing its action, its wrapper
 * localNames and its wrapper class names together, or requests and replies no longer map.
 */
@WebService(name = "Anlagenstatistik_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
@XmlSeeAlso({
    // Listing ObjectFactory puts every class it can create into the JAXB context built for this
    // port. That includes AnlagenstatistikFilter, AnlagenstatistikList and all request and result
    // wrappers. A new schema type needs a factory method there, or the context will not know it.
    ObjectFactory.class
})
public interface AnlagenstatistikPort {


    /**
     *
     * @param filter
     * @param bookmarkKey
     * @param setSize
     * @return
     *     returns AnlagenstatistikList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagenstatistik:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web.Anlagenstatistik.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web.Anlagenstatistik.ReadMultipleResult")
    public AnlagenstatistikList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        List<AnlagenstatistikFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        int setSize);

    /**
     *
     * @param anlagennr
     * @return
     *     returns Anlagenstatistik
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlagenstatistik:Read")
    @WebResult(name = "Anlagenstatistik", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web.Anlagenstatistik.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web.Anlagenstatistik.ReadResult")
    public Anlagenstatistik read(
        @WebParam(name = "Anlagennr", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        String anlagennr);

    /**
     *
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagenstatistik:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web.Anlagenstatistik.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web.Anlagenstatistik.IsUpdatedResult")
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
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web.Anlagenstatistik.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web.Anlagenstatistik.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        String key);

    /**
     *
     * @param recId
     * @return
     *     returns Anlagenstatistik
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagenstatistik:ReadByRecId")
    @WebResult(name = "Anlagenstatistik", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web.Anlagenstatistik.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik", className = "de.ixnovo.info.web.Anlagenstatistik.ReadByRecIdResult")
    public Anlagenstatistik readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstatistik")
        String recId);

}
