/*
 * Holds one saved search filter as a row of the suchkriterien table: the owner keys (mandant,
 * buckr, userid, name), the search mode and the inventory fields to filter by. Field annotations
 * give each column's length and JDBC type, and where set, a column name or converter. The two SKey
 * constants name secondary keys built from the owner fields. equals and hashCode use the same four
 * fields as the wider of those keys, not the generated id. The two free-field lists are created on
 * first read, so callers never see null for them.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.JSONTimestampConverter;
import de.ixnovo.Kai.pojo.converter.SuchKriteriumFreifelderConverter;
import de.ixnovo.Kai.shared.enumeration.ListArt;
import de.ixnovo.Kai.shared.enumeration.SuchArt;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.pojomatic.annotations.AutoProperty;

/**
 * The accessors marked Override for id, mandant and buckr come from the Id and MaBu interfaces;
 * the remaining accessors belong to this class only.
 */
@AutoProperty
@Table(name = "suchkriterien")
public class Suchkriterium
		implements Serializable, MaBu, Id {
	/**
	 * This key name appears in the SKey annotations of mandant, buckr and userid, and so groups
	 * exactly those three fields.
	 */
	public static final transient String SKEY_MANDANT_BUCKR_USERID = "SKEY_MANDANT_BUCKR_USERID";
	/**
	 * Adds name to the three fields above; these four fields are exactly the ones compared in
	 * equals and hashCode.
	 */
	public static final transient String SKEY_MANDANT_BUCKR_USERID_NAME = "SKEY_MANDANT_BUCKR_USERID_NAME";

	/**
	 * Generated identity primary key; jdbcType -5 equals java.sql.Types.BIGINT. It is left out of
	 * equals and hashCode, so an unsaved instance whose id is null equals a stored one with the
	 * same owner keys and name.
	 */
	@PKey(identity = true)
	@DB(jdbcType = -5)
	private Long id;

	/**
	 * The jdbcType 12 used on this and the other String columns equals java.sql.Types.VARCHAR, and
	 * len sets the column width, here 3.
	 */
	@SKey(namen = { SKEY_MANDANT_BUCKR_USERID, SKEY_MANDANT_BUCKR_USERID_NAME })
	@DB(len = 3, jdbcType = 12)
	private String mandant;

	@SKey(namen = { SKEY_MANDANT_BUCKR_USERID, SKEY_MANDANT_BUCKR_USERID_NAME })
	@DB(len = 4, jdbcType = 12)
	private String buckr;

	@SKey(namen = { SKEY_MANDANT_BUCKR_USERID, SKEY_MANDANT_BUCKR_USERID_NAME })
	@DB(len = 50, jdbcType = 12)
	private String userid;

	/**
	 * Only the wider secondary key includes name, which tells apart searches that share mandant,
	 * buckr and userid; it allows up to 20 characters.
	 */
	@SKey(namen = { SKEY_MANDANT_BUCKR_USERID_NAME })
	@DB(len = 20, jdbcType = 12)
	private String name;

	/**
	 * An enum value kept in a VARCHAR column of length 10; zuordnung, listart and status are
	 * declared the same way.
	 */
	@DB(len = 10, jdbcType = 12)
	private SuchArt suchart;

	@DB(len = 10, jdbcType = 12)
	private de.ixnovo.Kai.shared.enumeration.Zuordnung zuordnung;

	@DB(len = 30, jdbcType = 12)
	private String invnummer;

	@DB(len = 50, jdbcType = 12)
	private String fremdschluessel;

	@DB(len = 30, jdbcType = 12)
	private String invmuster;

	/**
	 * The jdbcType 16 equals java.sql.Types.BOOLEAN; as a primitive the field defaults to false
	 * and can never be null, unlike the object-typed columns.
	 */
	@DB(jdbcType = 16)
	private boolean issuchebez;

	@DB(jdbcType = 16)
	private boolean issuchebes;

	@DB(len = 255, jdbcType = 12)
	private String invbez;

	@DB(len = 3, jdbcType = 12)
	private String haupttyp;

	@DB(len = 3, jdbcType = 12)
	private String untertyp;

	@DB(len = 10, jdbcType = 12)
	private String standort1;

	@DB(len = 4, jdbcType = 12)
	private String standort2;

	@DB(len = 6, jdbcType = 12)
	private String standort3;

	@DB(len = 10, jdbcType = 12)
	private String orgeinheit;

	@DB(len = 4, jdbcType = 12)
	private String bereich;

	@DB(len = 10, jdbcType = 12)
	private ListArt listart;

	@DB(len = 3, jdbcType = 12)
	private String kennzdatumvon;
	
	@DB(len = 3, jdbcType = 12)
	private String kennzdatumbis;

	/**
	 * Stored in column invdatumvon rather than under the field name; jdbcType 93 equals
	 * java.sql.Types.TIMESTAMP, and JSON output is written by JSONTimestampConverter. datumbis
	 * follows the same pattern with invdatumbis.
	 */
	@DB(jdbcType = 93, name="invdatumvon")
	@JsonSerialize(using=JSONTimestampConverter.class)
	private Timestamp datumvon;

	@DB(jdbcType = 93, name="invdatumbis")
	@JsonSerialize(using=JSONTimestampConverter.class)
	private Timestamp datumbis;

	@DB(len = 10, jdbcType = 12)
	private de.ixnovo.Kai.shared.enumeration.Status status;

	/**
	 * The whole list occupies one column of jdbcType 2005, which equals java.sql.Types.CLOB, and
	 * passes through SuchKriteriumFreifelderConverter; bewegungenwerte is mapped the same way.
	 */
	@DB(jdbcType = 2005, converter = SuchKriteriumFreifelderConverter.class)
	private List<SuchKriteriumFreifeld> freeitemswerte;

	@DB(jdbcType = 2005, converter = SuchKriteriumFreifelderConverter.class)
	private List<SuchKriteriumFreifeld> bewegungenwerte;

	/**
	 * This field, nummernList, applid and anlkey carry no DB annotation, unlike every field above
	 * them.
	 */
	private boolean stapel;

	private List<String> nummernList;
	
	private String applid;
	
	private String anlkey;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SuchArt getSuchart() {
		return suchart;
	}

	public void setSuchart(SuchArt suchart) {
		this.suchart = suchart;
	}

	public de.ixnovo.Kai.shared.enumeration.Zuordnung getZuordnung() {
		return zuordnung;
	}

	public void setZuordnung(de.ixnovo.Kai.shared.enumeration.Zuordnung zuordnung) {
		this.zuordnung = zuordnung;
	}

	public String getInvnummer() {
		return invnummer;
	}

	public void setInvnummer(String invnummer) {
		this.invnummer = invnummer;
	}

	public String getFremdschluessel() {
		return fremdschluessel;
	}

	public void setFremdschluessel(String fremdschluessel) {
		this.fremdschluessel = fremdschluessel;
	}

	public String getInvmuster() {
		return invmuster;
	}

	public void setInvmuster(String invmuster) {
		this.invmuster = invmuster;
	}

	public boolean isIssuchebez() {
		return issuchebez;
	}

	public void setIssuchebez(boolean issuchebez) {
		this.issuchebez = issuchebez;
	}

	public boolean isIssuchebes() {
		return issuchebes;
	}

	public void setIssuchebes(boolean issuchebes) {
		this.issuchebes = issuchebes;
	}

	public String getInvbez() {
		return invbez;
	}

	public void setInvbez(String invbez) {
		this.invbez = invbez;
	}

	public String getHaupttyp() {
		return haupttyp;
	}

	public void setHaupttyp(String haupttyp) {
		this.haupttyp = haupttyp;
	}

	public String getUntertyp() {
		return untertyp;
	}

	public void setUntertyp(String untertyp) {
		this.untertyp = untertyp;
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

	public String getOrgeinheit() {
		return orgeinheit;
	}

	public void setOrgeinheit(String orgeinheit) {
		this.orgeinheit = orgeinheit;
	}

	public String getBereich() {
		return bereich;
	}

	public void setBereich(String bereich) {
		this.bereich = bereich;
	}

	public ListArt getListart() {
		return listart;
	}

	public void setListart(ListArt listart) {
		this.listart = listart;
	}

	public String getKennzdatumvon() {
		return kennzdatumvon;
	}

	public void setKennzdatumvon(String kennzdatumvon) {
		this.kennzdatumvon = kennzdatumvon;
	}

	public String getKennzdatumbis() {
		return kennzdatumbis;
	}

	public void setKennzdatumbis(String kennzdatumbis) {
		this.kennzdatumbis = kennzdatumbis;
	}

	public Timestamp getDatumvon() {
		return datumvon;
	}

	public void setDatumvon(Timestamp datumvon) {
		this.datumvon = datumvon;
	}

	public Timestamp getDatumbis() {
		return datumbis;
	}

	public void setDatumbis(Timestamp datumbis) {
		this.datumbis = datumbis;
	}

	public de.ixnovo.Kai.shared.enumeration.Status getStatus() {
		return status;
	}

	public void setStatus(de.ixnovo.Kai.shared.enumeration.Status status) {
		this.status = status;
	}

	/**
	 * Creates and stores an empty ArrayList when the field is null, so the result is never null.
	 * Items added to the returned list stay in this object. After setFreeitemswerte(null), the
	 * next call installs a fresh empty list.
	 */
	public List<SuchKriteriumFreifeld> getFreeitemswerte() {
		if (freeitemswerte == null) {
			freeitemswerte = new ArrayList<SuchKriteriumFreifeld>();
		}
		return freeitemswerte;
	}

	public void setFreeitemswerte(List<SuchKriteriumFreifeld> freeitemswerte) {
		this.freeitemswerte = freeitemswerte;
	}

	/**
	 * Same lazy creation as getFreeitemswerte, so adding to the returned list changes this object.
	 */
	public List<SuchKriteriumFreifeld> getBewegungenwerte() {
		if (bewegungenwerte == null) {
			bewegungenwerte = new ArrayList<SuchKriteriumFreifeld>();
		}
		return bewegungenwerte;
	}

	public void setBewegungenwerte(List<SuchKriteriumFreifeld> bewegungenwerte) {
		this.bewegungenwerte = bewegungenwerte;
	}

	public boolean isStapel() {
		return stapel;
	}

	public void setStapel(boolean isStapel) {
		this.stapel = isStapel;
	}

	/**
	 * Unlike the two free-field getters, this returns null until a list has been set.
	 */
	public List<String> getNummernList() {
		return nummernList;
	}

	public void setNummernList(List<String> nummernList) {
		this.nummernList = nummernList;
	}

	public String getApplid() {
		return applid;
	}

	public void setApplid(String applid) {
		this.applid = applid;
	}

	public String getAnlkey() {
		return anlkey;
	}

	public void setAnlkey(String anlkey) {
		this.anlkey = anlkey;
	}

	/**
	 * Folds in buckr, mandant, name and userid in that order with multiplier 31, counting null as
	 * 0. With all four null the result goes 1, 31, 961, 29791, 923521. Equal objects under equals
	 * therefore always get the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((userid == null) ? 0 : userid.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so an instance of a subclass never equals a
	 * Suchkriterium. It then compares buckr, mandant, name and userid null-safely and ignores id
	 * and every filter value.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Suchkriterium other = (Suchkriterium) obj;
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
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (userid == null) {
			if (other.userid != null)
				return false;
		} else if (!userid.equals(other.userid))
			return false;
		return true;
	}

	/**
	 * Lists every field except nummernList; the free-field lists print through their own toString.
	 */
	@Override
	public String toString() {
		return "Suchkriterium [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", userid=" + userid
				+ ", name=" + name + ", suchart=" + suchart + ", zuordnung=" + zuordnung + ", invnummer=" + invnummer
				+ ", fremdschluessel=" + fremdschluessel + ", invmuster=" + invmuster + ", issuchebez=" + issuchebez
				+ ", issuchebes=" + issuchebes + ", invbez=" + invbez + ", haupttyp=" + haupttyp + ", untertyp="
				+ untertyp + ", standort1=" + standort1 + ", standort2=" + standort2 + ", standort3=" + standort3
				+ ", orgeinheit=" + orgeinheit + ", bereich=" + bereich + ", listart=" + listart + ", kennzdatumvon="
				+ kennzdatumvon + ", kennzdatumbis=" + kennzdatumbis + ", datumvon=" + datumvon + ", datumbis="
				+ datumbis + ", status=" + status + ", freeitemswerte=" + freeitemswerte + ", bewegungenwerte="
				+ bewegungenwerte + ", stapel=" + stapel + ", applid=" + applid + ", anlkey=" + anlkey + "]";
	}
}
