package de.ixnovo.DataItems;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Whole number field of {@code len} digits. The second argument of the long constructors is
 * not used: its callers pass a rounding code there, the decimal item's third argument.
 */
public class B2DataElementIntegerItem extends B2DataElementNumericItem {

    private static final long serialVersionUID = 1L;

    private int content;

    public B2DataElementIntegerItem(int len) {
        this(len, 0, true, false);
    }

    public B2DataElementIntegerItem(int len, int scale, boolean signed, boolean blankWhenZero) {
        super(len, 0, signed, blankWhenZero);
    }

    public B2DataElementIntegerItem(int len, int scale, boolean signed, boolean blankWhenZero,
            boolean thousandSeparator) {
        this(len, scale, signed, blankWhenZero);
        this.thousandSeparator = thousandSeparator;
    }

    public int getContent() {
        return content;
    }

    public void setContent(int value) {
        content = value;
    }

    @Override
    protected BigDecimal getDecimal() {
        return BigDecimal.valueOf(content);
    }

    @Override
    protected void setDecimal(BigDecimal value) {
        content = value.setScale(0, RoundingMode.HALF_UP).intValue();
    }

    @Override
    public Object toDbValue() {
        return content;
    }

    @Override
    public void fromDbValue(java.sql.ResultSet rs, int column) throws java.sql.SQLException {
        content = rs.getInt(column);
    }
}
