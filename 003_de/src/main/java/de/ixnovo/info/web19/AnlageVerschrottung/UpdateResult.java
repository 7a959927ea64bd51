package de.ixnovo.info.web19.AnlageVerschrottung;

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
 *         &lt;element name="AnlageVerschrottung" type="{urn:microsoft-dynamics-schemas/page/anlageverschrottung}AnlageVerschrottung"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 **/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{
		"anlageVerschrottung" })
@XmlRootElement(name = "Update_Result")
public class UpdateResult
{

	// The element is required, so the response carries the updated record back.
	@XmlElement(name = "AnlageVerschrottung", required = true)
	protected AnlageVerschrottung anlageVerschrottung;

	/**
	 * Ruft den Wert der anlageVerschrottung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AnlageVerschrottung }
	 * 
	 */
	public AnlageVerschrottung getAnlageVerschrottung()
	{
		return anlageVerschrottung;
	}

	/**
	 * Legt den Wert der anlageVerschrottung-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link AnlageVerschrottung }
	 * 
	 */
	public void setAnlageVerschrottung(AnlageVerschrottung value)
	{
		this.anlageVerschrottung = value;
	}

}
