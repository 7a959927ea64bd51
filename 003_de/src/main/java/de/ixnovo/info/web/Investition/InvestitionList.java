package de.ixnovo.info.web.Investition;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für Investition_List complex type.
 *
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>
 * &lt;complexType name="Investition_List">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Investition" type="{urn:microsoft-dynamics-schemas/page/investition}Investition" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "Investition_List", propOrder = {"investition"})
public class InvestitionList {

	// The schema has maxOccurs unbounded with no minOccurs, so at least one element is expected,
	// yet an empty list still marshals to nothing.
	@XmlElement(name = "Investition", required = true)
	protected List<Investition> investition;

	/**
	 * Gets the value of the investition property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the investition property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getInvestition().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Investition }
	 * 
	 * 
	 */
	public List<Investition> getInvestition() {
		// The list is created lazily, so the getter never returns null, even when the response
		// held no entries. Callers add to this live list, since there is no setter.
		if (investition == null) {
			investition = new ArrayList<Investition>();
		}
		return this.investition;
	}

}
