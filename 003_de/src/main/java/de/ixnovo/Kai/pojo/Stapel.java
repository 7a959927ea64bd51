/*
 * Holds one row of the table named "stapel", keyed by a generated id and described by mandant,
 * buckr, userid, a SuchArt in column "modus", a nummer and a Zuordnung. The eight constants plus
 * the literals "SKEY_MANDANT" and "SKEY_MANDANT_BUCKR" name ten key groups, and each field's @SKey
 * list says which groups include it. equals and hashCode identify a row by mandant, buckr, userid,
 * suchart and nummer, leaving out id and zuordnung. No constructor is declared, so only the
 * implicit no-argument one exists and fields are filled through setters.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.shared.enumeration.SuchArt;
import de.ixnovo.Kai.shared.enumeration.Zuordnung;

import java.io.Serializable;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name = "stapel")
public class Stapel implements Serializable, Id, MaBu{

    public static final transient String SKEY_MANDANT_USERID = "SKEY_MANDANT_USERID";
    public static final transient String SKEY_MANDANT_USERID_SUCHART = "SKEY_MANDANT_USERID_SUCHART";
    public static final transient String SKEY_MANDANT_USERID_SUCHART_NUMMER = "SKEY_MANDANT_USERID_SUCHART_NUMMER";
    public static final transient String SKEY_MANDANT_NUMMER = "SKEY_MANDANT_NUMMER";
    public static final transient String SKEY_MANDANT_USERID_NUMMER = "SKEY_MANDANT_USERID_NUMMER";
    public static final transient String SKEY_MANDANT_BUCKR_USERID = "SKEY_MANDANT_BUCKR_USERID";
    public static final transient String SKEY_MANDANT_BUCKR_USERID_SUCHART = "SKEY_MANDANT_BUCKR_USERID_SUCHART";
    public static final transient String SKEY_MANDANT_BUCKR_USERID_SUCHART_NUMMER = "SKEY_MANDANT_BUCKR_USERID_SUCHART_NUMMER";

    @PKey(identity = true)
    @DB(jdbcType = Types.BIGINT)
    private Long id;
    /**
     * mandant appears in all ten key groups, so every named key includes it.
     */
    @SKey(namen = {"SKEY_MANDANT", SKEY_MANDANT_USERID, SKEY_MANDANT_USERID_SUCHART, SKEY_MANDANT_USERID_NUMMER
            , SKEY_MANDANT_USERID_SUCHART_NUMMER, "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_USERID, SKEY_MANDANT_BUCKR_USERID_SUCHART
            , SKEY_MANDANT_BUCKR_USERID_SUCHART_NUMMER, SKEY_MANDANT_NUMMER})
    @DB(len = 3, jdbcType = Types.VARCHAR)
    private String mandant;
    @SKey(namen = {"SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_USERID, SKEY_MANDANT_BUCKR_USERID_SUCHART, SKEY_MANDANT_BUCKR_USERID_SUCHART_NUMMER})
    @DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
    private String buckr;
    /**
     * userid is in seven groups, all except "SKEY_MANDANT", "SKEY_MANDANT_BUCKR" and
     * SKEY_MANDANT_NUMMER.
     */
    @SKey(namen = {SKEY_MANDANT_USERID, SKEY_MANDANT_USERID_SUCHART, SKEY_MANDANT_USERID_NUMMER, SKEY_MANDANT_USERID_SUCHART_NUMMER
            ,SKEY_MANDANT_BUCKR_USERID, SKEY_MANDANT_BUCKR_USERID_SUCHART, SKEY_MANDANT_BUCKR_USERID_SUCHART_NUMMER})
    @DB(len = 50, jdbcType = Types.VARCHAR)
    private String userid;
    /**
     * The SuchArt value maps to the column "modus", which has length 1.
     */
    @SKey(namen = {SKEY_MANDANT_USERID_SUCHART, SKEY_MANDANT_USERID_SUCHART_NUMMER, SKEY_MANDANT_BUCKR_USERID_SUCHART, SKEY_MANDANT_BUCKR_USERID_SUCHART_NUMMER})
    @DB(len = 1, jdbcType = Types.VARCHAR, name = "modus")
    private SuchArt suchart;
    @SKey(namen = {SKEY_MANDANT_USERID_NUMMER, SKEY_MANDANT_USERID_SUCHART_NUMMER, SKEY_MANDANT_BUCKR_USERID_SUCHART_NUMMER, SKEY_MANDANT_NUMMER})
    @DB(len = 30, jdbcType = Types.VARCHAR)
    private String nummer;
    /**
     * zuordnung is in no key group and is left out of equals and hashCode, so changing it does not
     * change an object's equality or hash.
     */
    @DB(len = 1, jdbcType = Types.VARCHAR)
    private Zuordnung zuordnung;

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

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public SuchArt getSuchart() {
        return suchart;
    }

    public void setSuchart(SuchArt suchart) {
        this.suchart = suchart;
    }

    public String getNummer() {
        return nummer;
    }

    public void setNummer(String nummer) {
        this.nummer = nummer;
    }

    public Zuordnung getZuordnung() {
        return zuordnung;
    }

    public void setZuordnung(Zuordnung zuordnung) {
        this.zuordnung = zuordnung;
    }

    /**
     * This hashes the same five fields that equals compares. With all five null, Objects.hash
     * gives 31^5 = 28629151.
     */
    @Override
    public int hashCode() {
        return Objects.hash(buckr, mandant, nummer, suchart, userid);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Stapel other = (Stapel) obj;
        // suchart is compared by reference with ==, while the other four fields use null-safe
        // Objects.equals.
        return Objects.equals(buckr, other.buckr) && Objects.equals(mandant, other.mandant) && Objects.equals(nummer, other.nummer)
                && suchart == other.suchart && Objects.equals(userid, other.userid);
    }

    @Override
    public String toString() {
        // The string includes id and zuordnung even though equals ignores them, so two equal
        // objects can print differently.
        return "Stapel [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", userid=" + userid + ", suchart=" + suchart + ", nummer=" + nummer
                + ", zuordnung=" + zuordnung + "]";
    }

}
