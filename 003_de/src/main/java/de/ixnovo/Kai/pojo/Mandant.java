/*
 * Holds one record of the table mandanten: a mandant code of up to three characters, a label,
 * description, lock user, lock text and allowed URL paths. DB annotations give the column types
 * and Excel annotations mark the exported fields. Equals and hashCode use the mandant code alone.
 * It implements MaBu without a buckr of its own, and Lizenz.getMandant matches license entries
 * against this object's code and bezeichnung.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name = "mandanten")
public class Mandant implements MaBu, Serializable, Id {

	@PKey(identity = true)
	@DB(jdbcType = java.sql.Types.BIGINT)
	private Long id;

	/**
	 * The mandant code alone forms the secondary key SKEY_MANDANT.
	 */
	@SKey(namen = { SKEY_MANDANT })
	@DB(jdbcType = java.sql.Types.VARCHAR, len = 3)
	@Excel
	private String mandant;

	/**
	 * Lizenz.getMandant compares this label, so renaming a mandant stops it matching its license
	 * entry until that entry's bezeichnung is updated too.
	 */
	@DB(jdbcType = java.sql.Types.VARCHAR, len = 255)
	@Excel
	private String bezeichnung;

	@DB(jdbcType = java.sql.Types.CLOB)
	@Excel
	private String beschreibung;

	@DB(jdbcType = java.sql.Types.VARCHAR, len = 50)
	@Excel(upperCase = true)
	private String sperruser;

	@DB(jdbcType = java.sql.Types.CLOB)
	@Excel
	private String sperrtext;

	@DB(jdbcType = java.sql.Types.CLOB)
	@Excel(caption = "URL-Pfade")
	private String allowedfilepaths;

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

	/**
	 * name
	 *
	 * @return name
	 */
	public String getBezeichnung() {
		return bezeichnung;
	}

	/**
	 * name
	 *
	 * @param bezeichnung name
	 */
	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	/**
	 * Beschreibung
	 * 
	 * @return Beschreibung
	 */
	public String getBeschreibung() {
		return beschreibung;
	}

	/**
	 * Beschreibung
	 * 
	 * @param beschreibung Beschreibung
	 */
	public void setBeschreibung(String beschreibung) {
		this.beschreibung = beschreibung;
	}

	/**
	 * sperruser
	 *
	 * @return sperruser
	 */
	public String getSperruser() {
		return sperruser;
	}

	/**
	 * sperruser
	 *
	 * @param sperruser sperruser
	 */
	public void setSperruser(String sperruser) {
		this.sperruser = sperruser;
	}

	/**
	 * Sperrtext
	 *
	 * @return der Text
	 */
	public String getSperrtext() {
		return sperrtext;
	}

	/**
	 * Sperrtext
	 *
	 * @param sperrtext der Text
	 */
	public void setSperrtext(String sperrtext) {
		this.sperrtext = sperrtext;
	}

	/**
	 * Erlaubte Pfade, die in URL-Feldern genutzt werden dürfen.
	 * 
	 * @return die Pfade
	 */
	public String getAllowedfilepaths() {
		return allowedfilepaths;
	}

	/**
	 * Erlaubte Pfade, die in URL-Feldern genutzt werden dürfen.
	 * 
	 * @param allowedfilepaths die Pfade
	 */
	public void setAllowedfilepaths(String allowedfilepaths) {
		this.allowedfilepaths = allowedfilepaths;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the code, matching equals: records with ids 1 and 7 but the same code 001
		// are equal and share a hash.
		result = prime * result + (mandant == null ? 0 : mandant.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so subclass instances never equal a Mandant.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Mandant other = (Mandant) obj;
		if (mandant == null) {
			if (other.mandant != null) {
				return false;
			}
		} else if (!mandant.equals(other.mandant)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Leaves allowedfilepaths out of the text.
		return "Mandant [id=" + id + ", mandant=" + mandant + ", bezeichnung=" + bezeichnung + ", beschreibung=" + beschreibung
				+ ", sperruser=" + sperruser + ", sperrtext=" + sperrtext + "]";
	}

	@Override
	public String getBuckr() {
		// Always null, so code handling any MaBu sees no buckr for a Mandant.
		return null;
	}

	/**
	 * The value is discarded, and a later getBuckr still returns null.
	 */
	@Override
	public void setBuckr(String buckr) {
		// leere Implementierung
	}
}
