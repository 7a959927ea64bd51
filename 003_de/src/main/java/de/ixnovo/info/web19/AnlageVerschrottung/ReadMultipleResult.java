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
 *         &lt;element name="ReadMultiple_Result" type="{urn:microsoft-dynamics-schemas/page/anlageverschrottung}AnlageVerschrottung_List" minOccurs="0"/>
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
		"readMultipleResult" })
@XmlRootElement(name = "ReadMultiple_Result")
public class ReadMultipleResult
{

	// The element name matches the root element name, so the response nests ReadMultiple_Result
	// inside ReadMultiple_Result. The element is optional, so null is possible when nothing is
	// returned.
	@XmlElement(name = "ReadMultiple_Result")
	protected AnlageVerschrottungList readMultipleResult;

	/**
	 * Ruft den Wert der readMultipleResult-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AnlageVerschrottungList }
	 * 
	 */
	public AnlageVerschrottungList getReadMultipleResult()
	{
		return readMultipleResult;
	}

	/**
	 * Legt den Wert der readMultipleResult-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link AnlageVerschrottungList }
	 * 
	 */
	public void setReadMultipleResult(AnlageVerschrottungList value)
	{
		this.readMultipleResult = value;
	}

}
