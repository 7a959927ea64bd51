package de.ixnovo.info.web.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-class for Anlagenstandort_Fields.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="Anlagenstandort_Fields"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="Code"/&gt;
 *     &lt;enumeration value="Name"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "Anlagenstandort_Fields")
@XmlEnum
public enum AnlagenstandortFields {

    /**
     * The string in each XmlEnumValue is what goes on the wire; it must stay equal to the
     * constructor argument, since fromValue matches on the latter.
     */
    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Name")
    NAME("Name");
    private final String value;

    /**
     * Holds the exact schema enumeration text, which is case-sensitive: "Code", not "CODE".
     */
    AnlagenstandortFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Reverse lookup by wire text. Matching is exact and case-sensitive, so "code" is rejected.
     */
    public static AnlagenstandortFields fromValue(String v) {
        for (AnlagenstandortFields c: AnlagenstandortFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any text outside the enumeration, and also null, ends here: null matches no constant
        // because equals is called on the constant's value.
        throw new IllegalArgumentException(v);
    }

}
