package de.ixnovo.DataItems;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal field of {@code len} digits with {@code scale} decimals.
 */
public class B2DataElementDecimalItem extends B2DataElementNumericItem {

    private static final long serialVersionUID = 1L;

    private BigDecimal content = BigDecimal.ZERO;
    /** Rounding kind given by the callers; the value is kept to scale with half-up rounding. */
    protected int rounding;

    public B2DataElementDecimalItem(int len, int scale, int rounding) {
        this(len, scale, rounding, true, false);
    }

    public B2DataElementDecimalItem(int len, int scale, int rounding, boolean signed, boolean blankWhenZero) {
        super(len, scale, signed, blankWhenZero);
        this.rounding = rounding;
    }

    public B2DataElementDecimalItem(int len, int scale, int rounding, boolean signed, boolean blankWhenZero,
            boolean thousandSeparator) {
        this(len, scale, rounding, signed, blankWhenZero);
        this.thousandSeparator = thousandSeparator;
    }

    public BigDecimal getContent() {
        return content;
    }

    public void setContent(BigDecimal value) {
        setDecimal(value == null ? BigDecimal.ZERO : value);
    }

    public void setContent(long value) {
        setDecimal(BigDecimal.valueOf(value));
    }

    public void setContent(double value) {
        setDecimal(BigDecimal.valueOf(value));
    }

    /** Shows the value with {@code decimals} decimals, rounded; the value itself stays. */
    public void setPresentationLength(int length, int decimals) {
        presentationScale = decimals;
    }

    @Override
    protected BigDecimal getDecimal() {
        return content;
    }

    @Override
    protected void setDecimal(BigDecimal value) {
        content = value.setScale(scale, RoundingMode.HALF_UP);
    }
}
