package de.ixnovo.info.web19.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for Anlagensachgruppe_List complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>{@code
 * <complexType name="Anlagensachgruppe_List">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="{urn:microsoft-dynamics-schemas/page/anlagensachgruppe}Anlagensachgruppe" maxOccurs="unbounded"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Anlagensachgruppe_List", propOrder = {
    "anlagensachgruppe"
})
public class AnlagensachgruppeList {

    @XmlElement(name = "Anlagensachgruppe", required = true)
    protected List<Anlagensachgruppe> anlagensachgruppe;

    /**
     * Gets the value of the anlagensachgruppe property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the anlagensachgruppe property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getAnlagensachgruppe().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Anlagensachgruppe }
     *
     *
     * @return
     *     The value of the anlagensachgruppe property.
     */
    public List<Anlagensachgruppe> getAnlagensachgruppe() {
        // The list is created on first access, so this getter never returns null, even after
        // unmarshalling a response with no items.
        if (anlagensachgruppe == null) {
            anlagensachgruppe = new ArrayList<Anlagensachgruppe>();
        }
        // The live list is returned, so adding to it or clearing it changes this object directly;
        // there is no setter.
        return this.anlagensachgruppe;
    }

}
