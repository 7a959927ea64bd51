package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigDecimal;

/**
 * <p>Java class for MovementDeprType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MovementDeprType",
         propOrder = {"deprType", "amount", "active"})
public class MovementDeprType
    extends ServiceData {

    // Inherits ServiceData's elements, which are written before DeprType, Amount and Active.
    @XmlElement(name = "DeprType")
    protected String     deprType;
    // Exact decimal; use compareTo for equality regardless of scale.
    @XmlElement(name = "Amount")
    protected BigDecimal amount;
    // Wrapper Boolean keeps an absent Active as null rather than false.
    @XmlElement(name = "Active")
    protected Boolean    active;

    /**
     * Gets the value of the deprType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDeprType() {
        return deprType;
    }

    /**
     * Sets the value of the deprType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDeprType(String value) {
        this.deprType = value;
    }

    /**
     * Gets the value of the amount property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Sets the value of the amount property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setAmount(BigDecimal value) {
        this.amount = value;
    }

    /**
     * Gets the value of the active property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isActive() {
        // Null when Active was absent; unboxing it directly throws NullPointerException.
        return active;
    }

    /**
     * Sets the value of the active property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setActive(Boolean value) {
        this.active = value;
    }

}
