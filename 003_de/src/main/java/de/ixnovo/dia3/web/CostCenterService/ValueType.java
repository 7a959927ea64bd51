package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für ValueType. The type of an AddedField, naming which of its value elements (StringValue, IntValue, DecimalValue,
 * DateTimeValue) holds the value.
 */
@XmlType(name = "ValueType", namespace = "http://schemas.datacontract.org/2004/07/de.ixnovo.DASS3.Common.BO")
@XmlEnum
public enum ValueType {

    @XmlEnumValue("String")
    STRING("String"),
    @XmlEnumValue("Int")
    INT("Int"),
    @XmlEnumValue("Decimal")
    DECIMAL("Decimal"),
    @XmlEnumValue("DateTime")
    DATE_TIME("DateTime");
    private final String value;

    ValueType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ValueType fromValue(String v) {
        for (ValueType c: ValueType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
