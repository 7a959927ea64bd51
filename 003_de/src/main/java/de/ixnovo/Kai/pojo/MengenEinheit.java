/*
 * Holds one unit-of-measure row for the table named in @Table: a generated Long id, the mandant
 * and buckr pair, the unit code einheit and its bezeichnung. The field annotations record column
 * types, lengths and key-name lists for code that reads them. In equals and hashCode, identity is
 * the triple mandant, buckr and einheit, not id, so an unsaved copy compares equal to its stored
 * row once those three match.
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
@Table(name="mengeneinheit")
public class MengenEinheit implements Serializable, Id, MaBu {

    public final static transient String SKEY_MANDANT_BUCKR_MENGENEINHEIT = "SKEY_MANDANT_BUCKR_MENGENEINHEIT";

    @PKey(identity=true)
    @DB(jdbcType=Types.BIGINT)
    private Long id;

    @SKey(namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_MENGENEINHEIT })
    @DB(len = 3, jdbcType = Types.VARCHAR)
    private String mandant;

    @SKey(namen = { "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_MENGENEINHEIT })
    @DB(len=4, jdbcType=Types.VARCHAR, name="haushalt")
    private String buckr;

    @SKey(namen = { SKEY_MANDANT_BUCKR_MENGENEINHEIT })
    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel
    private String einheit;

    @DB(len = 100, jdbcType = Types.VARCHAR)
    @Excel
    private String bezeichnung;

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
    public String getEinheit() {
        return einheit;
    }
    public void setEinheit(String einheit) {
        this.einheit = einheit;
    }
    public String getBezeichnung() {
        return bezeichnung;
    }
    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }
    @Override
    public int hashCode() {
        // Mixes buckr, einheit and mandant in that order, the same fields equals compares, so
        // equal objects get equal hashes. A null field adds 0, so with all three null the result
        // is 1 → 31 → 961 → 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
        result = prime * result + ((einheit == null) ? 0 : einheit.hashCode());
        result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        // id and bezeichnung are ignored, so two rows that differ only in those are equal, and
        // only one of them is kept in a HashSet.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MengenEinheit other = (MengenEinheit) obj;
        if (buckr == null) {
            if (other.buckr != null)
                return false;
        } else if (!buckr.equals(other.buckr))
            return false;
        if (einheit == null) {
            if (other.einheit != null)
                return false;
        } else if (!einheit.equals(other.einheit))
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
        // Prints id and bezeichnung too, so two objects that are equal by equals can still give
        // different strings.
        return "MengenEinheit [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", einheit=" + einheit
                + ", bezeichnung=" + bezeichnung + "]";
    }

}
