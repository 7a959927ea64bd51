package de.ixnovo.info.web.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse f√ºr Anlagensachgruppe_List complex type.
 * <p>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <p>
 * <pre>
 * &lt;complexType name="Anlagensachgruppe_List">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Anlagensachgruppe" type="{urn:microsoft-dynamics-schemas/page/anlagensachgruppe}Anlagensachgruppe" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * <p>
 * <p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagensachgruppe_List", propOrder = {"anlagensachgruppe"})
public class AnlagensachgruppeList {

    // The element may repeat without bound; the list is created lazily and there is no setter, so
    // callers add items through the getter.
    @XmlElement(name = "Anlagensachgruppe", required = true)
    protected List<Anlagensachgruppe> anlagensachgruppe;

    /**
     * Gets the value of the anlagensachgruppe property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAnlagensachgruppe().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Anlagensachgruppe }
     */
    public List<Anlagensachgruppe> getAnlagensachgruppe() {
        // Lazy creation means the getter never returns null, even when no items were received, so
        // an empty result reads as an empty list.
        if (anlagensachgruppe == null) {
            anlagensachgruppe = new ArrayList<Anlagensachgruppe>();
        }
        return this.anlagensachgruppe;
    }

}
