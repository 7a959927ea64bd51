package de.ixnovo.info.web.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One fixed-asset posting group record as exchanged with the page service; fields map by name, not
 * through the getters, so renaming a field changes nothing on the wire but renaming an element
 * name does.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenbuchungsgruppe", propOrder = {
	"key",
	"code",
	"beschreibung",
	"keineAbschreibung",
	"ktoAnschaffung"
})
public class Anlagenbuchungsgruppe {

	// Key is not in the filter enum, so it can be read back and sent, but not filtered on.
	@XmlElement(name = "Key")
	protected String key;
	@XmlElement(name = "Code")
	protected String code;
	@XmlElement(name = "Beschreibung")
	protected String beschreibung;
	// Boxed so that an absent element stays null instead of turning into false; callers must check
	// for null before unboxing.
	@XmlElement(name = "Keine_Abschreibung")
	protected Boolean keineAbschreibung;
	@XmlElement(name = "Kto_Anschaffung")
	protected String ktoAnschaffung;

	/**
	 * Gets the value of the key property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Sets the value of the key property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setKey(String value) {
		this.key = value;
	}

	/**
	 * Gets the value of the code property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the value of the code property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCode(String value) {
		this.code = value;
	}

	/**
	 * Gets the value of the beschreibung property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getBeschreibung() {
		return beschreibung;
	}

	/**
	 * Sets the value of the beschreibung property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setBeschreibung(String value) {
		this.beschreibung = value;
	}

	/**
	 * Gets the value of the keineAbschreibung property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Boolean }
	 *     
	 */
	public Boolean isKeineAbschreibung() {
		// Null means the element was missing in the response, which is not the same as false.
		return keineAbschreibung;
	}

	/**
	 * Sets the value of the keineAbschreibung property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Boolean }
	 *     
	 */
	public void setKeineAbschreibung(Boolean value) {
		this.keineAbschreibung = value;
	}

	/**
	 * Gets the value of the ktoAnschaffung property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getKtoAnschaffung() {
		return ktoAnschaffung;
	}

	/**
	 * Sets the value of the ktoAnschaffung property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setKtoAnschaffung(String value) {
		this.ktoAnschaffung = value;
	}
}
