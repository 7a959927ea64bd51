/*
 * Declares the SOAP operations of the Anlagenstandort endpoint as a Java interface that the JAX-WS
 * runtime turns into a client proxy, obtained from AnlagenstandortService.getAnlagenstandortPort.
 * Each method maps to one operation: its parameters are packed into the request wrapper class
 * named in @RequestWrapper, and the single child of the @ResponseWrapper class becomes the return
 * value. Records are read one at a time by Code or recId, or several at once through filters.
 */
package de.ixnovo.info.web19.Anlagenstandort;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

@WebService(
        name = "Anlagenstandort_Port",
        targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
)
@XmlSeeAlso({ObjectFactory.class})
public interface AnlagenstandortPort {

    // Sends Code as the only child of a Read element and returns the child of Read_Result;
    // ReadResult marks that element optional, so null comes back when the response holds no
    // record.
    @WebMethod(
            operationName = "Read",
            action = "urn:microsoft-dynamics-schemas/page/anlagenstandort:Read"
    )
    @WebResult(
            name = "Anlagenstandort",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
    )
    @RequestWrapper(
            localName = "Read",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort",
            className = "de.ixnovo.info.web19.Anlagenstandort.Read"
    )
    @ResponseWrapper(
            localName = "Read_Result",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort",
            className = "de.ixnovo.info.web19.Anlagenstandort.ReadResult"
    )
    Anlagenstandort read(
            @WebParam(
                    name = "Code",
                    targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
            )
            String code
    );

    // Same shape as read, but the request wrapper carries a recId element instead of Code;
    // ReadByRecIdResult also marks its record optional, so null is a possible return.
    @WebMethod(
            operationName = "ReadByRecId",
            action = "urn:microsoft-dynamics-schemas/page/anlagenstandort:ReadByRecId"
    )
    @WebResult(
            name = "Anlagenstandort",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
    )
    @RequestWrapper(
            localName = "ReadByRecId",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort",
            className = "de.ixnovo.info.web19.Anlagenstandort.ReadByRecId"
    )
    @ResponseWrapper(
            localName = "ReadByRecId_Result",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort",
            className = "de.ixnovo.info.web19.Anlagenstandort.ReadByRecIdResult"
    )
    Anlagenstandort readByRecId(
            @WebParam(
                    name = "recId",
                    targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
            )
            String recId
    );

    // Each AnlagenstandortFilter pairs a field, CODE or NAME, with a criteria string; the field
    // travels as its enum value, and the match in fromValue is case-sensitive, so "Name" yields
    // NAME while "name" throws IllegalArgumentException. setSize is a primitive int and is always
    // sent. The returned list may be null because ReadMultipleResult marks it optional; when it is
    // present, getAnlagenstandort returns the live list and creates an empty one on first access.
    @WebMethod(
            operationName = "ReadMultiple",
            action = "urn:microsoft-dynamics-schemas/page/anlagenstandort:ReadMultiple"
    )
    @WebResult(
            name = "ReadMultiple_Result",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
    )
    @RequestWrapper(
            localName = "ReadMultiple",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort",
            className = "de.ixnovo.info.web19.Anlagenstandort.ReadMultiple"
    )
    @ResponseWrapper(
            localName = "ReadMultiple_Result",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort",
            className = "de.ixnovo.info.web19.Anlagenstandort.ReadMultipleResult"
    )
    AnlagenstandortList readMultiple(
            @WebParam(
                    name = "filter",
                    targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
            )
            List<AnlagenstandortFilter> filter,
            @WebParam(
                    name = "bookmarkKey",
                    targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
            )
            String bookmarkKey,
            @WebParam(
                    name = "setSize",
                    targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
            )
            int setSize
    );

    // Returns the boolean child of IsUpdated_Result for the given Key; IsUpdatedResult keeps it in
    // a primitive field.
    @WebMethod(
            operationName = "IsUpdated",
            action = "urn:microsoft-dynamics-schemas/page/anlagenstandort:IsUpdated"
    )
    @WebResult(
            name = "IsUpdated_Result",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
    )
    @RequestWrapper(
            localName = "IsUpdated",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort",
            className = "de.ixnovo.info.web19.Anlagenstandort.IsUpdated"
    )
    @ResponseWrapper(
            localName = "IsUpdated_Result",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort",
            className = "de.ixnovo.info.web19.Anlagenstandort.IsUpdatedResult"
    )
    boolean isUpdated(
            @WebParam(
                    name = "Key",
                    targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
            )
            String key
    );

    // Sends a Key and returns the string child of GetRecIdFromKey_Result, which has the same type
    // that readByRecId takes as its recId.
    @WebMethod(
            operationName = "GetRecIdFromKey",
            action = "urn:microsoft-dynamics-schemas/page/anlagenstandort:GetRecIdFromKey"
    )
    @WebResult(
            name = "GetRecIdFromKey_Result",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
    )
    @RequestWrapper(
            localName = "GetRecIdFromKey",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort",
            className = "de.ixnovo.info.web19.Anlagenstandort.GetRecIdFromKey"
    )
    @ResponseWrapper(
            localName = "GetRecIdFromKey_Result",
            targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort",
            className = "de.ixnovo.info.web19.Anlagenstandort.GetRecIdFromKeyResult"
    )
    String getRecIdFromKey(
            @WebParam(
                    name = "Key",
                    targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenstandort"
            )
            String key
    );
}
