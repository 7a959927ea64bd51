/*
 * Builds the ReadMultiple request element: a filter list, a bookmark key and a set size. JAXB
 * writes the fields directly, in that propOrder sequence.
 */
package de.ixnovo.info.web19.Kostentraeger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java-Klasse für anonymous complex type: the ReadMultiple element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"filter", "bookmarkKey", "setSize"})
@XmlRootElement(name = "ReadMultiple")
public class ReadMultiple {

    // There is no setter, so callers add filters through getFilter(), which creates the list on
    // first access.
    @XmlElement(required = true)
    protected List<KostentraegerFilter> filter;
    protected String bookmarkKey;
    // Stays 0 until set, being a primitive, and is always written. A null bookmarkKey is left out
    // of the XML.
    protected int setSize;

    /**
     * Gets the value of the filter property: the live list, created on first access.
     */
    public List<KostentraegerFilter> getFilter() {
        if (filter == null) {
            filter = new ArrayList<KostentraegerFilter>();
        }
        return this.filter;
    }

    public String getBookmarkKey() {
        return bookmarkKey;
    }

    public void setBookmarkKey(String value) {
        this.bookmarkKey = value;
    }

    public int getSetSize() {
        return setSize;
    }

    public void setSetSize(int value) {
        this.setSize = value;
    }

}
