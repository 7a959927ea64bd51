package de.ixnovo.Kai.pojo;

import java.util.Objects;

/**
 * Erweitert das {@link LizenzFeature} um die maximale Anzahl der Inventare und die Contentpage "Admin-Konsole".
 */
public class LizenzFeatureMain extends LizenzFeature
{
    /** gibt an, bis zu wieviel Inventaren lizenziert sind */
    private Integer maxInventarAnzahl;
    /** gibt an, ob die Nutzung der Admin-Konsole lizenziert ist */
    private Boolean adminConsole;

    protected LizenzFeatureMain() {
        // für Serialisierung
    }

    protected LizenzFeatureMain(Long id, String name, String bezeichnung){
        super(id, name, bezeichnung);
    }

    /** @return die max. Anzahl Inventare */
    public Integer getMaxInventarAnzahl(){
        // A null value keeps the inventory count out of Lizenz.getStatusText.
        return maxInventarAnzahl;
    }

    /** @param maxInventarAnzahl die max. Anzahl Inventare */
    public void setMaxInventarAnzahl(Integer maxInventarAnzahl){
        this.maxInventarAnzahl = maxInventarAnzahl;
    }

    /** @return ob die Admin-Konsole lizenziert ist */
    public Boolean getAdminConsole(){
        return adminConsole;
    }

    /** @param adminConsole ob die Admin-Konsole lizenziert ist */
    public void setAdminConsole(Boolean adminConsole){
        this.adminConsole = adminConsole;
    }

    @Override public boolean equals(Object o) {
        if (this == o) { return true; }
        // super.equals also requires the exact same class, so only two LizenzFeatureMain objects
        // can be equal.
        if (!(o instanceof LizenzFeatureMain)) { return false; }
        if (!super.equals(o)) { return false; }
        LizenzFeatureMain that = (LizenzFeatureMain) o;
        return Objects.equals(maxInventarAnzahl, that.maxInventarAnzahl) && Objects
            .equals(adminConsole, that.adminConsole);
    }

    @Override public int hashCode() {
        return Objects.hash(super.hashCode(), maxInventarAnzahl, adminConsole);
    }

    @Override public String toString() {
        // maxInventarAnzahl and gueltigBis are not printed.
        return "LizenzFeatureMain ["
            + "id=" + getId()
            + ", name=" + getName()
            + ", bezeichnung=" + getBezeichnung()
            + ", parent=" + getParent()
            + ", adminConsole=" + adminConsole
            + "]";
    }
}
