/*
 * Lists the element names a KostentraegerFilter can target, with each constant carrying the exact
 * text written to XML; fromValue maps that text back to a constant. Key is not among the seven
 * constants, so a filter cannot name it.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Kostentraeger_Fields")
@XmlEnum
public enum KostentraegerFields {

    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Name")
    NAME("Name"),
    @XmlEnumValue("Dimensionswertart")
    DIMENSIONSWERTART("Dimensionswertart"),
    @XmlEnumValue("Zusammenzählung")
    ZUSAMMENZÄHLUNG("Zusammenzählung"),
    @XmlEnumValue("Inaktiv")
    INAKTIV("Inaktiv"),
    @XmlEnumValue("Gültig_ab")
    GÜLTIG_AB("Gültig_ab"),
    @XmlEnumValue("Gültig_bis")
    GÜLTIG_BIS("Gültig_bis");
    private final String value;

    KostentraegerFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup over the seven constants: "Gültig_ab" returns GÜLTIG_AB, but any
     * unknown string throws IllegalArgumentException with the input as its message.
     */
    public static KostentraegerFields fromValue(String v) {
        for (KostentraegerFields c: KostentraegerFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
