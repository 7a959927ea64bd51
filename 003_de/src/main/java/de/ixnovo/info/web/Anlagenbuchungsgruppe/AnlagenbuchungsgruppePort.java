/*
 * Declares the remote operations a client proxy offers for this record type: read one record by
 * Code, read one by record id, read several through filters, turn a record Key into a record id,
 * and ask whether the record behind a Key has changed. No code here implements it; proxies come
 * from AnlagenbuchungsgruppeService.getAnlagenbuchungsgruppePort. The JAX-WS runtime packs each
 * call's parameters into the request wrapper class named in its annotations and unpacks the answer
 * from the matching result class. readMultiple takes AnlagenbuchungsgruppeFilter entries, each
 * pairing an AnlagenbuchungsgruppeFields constant with a criteria string, and passes bookmarkKey
 * and setSize through unchanged.
 */
package de.ixnovo.info.web.Anlagenbuchungsgruppe;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The port type name and namespace must agree with the WSDL the service loads. Each operation's
 * action is this namespace plus a colon and the operation name, so the strings must be changed
 * together.
 */
@WebService(name = "Anlagenbuchungsgruppe_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
@XmlSeeAlso({
	// Adds the package's JAXB registry to the binding context, so wrapper classes such as Read and
	// ReadMultipleResult are bound even though no method signature names them.
	ObjectFactory.class
})
public interface AnlagenbuchungsgruppePort {


	/**
	 * 
	 * @param filter
	 * @param setSize
	 * @param bookmarkKey
	 * @return
	 *     returns de.ixnovo.info.web.Anlagenbuchungsgruppe.AnlagenbuchungsgruppeList
	 */
	@WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe:ReadMultiple")
	@WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
	@RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web.Anlagenbuchungsgruppe.ReadMultiple")
	@ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web.Anlagenbuchungsgruppe.ReadMultipleResult")
	public AnlagenbuchungsgruppeList readMultiple(
		@WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
		List<AnlagenbuchungsgruppeFilter> filter,
		@WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
		String bookmarkKey,
		@WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
		int setSize);

	/**
	 * 
	 * @param key
	 * @return
	 *     returns java.lang.String
	 */
	@WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe:GetRecIdFromKey")
	@WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
	@RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web.Anlagenbuchungsgruppe.GetRecIdFromKey")
	@ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web.Anlagenbuchungsgruppe.GetRecIdFromKeyResult")
	public String getRecIdFromKey(
		@WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
		String key);

	/**
	 * 
	 * @param code
	 * @return
	 *     returns de.ixnovo.info.web.Anlagenbuchungsgruppe.Anlagenbuchungsgruppe
	 */
	@WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe:Read")
	@WebResult(name = "Anlagenbuchungsgruppe", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
	@RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web.Anlagenbuchungsgruppe.Read")
	@ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web.Anlagenbuchungsgruppe.ReadResult")
	public Anlagenbuchungsgruppe read(
		@WebParam(name = "Code", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
		String code);

	/**
	 * 
	 * @param key
	 * @return
	 *     returns boolean
	 */
	@WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe:IsUpdated")
	@WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
	@RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web.Anlagenbuchungsgruppe.IsUpdated")
	@ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web.Anlagenbuchungsgruppe.IsUpdatedResult")
	public boolean isUpdated(
		@WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
		String key);


	/**
	 * 
	 * @param recId
	 * @return
	 *     returns de.ixnovo.info.web.Anlagenbuchungsgruppe.Anlagenbuchungsgruppe
	 */
	@WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe:ReadByRecId")
	@WebResult(name = "Anlagenbuchungsgruppe", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
	@RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web.Anlagenbuchungsgruppe.ReadByRecId")
	@ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe", className = "de.ixnovo.info.web.Anlagenbuchungsgruppe.ReadByRecIdResult")
	public Anlagenbuchungsgruppe readByRecId(
		@WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe")
		String recId);

}
