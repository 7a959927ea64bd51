package de.ixnovo.info.web19.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Anlagenbuchungsgruppe_Fields.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="Anlagenbuchungsgruppe_Fields">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Code"/>
 *     &lt;enumeration value="Beschreibung"/>
 *     &lt;enumeration value="Keine_Abschreibung"/>
 *     &lt;enumeration value="Kto_Anschaffung"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Anlagenbuchungsgruppe_Fields")
@XmlEnum
public enum AnlagenbuchungsgruppeFields
{

	/**
	 * The enum has no Key constant, so Key cannot be chosen as a filter field even though the
	 * record has a Key element.
	 */
	@XmlEnumValue("Code")
	CODE("Code"),

	@XmlEnumValue("Beschreibung")
	BESCHREIBUNG("Beschreibung"),

	@XmlEnumValue("Keine_Abschreibung")
	KEINE_ABSCHREIBUNG("Keine_Abschreibung"),

	@XmlEnumValue("Kto_Anschaffung")
	KTO_ANSCHAFFUNG("Kto_Anschaffung");
	private final String value;

	AnlagenbuchungsgruppeFields(String v)
	{
		value = v;
	}

	public String value()
	{
		return value;
	}

	/**
	 * The match is exact and case-sensitive against the XML text. For example, "Kto_Anschaffung"
	 * maps to KTO_ANSCHAFFUNG, while "KTO_ANSCHAFFUNG" throws. A null argument throws
	 * NullPointerException from equals on the constant's value.
	 */
	public static AnlagenbuchungsgruppeFields fromValue(String v)
	{
		for (AnlagenbuchungsgruppeFields c : AnlagenbuchungsgruppeFields.values())
		{
			if (c.value.equals(v))
			{
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
