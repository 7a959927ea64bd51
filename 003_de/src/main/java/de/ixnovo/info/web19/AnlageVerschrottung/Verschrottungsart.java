package de.ixnovo.info.web19.AnlageVerschrottung;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Verschrottungsart.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="Verschrottungsart">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Verschrottung"/>
 *     &lt;enumeration value="Teilverschrottung"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Verschrottungsart")
@XmlEnum
public enum Verschrottungsart
{

	/**
	 * The XmlEnumValue text is what goes over the wire, so renaming the constant is harmless but
	 * changing this string breaks the mapping.
	 */
	@XmlEnumValue("Verschrottung")
	VERSCHROTTUNG("Verschrottung"),

	@XmlEnumValue("Teilverschrottung")
	TEILVERSCHROTTUNG("Teilverschrottung");
	private final String value;

	Verschrottungsart(String v)
	{
		value = v;
	}

	public String value()
	{
		return value;
	}

	/**
	 * The lookup compares the XML text exactly. For example, "Teilverschrottung" maps to
	 * TEILVERSCHROTTUNG, and any other spelling throws IllegalArgumentException carrying the given
	 * text.
	 */
	public static Verschrottungsart fromValue(String v)
	{
		for (Verschrottungsart c : Verschrottungsart.values())
		{
			if (c.value.equals(v))
			{
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
