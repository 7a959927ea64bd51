/*
 * Binds the ReadMultiple root element for AnlagenbuchungsgruppeFilter entries, with a filter list,
 * a bookmark key and a set size in propOrder sequence. Unlike a lazily created list, filter here
 * is a plain property that setFilter or unmarshalling assigns.
 */
package de.ixnovo.info.web19.Anlagenbuchungsgruppe;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type: the ReadMultiple element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"filter", "bookmarkKey", "setSize"})
@XmlRootElement(name = "ReadMultiple")
public class ReadMultiple {

    // Stays null until setFilter or unmarshalling assigns a list, so callers must set one before
    // adding entries.
    @XmlElement(required = true)
    protected java.util.List<AnlagenbuchungsgruppeFilter> filter;
    protected String bookmarkKey;
    protected int setSize;

    // Returns the stored reference, which may be null; no list is created here.
    public java.util.List<AnlagenbuchungsgruppeFilter> getFilter() {
        return filter;
    }

    // Stores the caller's list itself rather than a copy, so later changes to that list show in
    // this request.
    public void setFilter(java.util.List<AnlagenbuchungsgruppeFilter> value) {
        this.filter = value;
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
