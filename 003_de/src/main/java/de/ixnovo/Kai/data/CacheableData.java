package de.ixnovo.Kai.data;

/**
 * Contract for cached records: get and set the bucKr, mandant and key parts, and provide a public
 * clone.
 */
public interface CacheableData {

    public String getBucKr();
    public void setBucKr(String value);
    public String getMandant();
    public void setMandant(String value);
    public String[] getKey();
    public void setKey(String... value);
    abstract public Object clone();
}
