/*
 * Holds one organisational-unit row for the table named in @Table: a generated Long id, the
 * mandant and buckr pair, the code orgeinheit, a bezeichnung and a fremdschluessel. Field
 * annotations carry column types, lengths and key-name lists for code that reads them. equals and
 * hashCode use only mandant, buckr and orgeinheit, so id, bezeichnung and fremdschluessel never
 * affect equality.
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
@Table(name="orgeinheit")
public class OrgEinheit implements Serializable, Id, MaBu {

    public final static transient String SKEY_MANDANT_BUCKR_OE = "SKEY_MANDANT_BUCKR_ORGEINHEIT";

    @PKey(identity=true)
    @DB(jdbcType=Types.BIGINT)
    private Long id;

    @SKey(namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_OE })
    @DB(len=3, jdbcType=Types.VARCHAR)
    private String mandant;

    @SKey(namen = { "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_OE })
    @DB(len=4, jdbcType=Types.VARCHAR, name="haushalt")
    private String buckr;

    @SKey(namen = { SKEY_MANDANT_BUCKR_OE })
    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel
    private String orgeinheit;

    @DB(len = 100, jdbcType = Types.VARCHAR)
    @Excel
    private String bezeichnung;

    @DB(len = 50, jdbcType = Types.VARCHAR)
    private String fremdschluessel;

    /* (non-Javadoc)
     * @see de.ixnovo.Kai.pojo.Id#getId()
     */
    @Override
    public Long getId() {
        return id;
    }
    /* (non-Javadoc)
     * @see de.ixnovo.Kai.pojo.Id#setId(java.lang.Long)
     */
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
    public String getOrgeinheit() {
        return orgeinheit;
    }
    public void setOrgeinheit(String orgeinheit) {
        this.orgeinheit = orgeinheit;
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
    @Override
    public int hashCode() {
        // Combines buckr, orgeinheit and mandant in that order, matching the fields equals checks.
        // A null field contributes 0, so an instance with all three null hashes to 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
        result = prime * result + ((orgeinheit == null) ? 0 : orgeinheit.hashCode());
        result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        // Two objects with the same mandant, buckr and orgeinheit are equal whatever their id,
        // bezeichnung or fremdschluessel. Changing any of the three key fields while an object is
        // in a hash-based collection moves it to a different bucket.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        OrgEinheit other = (OrgEinheit) obj;
        if (buckr == null) {
            if (other.buckr != null)
                return false;
        } else if (!buckr.equals(other.buckr))
            return false;
        if (orgeinheit == null) {
            if (other.orgeinheit != null)
                return false;
        } else if (!orgeinheit.equals(other.orgeinheit))
            return false;
        if (mandant == null) {
            if (other.mandant != null)
                return false;
        } else if (!mandant.equals(other.mandant))
            return false;
        return true;
    }
    @Override
    public String toString() {
        // The orgeinheit value is labelled Orgeinheit in the output. fremdschluessel and id are
        // printed although equals ignores them.
        return "OrgEinheit [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", Orgeinheit=" + orgeinheit
                + ", bezeichnung=" + bezeichnung + ", fremdschluessel=" + fremdschluessel + "]";
    }

}
