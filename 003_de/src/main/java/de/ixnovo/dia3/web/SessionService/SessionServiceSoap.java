/*
 * Declares the SOAP contract that a JAX-WS client proxy uses to call the session service, with one
 * Java method for each remote operation. Each request and response is wrapped in the wrapper class
 * that the method's annotations name. Operations with several outputs return void and hand them
 * back through OUT Holder parameters, whose value fields the runtime fills once the call returns;
 * operations with a single output return it directly. Save, SaveBySpecificClient,
 * CreateGuiSessionId and TryWindowsLogin return a key string in a Holder, while Load, Delete and
 * CloneSession take a key string as input. Every byte[] settings argument is sent as base64Binary.
 */
package de.ixnovo.dia3.web.SessionService;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * The name and target namespace here must match the service's WSDL port type, because the runtime
 * uses them to qualify the operation and wrapper elements. Every action value below is this same
 * namespace string followed by the operation name, so changing the namespace means changing each
 * action too. Parameter and result names are spelled out because they differ from the Java names,
 * for example fields_to_save against fieldsToSave and SaveResult against saveResult. Holders
 * marked OUT carry nothing to the server: callers pass Holder objects and read their value fields
 * after the call.
 */
@WebService(name = "SessionServiceSoap", targetNamespace = "http://diamant-software/webservices/")
@XmlSeeAlso({
    // XmlSeeAlso adds ObjectFactory to the JAXB context that the runtime builds for this
    // interface. That makes the types reached through it known when requests are marshalled and
    // responses unmarshalled, not only the types named in the method signatures. Types that appear
    // only inside other types, or as subclasses, need this to bind. SessionUsedFields, for
    // instance, extends ServiceDataUsedFields. The wrapper classes named by each RequestWrapper
    // and ResponseWrapper must also resolve within this context.
    ObjectFactory.class
})
public interface SessionServiceSoap {


    /**
     * 
     * @param flags
     * @param fieldsToSave
     * @param data
     * @param aTransferAppSettings
     * @param messages
     * @param key
     * @param saveResult
     */
    @WebMethod(operationName = "Save", action = "http://diamant-software/webservices/Save")
    @RequestWrapper(localName = "Save", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.Save")
    @ResponseWrapper(localName = "SaveResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.SaveResponse")
    public void save(
        @WebParam(name = "data", targetNamespace = "http://diamant-software/webservices/")
        Session data,
        @WebParam(name = "flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "fields_to_save", targetNamespace = "http://diamant-software/webservices/")
        SessionUsedFields fieldsToSave,
        @WebParam(name = "aTransferAppSettings", targetNamespace = "http://diamant-software/webservices/")
        byte[] aTransferAppSettings,
        @WebParam(name = "SaveResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<Boolean> saveResult,
        @WebParam(name = "key", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<String> key,
        @WebParam(name = "messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

    /**
     * 
     * @param key
     * @param flags
     * @param fieldsToLoad
     * @param result
     * @param messages
     */
    @WebMethod(operationName = "Load", action = "http://diamant-software/webservices/Load")
    @RequestWrapper(localName = "Load", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.Load")
    @ResponseWrapper(localName = "LoadResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.LoadResponse")
    public void load(
        @WebParam(name = "key", targetNamespace = "http://diamant-software/webservices/")
        String key,
        @WebParam(name = "flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "fields_to_load", targetNamespace = "http://diamant-software/webservices/")
        SessionUsedFields fieldsToLoad,
        @WebParam(name = "LoadResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<Session> result,
        @WebParam(name = "messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

    /**
     * 
     * @param flags
     * @param fieldsToSave
     * @param data
     * @param aTransferAppSettings
     * @param messages
     * @param key
     * @param saveBySpecificClientResult
     */
    @WebMethod(operationName = "SaveBySpecificClient", action = "http://diamant-software/webservices/SaveBySpecificClient")
    @RequestWrapper(localName = "SaveBySpecificClient", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.SaveBySpecificClient")
    @ResponseWrapper(localName = "SaveBySpecificClientResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.SaveBySpecificClientResponse")
    public void saveBySpecificClient(
        @WebParam(name = "data", targetNamespace = "http://diamant-software/webservices/")
        Session data,
        @WebParam(name = "flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "fields_to_save", targetNamespace = "http://diamant-software/webservices/")
        SessionUsedFields fieldsToSave,
        @WebParam(name = "ClientType", targetNamespace = "http://diamant-software/webservices/")
        String clientType,
        @WebParam(name = "aTransferAppSettings", targetNamespace = "http://diamant-software/webservices/")
        byte[] aTransferAppSettings,
        @WebParam(name = "SaveBySpecificClientResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<Boolean> saveBySpecificClientResult,
        @WebParam(name = "key", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<String> key,
        @WebParam(name = "messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

    /**
     * 
     * @param flags
     * @param fieldsToSave
     * @param aTransferAppSettings
     * @param messages
     * @param key
     * @param createGuiSessionIdResult
     * @param data
     */
    @WebMethod(operationName = "CreateGuiSessionId", action = "http://diamant-software/webservices/CreateGuiSessionId")
    @RequestWrapper(localName = "CreateGuiSessionId", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.CreateGuiSessionId")
    @ResponseWrapper(localName = "CreateGuiSessionIdResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.CreateGuiSessionIdResponse")
    public void createGuiSessionId(
        @WebParam(name = "data", targetNamespace = "http://diamant-software/webservices/")
        Session data,
        @WebParam(name = "flags", targetNamespace = "http://diamant-software/webservices/")
        int flags,
        @WebParam(name = "fields_to_save", targetNamespace = "http://diamant-software/webservices/")
        SessionUsedFields fieldsToSave,
        @WebParam(name = "aTransferAppSettings", targetNamespace = "http://diamant-software/webservices/")
        byte[] aTransferAppSettings,
        @WebParam(name = "CreateGuiSessionIdResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<Boolean> createGuiSessionIdResult,
        @WebParam(name = "key", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<String> key,
        @WebParam(name = "messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

    /**
     * 
     * @param key
     * @param deleteResult
     * @param messages
     */
    @WebMethod(operationName = "Delete", action = "http://diamant-software/webservices/Delete")
    @RequestWrapper(localName = "Delete", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.Delete")
    @ResponseWrapper(localName = "DeleteResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.DeleteResponse")
    public void delete(
        @WebParam(name = "key", targetNamespace = "http://diamant-software/webservices/")
        String key,
        @WebParam(name = "DeleteResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<Boolean> deleteResult,
        @WebParam(name = "messages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> messages);

    /**
     * 
     * @param aSystemInfEntry
     * @param aDialogLanguage
     * @param tryWindowsLoginResult
     * @param aUserDescription
     * @param aTransferAppSettings
     * @param aSessionKey
     * @param aMessages
     */
    @WebMethod(operationName = "TryWindowsLogin", action = "http://diamant-software/webservices/TryWindowsLogin")
    @RequestWrapper(localName = "TryWindowsLogin", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.TryWindowsLogin")
    @ResponseWrapper(localName = "TryWindowsLoginResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.TryWindowsLoginResponse")
    public void tryWindowsLogin(
        @WebParam(name = "aDialogLanguage", targetNamespace = "http://diamant-software/webservices/")
        String aDialogLanguage,
        @WebParam(name = "aSystemInfEntry", targetNamespace = "http://diamant-software/webservices/")
        String aSystemInfEntry,
        @WebParam(name = "aUserDescription", targetNamespace = "http://diamant-software/webservices/")
        String aUserDescription,
        @WebParam(name = "aTransferAppSettings", targetNamespace = "http://diamant-software/webservices/")
        byte[] aTransferAppSettings,
        @WebParam(name = "TryWindowsLoginResult", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<Boolean> tryWindowsLoginResult,
        @WebParam(name = "aSessionKey", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<String> aSessionKey,
        @WebParam(name = "aMessages", targetNamespace = "http://diamant-software/webservices/", mode = WebParam.Mode.OUT)
        Holder<ArrayOfMessage> aMessages);

    /**
     * 
     * @param aKey
     * @param aLoginBy
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "CloneSession", action = "http://diamant-software/webservices/CloneSession")
    @WebResult(name = "CloneSessionResult", targetNamespace = "http://diamant-software/webservices/")
    @RequestWrapper(localName = "CloneSession", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.CloneSession")
    @ResponseWrapper(localName = "CloneSessionResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.CloneSessionResponse")
    public String cloneSession(
        @WebParam(name = "aKey", targetNamespace = "http://diamant-software/webservices/")
        String aKey,
        @WebParam(name = "aLoginBy", targetNamespace = "http://diamant-software/webservices/")
        int aLoginBy);

    /**
     * 
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetTransferPath", action = "http://diamant-software/webservices/GetTransferPath")
    @WebResult(name = "GetTransferPathResult", targetNamespace = "http://diamant-software/webservices/")
    @RequestWrapper(localName = "GetTransferPath", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.GetTransferPath")
    @ResponseWrapper(localName = "GetTransferPathResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.GetTransferPathResponse")
    public String getTransferPath();

    /**
     * 
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "AllowOnlyWindowsUserLogin", action = "http://diamant-software/webservices/AllowOnlyWindowsUserLogin")
    @WebResult(name = "AllowOnlyWindowsUserLoginResult", targetNamespace = "http://diamant-software/webservices/")
    @RequestWrapper(localName = "AllowOnlyWindowsUserLogin", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.AllowOnlyWindowsUserLogin")
    @ResponseWrapper(localName = "AllowOnlyWindowsUserLoginResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.AllowOnlyWindowsUserLoginResponse")
    public boolean allowOnlyWindowsUserLogin();

    /**
     * 
     * @param password
     * @param companyNr
     * @param user
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "SaveTest", action = "http://diamant-software/webservices/SaveTest")
    @WebResult(name = "SaveTestResult", targetNamespace = "http://diamant-software/webservices/")
    @RequestWrapper(localName = "SaveTest", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.SaveTest")
    @ResponseWrapper(localName = "SaveTestResponse", targetNamespace = "http://diamant-software/webservices/", className = "de.ixnovo.dia3.web.SessionService.SaveTestResponse")
    public String saveTest(
        @WebParam(name = "user", targetNamespace = "http://diamant-software/webservices/")
        String user,
        @WebParam(name = "password", targetNamespace = "http://diamant-software/webservices/")
        String password,
        @WebParam(name = "companyNr", targetNamespace = "http://diamant-software/webservices/")
        String companyNr);

}
