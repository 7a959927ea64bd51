/*
 * Declares the SOAP contract that the proxies from CostCenterService implement, with four wrapped
 * operations. Each operation sends a Session string, an int Flags value and a CostCenterUsedFields
 * selector. Every result comes back through Holder out-parameters instead of return values. Save
 * and SaveTab send one CostCenter or an ArrayOfCostCenter and get back a Boolean result, the key
 * or keys, and an ArrayOfMessage. Load fetches one CostCenter by Key, and LoadTab fetches an
 * ArrayOfCostCenter for a CostCenter passed as Search plus SearchParameters. Callers pass Holder
 * objects and read their value fields after the call returns.
 */
package de.ixnovo.dia3.web.CostCenterService;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * The runtime builds request elements such as SaveTab and reads responses such as SaveTabResponse
 * under this namespace, so it and every namespace in the WebParam and wrapper annotations have to
 * match the WSDL. The action values are sent as the SOAPAction of each call. Because the methods
 * are void and all results are OUT Holders, each child of the response wrapper is unpacked into
 * the Holder whose WebParam name matches. For saveTab, for example, these are SaveTabResult,
 * KeyTab and Messages. Renaming a Java parameter changes nothing on the wire, but changing a name
 * attribute changes the XML element that is sent or expected.
 */
@WebService(name = "CostCenterServiceSoap", targetNamespace = "http://diamant-software/webservices/")
@XmlSeeAlso({
    // Listing ObjectFactory adds its types to the JAXB context built for this interface. That lets
    // classes that are reachable only through the factory, and not through the method signatures,
    // still be marshalled and unmarshalled. The request and response wrapper classes named in the
    // method annotations are bound in that same context, together with parameter types such as
    // CostCenter and CostCenterUsedFields.
    ObjectFactory.class
})
public interface CostCenterServiceSoap {


    /**
     * 
     * @param keyTab
     * @param saveTabResult
     * @param session
     * @param messages
     * @param fieldsToSave
     * @param dataTab
     * @param flags
     */
    @WebMethod(operationName = "SaveTab", action = "http://diamant-software/webservices/SaveTab")
    @RequestWrapper(localName = "SaveTab", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.CostCenterService.SaveTab")
    @ResponseWrapper(localName = "SaveTabResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.CostCenterService.SaveTabResponse")
    public void saveTab(
        @WebParam(name = "Session", targetNamespace = "http://diamant-software/webservices/")
        String session,
        @WebParam(name = "DataTab", targetNamespace = "http://diamant-software/webservices/")
        ArrayOfCostCenter dataTab,
        @WebParam(name = "Flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "FieldsToSave", targetNamespace = "http://diamant-software/webservices/")
        CostCenterUsedFields fieldsToSave,
        @WebParam(name = "SaveTabResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<Boolean> saveTabResult,
        @WebParam(name = "KeyTab", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfString> keyTab,
        @WebParam(name = "Messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

    /**
     * 
     * @param loadTabResult
     * @param session
     * @param messages
     * @param fieldsToLoad
     * @param searchParams
     * @param flags
     * @param search
     */
    @WebMethod(operationName = "LoadTab", action = "http://diamant-software/webservices/LoadTab")
    @RequestWrapper(localName = "LoadTab", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.CostCenterService.LoadTab")
    @ResponseWrapper(localName = "LoadTabResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.CostCenterService.LoadTabResponse")
    public void loadTab(
        @WebParam(name = "Session", targetNamespace = "http://diamant-software/webservices/")
        String session,
        @WebParam(name = "Search", targetNamespace = "http://diamant-software/webservices/")
        CostCenter search,
        @WebParam(name = "Flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "FieldsToLoad", targetNamespace = "http://diamant-software/webservices/")
        CostCenterUsedFields fieldsToLoad,
        @WebParam(name = "SearchParams", targetNamespace = "http://diamant-software/webservices/")
        SearchParameters searchParams,
        @WebParam(name = "LoadTabResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfCostCenter> loadTabResult,
        @WebParam(name = "Messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

    /**
     * 
     * @param messages
     * @param keyResult
     * @param saveResult
     * @param flags
     * @param session
     * @param data
     * @param fieldsToSave
     */
    @WebMethod(operationName = "Save", action = "http://diamant-software/webservices/Save")
    @RequestWrapper(localName = "Save", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.CostCenterService.Save")
    @ResponseWrapper(localName = "SaveResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.CostCenterService.SaveResponse")
    public void save(
        @WebParam(name = "Session", targetNamespace = "http://diamant-software/webservices/")
        String session,
        @WebParam(name = "Data", targetNamespace = "http://diamant-software/webservices/")
        CostCenter data,
        @WebParam(name = "Flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "FieldsToSave", targetNamespace = "http://diamant-software/webservices/")
        CostCenterUsedFields fieldsToSave,
        @WebParam(name = "SaveResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<Boolean> saveResult,
        @WebParam(name = "Key", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<String> keyResult,
        @WebParam(name = "Messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

    /**
     * 
     * @param messages
     * @param loadResult
     * @param session
     * @param fieldsToLoad
     * @param key
     * @param flags
     */
    @WebMethod(operationName = "Load", action = "http://diamant-software/webservices/Load")
    @RequestWrapper(localName = "Load", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.CostCenterService.Load")
    @ResponseWrapper(localName = "LoadResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.CostCenterService.LoadResponse")
    public void load(
        @WebParam(name = "Session", targetNamespace = "http://diamant-software/webservices/")
        String session,
        @WebParam(name = "Key", targetNamespace = "http://diamant-software/webservices/")
        String key,
        @WebParam(name = "Flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "FieldsToLoad", targetNamespace = "http://diamant-software/webservices/")
        CostCenterUsedFields fieldsToLoad,
        @WebParam(name = "LoadResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<CostCenter> loadResult,
        @WebParam(name = "Messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

}
