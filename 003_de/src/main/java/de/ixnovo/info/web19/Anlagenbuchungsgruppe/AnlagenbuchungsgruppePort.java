/*
 * Declares the SOAP operations of the anlagenbuchungsgruppe page as a JAX-WS service endpoint
 * interface, so a client proxy built for it turns each Java call into a request and the reply back
 * into Java objects. Each call's parameters are packed into the request wrapper class named in its
 * annotations, sent with the given SOAPAction, and the named response wrapper is unpacked to the
 * return value. All five operations are lookups: by Code, by recId, filtered and in pages, a
 * change check, and a key-to-recId mapping. A Key read from a returned record feeds isUpdated and
 * getRecIdFromKey, and the recId from the latter feeds readByRecId.
 */
package de.ixnovo.info.web19.Anlagenbuchungsgruppe;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * This targetNamespace must equal the one in every wrapper, parameter and result annotation below,
 * or the SOAP elements sent and received will not line up.
 */
@WebService(targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", name = "Anlagenbuchungsgruppe_Port")
@XmlSeeAlso(
{
		// Adds this package's ObjectFactory to the JAXB context, so the types it creates are bound
		// along with those in the method signatures.
		ObjectFactory.class })
public interface AnlagenbuchungsgruppePort
{

	// Fetches one record by its Code; the Anlagenbuchungsgruppe child of Read_Result becomes the
	// return value.
	@WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe:Read")
	@RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web19.Anlagenbuchungsgruppe.Read")
	@ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web19.Anlagenbuchungsgruppe.ReadResult")
	@WebResult(name = "Anlagenbuchungsgruppe", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
	public Anlagenbuchungsgruppe read(
			@WebParam(name = "Code", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe") java.lang.String code);

	// Returns the same record shape as read, but addressed by a recId string such as
	// getRecIdFromKey returns.
	@WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe:ReadByRecId")
	@RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web19.Anlagenbuchungsgruppe.ReadByRecId")
	@ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web19.Anlagenbuchungsgruppe.ReadByRecIdResult")
	@WebResult(name = "Anlagenbuchungsgruppe", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
	public Anlagenbuchungsgruppe readByRecId(
			@WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe") java.lang.String recId);

	// Each filter pairs a field from AnlagenbuchungsgruppeFields with a criteria string, and the
	// list goes out as repeated filter elements; setSize is a primitive int, so it is always sent,
	// even as 0.
	@WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe:ReadMultiple")
	@RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web19.Anlagenbuchungsgruppe.ReadMultiple")
	@ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web19.Anlagenbuchungsgruppe.ReadMultipleResult")
	@WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
	public AnlagenbuchungsgruppeList readMultiple(
			@WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe") java.util.List<AnlagenbuchungsgruppeFilter> filter,
			@WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe") java.lang.String bookmarkKey,
			@WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe") int setSize);

	// Takes a record's Key and returns the boolean in IsUpdated_Result; the primitive return type
	// leaves no way to yield null.
	@WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe:IsUpdated")
	@RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web19.Anlagenbuchungsgruppe.IsUpdated")
	@ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web19.Anlagenbuchungsgruppe.IsUpdatedResult")
	@WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
	public boolean isUpdated(
			@WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe") java.lang.String key);

	// Maps the Key found on a record to the recId string that readByRecId accepts.
	@WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe:GetRecIdFromKey")
	@RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web19.Anlagenbuchungsgruppe.GetRecIdFromKey")
	@ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web19.Anlagenbuchungsgruppe.GetRecIdFromKeyResult")
	@WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
	public java.lang.String getRecIdFromKey(
			@WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe") java.lang.String key);
}
