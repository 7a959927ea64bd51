package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für anonymous complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="OPSachposten_List" type="{urn:microsoft-dynamics-schemas/page/opsachposten}OPSachposten_List"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "opSachpostenList" })
@XmlRootElement(name = "CreateMultiple_Result")
public class CreateMultipleResult {

	// This wraps the list that comes back after CreateMultiple. Through the port's INOUT Holder,
	// the caller sees this list in place of the one it sent.
	@XmlElement(name = "OPSachposten_List", required = true)
	protected OPSachpostenList opSachpostenList;

	/**
	 * Ruft den Wert der opSachpostenList-Eigenschaft ab.
	 * 
	 * @return possible object is {@link OPSachpostenList }
	 * 
	 */
	public OPSachpostenList getOPSachpostenList() {
		return opSachpostenList;
	}

	/**
	 * Legt den Wert der opSachpostenList-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link OPSachpostenList }
	 * 
	 */
	public void setOPSachpostenList(OPSachpostenList value) {
		this.opSachpostenList = value;
	}

}
