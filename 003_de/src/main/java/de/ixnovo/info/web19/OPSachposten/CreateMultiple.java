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
@XmlType(name = "", propOrder = { "sachkonto", "opSachpostenList" })
@XmlRootElement(name = "CreateMultiple")
public class CreateMultiple {

	// The order is fixed by propOrder: Sachkonto first, then OPSachposten_List. Reordering the
	// fields in Java has no effect on the XML.
	@XmlElement(name = "Sachkonto", required = true)
	protected String sachkonto;
	// The underscore in OPSachposten_List is part of the element name. It has to match the schema
	// exactly, or the element will not bind.
	@XmlElement(name = "OPSachposten_List", required = true)
	protected OPSachpostenList opSachpostenList;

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
