package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Anlagenstatistik_Filter complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Anlagenstatistik_Filter"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Field" type="Anlagenstatistik_Fields"/&gt;
 *         &lt;element name="Criteria" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenstatistik_Filter", propOrder = { "field", "criteria" })
public class AnlagenstatistikFilter {

	// Field is required in the schema. The Java field can still be null if the setter is never
	// called, and JAXB does not reject that when marshalling unless schema validation is enabled.
	@XmlElement(name = "Field", required = true)
	@XmlSchemaType(name = "string")
	protected AnlagenstatistikFields field;
	// Criteria is a free string with no parsing or checking in this class. It is passed on exactly
	// as set.
	@XmlElement(name = "Criteria", required = true)
	protected String criteria;

	/**
	 * Ruft den Wert der field-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AnlagenstatistikFields }
	 * 
	 */
	public AnlagenstatistikFields getField() {
		// May be null if the element was missing or held a value that no constant matches.
		return field;
	}

	/**
	 * Legt den Wert der field-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link AnlagenstatistikFields }
	 * 
	 */
	public void setField(AnlagenstatistikFields value) {
		// Null is accepted here even though the schema requires the element.
		this.field = value;
	}

	/**
	 * Ruft den Wert der criteria-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCriteria() {
		// May be null. An empty string is a separate value from null.
		return criteria;
	}

	/**
	 * Legt den Wert der criteria-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCriteria(String value) {
		this.criteria = value;
	}

}
