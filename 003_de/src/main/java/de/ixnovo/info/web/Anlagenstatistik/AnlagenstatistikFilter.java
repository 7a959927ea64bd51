package de.ixnovo.info.web.Anlagenstatistik;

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
 *         &lt;element name="Field" type="{}Anlagenstatistik_Fields"/&gt;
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

	// Required in the schema, but nothing in this class enforces it; the field can still be null
	// until it is set.
	@XmlElement(name = "Field", required = true)
	@XmlSchemaType(name = "string")
	protected AnlagenstatistikFields field;
	// The criteria string is passed on as written; this class does not parse or check it.
	@XmlElement(name = "Criteria", required = true)
	protected String criteria;

	/**
	 * Ruft den Wert der field-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AnlagenstatistikFields }
	 * 
	 */
	public AnlagenstatistikFields getField() {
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
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCriteria(String value) {
		this.criteria = value;
	}

}
