package de.ixnovo.info.web19.Kostenstelle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java-Klasse für Kostenstelle_List complex type.
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten
 * ist.
 * 
 * <pre>
 * &lt;complexType name="Kostenstelle_List"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Kostenstelle" type="{urn:microsoft-dynamics-schemas/page/kostenstelle}Kostenstelle" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Kostenstelle_List", propOrder =
{
    "kostenstelle"
})
public class KostenstelleList
{

    // The element is required with maxOccurs unbounded, and there is no setter; callers fill the
    // list through the getter.
    @XmlElement(name = "Kostenstelle", required = true)
    protected List<Kostenstelle> kostenstelle;

    /**
     * Gets the value of the kostenstelle property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the kostenstelle property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getKostenstelle().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Kostenstelle }
     * 
     * 
     */
    public List<Kostenstelle> getKostenstelle()
    {
        // The list is created on first access, so the getter never returns null and an empty
        // result reads as an empty list.
        if (kostenstelle == null)
        {
            kostenstelle = new ArrayList<Kostenstelle>();
        }
        return this.kostenstelle;
    }

}
