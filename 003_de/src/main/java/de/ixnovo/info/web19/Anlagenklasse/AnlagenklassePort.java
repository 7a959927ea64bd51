/*
 * Declares the SOAP operations of the Anlagenklasse_Port endpoint, for which AnlagenklasseService
 * creates a dynamic proxy. Each method is wrapper style: the JAX-WS runtime packs the arguments
 * into the class named in @RequestWrapper, sends it with the listed SOAP action, and returns the
 * single element of the @ResponseWrapper class. read and readByRecId return one Anlagenklasse,
 * isUpdated a boolean and getRecIdFromKey a String. readMultiple sends AnlagenklasseFilter
 * entries, each naming the Code or Name field with a criteria string, and returns an
 * AnlagenklasseList whose getAnlagenklasse never yields null, because it creates an empty list on
 * first call.
 */
package de.ixnovo.info.web19.Anlagenklasse;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * This name and namespace are the same as the port QName that AnlagenklasseService passes to
 * getPort. Every operation below reuses the namespace, and each SOAP action is that namespace plus
 * a colon and the operation name, so Read is sent as
 * urn:microsoft-dynamics-schemas/page/anlagenklasse:Read. Renaming an operation therefore means
 * changing operationName, action and the wrapper localName together.
 */
@WebService(name = "Anlagenklasse_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
@XmlSeeAlso({
    // Listing ObjectFactory adds every class that factory creates to the JAXB context built for
    // this interface, so the proxy can marshal and unmarshal types that the method signatures
    // alone do not reach.
    ObjectFactory.class
})
public interface AnlagenklassePort {


    /**
     * 
     * @param code
     * @return
     *     returns de.ixnovo.info.web19.Anlagenklasse.Anlagenklasse
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlagenklasse:Read")
    @WebResult(name = "Anlagenklasse", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web19.Anlagenklasse.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web19.Anlagenklasse.ReadResult")
    public Anlagenklasse read(
        @WebParam(name = "Code", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        String code);

    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web19.Anlagenklasse.Anlagenklasse
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagenklasse:ReadByRecId")
    @WebResult(name = "Anlagenklasse", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web19.Anlagenklasse.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web19.Anlagenklasse.ReadByRecIdResult")
    public Anlagenklasse readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        String recId);

    /**
     * 
     * @param bookmarkKey
     * @param setSize
     * @param filter
     * @return
     *     returns de.ixnovo.info.web19.Anlagenklasse.AnlagenklasseList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagenklasse:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web19.Anlagenklasse.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web19.Anlagenklasse.ReadMultipleResult")
    public AnlagenklasseList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        List<AnlagenklasseFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        int setSize);

    /**
     * 
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagenklasse:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web19.Anlagenklasse.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web19.Anlagenklasse.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        String key);

    /**
     * 
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlagenklasse:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web19.Anlagenklasse.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse", className = "de.ixnovo.info.web19.Anlagenklasse.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenklasse")
        String key);

}
