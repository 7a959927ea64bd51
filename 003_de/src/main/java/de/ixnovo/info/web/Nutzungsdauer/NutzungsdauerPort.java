/*
 * Declares the SOAP operations a client can call on the Nutzungsdauer page service, and
 * NutzungsdauerService.getNutzungsdauerPort returns a runtime proxy that implements it. On each
 * call the proxy fills the request wrapper class named in @RequestWrapper from the parameters and
 * sends it with the given SOAP action. It then returns the single field of the @ResponseWrapper
 * class that @WebResult names. Records come back as Nutzungsdauer objects, either one at a time or
 * inside a NutzungsdauerList. Element names and namespaces are matched by name during marshalling,
 * so they must agree with the WSDL and the wrapper classes.
 */
package de.ixnovo.info.web.Nutzungsdauer;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

@WebService(targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", name = "Nutzungsdauer_Port")
@XmlSeeAlso({ObjectFactory.class})
public interface NutzungsdauerPort {

    // Fetches one record by its recId string, and the proxy returns the Nutzungsdauer element
    // taken out of ReadByRecId_Result.
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/nutzungsdauer:ReadByRecId")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web.Nutzungsdauer.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web.Nutzungsdauer.ReadByRecIdResult")
    @WebResult(name = "Nutzungsdauer", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
    public Nutzungsdauer readByRecId(

        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        java.lang.String recId
    );

    // Sends the filter list, bookmarkKey and setSize as child elements of ReadMultiple, with
    // setSize always sent because it is a primitive int. Each NutzungsdauerFilter pairs a
    // NutzungsdauerFields column with a criteria string, and the reply's ReadMultiple_Result comes
    // back as a NutzungsdauerList.
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/nutzungsdauer:ReadMultiple")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web.Nutzungsdauer.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web.Nutzungsdauer.ReadMultipleResult")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
    public NutzungsdauerList readMultiple(

        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        List<NutzungsdauerFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        java.lang.String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        int setSize
    );

    // Returns the boolean carried in the IsUpdated_Result element of IsUpdatedResult for the
    // record named by Key.
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/nutzungsdauer:IsUpdated")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web.Nutzungsdauer.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web.Nutzungsdauer.IsUpdatedResult")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
    public boolean isUpdated(

        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        java.lang.String key
    );

    // Maps a Key string to a recId that readByRecId accepts. The request element here is Key,
    // capitalised, while readByRecId sends recId.
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/nutzungsdauer:GetRecIdFromKey")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web.Nutzungsdauer.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer", className = "de.ixnovo.info.web.Nutzungsdauer.GetRecIdFromKeyResult")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
    public java.lang.String getRecIdFromKey(

        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/nutzungsdauer")
        java.lang.String key
    );
}
