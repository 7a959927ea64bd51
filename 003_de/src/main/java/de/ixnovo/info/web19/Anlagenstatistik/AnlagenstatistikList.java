package de.ixnovo.info.web19.Anlagenstatistik;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java-Klasse für Anlagenstatistik_List complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Anlagenstatistik_List"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Anlagenstatistik" type="Anlagenstatistik" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenstatistik_List", propOrder = { "anlagenstatistik" })
public class AnlagenstatistikList {

	// The schema requires at least one item (maxOccurs="unbounded", with the default minOccurs of
	// 1). The Java list is never checked for that, so an empty list marshals as no elements at
	// all.
	@XmlElement(name = "Anlagenstatistik", required = true)
	protected List<Anlagenstatistik> anlagenstatistik;

	/**
	 * Gets the value of the anlagenstatistik property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the anlagenstatistik property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAnlagenstatistik().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Anlagenstatistik }
	 * 
	 * 
	 */
	public List<Anlagenstatistik> getAnlagenstatistik() {
		// The list is created lazily on first access. This is why the getter never returns null,
		// even for an object built with no items.
		if (anlagenstatistik == null) {
			anlagenstatistik = new ArrayList<Anlagenstatistik>();
		}
		// Returns the live list, not a copy. Adding to or removing from it changes what gets
		// marshalled, and there is no setter to replace it.
		return this.anlagenstatistik;
	}

}
