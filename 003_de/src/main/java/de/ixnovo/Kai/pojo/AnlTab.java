/*
 * Maps one row of the anltab table to a mutable bean carrying an id marked @PKey(identity = true),
 * the mandant and buckr pair, a tabname and the attributes applid, applmode, bezeichnung and
 * version, the last five marked @Excel. Identity for equals and hashCode is the triple mandant,
 * buckr and tabname, the same fields as the SKEY_MANDANT_BUCKR_TABNAME index; the id is ignored,
 * so a row compares equal before and after an id has been set.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.shared.enumeration.ApplMode;

import java.io.Serializable;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

/**
 * Anlagentabelle eines Mandanten und Buchungskreises.
 */
@AutoProperty
@Table(name="anltab")
public class AnlTab implements Serializable, Id, MaBu {

    /**
     * Index mandant - tabname
     */
    public static final transient String SKEY_MANDANT_TABNAME = "SKEY_MANDANT_TABNAME";

    /**
     * Index mandant - buckr - tabname
     */
    public static final transient String SKEY_MANDANT_BUCKR_TABNAME = "SKEY_MANDANT_BUCKR_TABNAME";
    
    /**
     * Long, so it stays null until a value is assigned; it is not part of equals or hashCode,
     * though toString prints it.
     */
    @PKey(identity = true)
    @DB(jdbcType = Types.BIGINT)
    private Long id;
    
    @SKey(namen = { "SKEY_MANDANT",
                    "SKEY_MANDANT_BUCKR",
                    SKEY_MANDANT_TABNAME,
                    SKEY_MANDANT_BUCKR_TABNAME })
    @DB(len = 3, jdbcType = Types.VARCHAR)
    private String mandant;
    
    @SKey(namen = { "SKEY_MANDANT_BUCKR",
                    SKEY_MANDANT_BUCKR_TABNAME })
    @DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
    private String buckr;
    
    @SKey(namen = { SKEY_MANDANT_TABNAME,
                    SKEY_MANDANT_BUCKR_TABNAME })
    @DB(len = 8, jdbcType = Types.VARCHAR)
    @Excel
    private String tabname;
    
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel
    private String applid;
    
    /**
     * Holds an ApplMode constant but is annotated as VARCHAR of length 6; this class itself does
     * no conversion between the constant and text.
     */
    @DB(len = 6, jdbcType = Types.VARCHAR)
    @Excel
    private ApplMode applmode;
    
    @DB(len = 30, jdbcType = Types.VARCHAR)
    @Excel
    private String bezeichnung;
    
    /**
     * version is only stored and printed here; no method in this class changes it, and equality
     * ignores it.
     */
    @DB(jdbcType = Types.INTEGER)
    @Excel
    private Integer version;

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

    public String getTabname() {
        return tabname;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }

    public String getApplid() {
        return applid;
    }

    public void setApplid(String applid) {
        this.applid = applid;
    }

    public ApplMode getApplmode() {
        return applmode;
    }

    public void setApplmode(ApplMode applmode) {
        this.applmode = applmode;
    }

    public String getBezeichnung() {
        return bezeichnung;
    }

    public void setBezeichnung(String bezeichnung) {
        this.bezeichnung = bezeichnung;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
    
    /**
     * Hashes exactly the three fields equals compares; because they are mutable, changing one
     * after the object is added to a HashSet or used as a HashMap key leaves it under a stale
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(buckr, mandant, tabname);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AnlTab other = (AnlTab) obj;
        // Two AnlTab objects with the same mandant, buckr and tabname are equal even with
        // different id, applid, applmode, bezeichnung or version, so a Set keeps only the first
        // one added.
        return Objects.equals(buckr, other.buckr)
                && Objects.equals(mandant, other.mandant)
                && Objects.equals(tabname, other.tabname);
    }

    @Override
    public String toString() {
        return "AnlTab [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", tabname=" + tabname + ", applid="
                + applid + ", applmode=" + applmode + ", bezeichnung=" + bezeichnung + ", version=" + version + "]";
    }
}
