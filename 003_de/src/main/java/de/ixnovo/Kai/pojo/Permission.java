/*
 * Holds one rights row for the table named in @Table, keyed by mandant, userid and buckr. It
 * carries five Integer flags and ten pairs of oe and be codes. Field annotations give column types
 * and lengths, key-name lists, and @Excel attributes such as captions, sort strings and upper-case
 * flags for code that reads them. getOeList and getBeList gather the ten pairs into two parallel
 * arrays, and equals and hashCode use only the three key fields. A row's flags and codes therefore
 * never affect its identity.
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
@Table(name = "permissions")
public class Permission implements Serializable, Id {

    public static final transient String SKEY_MANDANT_USERID_BUCKR = "SKEY_MANDANT_USERID_BUCKR";
    public static final transient String SKEY_MANDANT_BUCKR = "SKEY_MANDANT_BUCKR";
    public static final transient String SKEY_USERID = "SKEY_USERID";
    public static final transient String SKEY_MANDANT = "SKEY_MANDANT";
    public static final transient String SKEY_MANDANT_USERID = "SKEY_MANDANT_USERID";

    @PKey(identity = true)
    @DB(jdbcType = Types.BIGINT)
    private Long id;

    /**
     * mandant appears in four key-name lists, userid in three and buckr in two. Renaming a
     * constant above changes it in every list that uses it. The sort strings put userid ("010")
     * before mandant ("020") and buckr ("030").
     */
    @SKey(namen = { SKEY_MANDANT_USERID_BUCKR, SKEY_MANDANT, SKEY_MANDANT_BUCKR, SKEY_MANDANT_USERID})
    @DB(len = 3, jdbcType = Types.VARCHAR)
    @Excel(sort = "020", upperCase = true)
    private String mandant;

    @SKey(namen = { SKEY_MANDANT_USERID_BUCKR, SKEY_MANDANT_USERID, SKEY_USERID })
    @DB(len = 50, jdbcType = Types.VARCHAR)
    @Excel(sort = "010", upperCase = true)
    private String userid;

    @SKey(namen = { SKEY_MANDANT_BUCKR, SKEY_MANDANT_USERID_BUCKR})
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel(sort = "030", upperCase = true)
    private String buckr;

    @DB(jdbcType = Types.INTEGER)
    @Excel(caption = "Online", sort = "040")
    private Integer p_online;

    @DB(jdbcType = Types.INTEGER)
    @Excel(caption = "Offline", sort = "050")
    private Integer p_offline;

    @DB(jdbcType = Types.INTEGER)
    @Excel(caption = "Anlagenbuch", sort = "060")
    private Integer p_anl;

    @DB(jdbcType = Types.INTEGER)
    @Excel(caption = "Konfiguration", sort = "070")
    private Integer p_config;

    @DB(jdbcType = Types.INTEGER)
    @Excel(caption = "Administration", sort = "080")
    private Integer p_admin;

    /**
     * Ten oe/be pairs follow, with sort strings rising by 10 from "090" and alternating oe, be.
     * The three-digit padding keeps text order and numeric order the same, so "090" comes before
     * "100". An oe is 10 long, like OrgEinheit.orgeinheit; a be is 4 long, like buckr. Each pair
     * is marked nullIfEmpty and upperCase.
     */
    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel(sort = "090", upperCase = true, nullIfEmpty = true)
    private String oe01;
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel(sort = "100", upperCase = true, nullIfEmpty = true)
    private String be01;

    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel(sort = "110", upperCase = true, nullIfEmpty = true)
    private String oe02;
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel(sort = "120", upperCase = true, nullIfEmpty = true)
    private String be02;

    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel(sort = "130", upperCase = true, nullIfEmpty = true)
    private String oe03;
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel(sort = "140", upperCase = true, nullIfEmpty = true)
    private String be03;

    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel(sort = "150", upperCase = true, nullIfEmpty = true)
    private String oe04;
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel(sort = "160", upperCase = true, nullIfEmpty = true)
    private String be04;

    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel(sort = "170", upperCase = true, nullIfEmpty = true)
    private String oe05;
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel(sort = "180", upperCase = true, nullIfEmpty = true)
    private String be05;

    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel(sort = "190", upperCase = true, nullIfEmpty = true)
    private String oe06;
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel(sort = "200", upperCase = true, nullIfEmpty = true)
    private String be06;

    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel(sort = "210", upperCase = true, nullIfEmpty = true)
    private String oe07;
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel(sort = "220", upperCase = true, nullIfEmpty = true)
    private String be07;

    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel(sort = "230", upperCase = true, nullIfEmpty = true)
    private String oe08;
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel(sort = "240", upperCase = true, nullIfEmpty = true)
    private String be08;

    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel(sort = "250", upperCase = true, nullIfEmpty = true)
    private String oe09;
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel(sort = "260", upperCase = true, nullIfEmpty = true)
    private String be09;

    /**
     * The last pair ends the sort sequence at "270" and "280". Adding an eleventh pair needs two
     * fields, their accessors, entries in getOeList, getBeList and toString, and sort strings
     * above "280".
     */
    @DB(len = 10, jdbcType = Types.VARCHAR)
    @Excel(sort = "270", upperCase = true, nullIfEmpty = true)
    private String oe10;
    @DB(len = 4, jdbcType = Types.VARCHAR)
    @Excel(sort = "280", upperCase = true, nullIfEmpty = true)
    private String be10;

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

    public String getMandant() {
        return mandant;
    }

    public void setMandant(String mandant) {
        this.mandant = mandant;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getBuckr() {
        return buckr;
    }

    public void setBuckr(String buckr) {
        this.buckr = buckr;
    }

    public Integer getP_online() {
        return p_online;
    }

    public void setP_online(Integer p_online) {
        this.p_online = p_online;
    }

    public Integer getP_offline() {
        return p_offline;
    }

    public void setP_offline(Integer p_offline) {
        this.p_offline = p_offline;
    }

    public Integer getP_anl() {
        return p_anl;
    }

    public void setP_anl(Integer p_anl) {
        this.p_anl = p_anl;
    }

    public Integer getP_config() {
        return p_config;
    }

    public void setP_config(Integer p_config) {
        this.p_config = p_config;
    }

    public Integer getP_admin() {
        return p_admin;
    }

    public void setP_admin(Integer p_admin) {
        this.p_admin = p_admin;
    }

    public String getOe01() {
        return oe01;
    }

    public void setOe01(String oe01) {
        this.oe01 = oe01;
    }

    public String getBe01() {
        return be01;
    }

    public void setBe01(String be01) {
        this.be01 = be01;
    }

    public String getOe02() {
        return oe02;
    }

    public void setOe02(String oe02) {
        this.oe02 = oe02;
    }

    public String getBe02() {
        return be02;
    }

    public void setBe02(String be02) {
        this.be02 = be02;
    }

    public String getOe03() {
        return oe03;
    }

    public void setOe03(String oe03) {
        this.oe03 = oe03;
    }

    public String getBe03() {
        return be03;
    }

    public void setBe03(String be03) {
        this.be03 = be03;
    }

    public String getOe04() {
        return oe04;
    }

    public void setOe04(String oe04) {
        this.oe04 = oe04;
    }

    public String getBe04() {
        return be04;
    }

    public void setBe04(String be04) {
        this.be04 = be04;
    }

    public String getOe05() {
        return oe05;
    }

    public void setOe05(String oe05) {
        this.oe05 = oe05;
    }

    public String getBe05() {
        return be05;
    }

    public void setBe05(String be05) {
        this.be05 = be05;
    }

    public String getOe06() {
        return oe06;
    }

    public void setOe06(String oe06) {
        this.oe06 = oe06;
    }

    public String getBe06() {
        return be06;
    }

    public void setBe06(String be06) {
        this.be06 = be06;
    }

    public String getOe07() {
        return oe07;
    }

    public void setOe07(String oe07) {
        this.oe07 = oe07;
    }

    public String getBe07() {
        return be07;
    }

    public void setBe07(String be07) {
        this.be07 = be07;
    }

    public String getOe08() {
        return oe08;
    }

    public void setOe08(String oe08) {
        this.oe08 = oe08;
    }

    public String getBe08() {
        return be08;
    }

    public void setBe08(String be08) {
        this.be08 = be08;
    }

    public String getOe09() {
        return oe09;
    }

    public void setOe09(String oe09) {
        this.oe09 = oe09;
    }

    public String getBe09() {
        return be09;
    }

    public void setBe09(String be09) {
        this.be09 = be09;
    }

    public String getOe10() {
        return oe10;
    }

    public void setOe10(String oe10) {
        this.oe10 = oe10;
    }

    public String getBe10() {
        return be10;
    }

    public void setBe10(String be10) {
        this.be10 = be10;
    }

    /**
     * Builds a new array on each call, always of length 10: index 0 is oe01 and index 9 is oe10.
     * Unset slots stay null, so callers must skip them; for example, with only oe01 and oe03 set
     * the result is [oe01, null, oe03, null, …]. Writing into the returned array does not change
     * the fields.
     */
    public String[] getOeList() {
        return new String[] { oe01, oe02, oe03, oe04, oe05, oe06, oe07, oe08, oe09, oe10 };
    }

    /**
     * Parallel to getOeList: index i holds the be value paired with the oe at the same index, so
     * be03 sits at index 2 next to oe03. The array is likewise new, of length 10, and may contain
     * nulls.
     */
    public String[] getBeList() {
        return new String[] { be01, be02, be03, be04, be05, be06, be07, be08, be09, be10 };
    }

    @Override
    public int hashCode() {
        // Combines buckr, mandant and userid, the three fields equals compares. With all three
        // null the result is 31 × 31 × 31 = 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
        result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
        result = prime * result + ((userid == null) ? 0 : userid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Only buckr, mandant and userid are compared. Two rows for the same user, mandant and
        // buckr but with different flags or oe/be codes are equal, so a Set or Map keyed by
        // Permission keeps just one of them.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Permission other = (Permission) obj;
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
        if (userid == null) {
            if (other.userid != null)
                return false;
        } else if (!userid.equals(other.userid))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Lists id and every field in declaration order, including all ten oe/be pairs, so it
        // shows state that equals ignores.
        return "Permission [id=" + id + ", mandant=" + mandant + ", userid=" + userid + ", buckr=" + buckr
                + ", p_online=" + p_online + ", p_offline=" + p_offline + ", p_anl=" + p_anl + ", p_config=" + p_config
                + ", p_admin=" + p_admin + ", oe01=" + oe01 + ", be01=" + be01 + ", oe02=" + oe02 + ", be02=" + be02
                + ", oe03=" + oe03 + ", be03=" + be03 + ", oe04=" + oe04 + ", be04=" + be04 + ", oe05=" + oe05
                + ", be05=" + be05 + ", oe06=" + oe06 + ", be06=" + be06 + ", oe07=" + oe07 + ", be07=" + be07
                + ", oe08=" + oe08 + ", be08=" + be08 + ", oe09=" + oe09 + ", be09=" + be09 + ", oe10=" + oe10
                + ", be10=" + be10 + "]";
    }

}
