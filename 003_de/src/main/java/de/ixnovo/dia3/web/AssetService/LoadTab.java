package de.ixnovo.dia3.web.AssetService;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "",
         propOrder = {"session", "search", "flags", "fieldsToLoad", "searchParameters"})
@XmlRootElement(name = "LoadTab")
public class LoadTab {

    // Serialised in the order given by propOrder: session, search, flags, fields_to_load,
    // search_parameters.
    protected String           session;
    // An Asset used as the search template, not a key string as in Load.
    protected Asset            search;
    // Primitive int, so 0 is sent when never set and absence cannot be expressed.
    protected int              flags;
    // Underscore element name must match the schema exactly.
    @XmlElement(name = "fields_to_load")
    protected AssetUsedFields  fieldsToLoad;
    // Underscore element name must match the schema exactly; null leaves the element out.
    @XmlElement(name = "search_parameters")
    protected SearchParameters searchParameters;

    /**
     * Gets the value of the session property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSession() {
        return session;
    }

    /**
     * Sets the value of the session property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSession(String value) {
        this.session = value;
    }

    /**
     * Gets the value of the search property.
     *
     * @return possible object is
     * {@link Asset }
     */
    public Asset getSearch() {
        return search;
    }

    /**
     * Sets the value of the search property.
     *
     * @param value allowed object is
     *              {@link Asset }
     */
    public void setSearch(Asset value) {
        this.search = value;
    }

    /**
     * Gets the value of the flags property.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Sets the value of the flags property.
     */
    public void setFlags(int value) {
        this.flags = value;
    }

    /**
     * Gets the value of the fieldsToLoad property.
     *
     * @return possible object is
     * {@link AssetUsedFields }
     */
    public AssetUsedFields getFieldsToLoad() {
        return fieldsToLoad;
    }

    /**
     * Sets the value of the fieldsToLoad property.
     *
     * @param value allowed object is
     *              {@link AssetUsedFields }
     */
    public void setFieldsToLoad(AssetUsedFields value) {
        this.fieldsToLoad = value;
    }

    /**
     * Gets the value of the searchParameters property.
     *
     * @return possible object is
     * {@link SearchParameters }
     */
    public SearchParameters getSearchParameters() {
        return searchParameters;
    }

    /**
     * Sets the value of the searchParameters property.
     *
     * @param value allowed object is
     *              {@link SearchParameters }
     */
    public void setSearchParameters(SearchParameters value) {
        this.searchParameters = value;
    }

}
