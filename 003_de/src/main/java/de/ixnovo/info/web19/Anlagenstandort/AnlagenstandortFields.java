package de.ixnovo.info.web19.Anlagenstandort;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Anlagenstandort_Fields.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * {@code
 * <simpleType name="Anlagenstandort_Fields">
 *   <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     <enumeration value="Code"/>
 *     <enumeration value="Name"/>
 *   </restriction>
 * </simpleType>
 * }
 * </pre>
 * 
 */
@XmlType(name = "Anlagenstandort_Fields")
@XmlEnum
public enum AnlagenstandortFields {

    /**
     * The XML text must match the schema enumeration exactly, including case, or unmarshalling
     * fails.
     */
    @XmlEnumValue("Code")
    CODE("Code"),
    @XmlEnumValue("Name")
    NAME("Name");
    /**
     * This holds the exact schema string, which can differ from the constant's name.
     */
    private final String value;

    AnlagenstandortFields(String v) {
        value = v;
    }

    /**
     * Returns the schema spelling, for example "Code" for CODE, not the Java name.
     */
    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive, so "code" is rejected; null also reaches the
     * exception, because equals on null is false.
     */
    public static AnlagenstandortFields fromValue(String v) {
        for (AnlagenstandortFields c: AnlagenstandortFields.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
