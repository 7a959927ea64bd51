/*
 * Maps a row of the rubrik table to a mutable bean with column metadata on each field; the six
 * fields from rubrik to fsichtbar also carry @Excel. Three nested secondary-key names grow from
 * mandant, to mandant plus buckr, to mandant, buckr and rubrik. equals and hashCode use exactly
 * the three fields of the widest key. id, bezeichnung, pos, bewegung, aenderbar and fsichtbar
 * therefore play no part in identity.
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
@Table(name = "rubrik")
public class Rubrik implements Serializable, Id, MaBu {

	public static final transient String SKEY_MANDANT_BUCKR_RUBRIK = "SKEY_MANDANT_BUCKR_RUBRIK";

	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;

	@SKey(namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_RUBRIK })
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String mandant;

	@SKey(namen = { "SKEY_MANDANT_BUCKR",
			SKEY_MANDANT_BUCKR_RUBRIK })
	@DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
	private String buckr;

	@SKey(namen = { SKEY_MANDANT_BUCKR_RUBRIK })
	@DB(len = 8, jdbcType = Types.VARCHAR)
	@Excel
	private String rubrik;

	@DB(len = 255, jdbcType = Types.VARCHAR)
	@Excel
	private String bezeichnung;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer pos;

	/**
	 * bewegung and aenderbar are Boolean wrappers that may be null, and their is-getters return
	 * that null unchanged, so a caller unboxing to boolean must check first.
	 */
	@DB(jdbcType = Types.BOOLEAN)
	@Excel
	private Boolean bewegung;

	@DB(jdbcType = Types.BOOLEAN)
	@Excel
	private Boolean aenderbar;

	@DB(len = 255, jdbcType = Types.VARCHAR)
	@Excel
	private String fsichtbar;

	/**
	 * @return the id
	 */
	@Override
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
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
	 * @param mandant
	 *            the mandant to set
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
	 * @param buckr
	 *            the buckr to set
	 */
	@Override
	public void setBuckr(String buckr) {
		this.buckr = buckr;
	}

	/**
	 * @return the bezeichnung
	 */
	public String getBezeichnung() {
		return bezeichnung;
	}

	/**
	 * @param bezeichnung
	 *            the bezeichnung to set
	 */
	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	/**
	 * @return the rubrik
	 */
	public String getRubrik() {
		return rubrik;
	}

	/**
	 * @param rubrik
	 *            the rubrik to set
	 */
	public void setRubrik(String rubrik) {
		this.rubrik = rubrik;
	}

	/**
	 * @return the pos
	 */
	public Integer getPos() {
		return pos;
	}

	/**
	 * @param pos
	 *            the pos to set
	 */
	public void setPos(Integer pos) {
		this.pos = pos;
	}

	/**
	 * @return the bewegung
	 */
	public Boolean isBewegung() {
		return bewegung;
	}

	/**
	 * @param bewegung
	 *            the bewegung to set
	 */
	public void setBewegung(Boolean bewegung) {
		this.bewegung = bewegung;
	}

	/**
	 * @return the aenderbar
	 */
	public Boolean isAenderbar() {
		return aenderbar;
	}

	/**
	 * @param aenderbar
	 *            the aenderbar to set
	 */
	public void setAenderbar(Boolean aenderbar) {
		this.aenderbar = aenderbar;
	}

	/**
	 * @return the fsichtbar
	 */
	public String getFsichtbar() {
		return fsichtbar;
	}

	/**
	 * @param fsichtbar
	 *            the fsichtbar to set
	 */
	public void setFsichtbar(String fsichtbar) {
		this.fsichtbar = fsichtbar;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts at 1 and folds in buckr, mandant and rubrik in that order with multiplier 31,
		// counting a null as 0. With all three null the result is 31 * (31 * (31 * 1 + 0) + 0) + 0
		// = 29791.
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		result = prime * result + ((rubrik == null) ? 0 : rubrik.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass instead of using instanceof means an object of a subclass never
		// equals a Rubrik, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		Rubrik other = (Rubrik) obj;
		// Each of the three fields is compared null-safely: two nulls match, a null against a
		// value fails, and otherwise String.equals decides. The first mismatch returns false.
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
		if (rubrik == null) {
			if (other.rubrik != null)
				return false;
		} else if (!rubrik.equals(other.rubrik))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// toString lists all nine fields, including the six that equals ignores.
		return "Rubrik [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", rubrik=" + rubrik
				+ ", bezeichnung=" + bezeichnung + ", pos=" + pos + ", bewegung=" + bewegung + ", aenderbar="
				+ aenderbar + ", fsichtbar=" + fsichtbar + "]";
	}
}
