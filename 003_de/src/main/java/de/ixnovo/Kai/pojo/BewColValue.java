/*
 * Holds one named string value, keyed by mandant, buckr, nummer, rubrik and lfdnr, as a plain bean
 * whose fields carry table metadata (table bewcolvalue) and per-field JDBC type metadata. The
 * @SKey names form nested groups: SKEY_MANDANT covers mandant alone, SKEY_MANDANT_BUCKR adds
 * buckr, and the two constants declared here add nummer and rubrik, then lfdnr. Equality and
 * hashing use the key fields plus name but leave out id and value, so changing the value never
 * changes an instance's hash.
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
@Table(name = "bewcolvalue")
public class BewColValue implements Serializable, Id, MaBu {

	/**
	 * Each constant's text equals its own name, so a key looked up by literal string and one
	 * referenced through the constant are the same key.
	 */
	public static final transient String SKEY_MANDANT_BUCKR_NUMMER_RUBRIK = "SKEY_MANDANT_BUCKR_NUMMER_RUBRIK";
	public static final transient String SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR = "SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR";

	@PKey(identity = true)
	@DB(jdbcType = java.sql.Types.BIGINT)
	private Long id;

	@SKey(namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_NUMMER_RUBRIK, SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR })
	@DB(len = 3, jdbcType = java.sql.Types.VARCHAR)
	private String mandant;

	@SKey(namen = { "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_NUMMER_RUBRIK, SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR })
	@DB(len = 4, jdbcType = java.sql.Types.VARCHAR, name = "haushalt")
	private String buckr;

	@SKey(namen = {SKEY_MANDANT_BUCKR_NUMMER_RUBRIK, SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR})
	@DB(len=30, jdbcType = java.sql.Types.VARCHAR)
	private String nummer;

	@SKey(namen = {SKEY_MANDANT_BUCKR_NUMMER_RUBRIK, SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR})
	@DB(len=8, jdbcType = java.sql.Types.VARCHAR)
	private String rubrik;

	/**
	 * lfdnr sits only in the widest key group, so it is what separates entries that share mandant,
	 * buckr, nummer and rubrik.
	 */
	@SKey(namen = SKEY_MANDANT_BUCKR_NUMMER_RUBRIK_LFDNR)
	@DB(jdbcType = java.sql.Types.BIGINT)
	private Long lfdnr;

	@DB(len=8, jdbcType = java.sql.Types.VARCHAR)
	private String name;

	@DB(len=255, jdbcType = java.sql.Types.VARCHAR)
	private String value;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, which keeps the equals/hashCode
		// contract. Because id and value are excluded, an instance stays findable in a HashSet
		// after setValue or setId. Changing any hashed field after insertion would make it
		// unreachable under its old bucket.
		return Objects.hash(buckr, lfdnr, mandant, name, nummer, rubrik);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact class check means a subclass instance never equals a BewColValue, which keeps
		// equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		BewColValue other = (BewColValue) obj;
		// Example: two objects with the same key fields and name, but values "1" and "2" and
		// different ids, compare equal. Objects.equals treats two nulls as equal, so fields left
		// unset on both sides match.
		return Objects.equals(buckr, other.buckr) && Objects.equals(lfdnr, other.lfdnr)
				&& Objects.equals(mandant, other.mandant) && Objects.equals(name, other.name)
				&& Objects.equals(nummer, other.nummer) && Objects.equals(rubrik, other.rubrik);
	}

	@Override
	public String toString() {
		return "BewColValue [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", nummer=" + nummer
				+ ", rubrik=" + rubrik + ", lfdnr=" + lfdnr + ", name=" + name + ", value=" + value + "]";
	}
}
