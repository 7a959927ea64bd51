package de.ixnovo.info.web19.SystemService;

import jakarta.jws.WebMethod;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

/**
 * The system service of the server: lists the companies (Mandanten) it holds.
 */
@WebService(name = "SystemService_Port", targetNamespace = "urn:microsoft-dynamics-schemas/nav/system/")
@XmlSeeAlso({ObjectFactory.class})
public interface SystemServicePort {

    // The company names, in the order the server keeps them.
    @WebMethod(operationName = "Companies", action = "urn:microsoft-dynamics-schemas/nav/system/:Companies")
    @WebResult(name = "return_value", targetNamespace = "urn:microsoft-dynamics-schemas/nav/system/")
    @RequestWrapper(localName = "Companies", targetNamespace = "urn:microsoft-dynamics-schemas/nav/system/", className = "de.ixnovo.info.web19.SystemService.Companies")
    @ResponseWrapper(localName = "Companies_Result", targetNamespace = "urn:microsoft-dynamics-schemas/nav/system/", className = "de.ixnovo.info.web19.SystemService.CompaniesResult")
    public List<String> companies();

}
