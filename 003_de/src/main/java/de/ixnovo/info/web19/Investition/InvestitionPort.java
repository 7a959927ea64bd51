/*
 * Declares the SOAP operations that a client can call on Investition records through a JAX-WS
 * proxy obtained from InvestitionService.getInvestitionPort(). read and readByRecId each return
 * one Investition, looked up by Nr or by a record id. readMultiple returns an InvestitionList for
 * a list of InvestitionFilter entries, each pairing an InvestitionFields value with a criteria
 * string, together with a bookmark key and a set size. isUpdated and getRecIdFromKey both take the
 * Key string and return a boolean and a String. Only declarations live here, and the JAX-WS
 * runtime generates the implementing proxy at run time.
 */
package de.ixnovo.info.web19.Investition;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

@WebService(name = "Investition_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
@XmlSeeAlso({
    // Adds ObjectFactory to the JAXB context, so the wrapper and data classes it creates, such as
    // Read, ReadMultipleResult and InvestitionList, can be marshalled and unmarshalled even where
    // no method signature names them directly.
    de.ixnovo.info.web19.Investition.ObjectFactory.class
})
public interface InvestitionPort {


    /**
     * 
     * @param nr
     * @return
     *     returns de.ixnovo.info.web19.Investition.Investition
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/investition:Read")
    @WebResult(name = "Investition", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web19.Investition.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web19.Investition.ReadResult")
    public Investition read(
        @WebParam(name = "Nr", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
        String nr);

    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web19.Investition.Investition
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/investition:ReadByRecId")
    @WebResult(name = "Investition", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web19.Investition.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web19.Investition.ReadByRecIdResult")
    public Investition readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
        String recId);

    /**
     * 
     * @param setSize
     * @param bookmarkKey
     * @param filter
     * @return
     *     returns de.ixnovo.info.web19.Investition.InvestitionList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/investition:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web19.Investition.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web19.Investition.ReadMultipleResult")
    public InvestitionList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
        List<InvestitionFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
        int setSize);

    /**
     * 
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/investition:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web19.Investition.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web19.Investition.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
        String key);

    /**
     * 
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/investition:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web19.Investition.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web19.Investition.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
        String key);

}
