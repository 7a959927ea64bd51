package de.ixnovo.info.web.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for ReadByRecId.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"anlagenbuchungsgruppe"
})
@XmlRootElement(name = "ReadByRecId_Result")
public class ReadByRecIdResult {

	// Null when the response holds no record element.
	@XmlElement(name = "Anlagenbuchungsgruppe")
	protected Anlagenbuchungsgruppe anlagenbuchungsgruppe;

	/**
	 * Gets the value of the anlagenbuchungsgruppe property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Anlagenbuchungsgruppe }
	 *     
	 */
	public Anlagenbuchungsgruppe getAnlagenbuchungsgruppe() {
		return anlagenbuchungsgruppe;
	}

	/**
	 * Sets the value of the anlagenbuchungsgruppe property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Anlagenbuchungsgruppe }
	 *     
	 */
	public void setAnlagenbuchungsgruppe(Anlagenbuchungsgruppe value) {
		this.anlagenbuchungsgruppe = value;
	}
}
