package de.ixnovo.dia3.web.CostCenterService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Anonymous type for the LoadTab root; element order is fixed as Session, Search, Flags,
 * FieldsToLoad, SearchParams.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"session", "search", "flags", "fieldsToLoad", "searchParams"})
@XmlRootElement(name = "LoadTab")
public class LoadTab {

    @XmlElement(name = "Session")
    protected String session;
    // The search criteria take the shape of a CostCenter instance, not a key string as in Load.
    @XmlElement(name = "Search")
    protected CostCenter search;
    // Primitive int, so 0 is sent when nothing is set; the element is never omitted.
    @XmlElement(name = "Flags")
    protected int flags;
    @XmlElement(name = "FieldsToLoad")
    protected CostCenterUsedFields fieldsToLoad;
    // Optional further search settings; a null value leaves the element out.
    @XmlElement(name = "SearchParams")
    protected SearchParameters searchParams;

    /**
     * Ruft den Wert der session-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getSession() {
        return session;
    }

    /**
     * Legt den Wert der session-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSession(String value) {
        this.session = value;
    }

    /**
     * Ruft den Wert der search-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link CostCenter }
     */
    public CostCenter getSearch() {
        return search;
    }

    /**
     * Legt den Wert der search-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link CostCenter }
     */
    public void setSearch(CostCenter value) {
        this.search = value;
    }

    /**
     * Ruft den Wert der flags-Eigenschaft ab.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Legt den Wert der flags-Eigenschaft fest.
     */
    public void setFlags(int value) {
        this.flags = value;
    }

    /**
     * Ruft den Wert der fieldsToLoad-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link CostCenterUsedFields }
     */
    public CostCenterUsedFields getFieldsToLoad() {
        return fieldsToLoad;
    }

    /**
     * Legt den Wert der fieldsToLoad-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link CostCenterUsedFields }
     */
    public void setFieldsToLoad(CostCenterUsedFields value) {
        this.fieldsToLoad = value;
    }

    /**
     * Ruft den Wert der searchParams-Eigenschaft ab.
     *
     * @return possible object is
     *         {@link SearchParameters }
     */
    public SearchParameters getSearchParams() {
        return searchParams;
    }

    /**
     * Legt den Wert der searchParams-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link SearchParameters }
     */
    public void setSearchParams(SearchParameters value) {
        this.searchParams = value;
    }
}
