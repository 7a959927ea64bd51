package de.ixnovo.info.web19.Anlagensachgruppe;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Anlagensachgruppe_Fields.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>{@code
 * <simpleType name="Anlagensachgruppe_Fields">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="Code"/>
 *     <enumeration value="Name"/>
 *   </restriction>
 * </simpleType>
 * }</pre>
 *
 */
@XmlType(name = "Anlagensachgruppe_Fields")
@XmlEnum
public enum AnlagensachgruppeFields {

    /**
     * The XML value is matched case-sensitively, so "code" would not map here.
     */
    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Name")
    NAME("Name");
    private final String value;

    AnlagensachgruppeFields(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Looks up the constant whose XML value equals v, e.g. "Name" gives NAME.
     */
    public static AnlagensachgruppeFields fromValue(String v) {
        for (AnlagensachgruppeFields c: AnlagensachgruppeFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // An unknown or null value ends here rather than yielding null, so callers must catch this
        // or pass a listed value.
        throw new IllegalArgumentException(v);
    }

}
