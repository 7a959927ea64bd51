/*
 * Holds one row of the etilay table, which describes a label layout. mandant, buckr, etityp and
 * etilay form the nested secondary keys, and the other fields carry a description, four Boolean
 * flags and a file location split into folder, name and extension. Every field except id, mandant
 * and buckr carries @Excel. Equality and hashing rely only on the four key fields, so id and the
 * descriptive fields never affect whether two layouts are equal.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@Table(name = "etilay")
@AutoProperty
public class EtikettenLayout implements Serializable, Id, MaBu {
    /**
     * Names the key over mandant, buckr and etityp; the next constant adds etilay.
     * EtikettenPosition declares the same two names with the same values.
     */
    public static final transient String SKEY_MANDANT_BUCKR_ETITYP = "SKEY_MANDANT_BUCKR_ETITYP";
    public static final transient String SKEY_MANDANT_BUCKR_ETITYP_ETILAY = "SKEY_MANDANT_BUCKR_ETITYP_ETILAY";

    /**
     * Primary key flagged identity = true. It is left out of equals and hashCode, so a null id
     * before storing does not change equality.
     */
    @DB(jdbcType = java.sql.Types.BIGINT)
    @PKey(identity = true)
    private Long id;

    /** Mandant */
    @DB(len=3, jdbcType = java.sql.Types.VARCHAR)
    @SKey(namen={"SKEY_MANDANT","SKEY_MANDANT_BUCKR",SKEY_MANDANT_BUCKR_ETITYP,SKEY_MANDANT_BUCKR_ETITYP_ETILAY})    
    private String mandant;

    /** Haushaltsplan */
    @DB(len=4, jdbcType = java.sql.Types.VARCHAR, name = "haushalt")
    @SKey(namen={"SKEY_MANDANT_BUCKR",SKEY_MANDANT_BUCKR_ETITYP,SKEY_MANDANT_BUCKR_ETITYP_ETILAY})    
    private String buckr;

    /** Welcher Etikettentyp, z.B. 62x15 */
    @DB(len = 20, jdbcType = java.sql.Types.VARCHAR)
    @SKey(namen={SKEY_MANDANT_BUCKR_ETITYP,SKEY_MANDANT_BUCKR_ETITYP_ETILAY})
    @Excel
    private String etityp;

    /** Welches Layout */
    @DB(len = 20, jdbcType = java.sql.Types.VARCHAR)
    @SKey(namen={SKEY_MANDANT_BUCKR_ETITYP_ETILAY})
    @Excel
    private String etilay;

    /** Bezeichnung des Etikett-Layouts */
    @DB(len = 30, jdbcType = java.sql.Types.VARCHAR)
    @Excel
    private String bezeichnung;

    /**
     * These flags are declared as JDBC BOOLEAN with no converter, unlike the VARCHAR-backed flags
     * of Ergebnisliste. Each may be null until it is set.
     */
    @DB(jdbcType = java.sql.Types.BOOLEAN)
    @Excel
    private Boolean invetikett;

    @DB(jdbcType = java.sql.Types.BOOLEAN)
    @Excel
    private Boolean anlagenetikett;

    @DB(jdbcType = java.sql.Types.BOOLEAN)
    @Excel
    private Boolean raumetikett;

    @DB(jdbcType = java.sql.Types.BOOLEAN)
    @Excel
    private Boolean veraenderbar;

    /**
     * Folder, file name and extension are stored separately, and no method here joins them into a
     * path.
     */
    @DB(len=255, jdbcType = java.sql.Types.VARCHAR)
    @Excel
    private String ordner;

    @DB(len=255, jdbcType = java.sql.Types.VARCHAR)
    @Excel
    private String dateiname;

    /**
     * The extension is limited to three characters.
     */
    @DB(len=3, jdbcType = java.sql.Types.VARCHAR)
    @Excel
    private String dateiendung;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getMandant() {
        return mandant;
    }

    @Override
    public void setMandant(String mandant) {
        this.mandant = mandant;
    }

    @Override
    public String getBuckr() {
        return buckr;
    }

    @Override
    public void setBuckr(String buckr) {
        this.buckr = buckr;
    }

    public String getEtityp() {
        return etityp;
    }

    public void setEtityp(String etityp) {
        this.etityp = etityp;
    }

    public String getEtilay() {
        return etilay;
    }

    public void setEtilay(String etilay) {
        this.etilay = etilay;
    }

    public String getBezeichnung() {
        return bezeichnung;
    }

    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }

    public Boolean getInvetikett() {
        return invetikett;
    }

    public void setInvetikett(Boolean invetikett) {
        this.invetikett = invetikett;
    }

    public Boolean getAnlagenetikett() {
        return anlagenetikett;
    }

    public void setAnlagenetikett(Boolean anlagenetikett) {
        this.anlagenetikett = anlagenetikett;
    }

    public Boolean getRaumetikett() {
        return raumetikett;
    }

    public void setRaumetikett(Boolean raumetikett) {
        this.raumetikett = raumetikett;
    }

    public Boolean getVeraenderbar() {
        return veraenderbar;
    }

    public void setVeraenderbar(Boolean veraenderbar) {
        this.veraenderbar = veraenderbar;
    }

    public String getOrdner() {
        return ordner;
    }

    public void setOrdner(String ordner) {
        this.ordner = ordner;
    }

    public String getDateiname() {
        return dateiname;
    }

    public void setDateiname(String dateiname) {
        this.dateiname = dateiname;
    }

    public String getDateiendung() {
        return dateiendung;
    }

    public void setDateiendung(String dateiendung) {
        this.dateiendung = dateiendung;
    }

    /**
     * Hashes exactly the four fields that equals compares, so equal layouts always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(buckr, etilay, etityp, mandant);
    }

    /**
     * Two layouts are equal when mandant, buckr, etityp and etilay all match, and two nulls count
     * as a match. The id, bezeichnung, the flags and the file fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class check means a subclass instance is never equal to an EtikettenLayout.
        if (getClass() != obj.getClass())
            return false;
        EtikettenLayout other = (EtikettenLayout) obj;
        return Objects.equals(buckr, other.buckr) && Objects.equals(etilay, other.etilay)
                && Objects.equals(etityp, other.etityp) && Objects.equals(mandant, other.mandant);
    }

    /**
     * Prints every instance field in declaration order, id included.
     */
    @Override
    public String toString() {
        return "EtikettenLayout [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", etityp=" + etityp
                + ", etilay=" + etilay + ", bezeichnung=" + bezeichnung + ", invetikett=" + invetikett
                + ", anlagenetikett=" + anlagenetikett + ", raumetikett=" + raumetikett + ", veraenderbar="
                + veraenderbar + ", ordner=" + ordner + ", dateiname=" + dateiname + ", dateiendung=" + dateiendung + "]";
    }
}
