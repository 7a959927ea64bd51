package de.ixnovo.info.web.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One filter condition; a request carries a list of these, one per field restriction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenbuchungsgruppe_Filter", propOrder = {
	"field",
	"criteria"
})
public class AnlagenbuchungsgruppeFilter {

	// Serialized as the enum's wire name, for example KEINE_ABSCHREIBUNG becomes
	// "Keine_Abschreibung".
	@XmlElement(name = "Field", required = true)
	@XmlSchemaType(name = "string")
	protected AnlagenbuchungsgruppeFields field;
	// The criteria text is passed to the service unchanged; required means the element is always
	// written, even when the value is empty.
	@XmlElement(name = "Criteria", required = true)
	protected String criteria;

	/**
	 * Gets the value of the field property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link AnlagenbuchungsgruppeFields }
	 *     
	 */
	public AnlagenbuchungsgruppeFields getField() {
		return field;
	}

	/**
	 * Sets the value of the field property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link AnlagenbuchungsgruppeFields }
	 *     
	 */
	public void setField(AnlagenbuchungsgruppeFields value) {
		this.field = value;
	}

	/**
	 * Gets the value of the criteria property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCriteria() {
		return criteria;
	}

	/**
	 * Sets the value of the criteria property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCriteria(String value) {
		this.criteria = value;
	}
}
