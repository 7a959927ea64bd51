/*
 * Declares the JAX-WS client contract for reading and writing assets, either one record at a time
 * or as a table. Every operation takes a session string, a flags integer and an AssetUsedFields
 * selector, and returns void. The runtime packs the IN parameters into the named request wrapper
 * class, sends it, then unpacks the response wrapper into the OUT Holder arguments. The caller
 * therefore passes Holder instances and reads each one's value after the call returns. Each
 * operation also fills a messages holder alongside its result.
 */
package de.ixnovo.dia3.web.AssetService;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * The name and namespace bind this interface to the service's port type. Every wrapper and
 * WebParam below repeats the same namespace, so changing it here means changing it everywhere, or
 * the XML elements will no longer match.
 */
@WebService(name = "AssetServiceSoap", targetNamespace = "http://diamant-software/webservices/")
@XmlSeeAlso({
    // Listing ObjectFactory adds it to the JAXB context, so the types its factory methods refer to
    // are bound even when no method signature names them.
    ObjectFactory.class
})
public interface AssetServiceSoap {


    // The action string is sent as the SOAPAction and must match the service's operation. This is
    // the only operation that takes SearchParameters; it sends one Asset as the search argument
    // and returns a list of assets through loadTabResult. The two Holder arguments are OUT only,
    // so any value they hold before the call is not sent.
    @WebMethod(operationName = "LoadTab", action = "http://diamant-software/webservices/LoadTab")
    @RequestWrapper(localName = "LoadTab", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.AssetService.LoadTab")
    @ResponseWrapper(localName = "LoadTabResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.AssetService.LoadTabResponse")
    public void loadTab(
        @WebParam(name = "session", targetNamespace = "http://diamant-software/webservices/")
        String session,
        @WebParam(name = "search", targetNamespace = "http://diamant-software/webservices/")
        Asset search,
        @WebParam(name = "flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "fields_to_load", targetNamespace = "http://diamant-software/webservices/")
        AssetUsedFields fieldsToLoad,
        @WebParam(name = "search_parameters", targetNamespace = "http://diamant-software/webservices/")
        SearchParameters searchParameters,
        @WebParam(name = "LoadTabResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfAsset> loadTabResult,
        @WebParam(name = "messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

    // This is the table form of save: it sends an ArrayOfAsset and gets back a Boolean result plus
    // an ArrayOfString of keys in keyTab. The fieldsToSave argument uses the same AssetUsedFields
    // type that the load operations use to choose fields.
    @WebMethod(operationName = "SaveTab", action = "http://diamant-software/webservices/SaveTab")
    @RequestWrapper(localName = "SaveTab", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.AssetService.SaveTab")
    @ResponseWrapper(localName = "SaveTabResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.AssetService.SaveTabResponse")
    public void saveTab(
        @WebParam(name = "session", targetNamespace = "http://diamant-software/webservices/")
        String session,
        @WebParam(name = "dataTab", targetNamespace = "http://diamant-software/webservices/")
        ArrayOfAsset dataTab,
        @WebParam(name = "flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "fields_to_save", targetNamespace = "http://diamant-software/webservices/")
        AssetUsedFields fieldsToSave,
        @WebParam(name = "SaveTabResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<Boolean> saveTabResult,
        @WebParam(name = "keyTab", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfString> keyTab,
        @WebParam(name = "messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

    // This is the single-record counterpart of loadTab: it looks up one asset by its string key
    // rather than by a search Asset, and returns that asset in loadResult.
    @WebMethod(operationName = "Load", action = "http://diamant-software/webservices/Load")
    @RequestWrapper(localName = "Load", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.AssetService.Load")
    @ResponseWrapper(localName = "LoadResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.AssetService.LoadResponse")
    public void load(
        @WebParam(name = "session", targetNamespace = "http://diamant-software/webservices/")
        String session,
        @WebParam(name = "key", targetNamespace = "http://diamant-software/webservices/")
        String key,
        @WebParam(name = "flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "fields_to_load", targetNamespace = "http://diamant-software/webservices/")
        AssetUsedFields fieldsToLoad,
        @WebParam(name = "LoadResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<Asset> loadResult,
        @WebParam(name = "messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

    // This is the single-record counterpart of saveTab: it returns one string key instead of
    // keyTab, and a Boolean through saveResult.
    @WebMethod(operationName = "Save", action = "http://diamant-software/webservices/Save")
    @RequestWrapper(localName = "Save", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.AssetService.Save")
    @ResponseWrapper(localName = "SaveResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.AssetService.SaveResponse")
    public void save(
        @WebParam(name = "session", targetNamespace = "http://diamant-software/webservices/")
        String session,
        @WebParam(name = "data", targetNamespace = "http://diamant-software/webservices/")
        Asset data,
        @WebParam(name = "flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "fields_to_save", targetNamespace = "http://diamant-software/webservices/")
        AssetUsedFields fieldsToSave,
        @WebParam(name = "SaveResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<Boolean> saveResult,
        @WebParam(name = "key", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<String> key,
        @WebParam(name = "messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

}
