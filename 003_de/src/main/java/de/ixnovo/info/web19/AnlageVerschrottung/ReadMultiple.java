/*
 * Binds the ReadMultiple root element for AnlageVerschrottungFilter entries: a filter list, a
 * bookmark key and a size, in propOrder sequence. The size lives in a Java field named count but
 * travels as the XML element setSize, so its accessors are getCount and setCount while the XML
 * matches the other ReadMultiple requests.
 */
package de.ixnovo.info.web19.AnlageVerschrottung;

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
@XmlType(name = "", propOrder = {"filter", "bookmarkKey", "count"})
@XmlRootElement(name = "ReadMultiple")
public class ReadMultiple {

    // One repeated filter element per entry. No setter exists, so the list is filled only through
    // getFilter or by unmarshalling.
    @XmlElement(required = true)
    protected List<AnlageVerschrottungFilter> filter;
    protected String bookmarkKey;
    // Renames the count field to setSize in XML. The propOrder above must still name the Java
    // field, count; being primitive, it defaults to 0 and is always written.
    @XmlElement(name = "setSize")
    protected int count;

    /**
     * Gets the value of the filter property: the live list, created on first access.
     */
    public List<AnlageVerschrottungFilter> getFilter() {
        // Lazy creation keeps getFilter from returning null, and callers mutate the stored list
        // itself.
        if (filter == null) {
            filter = new ArrayList<AnlageVerschrottungFilter>();
        }
        return this.filter;
    }

    public String getBookmarkKey() {
        return bookmarkKey;
    }

    public void setBookmarkKey(String value) {
        this.bookmarkKey = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
