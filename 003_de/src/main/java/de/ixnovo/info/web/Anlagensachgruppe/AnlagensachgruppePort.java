/*
 * Declares the SOAP operations a client can call on the page service in this namespace. They read
 * one record by Code or by record id, read a batch of records under filters, check whether a key's
 * record was updated, and get a record id string for a key. Each call's arguments are wrapped in
 * the request element named by @RequestWrapper, and the answer is unwrapped from the matching
 * _Result element through the class named in @ResponseWrapper. @XmlSeeAlso points the binding at
 * ObjectFactory so that these wrapper classes are known.
 */
package de.ixnovo.info.web.Anlagensachgruppe;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", name = "Anlagensachgruppe_Port")
@XmlSeeAlso({ObjectFactory.class})
public interface AnlagensachgruppePort {

    // Sends the Code as the only child of a Read element. The record comes back inside
    // Read_Result, where the schema marks it minOccurs 0, so a null return has to be handled.
    @WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe:Read")
    @RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web.Anlagensachgruppe.Read")
    @ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web.Anlagensachgruppe.ReadResult")
    @WebResult(name = "Anlagensachgruppe", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
    public Anlagensachgruppe read(
        @WebParam(name = "Code", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
        java.lang.String code
    );

    // Has the same shape as read, but the key is a recId string carried in a ReadByRecId element.
    // The record in ReadByRecId_Result is optional too, so the result may be null.
    @WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe:ReadByRecId")
    @RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web.Anlagensachgruppe.ReadByRecId")
    @ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web.Anlagensachgruppe.ReadByRecIdResult")
    @WebResult(name = "Anlagensachgruppe", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
    public Anlagensachgruppe readByRecId(
        @WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
        java.lang.String recId
    );

    // Each AnlagensachgruppeFilter pairs one AnlagensachgruppeFields value with a criteria string.
    // bookmarkKey and setSize are passed through as given, and setSize is a primitive int, so it
    // is sent even when unset. ReadMultiple_Result is optional, but once an AnlagensachgruppeList
    // exists, its getter returns an empty list rather than null when no records were unmarshalled.
    @WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe:ReadMultiple")
    @RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web.Anlagensachgruppe.ReadMultiple")
    @ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web.Anlagensachgruppe.ReadMultipleResult")
    @WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
    public AnlagensachgruppeList readMultiple(
        @WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
        java.util.List<AnlagensachgruppeFilter> filter,
        @WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
        java.lang.String bookmarkKey,
        @WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
        int setSize
    );

    // The result is unwrapped into IsUpdatedResult, which holds a primitive boolean. An absent
    // element therefore reads as false, never null.
    @WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe:IsUpdated")
    @RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web.Anlagensachgruppe.IsUpdated")
    @ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web.Anlagensachgruppe.IsUpdatedResult")
    @WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
    public boolean isUpdated(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
        java.lang.String key
    );

    // Sends the Key and returns the string carried in GetRecIdFromKey_Result.
    @WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe:GetRecIdFromKey")
    @RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web.Anlagensachgruppe.GetRecIdFromKey")
    @ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe", className = "de.ixnovo.info.web.Anlagensachgruppe.GetRecIdFromKeyResult")
    @WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
    public java.lang.String getRecIdFromKey(
        @WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagensachgruppe")
        java.lang.String key
    );
}
