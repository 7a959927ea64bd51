package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für OPSachposten_Filter complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="OPSachposten_Filter">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Field" type="{urn:microsoft-dynamics-schemas/page/opsachposten}OPSachposten_Fields"/>
 *         &lt;element name="Criteria" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OPSachposten_Filter", propOrder = { "field", "criteria" })
public class OPSachpostenFilter {

	// Field picks the column to filter on, and this element has to come before Criteria.
	@XmlElement(name = "Field", required = true)
	@XmlSchemaType(name = "string")
	protected OPSachpostenFields field;
	// Criteria is passed on as a plain string. Its filter syntax is not checked here.
	@XmlElement(name = "Criteria", required = true)
	protected String criteria;

	/**
	 * Ruft den Wert der field-Eigenschaft ab.
	 * 
	 * @return possible object is {@link OPSachpostenFields }
	 * 
	 */
	public OPSachpostenFields getField() {
		return field;
	}

	/**
	 * Legt den Wert der field-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link OPSachpostenFields }
	 * 
	 */
	public void setField(OPSachpostenFields value) {
		this.field = value;
	}

	/**
	 * Ruft den Wert der criteria-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCriteria() {
		return criteria;
	}

	/**
	 * Legt den Wert der criteria-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCriteria(String value) {
		this.criteria = value;
	}

}
