/*
 * Serializable tree node of an asset tableau layout. Each entry carries mandant, BucKr, tab name,
 * field name, format and text, and its nested entries sit in children.
 */
package de.ixnovo.Kai.pojo;

import java.util.ArrayList;
import java.util.List;
import java.io.Serializable;

/**
 * A format entry (group, tab, field) of an asset tableau layout, with its nested entries.
 */
public class AnlTabFormat implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String mandant;
    private String buckr;
    private String tabname;
    private String fieldname;
    private String format;
    private String text;
    /**
     * Starts as an empty ArrayList and has no setter, so it is never null; nested entries are
     * added through the list that getChildren returns.
     */
    private List<AnlTabFormat> children = new ArrayList<>();

    public AnlTabFormat() {
    }

    public String getMandant() {
        return mandant;
    }

    public void setMandant(String mandant) {
        this.mandant = mandant;
    }

    public String getBuckr() {
        return buckr;
    }

    public void setBuckr(String buckr) {
        this.buckr = buckr;
    }

    public String getTabname() {
        return tabname;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this entry's
     * children.
     */
    public List<AnlTabFormat> getChildren() {
        return children;
    }
}
