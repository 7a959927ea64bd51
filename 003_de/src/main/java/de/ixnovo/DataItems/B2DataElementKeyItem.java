package de.ixnovo.DataItems;

/**
 * Key field of fixed length. The rule code '9' makes it numeric; justification 1 aligns it
 * right, filled with the fill character (e.g. '0'), otherwise it is aligned left and filled with
 * blanks. A numeric key of zeroes may be shown blank, and shown without its leading zeroes.
 */
public class B2DataElementKeyItem extends B2DataElementStringItem {

    private static final long serialVersionUID = 1L;

    protected char ruleCode = 'X';
    protected char fillChar = ' ';
    protected int justRule;
    protected boolean blankWhenZeroes;
    protected boolean withoutLeadingZeroes;
    protected boolean upperCase;

    public B2DataElementKeyItem(int len) {
        super(len);
    }

    public B2DataElementKeyItem(int len, char ruleCode, char fillChar, int justRule, boolean blankWhenZeroes) {
        this(len, ruleCode, fillChar, justRule, blankWhenZeroes, false);
    }

    public B2DataElementKeyItem(int len, char ruleCode, char fillChar, int justRule, boolean blankWhenZeroes,
            boolean withoutLeadingZeroes) {
        this(len, ruleCode, fillChar, justRule, blankWhenZeroes, withoutLeadingZeroes, false);
    }

    public B2DataElementKeyItem(int len, char ruleCode, char fillChar, int justRule, boolean blankWhenZeroes,
            boolean withoutLeadingZeroes, boolean upperCase) {
        super(len);
        this.ruleCode = ruleCode;
        this.fillChar = fillChar;
        this.justRule = justRule;
        this.blankWhenZeroes = blankWhenZeroes;
        this.withoutLeadingZeroes = withoutLeadingZeroes;
        this.upperCase = upperCase;
    }

    @Override
    public void fromInternalString(String s) {
        super.fromInternalString(s);
        if (upperCase) content = content.toUpperCase();
    }

    @Override
    public String toInternalString() {
        String s = content.trim();
        // a right-aligned numeric key filled with zeroes is zero when empty
        if (justRule == 1 && (!s.isEmpty() || (ruleCode == '9' && fillChar == '0'))) {
            StringBuilder sb = new StringBuilder();
            for (int i = s.length(); i < len; i++) sb.append(fillChar);
            return sb.append(s).toString();
        }
        return fix(s, len);
    }

    /** The key in its length; a numeric key shown blank or without leading zeroes keeps its alignment. */
    @Override
    public String toExternalString() {
        String s = toInternalString();
        if (ruleCode == '9' && (blankWhenZeroes || withoutLeadingZeroes)) {
            String t = s.trim().replaceFirst("^0+", "");
            if (t.isEmpty()) t = blankWhenZeroes ? "" : "0";
            else if (!withoutLeadingZeroes) t = s.trim();
            return justRule == 1 ? " ".repeat(Math.max(0, len - t.length())) + t : fix(t, len);
        }
        return s;
    }

    @Override
    public void fromExternalString(String s) {
        fromInternalString(s == null ? "" : s.trim());
    }

    @Override
    public boolean isContentEmpty() {
        String s = content.trim();
        return s.isEmpty() || (ruleCode == '9' && s.replace("0", "").isEmpty() && blankWhenZeroes);
    }

    /** The stored form goes to the database, so keys sort like on the wire. */
    @Override
    public Object toDbValue() {
        String s = toInternalString();
        return justRule == 1 ? s : s.trim();
    }

    /** The rule code ('X' any characters, else digits only). */
    public char getType() {
        return ruleCode;
    }

    public char getFillChar() {
        return fillChar;
    }

    /** 1: aligned right (filled on the left), else left. */
    public int getFillType() {
        return justRule;
    }
}
