/*
 * Declares the SOAP operations offered for Kostenstelle records in the
 * urn:microsoft-dynamics-schemas/page/kostenstelle namespace, and a JAX-WS runtime turns this
 * interface into a proxy, as KostenstelleService.getKostenstellePort does. Every call is wrapped:
 * the runtime packs the parameters into an instance of the request-wrapper class, marshals it with
 * JAXB, and reads the named result element back out of the response-wrapper class. Read and
 * ReadByRecId return one Kostenstelle, ReadMultiple returns a KostenstelleList, and the other two
 * return a string or a boolean.
 */
package de.ixnovo.info.web.Kostenstelle;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * Listing ObjectFactory in XmlSeeAlso pulls every class it creates into the JAXB context, so the
 * wrapper, filter and list types are known to the runtime even where no method signature names
 * them.
 */
@WebService(targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", name = "Kostenstelle_Port")
@XmlSeeAlso({ObjectFactory.class})
public interface KostenstellePort {

	// The key travels as a Key element inside a GetRecIdFromKey request, and the returned string
	// is the content of the GetRecIdFromKey_Result element of the reply.
	@RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", className = "de.ixnovo.info.web.Kostenstelle.GetRecIdFromKey")
	@WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/kostenstelle:GetRecIdFromKey")
	@ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", className = "de.ixnovo.info.web.Kostenstelle.GetRecIdFromKeyResult")
	@WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle")
	public java.lang.String getRecIdFromKey(
			@WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle") java.lang.String key);

	// The boolean is read from the IsUpdated_Result element that IsUpdatedResult maps to a
	// primitive boolean field, so a reply without that element reads as false.
	@RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", className = "de.ixnovo.info.web.Kostenstelle.IsUpdated")
	@WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/kostenstelle:IsUpdated")
	@ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", className = "de.ixnovo.info.web.Kostenstelle.IsUpdatedResult")
	@WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle")
	public boolean isUpdated(
			@WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle") java.lang.String key);

	// Each KostenstelleFilter pairs a KostenstelleFields value with a criteria string, and the
	// list goes out as repeated filter elements; setSize is a primitive int, so it is always sent,
	// even as zero.
	@RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", className = "de.ixnovo.info.web.Kostenstelle.ReadMultiple")
	@WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/kostenstelle:ReadMultiple")
	@ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", className = "de.ixnovo.info.web.Kostenstelle.ReadMultipleResult")
	@WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle")
	public KostenstelleList readMultiple(
			@WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle") List<KostenstelleFilter> filter,
			@WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle") java.lang.String bookmarkKey,
			@WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle") int setSize);

	// The result is named Kostenstelle because ReadResult maps its single field to that element,
	// and renaming either side breaks unwrapping of the reply.
	@WebResult(name = "Kostenstelle", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle")
	@WebMethod(operationName = "Read", action = "urn:microsoft-dynamics-schemas/page/kostenstelle:Read")
	@RequestWrapper(localName = "Read", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", className = "de.ixnovo.info.web.Kostenstelle.Read")
	@ResponseWrapper(localName = "Read_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", className = "de.ixnovo.info.web.Kostenstelle.ReadResult")
	public Kostenstelle read(
			@WebParam(name = "Code", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle") java.lang.String code);

	// Returns the same Kostenstelle element as Read, but the request is wrapped in ReadByRecId
	// with its parameter element named recId, and the reply in ReadByRecIdResult.
	@RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", className = "de.ixnovo.info.web.Kostenstelle.ReadByRecId")
	@WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/kostenstelle:ReadByRecId")
	@ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle", className = "de.ixnovo.info.web.Kostenstelle.ReadByRecIdResult")
	@WebResult(name = "Kostenstelle", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle")
	public Kostenstelle readByRecId(
			@WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/kostenstelle") java.lang.String recId);

}
