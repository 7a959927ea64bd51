/*
 * Maps one row of the inventarfoto table to a mutable bean whose @DB annotations give each
 * column's JDBC type, length and, for buckr, the column name haushalt. The three @SKey fields form
 * nested secondary keys. The same three fields, not id or daten, decide equality and hashing, so
 * an instance with id set and one with id null but the same key values are equal.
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

/**
 * Entspricht der Datenbanktabelle <b>inventarfoto</b>
 *
 */
@AutoProperty
@Table(name = "inventarfoto")
public class InventarFoto implements Serializable, Id, MaBu {

	public static final transient String SKEY_MANDANT_BUCKR_NUMMER = "SKEY_MANDANT_BUCKR_NUMMER";

	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;
	
	@SKey(namen = {"SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 3)
	private String mandant;

	@SKey(namen = {"SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 4, name="haushalt")
	private String buckr;
	
	@SKey(namen = {SKEY_MANDANT_BUCKR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 30)
	private String nummer;
	
	/**
	 * len equals Integer.MAX_VALUE. getDaten and setDaten pass the array reference itself, so a
	 * caller who changes the array changes this object's content.
	 */
	@DB(jdbcType = Types.VARBINARY, len = 2147483647)
	private byte[] daten;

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

	public String getNummer() {
		return nummer;
	}

	public void setNummer(String nummer) {
		this.nummer = nummer;
	}

	public byte[] getDaten() {
		return daten;
	}

	public void setDaten(byte[] daten) {
		this.daten = daten;
	}

	@Override
	public int hashCode() {
		return Objects.hash(buckr, mandant, nummer);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InventarFoto other = (InventarFoto) obj;
		return Objects.equals(buckr, other.buckr) && Objects.equals(mandant, other.mandant)
				&& Objects.equals(nummer, other.nummer);
	}

	@Override
	public String toString() {
		// Leaves out daten, so printing an instance never dumps the byte content.
		return "InventarFoto [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", nummer=" + nummer + "]";
	}
}
