package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java-Klasse für OPSachposten_List complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="OPSachposten_List">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="OPSachposten" type="{urn:microsoft-dynamics-schemas/page/opsachposten}OPSachposten" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OPSachposten_List", propOrder = { "opSachposten" })
public class OPSachpostenList {

	// The list can be empty in Java even though the schema wants at least one OPSachposten
	// (maxOccurs unbounded, required).
	@XmlElement(name = "OPSachposten", required = true)
	protected List<OPSachposten> opSachposten;

	/**
	 * Gets the value of the opSachposten property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the opSachposten property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getOPSachposten().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OPSachposten }
	 * 
	 * 
	 */
	public List<OPSachposten> getOPSachposten() {
		// The list is created lazily, so the getter never returns null, and callers add to it
		// directly because there is no setter.
		if (opSachposten == null) {
			opSachposten = new ArrayList<OPSachposten>();
		}
		return this.opSachposten;
	}

}
