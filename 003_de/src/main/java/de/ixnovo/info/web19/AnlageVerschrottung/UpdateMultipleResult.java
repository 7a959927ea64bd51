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
 *         &lt;element name="AnlageVerschrottung_List" type="{urn:microsoft-dynamics-schemas/page/anlageverschrottung}AnlageVerschrottung_List"/>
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
		"anlageVerschrottungList" })
@XmlRootElement(name = "UpdateMultiple_Result")
public class UpdateMultipleResult
{

	// The element is required, so the response carries the list of updated records back.
	@XmlElement(name = "AnlageVerschrottung_List", required = true)
	protected AnlageVerschrottungList anlageVerschrottungList;

	/**
	 * Ruft den Wert der anlageVerschrottungList-Eigenschaft ab.
	 * 
	 * @return possible object is {@link AnlageVerschrottungList }
	 * 
	 */
	public AnlageVerschrottungList getAnlageVerschrottungList()
	{
		return anlageVerschrottungList;
	}

	/**
	 * Legt den Wert der anlageVerschrottungList-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link AnlageVerschrottungList }
	 * 
	 */
	public void setAnlageVerschrottungList(AnlageVerschrottungList value)
	{
		this.anlageVerschrottungList = value;
	}

}
