/*
 * Feature variant that also carries a list of device IDs, whose count Lizenz.getStatusText appends
 * to the status text.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Erweitert das {@link LizenzFeature} um Droid-IDs.
 */
public class LizenzFeatureKaidroid extends LizenzFeature {
    /**
     * In XML the IDs sit inside a droidIdList element, one string element per ID. The field is
     * final and starts empty, so it is never null.
     */
    @JacksonXmlElementWrapper(localName = "droidIdList")
    @JacksonXmlProperty(localName = "string")
    private final Collection<String> droidIdList = new ArrayList<>();

    protected LizenzFeatureKaidroid() {
        // für Serialisierung
    }

    protected LizenzFeatureKaidroid(Long id, String name, String bezeichnung) {
        super(id, name, bezeichnung);
    }
    /** @return die Droid-IDs */
    public Collection<String> getIdList() {
        // Read-only view over the live list, so later setIdList calls show up in a view obtained
        // earlier.
        return Collections.unmodifiableCollection(this.droidIdList);
    }

    /** @param list die zu setzenden Droid-IDs */
    public void setIdList(Collection<String> list) {
        // Replaces the content: a null argument makes addAll throw after the list has already been
        // cleared, leaving it empty.
        droidIdList.clear();
        droidIdList.addAll(list);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Extends the superclass hash with the ID list, whose ArrayList hash and equality depend
        // on order, so [a, b] and [b, a] hash and compare differently.
        result = prime * result + ((this.droidIdList == null) ? 0 : this.droidIdList.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        LizenzFeatureKaidroid other = (LizenzFeatureKaidroid) obj;
        if (this.droidIdList == null) {
            if (other.droidIdList != null)
                return false;
        } else if (!this.droidIdList.equals(other.droidIdList))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "LizenzFeatureMain ["
            + "id=" + getId()
            + ", name=" + getName()
            + ", bezeichnung=" + getBezeichnung()
            + ", parent=" + getParent()
            + ", droidIdList=" + this.droidIdList
            + "]";
    }
}
