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
 *         &lt;element name="OPSachposten" type="{urn:microsoft-dynamics-schemas/page/opsachposten}OPSachposten"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "opSachposten" })
@XmlRootElement(name = "Create_Result")
public class CreateResult {

	// This is the record returned after Create. The port copies it into the caller's Holder,
	// replacing the object that was passed in.
	@XmlElement(name = "OPSachposten", required = true)
	protected OPSachposten opSachposten;

	/**
	 * Ruft den Wert der opSachposten-Eigenschaft ab.
	 * 
	 * @return possible object is {@link OPSachposten }
	 * 
	 */
	public OPSachposten getOPSachposten() {
		return opSachposten;
	}

	/**
	 * Legt den Wert der opSachposten-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link OPSachposten }
	 * 
	 */
	public void setOPSachposten(OPSachposten value) {
		this.opSachposten = value;
	}

}
