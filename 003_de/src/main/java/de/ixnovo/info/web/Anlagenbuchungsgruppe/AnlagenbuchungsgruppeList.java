package de.ixnovo.info.web.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for the records returned by ReadMultiple.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagenbuchungsgruppe_List", propOrder = {
	"anlagenbuchungsgruppe"
})
public class AnlagenbuchungsgruppeList {

	// The list is never replaced from outside; callers add to or read from the live list returned
	// by the getter.
	@XmlElement(name = "Anlagenbuchungsgruppe", required = true)
	protected List<Anlagenbuchungsgruppe> anlagenbuchungsgruppe;

	/**
	 * Gets the value of the anlagenbuchungsgruppe property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the anlagenbuchungsgruppe property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAnlagenbuchungsgruppe().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Anlagenbuchungsgruppe }
	 * 
	 * 
	 */
	public List<Anlagenbuchungsgruppe> getAnlagenbuchungsgruppe() {
		// Created lazily, so the getter never returns null, and an empty response yields an empty
		// list.
		if (anlagenbuchungsgruppe == null) {
			anlagenbuchungsgruppe = new ArrayList<Anlagenbuchungsgruppe>();
		}
		return this.anlagenbuchungsgruppe;
	}
}
