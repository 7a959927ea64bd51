/*
 * Declares the SOAP operations of the Kostentraeger_Port endpoint as a Java interface that the
 * JAX-WS runtime implements as a proxy, obtained through
 * KostentraegerService.getKostentraegerPort. For each call, the runtime packs the arguments into
 * the request wrapper class named in RequestWrapper and sends it with the SOAPAction from
 * WebMethod. The single child of the response wrapper named in ResponseWrapper becomes the return
 * value. Read and ReadByRecId return one Kostentraeger, ReadMultiple returns a KostentraegerList
 * selected by KostentraegerFilter entries, IsUpdated returns a boolean and GetRecIdFromKey returns
 * a string.
 */
package de.ixnovo.info.web.Kostentraeger;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The return value comes from the wrapper's field. isUpdated reads IsUpdatedResult's primitive
 * boolean, so a reply without that element yields false rather than null. read and readByRecId can
 * yield null, because ReadResult and ReadByRecIdResult hold a plain object field that is not
 * marked required. For readMultiple, each filter's field travels as its enum value string, for
 * example GÜLTIG_AB as Gültig_ab, together with its required Criteria text. On the returned
 * KostentraegerList, getKostentraeger creates an empty ArrayList on first use, so iterating it
 * never meets a null list.
 */
@WebService(name = "Kostentraeger_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
@XmlSeeAlso({
    // Registers ObjectFactory, so the JAXB context built for this port also binds every type the
    // factory creates, including the request and response wrappers used above.
    ObjectFactory.class
})
public interface KostentraegerPort {


    /**
     *
     * @param code
     * @return
     *     returns de.ixnovo.info.web.Kostentraeger.Kostentraeger
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/kostentraeger:Read")
    @WebResult(name = "Kostentraeger", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web.Kostentraeger.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web.Kostentraeger.ReadResult")
    public Kostentraeger read(
        @WebParam(name = "Code", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        String code);

    /**
     *
     * @param recId
     * @return
     *     returns de.ixnovo.info.web.Kostentraeger.Kostentraeger
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/kostentraeger:ReadByRecId")
    @WebResult(name = "Kostentraeger", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web.Kostentraeger.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web.Kostentraeger.ReadByRecIdResult")
    public Kostentraeger readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        String recId);

    /**
     *
     * @param filter
     * @param setSize
     * @param bookmarkKey
     * @return
     *     returns de.ixnovo.info.web.Kostentraeger.KostentraegerList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/kostentraeger:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web.Kostentraeger.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web.Kostentraeger.ReadMultipleResult")
    public KostentraegerList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        List<KostentraegerFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        int setSize);

    /**
     *
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/kostentraeger:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web.Kostentraeger.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web.Kostentraeger.IsUpdatedResult")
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
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web.Kostentraeger.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger", className = "de.ixnovo.info.web.Kostentraeger.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostentraeger")
        String key);

}
