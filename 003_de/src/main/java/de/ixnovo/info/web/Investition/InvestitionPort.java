/*
 * Declares the client contract of a SOAP page service for Investition records, and
 * InvestitionService.getInvestitionPort returns a runtime proxy that implements it. Each operation
 * is bound in wrapped style: the proxy packs the arguments into the class named in
 * @RequestWrapper, for example Read for read, and takes the answer out of the class named in
 * @ResponseWrapper, for example ReadResult. A record's Key field is what isUpdated and
 * getRecIdFromKey take. readMultiple sends each InvestitionFilter as one filter element that pairs
 * an InvestitionFields value with a criteria string, and returns the matches in an
 * InvestitionList.
 */
package de.ixnovo.info.web.Investition;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The name and targetNamespace must equal the port type in the WSDL that InvestitionService loads,
 * otherwise getPort cannot match this interface to an endpoint. Each action string below is this
 * namespace, a colon and the operation name, and it is sent as the SOAP action of that call.
 */
@WebService(name = "Investition_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
@XmlSeeAlso({
    // Listing ObjectFactory brings every class it creates, among them wrappers such as
    // ReadMultiple and IsUpdatedResult, into the JAXB context of this port, so they can be
    // marshalled although no method signature names them. Because IsUpdatedResult keeps a
    // primitive boolean, a reply without the IsUpdated_Result element unmarshals to false rather
    // than failing.
    ObjectFactory.class
})
public interface InvestitionPort {


    /**
     * 
     * @param nr
     * @return
     *     returns de.ixnovo.info.web.Investition.Investition
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/investition:Read")
    @WebResult(name = "Investition", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web.Investition.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web.Investition.ReadResult")
    public Investition read(
        @WebParam(name = "Nr", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
        String nr);

    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web.Investition.Investition
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/investition:ReadByRecId")
    @WebResult(name = "Investition", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web.Investition.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web.Investition.ReadByRecIdResult")
    public Investition readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
        String recId);

    /**
     * 
     * @param filter
     * @param bookmarkKey
     * @param setSize
     * @return
     *     returns de.ixnovo.info.web.Investition.InvestitionList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/investition:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web.Investition.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web.Investition.ReadMultipleResult")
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
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web.Investition.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web.Investition.IsUpdatedResult")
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
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web.Investition.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition", className = "de.ixnovo.info.web.Investition.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/investition")
        String key);

}
