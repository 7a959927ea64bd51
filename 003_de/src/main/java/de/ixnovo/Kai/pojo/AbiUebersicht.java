/*
 * Holds one row of abiuebersicht_view in a mutable bean with one getter and setter per field, each
 * persisted field annotated with its JDBC type and, for text, a length. The seven fields mandant,
 * buckr, standort1, standort2, standort3, abinummer and gangnr form the row's identity: they make
 * up the composite @SKey named by the constant below, and equals and hashCode compare exactly
 * these. zyklus, inventurleiter, resourceid, the three status values and uuid therefore never
 * affect equality, and uuid is also left out of toString.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

/**
 * Die View <strong>abiuebersicht_view</strong> erlaubt einen Überblick über den
 * Status der einzelnen ABI-Dateien.
 */
@AutoProperty
@Table(name = "abiuebersicht_view")
public class AbiUebersicht implements Serializable, MaBu {

    public static final String SKEY_MANDANT_BUCKR_S1_S2_S3_ABINUMMER_GANGNR = "SKEY_MANDANT_BUCKR_S1_S2_S3_ABINUMMER_GANGNR";

    /**
     * Carries no annotation and takes part in neither equals, hashCode nor toString.
     */
    private String uuid;

    /**
     * mandant is named in all three index names used in this class, from SKEY_MANDANT up to the
     * seven-field key.
     */
    @SKey(namen = { "SKEY_MANDANT",
                    "SKEY_MANDANT_BUCKR",
                    SKEY_MANDANT_BUCKR_S1_S2_S3_ABINUMMER_GANGNR })
    @DB(len = 3, jdbcType = Types.VARCHAR)
    private String mandant;

    /**
     * buckr belongs to the two-field and the seven-field index names but not to SKEY_MANDANT.
     */
    @SKey(namen = { "SKEY_MANDANT_BUCKR",
                    SKEY_MANDANT_BUCKR_S1_S2_S3_ABINUMMER_GANGNR })
    @DB(len = 4, jdbcType = Types.VARCHAR)
    private String buckr;

    @SKey(namen = { SKEY_MANDANT_BUCKR_S1_S2_S3_ABINUMMER_GANGNR })
    @DB(len = 10, jdbcType = Types.VARCHAR)
    private String standort1;

    @SKey(namen = { SKEY_MANDANT_BUCKR_S1_S2_S3_ABINUMMER_GANGNR })
    @DB(len = 4, jdbcType = Types.VARCHAR)
    private String standort2;

    @SKey(namen = { SKEY_MANDANT_BUCKR_S1_S2_S3_ABINUMMER_GANGNR })
    @DB(len = 6, jdbcType = Types.VARCHAR)
    private String standort3;

    @SKey(namen = { SKEY_MANDANT_BUCKR_S1_S2_S3_ABINUMMER_GANGNR })
    @DB(len = 10, jdbcType = Types.VARCHAR)
    private String abinummer;

    @SKey(namen = { SKEY_MANDANT_BUCKR_S1_S2_S3_ABINUMMER_GANGNR })
    @DB(len = 3, jdbcType = Types.VARCHAR)
    private String gangnr;

    @DB(len = 12, jdbcType = Types.VARCHAR)
    private String zyklus;
    
    @DB(len = 50, jdbcType = Types.VARCHAR)
    private String inventurleiter;
    
    @DB(len = 8, jdbcType = Types.VARCHAR)
    private String resourceid;

    /**
     * The three status values are Integer, not int, so each is null until set, and because
     * equality ignores them, two objects that differ only in status compare equal.
     */
    @DB(jdbcType = Types.INTEGER)
    private Integer abistatus;

    @DB(jdbcType = Types.INTEGER)
    private Integer gangstatus;

    @DB(jdbcType = Types.INTEGER)
    private Integer standortstatus;

    /**
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getStandort1() {
        return standort1;
    }

    public void setStandort1(String standort1) {
        this.standort1 = standort1;
    }

    public String getStandort2() {
        return standort2;
    }

    public void setStandort2(String standort2) {
        this.standort2 = standort2;
    }

    public String getStandort3() {
        return standort3;
    }

    public void setStandort3(String standort3) {
        this.standort3 = standort3;
    }

    public String getAbinummer() {
        return abinummer;
    }

    public void setAbinummer(String abinummer) {
        this.abinummer = abinummer;
    }

    public String getGangnr() {
        return gangnr;
    }

    public void setGangnr(String gangnr) {
        this.gangnr = gangnr;
    }

    public String getZyklus() {
        return zyklus;
    }

    public void setZyklus(String zyklus) {
        this.zyklus = zyklus;
    }
    
    public String getInventurleiter() {
        return inventurleiter;
    }

    public void setInventurleiter(String inventurleiter) {
        this.inventurleiter = inventurleiter;
    }

    public String getResourceid() {
        return resourceid;
    }

    public void setResourceid(String resourceid) {
        this.resourceid = resourceid;
    }

    public Integer getAbistatus() {
        return abistatus;
    }

    public void setAbistatus(Integer abistatus) {
        this.abistatus = abistatus;
    }

    public Integer getGangstatus() {
        return gangstatus;
    }

    public void setGangstatus(Integer gangstatus) {
        this.gangstatus = gangstatus;
    }

    public Integer getStandortstatus() {
        return standortstatus;
    }

    public void setStandortstatus(Integer standortstatus) {
        this.standortstatus = standortstatus;
    }

    /**
     * Hashes the same seven key fields that equals compares, so equal objects always share a hash;
     * since all of them are mutable, changing one after putting the object into a hash-based
     * collection leaves it under its old hash and later lookups miss it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(abinummer, buckr, gangnr, mandant, standort1, standort2, standort3);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // A getClass comparison rather than instanceof, so a subclass instance never equals an
        // AbiUebersicht even with identical keys.
        if (getClass() != obj.getClass())
            return false;
        AbiUebersicht other = (AbiUebersicht) obj;
        // Objects.equals treats two nulls as equal, so two fresh objects with no key field set
        // compare equal; non-key fields are never read.
        return Objects.equals(abinummer, other.abinummer) && Objects.equals(buckr, other.buckr)
                && Objects.equals(gangnr, other.gangnr) && Objects.equals(mandant, other.mandant)
                && Objects.equals(standort1, other.standort1) && Objects.equals(standort2, other.standort2)
                && Objects.equals(standort3, other.standort3);
    }

    @Override
    public String toString() {
        // Lists every field except uuid; a null field prints as the text null.
        return "AbiUebersicht [mandant=" + mandant + ", buckr=" + buckr + ", standort1=" + standort1 + ", standort2="
                + standort2 + ", standort3=" + standort3 + ", abinummer=" + abinummer + ", gangnr=" + gangnr
                + ", zyklus=" + zyklus + ", inventurleiter=" + inventurleiter + ", resourceid=" + resourceid
                + ", abistatus=" + abistatus
                + ", gangstatus=" + gangstatus + ", standortstatus=" + standortstatus + "]";
    } 

}
