/*
 * Declares the SOAP operations of the Kostentraeger port as a JAX-WS service endpoint interface,
 * which a proxy obtained from KostentraegerService implements at runtime. Each method is mapped to
 * a request and a response wrapper class, such as Read and ReadResult, whose child element becomes
 * the parameter or the return value. Read takes a Code, IsUpdated and GetRecIdFromKey take a Key,
 * ReadByRecId takes a record id, and ReadMultiple takes a list of filters plus a bookmark key and
 * a set size. A record id returned by GetRecIdFromKey is the kind of value ReadByRecId accepts.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The target namespace and operation names here must agree with the WSDL that KostentraegerService
 * loads, because the proxy builds SOAP actions such as the one ending in ReadMultiple from them.
 * readMultiple sends filter, bookmarkKey and setSize inside a ReadMultiple wrapper and unwraps the
 * KostentraegerList from ReadMultipleResult. read and readByRecId return the Kostentraeger child
 * of their result wrappers, and isUpdated returns the primitive boolean held by IsUpdatedResult.
 */
@WebService(name = "Kostentraeger_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
@XmlSeeAlso({
    // Listing ObjectFactory brings every wrapper and data class it creates into the JAXB binding
    // context, so types like KostentraegerFilter and IsUpdatedResult are known when the proxy
    // marshals requests and unmarshals responses.
    ObjectFactory.class
})
public interface KostentraegerPort {


    /**
     * 
     * @param filter
     * @param bookmarkKey
     * @param setSize
     * @return
     *     returns de.ixnovo.info.web19.Kostentraeger.KostentraegerList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/kostentraeger:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web19.Kostentraeger.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web19.Kostentraeger.ReadMultipleResult")
    public KostentraegerList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        List<KostentraegerFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        int setSize);

    /**
     * 
     * @param code
     * @return
     *     returns de.ixnovo.info.web19.Kostentraeger.Kostentraeger
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/kostentraeger:Read")
    @WebResult(name = "Kostentraeger", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web19.Kostentraeger.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web19.Kostentraeger.ReadResult")
    public Kostentraeger read(
        @WebParam(name = "Code", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        String code);

    /**
     * 
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/kostentraeger:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web19.Kostentraeger.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web19.Kostentraeger.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        String key);

    /**
     * 
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/kostentraeger:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web19.Kostentraeger.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web19.Kostentraeger.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        String key);

    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web19.Kostentraeger.Kostentraeger
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/kostentraeger:ReadByRecId")
    @WebResult(name = "Kostentraeger", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web19.Kostentraeger.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web19.Kostentraeger.ReadByRecIdResult")
    public Kostentraeger readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        String recId);

}
