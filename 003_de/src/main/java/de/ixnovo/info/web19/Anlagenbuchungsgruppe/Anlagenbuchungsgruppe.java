package de.ixnovo.info.web19.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Anlagenbuchungsgruppe complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Anlagenbuchungsgruppe">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Beschreibung" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Keine_Abschreibung" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="Kto_Anschaffung" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenbuchungsgruppe", propOrder =
{
		"key",
		"code",
		"beschreibung",
		"keineAbschreibung",
		"ktoAnschaffung"
})
public class Anlagenbuchungsgruppe
{

	// Every element is optional, so any of these fields can be null after unmarshalling. The
	// declaration order must stay in step with propOrder.
	@XmlElement(name = "Key")
	protected String key;
	@XmlElement(name = "Code")
	protected String code;
	@XmlElement(name = "Beschreibung")
	protected String beschreibung;
	// The wrapper type Boolean keeps "absent" distinct from false. Callers that unbox the value
	// from isKeineAbschreibung must handle null first.
	@XmlElement(name = "Keine_Abschreibung")
	protected Boolean keineAbschreibung;
	@XmlElement(name = "Kto_Anschaffung")
	protected String ktoAnschaffung;

	/**
	 * Ruft den Wert der key-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * Legt den Wert der key-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setKey(String value)
	{
		this.key = value;
	}

	/**
	 * Ruft den Wert der code-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * Legt den Wert der code-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCode(String value)
	{
		this.code = value;
	}

	/**
	 * Ruft den Wert der beschreibung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBeschreibung()
	{
		return beschreibung;
	}

	/**
	 * Legt den Wert der beschreibung-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBeschreibung(String value)
	{
		this.beschreibung = value;
	}

	/**
	 * Ruft den Wert der keineAbschreibung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isKeineAbschreibung()
	{
		return keineAbschreibung;
	}

	/**
	 * Legt den Wert der keineAbschreibung-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setKeineAbschreibung(Boolean value)
	{
		this.keineAbschreibung = value;
	}

	/**
	 * Ruft den Wert der ktoAnschaffung-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getKtoAnschaffung()
	{
		return ktoAnschaffung;
	}

	/**
	 * Legt den Wert der ktoAnschaffung-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setKtoAnschaffung(String value)
	{
		this.ktoAnschaffung = value;
	}

}
