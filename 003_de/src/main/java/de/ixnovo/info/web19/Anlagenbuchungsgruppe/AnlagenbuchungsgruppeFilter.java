package de.ixnovo.info.web19.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Anlagenbuchungsgruppe_Filter complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Anlagenbuchungsgruppe_Filter">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Field" type="{urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe}Anlagenbuchungsgruppe_Fields"/>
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
@XmlType(name = "Anlagenbuchungsgruppe_Filter", propOrder =
{
		"field",
		"criteria"
})
public class AnlagenbuchungsgruppeFilter
{

	// Field is written as a plain schema string, using the enum's XmlEnumValue text rather than
	// the Java constant name. Both Field and Criteria are required.
	@XmlElement(name = "Field", required = true)
	@XmlSchemaType(name = "string")
	protected AnlagenbuchungsgruppeFields field;
	@XmlElement(name = "Criteria", required = true)
	protected String criteria;

	/**
	 * Ruft den Wert der field-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AnlagenbuchungsgruppeFields }
	 * 
	 */
	public AnlagenbuchungsgruppeFields getField()
	{
		return field;
	}

	/**
	 * Legt den Wert der field-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link AnlagenbuchungsgruppeFields }
	 * 
	 */
	public void setField(AnlagenbuchungsgruppeFields value)
	{
		this.field = value;
	}

	/**
	 * Ruft den Wert der criteria-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCriteria()
	{
		return criteria;
	}

	/**
	 * Legt den Wert der criteria-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCriteria(String value)
	{
		this.criteria = value;
	}

}
