/*
 * Maps a row of the gebaeude table to a mutable bean with column metadata on each field; standort1
 * and bezeichnung are marked @Excel, fremdschluessel is not. Its secondary keys nest from mandant,
 * to mandant plus buckr, to those two plus standort1. equals and hashCode use exactly the three
 * fields of that widest key. Standort2 declares the same key name with the same string value and
 * adds standort2 below it.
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
@Table(name = "gebaeude")
public class Standort1 implements Serializable, Id, MaBu {

	public static final transient String SKEY_MANDANT_BUCKR_S1 = "SKEY_MANDANT_BUCKR_S1";

	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;

	@SKey(namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_S1 })
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String mandant;

	@SKey(namen = {  "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_S1 })
	@DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
	private String buckr;

	@SKey(namen = { SKEY_MANDANT_BUCKR_S1 })
	@DB(len = 10, jdbcType = Types.VARCHAR, name = "gebaeude")
	@Excel
	private String standort1;

	@DB(len = 100, jdbcType = Types.VARCHAR)
	@Excel
	private String bezeichnung;

	@DB(len = 50, jdbcType = Types.VARCHAR)
	private String fremdschluessel;

	/**
	 * @return the id
	 */
	@Override
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the mandant
	 */
	@Override
	public String getMandant() {
		return mandant;
	}

	/**
	 * @param mandant the mandant to set
	 */
	@Override
	public void setMandant(String mandant) {
		this.mandant = mandant;
	}

	/**
	 * @return the buckr
	 */
	@Override
	public String getBuckr() {
		return buckr;
	}

	/**
	 * @param buckr the buckr to set
	 */
	@Override
	public void setBuckr(String buckr) {
		this.buckr = buckr;
	}

	/**
	 * @return the standort1
	 */
	public String getStandort1() {
		return standort1;
	}

	/**
	 * @param standort1 the standort1 to set
	 */
	public void setStandort1(String standort1) {
		this.standort1 = standort1;
	}

	/**
	 * @return the bezeichnung
	 */
	public String getBezeichnung() {
		return bezeichnung;
	}

	/**
	 * @param bezeichnung the bezeichnung to set
	 */
	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	/**
	 * @return the fremdschluessel
	 */
	public String getFremdschluessel() {
		return fremdschluessel;
	}

	/**
	 * @param fremdschluessel the fremdschluessel to set
	 */
	public void setFremdschluessel(String fremdschluessel) {
		this.fremdschluessel = fremdschluessel;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Seed 1, multiplier 31, folding in buckr, mandant and standort1 in that order with null
		// counted as 0. All three null gives 29791, and changing the order of the three lines
		// changes the hash values.
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		result = prime * result + ((standort1 == null) ? 0 : standort1.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Standort1 other = (Standort1) obj;
		// Compares the same three fields as hashCode, each null-safely, so equal objects always
		// get equal hashes; any single mismatch returns false at once.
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
		return true;
	}

	@Override
	public String toString() {
		// toString also prints id, bezeichnung and fremdschluessel, which equals ignores.
		return "Standort1 [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", standort1=" + standort1
				+ ", bezeichnung=" + bezeichnung + ", fremdschluessel=" + fremdschluessel + "]";
	}

}
