/*
 * Describes a Bereich row in the bereich table, placed inside a mandant, a buckr (stored in column
 * haushalt) and an organisational unit. Its secondary keys nest: mandant, then mandant plus buckr,
 * then plus orgeinheit, then plus bereich, so each longer key extends the shorter one. The
 * OrgEinheit constructor builds an entry with an empty bereich code that takes over the unit's
 * location and description. Equality and hashing use only the four location fields mandant, buckr,
 * orgeinheit and bereich.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;

import java.io.Serializable;
import java.sql.Types;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@de.ixnovo.Annotations.Table(name="bereich")
public class Bereich implements Serializable, Id, MaBu {

	// Schlüssel für Datenbankindizes

	public static final transient String SKEY_MANDANT_BUCKR_OE                = "SKEY_MANDANT_BUCKR_OE";
	public static final transient String SKEY_MANDANT_BUCKR_OE_BE             = "SKEY_MANDANT_BUCKR_OE_BE";

	@PKey(identity=true)
	@DB(jdbcType=Types.BIGINT)
	private Long			id;

	@SKey( namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_OE, SKEY_MANDANT_BUCKR_OE_BE } )
	@DB(len=3, jdbcType=Types.VARCHAR)
	private String			mandant;

	/**
	 * The field is named buckr, but its column is haushalt.
	 */
	@SKey( namen = { "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_OE, SKEY_MANDANT_BUCKR_OE_BE } )
	@DB(len=4, jdbcType=Types.VARCHAR, name="haushalt")
	private String			buckr;

	@SKey( namen = { SKEY_MANDANT_BUCKR_OE, SKEY_MANDANT_BUCKR_OE_BE } )
	@DB(len=10, jdbcType=Types.VARCHAR)
	@Excel
	private String			orgeinheit;

	/**
	 * Last member of the deepest key; with len=4 the stored code is up to four characters.
	 */
	@SKey( namen = { SKEY_MANDANT_BUCKR_OE_BE } )
	@DB(len=4, jdbcType=Types.VARCHAR)
	@Excel
	private String			bereich;

	@DB(len=100, jdbcType=Types.VARCHAR)
	@Excel
	private String			bezeichnung;

	@DB(len=50, jdbcType=Types.VARCHAR)
	@Excel
	private String			fremdschluessel;

	public Bereich() {
	}

	/**
	 * Sets bereich to an empty string rather than null, so the result differs in equals and
	 * hashCode from a Bereich whose bereich is null; fremdschluessel stays null.
	 */
	public Bereich( OrgEinheit oe ) {
		this.mandant = oe.getMandant();
		this.buckr = oe.getBuckr();
		this.orgeinheit = oe.getOrgeinheit();
		this.bereich = "";
		this.bezeichnung = oe.getBezeichnung();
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
		// Classic 31-multiplier hash over buckr, orgeinheit, mandant and bereich, with null
		// counting as 0; with all four null the result is 1 times 31 four times, 923521.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((orgeinheit == null) ? 0 : orgeinheit.hashCode());
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		result = prime * result + ((bereich == null) ? 0 : bereich.hashCode());
		return result;
	}

	/**
	 * Ignores id, bezeichnung and fremdschluessel, so two rows that differ only in description or
	 * foreign key count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Bereich other = (Bereich) obj;
		// Each of the four blocks is a null-safe comparison: two nulls match, and a null matches
		// nothing else.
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
		if (bereich == null) {
			if (other.bereich != null)
				return false;
		} else if (!bereich.equals(other.bereich))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Bereich [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", orgeinheit=" + orgeinheit
				+ ", bereich=" + bereich + ", bezeichnung=" + bezeichnung + ", fremdschluessel=" + fremdschluessel
				+ "]";
	}
}
