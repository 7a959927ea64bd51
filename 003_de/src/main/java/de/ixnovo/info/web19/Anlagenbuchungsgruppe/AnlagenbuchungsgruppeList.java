package de.ixnovo.info.web19.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java-Klasse für Anlagenbuchungsgruppe_List complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Anlagenbuchungsgruppe_List">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Anlagenbuchungsgruppe" type="{urn:microsoft-dynamics-schemas/page/anlagenbuchungsgruppe}Anlagenbuchungsgruppe" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenbuchungsgruppe_List", propOrder =
{
		"anlagenbuchungsgruppe"
})
public class AnlagenbuchungsgruppeList
{

	// This field is required with maxOccurs unbounded, so a valid message holds at least one
	// entry. The list is exposed only through the live getter, and callers add items to that list
	// directly.
	@XmlElement(name = "Anlagenbuchungsgruppe", required = true)
	protected List<Anlagenbuchungsgruppe> anlagenbuchungsgruppe;

	/**
	 * Gets the value of the anlagenbuchungsgruppe property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the anlagenbuchungsgruppe property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAnlagenbuchungsgruppe().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Anlagenbuchungsgruppe }
	 * 
	 * 
	 * @return the value of the anlagenbuchungsgruppe property.
	 */
	public List<Anlagenbuchungsgruppe> getAnlagenbuchungsgruppe()
	{
		// The list is created lazily on first access, so this getter never returns null. An
		// unmarshalled message with no Anlagenbuchungsgruppe elements therefore yields an empty
		// list rather than null.
		if (anlagenbuchungsgruppe == null)
		{
			anlagenbuchungsgruppe = new ArrayList<Anlagenbuchungsgruppe>();
		}
		return anlagenbuchungsgruppe;
	}

}
