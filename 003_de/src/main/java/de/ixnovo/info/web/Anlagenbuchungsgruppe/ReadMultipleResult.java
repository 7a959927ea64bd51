package de.ixnovo.info.web.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Response wrapper for ReadMultiple.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"readMultipleResult"
})
@XmlRootElement(name = "ReadMultiple_Result")
public class ReadMultipleResult {

	// Null if the element is absent; the list inside is created when first accessed.
	@XmlElement(name = "ReadMultiple_Result")
	protected AnlagenbuchungsgruppeList readMultipleResult;

	/**
	 * Gets the value of the readMultipleResult property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link AnlagenbuchungsgruppeList }
	 *     
	 */
	public AnlagenbuchungsgruppeList getReadMultipleResult() {
		return readMultipleResult;
	}

	/**
	 * Sets the value of the readMultipleResult property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link AnlagenbuchungsgruppeList }
	 *     
	 */
	public void setReadMultipleResult(AnlagenbuchungsgruppeList value) {
		this.readMultipleResult = value;
	}
}
