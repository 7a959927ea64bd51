/*
 * Holds one row of the abibereich table as a mutable bean. Each field carries @DB metadata: a JDBC
 * type, a length and, for some fields, a name that differs from the field name. @PKey marks the
 * id. Four fields also carry @SKey group names, and each group is a prefix of the chain mandant,
 * buckr, abinummer, bernummer. equals and hashCode compare exactly that full chain and ignore id
 * and the descriptive fields, so an instance without an id equals a stored one with the same four
 * key values.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name = "abibereich")
public class AbiBereich implements Serializable, Id, MaBu {
	public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER = "SKEY_MANDANT_BUCKR_ABINUMMER";
	public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER_BERNUMMER = "SKEY_MANDANT_BUCKR_ABINUMMER_BERNUMMER";

	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;

	/**
	 * mandant is listed in every key group on this class, so each key starts with it. For example,
	 * SKEY_MANDANT_BUCKR is formed from mandant and buckr.
	 */
	@SKey(namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_BERNUMMER })
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String mandant;

	@SKey(namen = { "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_BERNUMMER })
	@DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
	private String buckr;

	@SKey(namen = { SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_BERNUMMER })
	@DB(len = 10, jdbcType = Types.VARCHAR)
	private String abinummer;

	/**
	 * bernummer appears only in the widest group, which makes it the last element of the
	 * four-field key.
	 */
	@SKey(namen = { SKEY_MANDANT_BUCKR_ABINUMMER_BERNUMMER })
	@DB(len = 10, jdbcType = Types.VARCHAR)
	private String bernummer;

	@DB(len = 10, jdbcType = Types.VARCHAR)
	private String orgeinheit;

	@DB(len = 4, jdbcType = Types.VARCHAR)
	private String bereich;

	@DB(len = 10, jdbcType = Types.VARCHAR, name = "gebaeude")
	private String standort1;

	@DB(len = 4, jdbcType = Types.VARCHAR, name = "etage")
	private String standort2;

	@DB(len = 6, jdbcType = Types.VARCHAR, name = "raum")
	private String standort3;

	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String haupttyp;

	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String untertyp;

	@DB(len = 255, jdbcType = Types.VARCHAR)
	private String formel;
	
	/**
	 * Standard
	 */
	public AbiBereich() {
		super();
	}
	
	@Override
	public Long getId() {
		return this.id;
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

	public String getAbinummer() {
		return abinummer;
	}

	public void setAbinummer(String abinummer) {
		this.abinummer = abinummer;
	}

	public String getBernummer() {
		return bernummer;
	}

	public void setBernummer(String bernummer) {
		this.bernummer = bernummer;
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

	public String getFormel() {
		return formel;
	}

	public void setFormel(String formel) {
		this.formel = formel;
	}

	@Override
	public int hashCode() {
		// This hashes the same four fields that equals compares, so equal objects hash alike. If a
		// key field changes while the object sits in a HashSet or serves as a HashMap key, lookups
		// no longer find it.
		return Objects.hash(abinummer, bernummer, buckr, mandant);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is used, not instanceof, so an instance of a subclass never equals
		// an AbiBereich.
		if (getClass() != obj.getClass())
			return false;
		AbiBereich other = (AbiBereich) obj;
		// Objects.equals treats two nulls as equal, so two fresh instances with all four key
		// fields unset compare equal. id takes no part in the comparison.
		return Objects.equals(abinummer, other.abinummer) && Objects.equals(bernummer, other.bernummer)
				&& Objects.equals(buckr, other.buckr) && Objects.equals(mandant, other.mandant);
	}

	@Override
	public String toString() {
		// All thirteen fields are listed, including id and the descriptive ones that equals
		// ignores.
		return "AbiBereich [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", abinummer=" + abinummer
				+ ", bernummer=" + bernummer + ", orgeinheit=" + orgeinheit + ", bereich=" + bereich + ", standort1="
				+ standort1 + ", standort2=" + standort2 + ", standort3=" + standort3 + ", haupttyp=" + haupttyp
				+ ", untertyp=" + untertyp + ", formel=" + formel + "]";
	}
}
