/*
 * A data record bound by JAXB through field access to the Kostentraeger schema type. The propOrder
 * list fixes the order of child elements when marshalling, and element names such as Gültig_ab
 * differ from the Java field names. It travels as the payload of the Read, ReadByRecId and
 * ReadMultiple results. Every field has an object type, so an element missing from a response
 * stays null.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Kostentraeger", propOrder = {
    "key",
    "code",
    "name",
    "dimensionswertart",
    "zusammenzählung",
    "inaktiv",
    "gültigAb",
    "gültigBis"
})
public class Kostentraeger {

    // Key is distinct from Code: Code is what Read looks up, while Key is what IsUpdated and
    // GetRecIdFromKey take.
    @XmlElement(name = "Key")
    protected String key;
    @XmlElement(name = "Code")
    protected String code;
    @XmlElement(name = "Name")
    protected String name;
    // Written as an xs:string using the enum's XmlEnumValue names, such as "Begin_Total" for
    // BEGIN_TOTAL.
    @XmlElement(name = "Dimensionswertart")
    @XmlSchemaType(name = "string")
    protected Dimensionswertart dimensionswertart;
    @XmlElement(name = "Zusammenzählung")
    protected String zusammenzählung;
    // Boxed Boolean, so three states remain: true, false, and null when the element was absent.
    @XmlElement(name = "Inaktiv")
    protected Boolean inaktiv;
    // Declared as xs:date and left null when the Gültig_ab element is missing; Gültig_bis below
    // behaves the same way.
    @XmlElement(name = "Gültig_ab")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar gültigAb;
    @XmlElement(name = "Gültig_bis")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar gültigBis;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Dimensionswertart getDimensionswertart() {
        return dimensionswertart;
    }

    public void setDimensionswertart(Dimensionswertart value) {
        this.dimensionswertart = value;
    }

    public String getZusammenzählung() {
        return zusammenzählung;
    }

    public void setZusammenzählung(String value) {
        this.zusammenzählung = value;
    }

    // Returns the Boolean object itself; auto-unboxing the result into a boolean throws
    // NullPointerException when the element was absent.
    public Boolean isInaktiv() {
        return inaktiv;
    }

    public void setInaktiv(Boolean value) {
        this.inaktiv = value;
    }

    public XMLGregorianCalendar getGültigAb() {
        return gültigAb;
    }

    public void setGültigAb(XMLGregorianCalendar value) {
        this.gültigAb = value;
    }

    public XMLGregorianCalendar getGültigBis() {
        return gültigBis;
    }

    public void setGültigBis(XMLGregorianCalendar value) {
        this.gültigBis = value;
    }

}
