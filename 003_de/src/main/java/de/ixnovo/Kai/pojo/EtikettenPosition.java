/*
 * Holds one row of the etipos table, which carries coordinates, width, alignment, font settings
 * and a formula string for the layout named by mandant, buckr, etityp and etilay. Its secondary
 * keys stop at etilay and include neither xpos nor ypos. equals and hashCode additionally compare
 * xpos and ypos, so two entries with the same layout and coordinates are equal whatever their id,
 * font or formula.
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

@Table(name = "etipos")
@AutoProperty
public class EtikettenPosition implements Serializable, Id, MaBu {
    /**
     * These constants repeat the names and values of EtikettenLayout's key constants, so both
     * classes label their matching layout keys alike.
     */
    public static final transient String SKEY_MANDANT_BUCKR_ETITYP = "SKEY_MANDANT_BUCKR_ETITYP";
    public static final transient String SKEY_MANDANT_BUCKR_ETITYP_ETILAY = "SKEY_MANDANT_BUCKR_ETITYP_ETILAY";

    /**
     * Primary key flagged identity = true, and it is excluded from equality.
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

    /**
     * xpos and ypos join the four layout fields in equals and hashCode. A null coordinate equals
     * only another null, and changing either one while the object is in a hash-based collection
     * strands it under its old hash.
     */
    @DB(jdbcType = java.sql.Types.INTEGER)
    @Excel
    private Integer xpos;

    @DB(jdbcType = java.sql.Types.INTEGER)
    @Excel
    private Integer ypos;

    @DB(jdbcType = java.sql.Types.INTEGER)
    @Excel
    private Integer breite;

    /**
     * Alignment is held as a plain Integer, and no method here maps or checks its values.
     */
    @DB(jdbcType = java.sql.Types.INTEGER)
    @Excel
    private Integer ausrichtung;

    @DB(len = 30, jdbcType = java.sql.Types.VARCHAR)
    @Excel
    private String schrift;

    @DB(jdbcType = java.sql.Types.INTEGER)
    @Excel
    private Integer groesse;

    /**
     * The style flags are JDBC BOOLEAN wrappers with no converter and may be null.
     */
    @DB(jdbcType = java.sql.Types.BOOLEAN)
    @Excel
    private Boolean fett;

    @DB(jdbcType = java.sql.Types.BOOLEAN)
    @Excel
    private Boolean kursiv;

    @DB(jdbcType = java.sql.Types.BOOLEAN)
    @Excel
    private Boolean unterstrichen;

    /**
     * The formula is stored as a string of up to 255 characters, and no method here evaluates or
     * checks it.
     */
    @DB(len=255, jdbcType = java.sql.Types.VARCHAR)
    @Excel
    private String formel;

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

    public Integer getXpos() {
        return xpos;
    }

    public void setXpos(Integer xpos) {
        this.xpos = xpos;
    }

    public Integer getYpos() {
        return ypos;
    }

    public void setYpos(Integer ypos) {
        this.ypos = ypos;
    }

    public Integer getBreite() {
        return breite;
    }

    public void setBreite(Integer breite) {
        this.breite = breite;
    }

    public Integer getAusrichtung() {
        return ausrichtung;
    }

    public void setAusrichtung(Integer ausrichtung) {
        this.ausrichtung = ausrichtung;
    }

    public String getSchrift() {
        return schrift;
    }

    public void setSchrift(String schrift) {
        this.schrift = schrift;
    }

    public Integer getGroesse() {
        return groesse;
    }

    public void setGroesse(Integer groesse) {
        this.groesse = groesse;
    }

    public Boolean getFett() {
        return fett;
    }

    public void setFett(Boolean fett) {
        this.fett = fett;
    }

    public Boolean getKursiv() {
        return kursiv;
    }

    public void setKursiv(Boolean kursiv) {
        this.kursiv = kursiv;
    }

    public Boolean getUnterstrichen() {
        return unterstrichen;
    }

    public void setUnterstrichen(Boolean unterstrichen) {
        this.unterstrichen = unterstrichen;
    }

    public String getFormel() {
        return formel;
    }

    public void setFormel(String formel) {
        this.formel = formel;
    }

    /**
     * Hashes the same six fields that equals compares. Objects.hash accepts nulls among them.
     */
    @Override
    public int hashCode() {
        return Objects.hash(buckr, etilay, etityp, mandant, xpos, ypos);
    }

    /**
     * Positions are equal when mandant, buckr, etityp, etilay, xpos and ypos all match. breite,
     * ausrichtung, the font fields, formel and id do not take part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class comparison means a subclass instance never equals an EtikettenPosition.
        if (getClass() != obj.getClass())
            return false;
        EtikettenPosition other = (EtikettenPosition) obj;
        return Objects.equals(buckr, other.buckr) && Objects.equals(etilay, other.etilay)
                && Objects.equals(etityp, other.etityp) && Objects.equals(mandant, other.mandant)
                && Objects.equals(xpos, other.xpos) && Objects.equals(ypos, other.ypos);
    }

    /**
     * Prints every instance field in declaration order, id included.
     */
    @Override
    public String toString() {
        return "EtikettenPosition [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", etityp=" + etityp
                + ", etilay=" + etilay + ", xpos=" + xpos + ", ypos=" + ypos + ", breite=" + breite + ", ausrichtung="
                + ausrichtung + ", schrift=" + schrift + ", groesse=" + groesse + ", fett=" + fett + ", kursiv=" + kursiv
                + ", unterstrichen=" + unterstrichen + ", formel=" + formel + "]";
    }

}
