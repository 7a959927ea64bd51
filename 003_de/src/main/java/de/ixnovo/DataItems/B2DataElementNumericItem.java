package de.ixnovo.DataItems;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number field with {@code len} digits of which {@code scale} are decimals. On the wire it is the
 * plain number right-aligned in its length plus sign and point. The external form uses the German
 * notation (decimal comma, optional thousands points).
 */
public abstract class B2DataElementNumericItem extends B2DataElementItem {

    private static final long serialVersionUID = 1L;

    protected int scale;
    protected boolean signed;
    protected boolean blankWhenZero;
    protected boolean thousandSeparator;
    /** Decimals shown in the external form; -1: as many as the field has. */
    protected int presentationScale = -1;

    protected B2DataElementNumericItem(int len, int scale, boolean signed, boolean blankWhenZero) {
        super(len);
        this.scale = scale;
        this.signed = signed;
        this.blankWhenZero = blankWhenZero;
    }

    /** The value as a decimal. */
    protected abstract BigDecimal getDecimal();

    protected abstract void setDecimal(BigDecimal value);

    public int getScale() {
        return scale;
    }

    public boolean isContentZero() {
        return getDecimal().signum() == 0;
    }

    /** The value without its decimal point, e.g. 12,34 gives 1234. */
    public long getContentUnscaled() {
        return getDecimal().setScale(scale, RoundingMode.HALF_UP).unscaledValue().longValue();
    }

    /** The value with its decimals (e.g. 123.45; getContentUnscaled gives 12345). */
    public BigDecimal getContentScaled() {
        return getDecimal().setScale(scale, RoundingMode.HALF_UP);
    }

    /** Sets the value from its digits without decimal point. */
    public void setContentScaled(long unscaled) {
        setDecimal(BigDecimal.valueOf(unscaled, scale));
    }

    /** The same as {@link #setContentScaled(long)}, under the name most callers use. */
    public void setContentUnscaled(long unscaled) {
        setContentScaled(unscaled);
    }

    @Override
    public int extLen() {
        return len + 2;
    }

    @Override
    public String toInternalString() {
        String s = getDecimal().setScale(scale, RoundingMode.HALF_UP).toPlainString();
        return " ".repeat(Math.max(0, extLen() - s.length())) + s;
    }

    @Override
    public void fromInternalString(String s) {
        s = s == null ? "" : s.trim();
        setDecimal(s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s));
    }

    /** Shown as the external form (a print line shows the amount as the user reads it). */
    @Override
    public String toString() {
        return toExternalString();
    }

    @Override
    public String toExternalString() {
        BigDecimal d = getDecimal().setScale(presentationScale >= 0 ? presentationScale : scale, RoundingMode.HALF_UP);
        if (blankWhenZero && d.signum() == 0) return " ".repeat(extLen());
        String s = d.abs().toPlainString();
        String intPart = s, dec = "";
        int p = s.indexOf('.');
        if (p >= 0) {
            intPart = s.substring(0, p);
            dec = s.substring(p + 1);
        }
        if (thousandSeparator) {
            StringBuilder sb = new StringBuilder(intPart);
            for (int i = sb.length() - 3; i > 0; i -= 3) sb.insert(i, '.');
            intPart = sb.toString();
        }
        String ext = (d.signum() < 0 ? "-" : "") + intPart + (dec.isEmpty() ? "" : "," + dec);
        return " ".repeat(Math.max(0, extLen() - ext.length())) + ext;
    }

    /** Reads "1.234,56", "1234,56" or "1234.56". */
    @Override
    public void fromExternalString(String s) {
        s = s == null ? "" : s.trim().replace(" ", "");
        if (s.isEmpty()) {
            setDecimal(BigDecimal.ZERO);
            return;
        }
        if (s.indexOf(',') >= 0) s = s.replace(".", "").replace(',', '.');
        else if (s.indexOf('.') != s.lastIndexOf('.')) s = s.replace(".", "");
        if (s.startsWith("+")) s = s.substring(1);
        if (s.endsWith("-")) s = "-" + s.substring(0, s.length() - 1);
        setDecimal(new BigDecimal(s));
    }

    @Override
    public String toCompareString() {
        BigDecimal d = getDecimal().setScale(scale, RoundingMode.HALF_UP);
        String digits = d.abs().unscaledValue().toString();
        digits = "0".repeat(Math.max(0, len + 1 - digits.length())) + digits;
        if (d.signum() >= 0) return "1" + digits;
        StringBuilder sb = new StringBuilder("0");
        for (char c : digits.toCharArray()) sb.append((char) ('9' - c + '0'));
        return sb.toString();
    }

    @Override
    public void fromCompareString(String s) {
        s = s.trim();
        boolean neg = s.startsWith("0");
        StringBuilder sb = new StringBuilder();
        for (char c : s.substring(1).toCharArray()) sb.append(neg ? (char) ('9' - c + '0') : c);
        BigDecimal d = new BigDecimal(new java.math.BigInteger(sb.toString()), scale);
        setDecimal(neg ? d.negate() : d);
    }

    @Override
    public boolean isContentEmpty() {
        return isContentZero();
    }

    @Override
    public void init() {
        setDecimal(BigDecimal.ZERO);
    }

    @Override
    public Object toDbValue() {
        return getDecimal();
    }

    @Override
    public void fromDbValue(java.sql.ResultSet rs, int column) throws java.sql.SQLException {
        BigDecimal d = rs.getBigDecimal(column);
        setDecimal(d == null ? BigDecimal.ZERO : d);
    }

    /** 1 if the number carries a sign, else 0. */
    public int getSign() {
        return signed ? 1 : 0;
    }

    public boolean isThousandPoint() {
        return thousandSeparator;
    }

    /** Numbers are shown without leading zeros. */
    public boolean isLeadingZeroes() {
        return false;
    }

    public boolean isBlankWhenZero() {
        return blankWhenZero;
    }
}
