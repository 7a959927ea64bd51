/*
 * Declares the client-side contract for six SOAP operations on AnlageCreate records: read one
 * record by its record id, read a filtered page of records using a bookmark key and set size, ask
 * IsUpdated for a key, map a key to a record id, and create one or many records. Each Java method
 * is bound to XML request and response elements through wrapper classes, all in one namespace URN.
 * The two create operations are INOUT. The argument is sent inside the Holder, and when the call
 * returns the Holder holds the record or list that the response carried, so callers should read
 * the result from the Holder afterwards.
 */
package de.ixnovo.info.web19.AnlageCreate;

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
 * The port name and namespace here must match the port in the WSDL that AnlageCreateService loads,
 * or the proxy cannot be created. Every operation's action, wrapper local names and parameter
 * namespaces repeat the same URN, so a namespace change has to be made in all of them together.
 * Return values follow the wrapper fields. ReadByRecIdResult and ReadMultipleResult do not mark
 * their element as required, so readByRecId and readMultiple can return null when the response
 * omits that element. IsUpdatedResult stores a primitive boolean, so a missing IsUpdated_Result
 * element yields false rather than null.
 */
@WebService(name = "AnlageCreate_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
@XmlSeeAlso({
    // Adds ObjectFactory to the JAXB context, and with it every class that ObjectFactory creates.
    // Each of the twelve wrapper classes named in this interface's RequestWrapper and
    // ResponseWrapper annotations has a factory method there, as do AnlageCreate, AnlageCreateList
    // and AnlageCreateFilter.
    ObjectFactory.class
})
public interface AnlageCreatePort {


    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web19.AnlageCreate.AnlageCreate
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:ReadByRecId")
    @WebResult(name = "AnlageCreate", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.ReadByRecIdResult")
    public AnlageCreate readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        String recId);

    /**
     * 
     * @param bookmarkKey
     * @param setSize
     * @param filter
     * @return
     *     returns de.ixnovo.info.web19.AnlageCreate.AnlageCreateList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.ReadMultipleResult")
    public AnlageCreateList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        List<AnlageCreateFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        int setSize);

    /**
     * 
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        String key);

    /**
     * 
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        String key);

    /**
     * 
     * @param anlageCreate
     */
    @WebMethod(operationName = "Create", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:Create")
    @RequestWrapper(localName = "Create", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.Create")
    @ResponseWrapper(localName = "Create_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.CreateResult")
    public void create(
        @WebParam(name = "AnlageCreate", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", mode = WebParam.Mode.INOUT)
        Holder<AnlageCreate> anlageCreate);

    /**
     * 
     * @param anlageCreateList
     */
    @WebMethod(operationName = "CreateMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:CreateMultiple")
    @RequestWrapper(localName = "CreateMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.CreateMultiple")
    @ResponseWrapper(localName = "CreateMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web19.AnlageCreate.CreateMultipleResult")
    public void createMultiple(
        @WebParam(name = "AnlageCreate_List", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", mode = WebParam.Mode.INOUT)
        Holder<AnlageCreateList> anlageCreateList);

}
