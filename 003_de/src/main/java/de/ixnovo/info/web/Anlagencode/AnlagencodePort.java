/*
 * Declares the remote operations as a Java interface that a proxy obtained from AnlagencodeService
 * implements at run time. Each call packs its arguments into the request wrapper class named in
 * its annotations, for example Read with Art and Code. It sends that wrapper under the given SOAP
 * action and returns the single child of the matching result wrapper. read and readByRecId each
 * return one Anlagencode, and readMultiple takes a filter list, a bookmarkKey string and an int
 * setSize. isUpdated and getRecIdFromKey take a Key string, the same element name that an
 * Anlagencode record carries.
 */
package de.ixnovo.info.web.Anlagencode;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The name and targetNamespace must match the port type in the WSDL that AnlagencodeService loads,
 * and the namespace also matches the one set in package-info. Every operation below repeats this
 * namespace in its action, its wrappers and its parameters, so changing it here means changing all
 * of them, or the SOAP elements will no longer line up with the beans.
 */
@WebService(name = "Anlagencode_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
@XmlSeeAlso({
    // Brings ObjectFactory into the JAXB context built for the proxy, and through its create
    // methods every request and result wrapper named in the RequestWrapper and ResponseWrapper
    // annotations below.
    ObjectFactory.class
})
public interface AnlagencodePort {

    /**
     * 
     * @return
     *     returns de.ixnovo.info.web.Anlagencode.Anlagencode
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlagencode:Read")
    @WebResult(name = "Anlagencode", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", className = "de.ixnovo.info.web.Anlagencode.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", className = "de.ixnovo.info.web.Anlagencode.ReadResult")
    public Anlagencode read(
        @WebParam(name = "Art", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
        String art,
        @WebParam(name = "Code", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
        String code);

    /**
     * 
     * @return
     *     returns de.ixnovo.info.web.Anlagencode.Anlagencode
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagencode:ReadByRecId")
    @WebResult(name = "Anlagencode", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", className = "de.ixnovo.info.web.Anlagencode.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", className = "de.ixnovo.info.web.Anlagencode.ReadByRecIdResult")
    public Anlagencode readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
        String recId);

    /**
     * 
     * @return
     *     returns de.ixnovo.info.web.Anlagencode.AnlagencodeList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagencode:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", className = "de.ixnovo.info.web.Anlagencode.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", className = "de.ixnovo.info.web.Anlagencode.ReadMultipleResult")
    public AnlagencodeList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
        List<AnlagencodeFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
        int setSize);

    /**
     * 
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagencode:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", className = "de.ixnovo.info.web.Anlagencode.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", className = "de.ixnovo.info.web.Anlagencode.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
        String key);

    /**
     * 
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlagencode:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", className = "de.ixnovo.info.web.Anlagencode.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode", className = "de.ixnovo.info.web.Anlagencode.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagencode")
        String key);

}
