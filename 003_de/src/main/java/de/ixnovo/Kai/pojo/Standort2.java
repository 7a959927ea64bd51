/*
 * Maps a row of the etagen table to a mutable bean identified by mandant, buckr, standort1 and
 * standort2, with bezeichnung and fremdschluessel as extra columns. Five secondary-key names are
 * attached, and four of them form the nested chain SKEY_MANDANT, SKEY_MANDANT_BUCKR,
 * SKEY_MANDANT_BUCKR_S1 and SKEY_MANDANT_BUCKR_S1_S2. The fifth, SKEY_MANDANT_S1, joins mandant
 * and standort1 but skips buckr. equals and hashCode use the four fields of the widest key and
 * ignore id, bezeichnung and fremdschluessel.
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
@Table(name = "etagen")
public class Standort2 implements Serializable, Id, MaBu {

	/**
	 * Holds the same string value as Standort1.SKEY_MANDANT_BUCKR_S1 and spans the same three
	 * fields, mandant, buckr and standort1.
	 */
	public static final transient String SKEY_MANDANT_BUCKR_S1 = "SKEY_MANDANT_BUCKR_S1";
	
	/**
	 * SKEY_MANDANT_S1 is the only key name here that leaves out buckr; just mandant and standort1
	 * carry it.
	 */
	public static final transient String SKEY_MANDANT_S1 = "SKEY_MANDANT_S1";

	public static final transient String SKEY_MANDANT_BUCKR_S1_S2 = "SKEY_MANDANT_BUCKR_S1_S2";

	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;

	@SKey(namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_S1, SKEY_MANDANT_BUCKR_S1, SKEY_MANDANT_BUCKR_S1_S2 })
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String mandant;

	@SKey(namen = {  "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_S1, SKEY_MANDANT_BUCKR_S1_S2 })
	@DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
	private String buckr;

	/**
	 * standort1 uses the column name gebaeude, the same name Standort1 gives its own standort1
	 * field.
	 */
	@SKey(namen = { SKEY_MANDANT_S1, SKEY_MANDANT_BUCKR_S1, SKEY_MANDANT_BUCKR_S1_S2 })
	@DB(len = 10, jdbcType = Types.VARCHAR, name = "gebaeude")
	@Excel
	private String standort1;

	/**
	 * standort2 uses the column name etage and carries only the widest key name.
	 */
	@SKey(namen = { SKEY_MANDANT_BUCKR_S1_S2 })
	@DB(len = 4, jdbcType = Types.VARCHAR, name = "etage")
	@Excel
	private String standort2;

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
	 * @return the standort2
	 */
	public String getStandort2() {
		return standort2;
	}

	/**
	 * @param standort2 the standort2 to set
	 */
	public void setStandort2(String standort2) {
		this.standort2 = standort2;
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
		// Seed 1, multiplier 31, folding in buckr, mandant, standort1 and standort2 in that order
		// with null counted as 0. All four null gives 31^4 = 923521.
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		result = prime * result + ((standort1 == null) ? 0 : standort1.hashCode());
		result = prime * result + ((standort2 == null) ? 0 : standort2.hashCode());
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
		Standort2 other = (Standort2) obj;
		// Compares the same four fields as hashCode, each null-safely; two nulls match, and the
		// first mismatch returns false.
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
		return true;
	}

	@Override
	public String toString() {
		// toString prints all seven fields, including the three that equals ignores.
		return "Standort2 [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", standort1=" + standort1
				+ ", standort2=" + standort2 + ", bezeichnung=" + bezeichnung + ", fremdschluessel=" + fremdschluessel
				+ "]";
	}

	
}
