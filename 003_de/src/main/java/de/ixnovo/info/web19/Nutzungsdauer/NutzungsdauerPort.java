/*
 * Declares the SOAP operations a client can call to read Nutzungsdauer records by record id, by
 * key or by filter, and to ask whether a record with a given key has been updated. Callers get a
 * proxy from NutzungsdauerService.getNutzungsdauerPort and call these methods as ordinary Java
 * calls. With no SOAPBinding annotation, each call uses document/literal wrapped style. The JAX-WS
 * runtime packs the arguments into the named request wrapper class and sends it with the listed
 * SOAP action. It then unwraps the response wrapper, so the caller receives the inner
 * Nutzungsdauer, list, boolean or String directly.
 */
package de.ixnovo.info.web19.Nutzungsdauer;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The name and namespace give the port type that the runtime binds this interface to. XmlSeeAlso
 * brings ObjectFactory, and through its create methods the wrapper classes such as ReadMultiple
 * and IsUpdatedResult, into the JAXB context so they can be marshalled. For each operation, the
 * RequestWrapper and ResponseWrapper className must name a class in this package whose element
 * names equal the WebParam and WebResult names. For example, the IsUpdated reply is read from the
 * IsUpdated_Result field of IsUpdatedResult.
 */
@WebService(name = "Nutzungsdauer_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
@XmlSeeAlso({ObjectFactory.class})
public interface NutzungsdauerPort {


    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web19.Nutzungsdauer.Nutzungsdauer
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/nutzungsdauer:ReadByRecId")
    @WebResult(name = "Nutzungsdauer", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web19.Nutzungsdauer.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web19.Nutzungsdauer.ReadByRecIdResult")
    public Nutzungsdauer readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        String recId);

    /**
     * 
     * @param bookmarkKey
     * @param setSize
     * @param filter
     * @return
     *     returns de.ixnovo.info.web19.Nutzungsdauer.NutzungsdauerList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/nutzungsdauer:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web19.Nutzungsdauer.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web19.Nutzungsdauer.ReadMultipleResult")
    public NutzungsdauerList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        List<NutzungsdauerFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        int setSize);

    /**
     * 
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/nutzungsdauer:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web19.Nutzungsdauer.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web19.Nutzungsdauer.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        String key);

    /**
     * 
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/nutzungsdauer:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web19.Nutzungsdauer.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web19.Nutzungsdauer.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        String key);

}
