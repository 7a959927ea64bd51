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
 *         &lt;element name="Sachkonto" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
@XmlType(name = "", propOrder = { "sachkonto", "opSachposten" })
@XmlRootElement(name = "Create")
public class Create {

	// Sachkonto has to come before OPSachposten, as propOrder says, because the schema declares
	// them as an ordered sequence. required = true marks the element as mandatory in the schema,
	// but JAXB still marshals a null field by leaving the element out.
	@XmlElement(name = "Sachkonto", required = true)
	protected String sachkonto;
	// The element name is used exactly as written in the schema, so renaming the field in Java
	// does not change the XML.
	@XmlElement(name = "OPSachposten", required = true)
	protected OPSachposten opSachposten;

	/**
	 * Ruft den Wert der sachkonto-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSachkonto() {
		return sachkonto;
	}

	/**
	 * Legt den Wert der sachkonto-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSachkonto(String value) {
		this.sachkonto = value;
	}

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
