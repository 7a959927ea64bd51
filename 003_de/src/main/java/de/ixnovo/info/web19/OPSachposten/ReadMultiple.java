/*
 * Describes a paged read request: a Sachkonto, filters, an optional bookmark and a page size,
 * marshalled in that order.
 */
package de.ixnovo.info.web19.OPSachposten;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sachkonto",
    "filter",
    "bookmarkKey",
    "setSize"
})
@XmlRootElement(name = "ReadMultiple")
public class ReadMultiple {

    @XmlElement(name = "Sachkonto", required = true)
    protected String sachkonto;
    // Has no setter; the list that getFilter returns is live, so adding to it changes what is
    // sent.
    @XmlElement(required = true)
    protected List<OPSachpostenFilter> filter;
    // Left null, the element is omitted from the request.
    protected String bookmarkKey;
    // An int cannot be null, so it is always written and goes out as 0 unless set.
    protected int setSize;

    public String getSachkonto() {
        return sachkonto;
    }

    public void setSachkonto(String value) {
        this.sachkonto = value;
    }

    public List<OPSachpostenFilter> getFilter() {
        // Created on first access, so the getter never returns null, and an untouched request
        // sends no filter elements.
        if (filter == null) {
            filter = new ArrayList<OPSachpostenFilter>();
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
