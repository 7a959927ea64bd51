package de.ixnovo.info.web.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für Kostentraeger_List complex type.
 * <p>
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>
 * &lt;complexType name="Kostentraeger_List">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Kostentraeger" type="{urn:microsoft-dynamics-schemas/page/kostentraeger}Kostentraeger" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Kostentraeger_List", propOrder = {
    "kostentraeger"
})
public class KostentraegerList {

    // Required with maxOccurs unbounded, so the schema expects at least one entry, yet the list
    // may be empty or null locally.
    @XmlElement(name = "Kostentraeger", required = true)
    protected List<Kostentraeger> kostentraeger;

    /**
     * Gets the value of the kostentraeger property.
     *
     * <p>
     * Diese Accessor-Methode gibt eine tatsächliche Referenz zu einer lebenden Liste zu der Eigenschaft zu. Jede Modifikation, die auf der zugreifbaren zurückgegebenen Liste gemacht wird, wirkt sich auf der kommenden Liste in der JAX-WS RI-Implementation aus (und trägt so zum Mitteilungswerkzeug: Die kommende Liste wird von der zurückgebrachten Liste geliefert).
     * <p>
     * Zum Beispiel, um einen neuen Artikel ans Liste anzuhängen, führt man den folgenden Code aus:
     *
     * <pre>
     * getKostentraeger().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objekte der folgenden Art werden für die Liste erlaubt:
     * {@link Kostentraeger }
     *
     *
     */
    public List<Kostentraeger> getKostentraeger() {
        // Created lazily, so the getter never returns null and callers add to the returned live
        // list instead of setting one.
        if (kostentraeger == null) {
            kostentraeger = new ArrayList<>();
        }
        return this.kostentraeger;
    }

}
