/*
 * Represents a row keyed by mandant, buckr, nummer, rubrik and lfdnr with an id, declaring the
 * same key groups as BewColValue but without the name and value fields. Its annotations give the
 * table name bewegungen and per-field JDBC types and lengths; the class itself only stores,
 * compares and prints the values. Equality covers the five key fields and ignores id, so an
 * instance without an id and one with an id but the same keys compare equal.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name = "bewegungen")
public class Bewegung implements Serializable, Id, MaBu {

	public static final transient String SKEY_MANDANT_BUCKR_NUMMER_RUBRIK = "SKEY_MANDANT_BUCKR_NUMMER_RUBRIK";
	public static final transient String SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR = "SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR";

	/**
	 * id is a boxed Long, so it is null on a new instance until set; equals and hashCode never
	 * read it.
	 */
	@PKey(identity = true)
	@DB(jdbcType = java.sql.Types.BIGINT)
	private Long id;

	@SKey(namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_NUMMER_RUBRIK, SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR })
	@DB(len = 3, jdbcType = java.sql.Types.VARCHAR)
	private String mandant;

	/**
	 * The Java field is named buckr, but its column annotation passes haushalt as name.
	 */
	@SKey(namen = { "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_NUMMER_RUBRIK, SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR })
	@DB(len = 4, jdbcType = java.sql.Types.VARCHAR, name = "haushalt")
	private String buckr;

	@SKey(namen = {SKEY_MANDANT_BUCKR_NUMMER_RUBRIK, SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR})
	@DB(len=30, jdbcType = java.sql.Types.VARCHAR)
	private String nummer;

	@SKey(namen = {SKEY_MANDANT_BUCKR_NUMMER_RUBRIK, SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR})
	@DB(len=8, jdbcType = java.sql.Types.VARCHAR)
	private String rubrik;

	@SKey(namen = SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR)
	@DB(jdbcType = java.sql.Types.BIGINT)
	private Long lfdnr;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMandant() {
		return mandant;
	}

	public void setMandant(String mandant) {
		this.mandant = mandant;
	}

	public String getBuckr() {
		return buckr;
	}

	public void setBuckr(String buckr) {
		this.buckr = buckr;
	}

	public String getNummer() {
		return nummer;
	}

	public void setNummer(String nummer) {
		this.nummer = nummer;
	}

	public String getRubrik() {
		return rubrik;
	}

	public void setRubrik(String rubrik) {
		this.rubrik = rubrik;
	}

	public Long getLfdnr() {
		return lfdnr;
	}

	public void setLfdnr(Long lfdnr) {
		this.lfdnr = lfdnr;
	}

	@Override
	public int hashCode() {
		// Objects.hash and the Objects.equals chain below both accept nulls. For example, two
		// instances that have only mandant set, to the same value, hash alike and are equal.
		return Objects.hash(buckr, lfdnr, mandant, nummer, rubrik);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Bewegung other = (Bewegung) obj;
		return Objects.equals(buckr, other.buckr) && Objects.equals(lfdnr, other.lfdnr)
				&& Objects.equals(mandant, other.mandant) && Objects.equals(nummer, other.nummer)
				&& Objects.equals(rubrik, other.rubrik);
	}

	@Override
	public String toString() {
		return "Bewegung [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", nummer=" + nummer + ", rubrik="
				+ rubrik + ", lfdnr=" + lfdnr + "]";
	}
}
