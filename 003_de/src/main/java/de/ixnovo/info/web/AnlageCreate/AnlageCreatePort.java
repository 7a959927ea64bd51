/*
 * Defines the SOAP operations a client proxy can call on the anlagecreate page service: read one
 * record by record id, read a filtered batch, check a key for updates, map a key to a record id,
 * and create one or many records. Each method's arguments are packed into the named request
 * wrapper class, and its result is unpacked from the matching response wrapper. Parameter names
 * and namespaces here must therefore match the WSDL and those wrapper classes. Proxies of this
 * interface come from AnlageCreateService.getAnlageCreatePort.
 */
package de.ixnovo.info.web.AnlageCreate;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * The port type name and namespace must match the WSDL port type; XmlSeeAlso pulls the
 * ObjectFactory classes into the JAXB context so all wrapper and data classes can be bound.
 */
@WebService(targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate",
                  name = "AnlageCreate_Port")
@XmlSeeAlso({ObjectFactory.class})
public interface AnlageCreatePort {

    // The result comes from the AnlageCreate element of the ReadByRecId_Result wrapper; that
    // element is not marked required there, so a response without it yields null.
    @WebResult(name = "AnlageCreate", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.ReadByRecId")
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.ReadByRecIdResult")
    public de.ixnovo.info.web.AnlageCreate.AnlageCreate readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        java.lang.String recId
    );

    // The filter list, bookmark key and set size travel as elements of the ReadMultiple wrapper;
    // the returned list is taken from the ReadMultiple_Result element, which is optional in its
    // wrapper, so null can come back.
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.ReadMultiple")
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.ReadMultipleResult")
    public de.ixnovo.info.web.AnlageCreate.AnlageCreateList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        java.util.List<AnlageCreateFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        java.lang.String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        int setSize
    );

    // The boolean is read from IsUpdatedResult; because that field is primitive, a response
    // lacking the element gives false.
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        java.lang.String key
    );

    // Sends the key and returns the string found in the GetRecIdFromKey_Result element.
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.GetRecIdFromKey")
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.GetRecIdFromKeyResult")
    public java.lang.String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate")
        java.lang.String key
    );

    // INOUT parameter: the holder's value is sent as the request record and, after the call, is
    // replaced by the record from the Create_Result response, so read the outcome from
    // holder.value since the method returns nothing.
    @RequestWrapper(localName = "Create", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.Create")
    @WebMethod(operationName = "Create", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:Create")
    @ResponseWrapper(localName = "Create_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.CreateResult")
    public void create(
        @WebParam(name = "AnlageCreate", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", mode = WebParam.Mode.INOUT)
        jakarta.xml.ws.Holder<de.ixnovo.info.web.AnlageCreate.AnlageCreate> anlageCreate
    );

    // Same holder exchange as create but for a whole list: the list sent in CreateMultiple is
    // swapped for the list carried in CreateMultiple_Result.
    @RequestWrapper(localName = "CreateMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.CreateMultiple")
    @WebMethod(operationName = "CreateMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagecreate:CreateMultiple")
    @ResponseWrapper(localName = "CreateMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", className = "de.ixnovo.info.web.AnlageCreate.CreateMultipleResult")
    public void createMultiple(
        @WebParam(name = "AnlageCreate_List", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagecreate", mode = WebParam.Mode.INOUT)
        jakarta.xml.ws.Holder<de.ixnovo.info.web.AnlageCreate.AnlageCreateList> anlageCreateList
    );
}
