/*
 * Holds one row of the table named "raeume": a three-level location (standort1, standort2,
 * standort3) scoped by mandant and buckr, with a bezeichnung text, a fremdschluessel and a
 * generated id. Each @SKey list names the key groups a field belongs to, so each constant stands
 * for one combination of columns. Two constructors lift a Standort1 or Standort2 into this type by
 * copying the shared fields and filling the missing levels with empty strings. equals and hashCode
 * compare only mandant, buckr and the three levels, so rows with different id or text count as the
 * same location.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.sql.Types;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name = "raeume")
public class Standort3 implements Serializable, Id, MaBu {

    public static final transient String SKEY_MANDANT_BUCKR_S1 = "SKEY_MANDANT_BUCKR_S1";
    public static final transient String SKEY_MANDANT_S1_S2 = "SKEY_MANDANT_S1_S2";
    public static final transient String SKEY_MANDANT_BUCKR_S1_S2 = "SKEY_MANDANT_BUCKR_S1_S2";
    public static final transient String SKEY_MANDANT_BUCKR_S1_S2_S3 = "SKEY_MANDANT_BUCKR_S1_S2_S3";

    @PKey(identity = true)
    @DB(jdbcType = Types.BIGINT)
    private Long id;

    /**
     * mandant is listed in all six key groups used in this class, so every named key includes it.
     */
    @SKey(namen = {"SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_S1, SKEY_MANDANT_S1_S2, SKEY_MANDANT_BUCKR_S1_S2, SKEY_MANDANT_BUCKR_S1_S2_S3})
    @DB(len = 3, jdbcType = Types.VARCHAR)
    private String mandant;

    /**
     * buckr maps to the column "haushalt" and is in four groups; it is absent only from
     * "SKEY_MANDANT" and SKEY_MANDANT_S1_S2.
     */
    @SKey(namen = {"SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_S1, SKEY_MANDANT_BUCKR_S1_S2, SKEY_MANDANT_BUCKR_S1_S2_S3})
    @DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
    private String buckr;

    @SKey(namen = {SKEY_MANDANT_BUCKR_S1, SKEY_MANDANT_S1_S2, SKEY_MANDANT_BUCKR_S1_S2, SKEY_MANDANT_BUCKR_S1_S2_S3})
    @DB(len = 10, jdbcType = Types.VARCHAR, name = "gebaeude")
    @Excel
    private String standort1;

    @SKey(namen = {SKEY_MANDANT_BUCKR_S1_S2, SKEY_MANDANT_S1_S2, SKEY_MANDANT_BUCKR_S1_S2_S3})
    @DB(len = 4, jdbcType = Types.VARCHAR, name = "etage")
    @Excel
    private String standort2;

    /**
     * standort3 belongs only to the widest group, SKEY_MANDANT_BUCKR_S1_S2_S3.
     */
    @SKey(namen = {SKEY_MANDANT_BUCKR_S1_S2_S3})
    @DB(len = 6, jdbcType = Types.VARCHAR, name = "raum")
    @Excel
    private String standort3;

    @DB(len = 100, jdbcType = Types.VARCHAR)
    @Excel
    private String bezeichnung;

    @DB(len = 50, jdbcType = Types.VARCHAR)
    private String fremdschluessel;

    public Standort3() {
    }

    /**
     * konvertiert ein S1 in ein S3
     *
     * @param s1
     */
    public Standort3(Standort1 s1) {
        // s1 is dereferenced directly, so a null argument throws NullPointerException; id and
        // fremdschluessel stay null.
        this.mandant = s1.getMandant();
        this.buckr = s1.getBuckr();
        this.standort1 = s1.getStandort1();
        // The missing levels are set to empty strings rather than null, and equals treats "" and
        // null as different, so a converted row matches only rows that also carry "".
        this.standort2 = "";
        this.standort3 = "";
        this.bezeichnung = s1.getBezeichnung();
    }

    /**
     * konvertiert ein S2 in ein S3
     *
     * @param s2
     */
    public Standort3(Standort2 s2) {
        this.mandant = s2.getMandant();
        this.buckr = s2.getBuckr();
        this.standort1 = s2.getStandort1();
        this.standort2 = s2.getStandort2();
        // Only standort3 is missing from a Standort2, so it alone is set to "".
        this.standort3 = "";
        this.bezeichnung = s2.getBezeichnung();
    }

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

    public String getBezeichnung() {
        return bezeichnung;
    }

    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }

    public String getFremdschluessel() {
        return fremdschluessel;
    }

    public void setFremdschluessel(String fremdschluessel) {
        this.fremdschluessel = fremdschluessel;
    }

    /**
     * This uses exactly the five fields that equals compares, so equal objects get equal hashes; a
     * field added to one method must be added to the other. With all five fields null, the result
     * runs 1, 31, 961, 29791, 923521, 28629151.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (buckr == null ? 0 : buckr.hashCode());
        result = prime * result + (mandant == null ? 0 : mandant.hashCode());
        result = prime * result + (standort1 == null ? 0 : standort1.hashCode());
        result = prime * result + (standort2 == null ? 0 : standort2.hashCode());
        result = prime * result + (standort3 == null ? 0 : standort3.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass() is used instead of instanceof, so a subclass instance never equals a
        // Standort3.
        if (getClass() != obj.getClass())
            return false;
        Standort3 other = (Standort3) obj;
        // Each field is compared null-safely: two nulls match, but null against a value does not.
        if (buckr == null) {
            if (other.buckr != null)
                return false;
        } else if (!buckr.equals(other.buckr))
            return false;
        if (mandant == null) {
            if (other.mandant != null)
                return false;
        } else if (!mandant.equals(other.mandant))
            return false;
        if (standort1 == null) {
            if (other.standort1 != null)
                return false;
        } else if (!standort1.equals(other.standort1))
            return false;
        if (standort2 == null) {
            if (other.standort2 != null)
                return false;
        } else if (!standort2.equals(other.standort2))
            return false;
        if (standort3 == null) {
            if (other.standort3 != null)
                return false;
        } else if (!standort3.equals(other.standort3))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Standort3 [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", standort1=" + standort1 + ", standort2=" + standort2
                + ", standort3=" + standort3 + ", bezeichnung=" + bezeichnung + ", fremdschluessel=" + fremdschluessel + "]";
    }

}
