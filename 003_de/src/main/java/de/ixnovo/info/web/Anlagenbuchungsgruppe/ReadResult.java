package de.ixnovo.info.web.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for Read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"anlagenbuchungsgruppe"
})
@XmlRootElement(name = "Read_Result")
public class ReadResult {

	// Null when no record came back for the Code.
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
