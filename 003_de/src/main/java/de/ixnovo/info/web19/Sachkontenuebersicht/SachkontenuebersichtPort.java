/*
 * Declares the SOAP endpoint interface for the Sachkontenuebersicht page, which the JAX-WS runtime
 * turns into a dynamic proxy when SachkontenuebersichtService.getSachkontenuebersichtPort is
 * called. Each method is a single remote operation. Its arguments are packed into the request
 * wrapper class named in @RequestWrapper. The matching response wrapper is then unpacked, so the
 * caller receives only the single result value. Keys, record ids and filters travel as given: the
 * interface validates none of them, and what they mean and how paging with bookmarkKey and setSize
 * behaves are decided by the remote service. Every operation here reads or queries data. None of
 * them writes records.
 */
package de.ixnovo.info.web19.Sachkontenuebersicht;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The name and target namespace must agree with the port type in the WSDL that
 * SachkontenuebersichtService loads. The runtime pairs this interface with the WSDL through these
 * values, so changing either one breaks proxy creation. The SOAP action strings below also embed
 * this namespace, so all of them would need to change together.
 */
@WebService(name = "Sachkontenuebersicht_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
@XmlSeeAlso({
    // Registering ObjectFactory makes the binding context aware of every schema class in the
    // package. This includes the request and response wrappers, which appear only as class-name
    // strings in the annotations below and would otherwise not be reachable from the method
    // signatures.
    ObjectFactory.class
})
public interface SachkontenuebersichtPort {


    /**
     * 
     * @param no
     * @return
     *     returns de.ixnovo.info.web19.Sachkontenuebersicht.Sachkontenuebersicht
     */
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht:Read")
    @WebResult(name = "Sachkontenuebersicht", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", className = "de.ixnovo.info.web19.Sachkontenuebersicht.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", className = "de.ixnovo.info.web19.Sachkontenuebersicht.ReadResult")
    public Sachkontenuebersicht read(
        @WebParam(name = "No", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
        String no);

    /**
     * 
     * @param recId
     * @return
     *     returns de.ixnovo.info.web19.Sachkontenuebersicht.Sachkontenuebersicht
     */
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht:ReadByRecId")
    @WebResult(name = "Sachkontenuebersicht", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", className = "de.ixnovo.info.web19.Sachkontenuebersicht.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", className = "de.ixnovo.info.web19.Sachkontenuebersicht.ReadByRecIdResult")
    public Sachkontenuebersicht readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
        String recId);

    /**
     * 
     * @param bookmarkKey
     * @param setSize
     * @param filter
     * @return
     *     returns de.ixnovo.info.web19.Sachkontenuebersicht.SachkontenuebersichtList
     */
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht:ReadMultiple")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", className = "de.ixnovo.info.web19.Sachkontenuebersicht.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", className = "de.ixnovo.info.web19.Sachkontenuebersicht.ReadMultipleResult")
    public SachkontenuebersichtList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
        List<SachkontenuebersichtFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
        String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
        int setSize);

    /**
     * 
     * @param key
     * @return
     *     returns boolean
     */
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht:IsUpdated")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", className = "de.ixnovo.info.web19.Sachkontenuebersicht.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", className = "de.ixnovo.info.web19.Sachkontenuebersicht.IsUpdatedResult")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
        String key);

    /**
     * 
     * @param key
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht:GetRecIdFromKey")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", className = "de.ixnovo.info.web19.Sachkontenuebersicht.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht", className = "de.ixnovo.info.web19.Sachkontenuebersicht.GetRecIdFromKeyResult")
    public String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/sachkontenuebersicht")
        String key);

}
