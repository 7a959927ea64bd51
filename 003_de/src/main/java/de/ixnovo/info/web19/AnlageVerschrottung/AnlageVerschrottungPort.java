/*
 * Declares the SOAP operations a client proxy offers for AnlageVerschrottung records: a read by
 * record id, a filtered multi-read, two boolean or String queries by Key, and single and batch
 * create and update. Each operation is wrapped: JAX-WS packs the arguments into the class named in
 * @RequestWrapper and unpacks the result from the @ResponseWrapper class, so the @WebParam names
 * reach the wire rather than the Java names; readMultiple's count, for example, is sent as
 * setSize. The create and update calls take a Holder in INOUT mode, so after the call the holder's
 * value is the record or list read from the response, not the object the caller passed in.
 */
package de.ixnovo.info.web19.AnlageVerschrottung;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The name and targetNamespace here must match the portType in the WSDL that
 * AnlageVerschrottungService loads, because the service builds its port QName from the same
 * namespace string. Each action attribute below is this namespace, a colon and the operation name.
 * If one is edited, it must stay in step with the WSDL. Every RequestWrapper and ResponseWrapper
 * className names a class in this package, so renaming one of those classes means changing the
 * matching string here as well. For isUpdated and getRecIdFromKey, the parameter goes out as the
 * element Key, matching the Key field that AnlageVerschrottung itself carries.
 */
@WebService(name = "AnlageVerschrottung_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung")
@XmlSeeAlso({
    // XmlSeeAlso adds ObjectFactory to the JAXB context built for this interface, so classes it
    // refers to can be bound even when no method signature names them. In readMultiple, each
    // AnlageVerschrottungFilter pairs one AnlageVerschrottungFields constant with a criteria
    // string, and both elements are marked required. The Field element is written as the
    // constant's XmlEnumValue text, for example TEILVERSCHROTTUNG_BETRAG as
    // Teilverschrottung_Betrag. In the INOUT operations, createMultiple and updateMultiple send
    // and receive an AnlageVerschrottungList, whose getter creates the backing list lazily, so
    // reading it from a fresh list object yields an empty list rather than null.
    ObjectFactory.class
})
public interface AnlageVerschrottungPort {


    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web19.AnlageVerschrottung.AnlageVerschrottung
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlageverschrottung:ReadByRecId")
    @WebResult(name = "AnlageVerschrottung", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.ReadByRecIdResult")
    public AnlageVerschrottung readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung")
        String recId);

    /**
     * 
     * @param count
     * @param bookmarkKey
     * @param filter
     * @return
     *     returns de.ixnovo.info.web19.AnlageVerschrottung.AnlageVerschrottungList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlageverschrottung:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.ReadMultipleResult")
    public AnlageVerschrottungList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung")
        List<AnlageVerschrottungFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung")
        int count);

    /**
     * 
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlageverschrottung:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung")
        String key);

    /**
     * 
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlageverschrottung:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung")
        String key);

    /**
     * 
     * @param anlageVerschrottung
     */
    @WebMethod(operationName = "Create", action = "urn:microsoft-dynamics-schemas/page/anlageverschrottung:Create")
    @RequestWrapper(localName = "Create", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.Create")
    @ResponseWrapper(localName = "Create_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.CreateResult")
    public void create(
        @WebParam(name = "AnlageVerschrottung", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", mode = WebParam.Mode.INOUT)
        Holder<AnlageVerschrottung> anlageVerschrottung);

    /**
     * 
     * @param anlageVerschrottungList
     */
    @WebMethod(operationName = "CreateMultiple", action = "urn:microsoft-dynamics-schemas/page/anlageverschrottung:CreateMultiple")
    @RequestWrapper(localName = "CreateMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.CreateMultiple")
    @ResponseWrapper(localName = "CreateMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.CreateMultipleResult")
    public void createMultiple(
        @WebParam(name = "AnlageVerschrottung_List", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", mode = WebParam.Mode.INOUT)
        Holder<AnlageVerschrottungList> anlageVerschrottungList);

    /**
     * 
     * @param anlageVerschrottung
     */
    @WebMethod(operationName = "Update", action = "urn:microsoft-dynamics-schemas/page/anlageverschrottung:Update")
    @RequestWrapper(localName = "Update", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.Update")
    @ResponseWrapper(localName = "Update_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.UpdateResult")
    public void update(
        @WebParam(name = "AnlageVerschrottung", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", mode = WebParam.Mode.INOUT)
        Holder<AnlageVerschrottung> anlageVerschrottung);

    /**
     * 
     * @param anlageVerschrottungList
     */
    @WebMethod(operationName = "UpdateMultiple", action = "urn:microsoft-dynamics-schemas/page/anlageverschrottung:UpdateMultiple")
    @RequestWrapper(localName = "UpdateMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.UpdateMultiple")
    @ResponseWrapper(localName = "UpdateMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", className = "de.ixnovo.info.web19.AnlageVerschrottung.UpdateMultipleResult")
    public void updateMultiple(
        @WebParam(name = "AnlageVerschrottung_List", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlageverschrottung", mode = WebParam.Mode.INOUT)
        Holder<AnlageVerschrottungList> anlageVerschrottungList);

}
