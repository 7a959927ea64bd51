/*
 * Keeps text cut to the field length but unpadded, and pads with blanks only when the internal
 * form is produced, so getContent always returns exactly len characters.
 */
package de.ixnovo.DataItems;

/**
 * Text field of fixed length, blank-padded on the right.
 */
public class B2DataElementStringItem extends B2DataElementItem {

    private static final long serialVersionUID = 1L;

    protected String content = "";

    public B2DataElementStringItem(int len) {
        super(len);
    }

    public String getContent() {
        return toInternalString();
    }

    public void setContent(String s) {
        fromInternalString(s);
    }

    @Override
    public String toInternalString() {
        return fix(content, len);
    }

    @Override
    public void fromInternalString(String s) {
        if (s == null) s = "";
        content = s.length() > len ? s.substring(0, len) : s;
    }

    @Override
    public boolean isContentEmpty() {
        // A value of blanks only counts as empty, e.g. three blanks in a field of five.
        return content.trim().isEmpty();
    }

    @Override
    public void init() {
        content = "";
    }

    public int length() {
        return len;
    }
}
