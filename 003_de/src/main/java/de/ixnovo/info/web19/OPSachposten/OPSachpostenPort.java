/*
 * Declares the SOAP operations of a remote service as a JAX-WS port interface. A client proxy for
 * it turns each call into a request wrapper element, such as Create or Delete, and sends it with
 * the listed SOAP action. It then unwraps the matching result element into the return value or
 * holder. Seven of the nine operations take the Sachkonto string first, while IsUpdated and
 * GetRecIdFromKey take only a Key. Create, CreateMultiple, Update and UpdateMultiple return void
 * and pass their records in a Holder marked INOUT. The record or list read back from the response
 * therefore replaces what the caller put into the holder, so callers must read the holder after
 * the call.
 */
package de.ixnovo.info.web19.OPSachposten;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The port name and target namespace must match the service description, because every wrapper
 * element, parameter and SOAP action below is qualified by this namespace. If they differ,
 * requests and responses will not bind. The XmlSeeAlso entry makes the JAXB context built for this
 * port also load the types declared by ObjectFactory. ReadMultiple returns the list unwrapped from
 * ReadMultiple_Result. IsUpdated and Delete return the boolean carried in their result element.
 */
@WebService(name = "OPSachposten_Port", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten")
@XmlSeeAlso({ ObjectFactory.class })
public interface OPSachpostenPort {

	/**
	 * 
	 * @param sachkonto
	 * @param recId
	 * @return returns de.ixnovo.info.web19.OPSachposten.OPSachposten
	 */
	@WebMethod(operationName = "ReadByRecId", action = "urn:microsoft-dynamics-schemas/page/opsachposten:ReadByRecId")
	@WebResult(name = "OPSachposten", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten")
	@RequestWrapper(localName = "ReadByRecId", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.ReadByRecId")
	@ResponseWrapper(localName = "ReadByRecId_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.ReadByRecIdResult")
	public OPSachposten readByRecId(@WebParam(name = "Sachkonto", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") String sachkonto,
			@WebParam(name = "recId", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") String recId);

	/**
	 * 
	 * @param sachkonto
	 * @param filter
	 * @param bookmarkKey
	 * @param setSize
	 * @return returns de.ixnovo.info.web19.OPSachposten.
	 *         OPSachpostenList
	 */
	@WebMethod(operationName = "ReadMultiple", action = "urn:microsoft-dynamics-schemas/page/opsachposten:ReadMultiple")
	@WebResult(name = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten")
	@RequestWrapper(localName = "ReadMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.ReadMultiple")
	@ResponseWrapper(localName = "ReadMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.ReadMultipleResult")
	public OPSachpostenList readMultiple(@WebParam(name = "Sachkonto", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") String sachkonto,
			@WebParam(name = "filter", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") List<OPSachpostenFilter> filter,
			@WebParam(name = "bookmarkKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") String bookmarkKey,
			@WebParam(name = "setSize", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") int setSize);

	/**
	 * 
	 * @param key
	 * @return returns boolean
	 */
	@WebMethod(operationName = "IsUpdated", action = "urn:microsoft-dynamics-schemas/page/opsachposten:IsUpdated")
	@WebResult(name = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten")
	@RequestWrapper(localName = "IsUpdated", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.IsUpdated")
	@ResponseWrapper(localName = "IsUpdated_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.IsUpdatedResult")
	public boolean isUpdated(@WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") java.lang.String key);

	/**
	 * 
	 * @param key
	 * @return returns java.lang.String
	 */
	@WebMethod(operationName = "GetRecIdFromKey", action = "urn:microsoft-dynamics-schemas/page/opsachposten:GetRecIdFromKey")
	@WebResult(name = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten")
	@RequestWrapper(localName = "GetRecIdFromKey", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.GetRecIdFromKey")
	@ResponseWrapper(localName = "GetRecIdFromKey_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.GetRecIdFromKeyResult")
	public String getRecIdFromKey(@WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") String key);

	/**
	 * 
	 * @param sachkonto
	 * @param opSachposten
	 */
	@WebMethod(operationName = "Create", action = "urn:microsoft-dynamics-schemas/page/opsachposten:Create")
	@RequestWrapper(localName = "Create", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.Create")
	@ResponseWrapper(localName = "Create_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.CreateResult")
	public void create(@WebParam(name = "Sachkonto", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") String sachkonto,
			@WebParam(name = "OPSachposten", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", mode = WebParam.Mode.INOUT) Holder<OPSachposten> opSachposten);

	/**
	 * 
	 * @param sachkonto
	 * @param opSachpostenList
	 */
	@WebMethod(operationName = "CreateMultiple", action = "urn:microsoft-dynamics-schemas/page/opsachposten:CreateMultiple")
	@RequestWrapper(localName = "CreateMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.CreateMultiple")
	@ResponseWrapper(localName = "CreateMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.CreateMultipleResult")
	public void createMultiple(@WebParam(name = "Sachkonto", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") String sachkonto,
			@WebParam(name = "OPSachposten_List", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", mode = WebParam.Mode.INOUT) Holder<OPSachpostenList> opSachpostenList);

	/**
	 * 
	 * @param sachkonto
	 * @param opSachposten
	 */
	@WebMethod(operationName = "Update", action = "urn:microsoft-dynamics-schemas/page/opsachposten:Update")
	@RequestWrapper(localName = "Update", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.Update")
	@ResponseWrapper(localName = "Update_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.UpdateResult")
	public void update(@WebParam(name = "Sachkonto", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") String sachkonto,
			@WebParam(name = "OPSachposten", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", mode = WebParam.Mode.INOUT) Holder<OPSachposten> opSachposten);

	/**
	 * 
	 * @param sachkonto
	 * @param opSachpostenList
	 */
	@WebMethod(operationName = "UpdateMultiple", action = "urn:microsoft-dynamics-schemas/page/opsachposten:UpdateMultiple")
	@RequestWrapper(localName = "UpdateMultiple", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.UpdateMultiple")
	@ResponseWrapper(localName = "UpdateMultiple_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.UpdateMultipleResult")
	public void updateMultiple(@WebParam(name = "Sachkonto", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") String sachkonto,
			@WebParam(name = "OPSachposten_List", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", mode = WebParam.Mode.INOUT) Holder<OPSachpostenList> opSachpostenList);

	/**
	 * 
	 * @param sachkonto
	 * @param key
	 * @return returns boolean
	 */
	@WebMethod(operationName = "Delete", action = "urn:microsoft-dynamics-schemas/page/opsachposten:Delete")
	@WebResult(name = "Delete_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten")
	@RequestWrapper(localName = "Delete", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.Delete")
	@ResponseWrapper(localName = "Delete_Result", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten", className = "de.ixnovo.info.web19.OPSachposten.DeleteResult")
	public boolean delete(@WebParam(name = "Sachkonto", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") String sachkonto,
			@WebParam(name = "Key", targetNamespace = "urn:microsoft-dynamics-schemas/page/opsachposten") String key);

}
