/*
 * Maps one row of the inventarfototmp table, holding a daten byte array as InventarFoto does but
 * keyed by mandant, buckr, abinummer, gangnr and nummer instead of mandant, buckr and nummer. The
 * @SKey annotations build four nested keys from these fields. equals and hashCode compare exactly
 * the five key fields and ignore id and daten. Instances are mutable, so a key field should not
 * change while the object sits in a hash-based collection, or it will no longer be found there.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.sql.Types;
import java.util.Arrays;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

/**
 * Entspricht der Datenbanktabelle <b>inventarfototmp</b>
 *
 */
@AutoProperty
@Table(name = "inventarfototmp")
public class InventarFotoTmp implements Serializable, Id, MaBu {

	public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER = "SKEY_MANDANT_BUCKR_ABINUMMER";
	public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER_GANGR_NUMMER = "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER";

	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;
	
	/**
	 * mandant is in all four keys, buckr in three, abinummer in two, and gangnr and nummer only in
	 * the widest. So SKEY_MANDANT_BUCKR_ABINUMMER, for example, consists of mandant, buckr and
	 * abinummer.
	 */
	@SKey(namen = {"SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_GANGR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 3)
	private String mandant;

	@SKey(namen = {"SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_GANGR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 4, name="haushalt")
	private String buckr;
	
	@SKey(namen = {SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_GANGR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 10)
	private String abinummer;
	
	@SKey(namen = {SKEY_MANDANT_BUCKR_ABINUMMER_GANGR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 3)
	private String gangnr;
	
	@SKey(namen = {SKEY_MANDANT_BUCKR_ABINUMMER_GANGR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 30)
	private String nummer;
	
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

	public String getAbinummer() {
		return abinummer;
	}

	public void setAbinummer(String abinummer) {
		this.abinummer = abinummer;
	}

	public String getGangnr() {
		return gangnr;
	}

	public void setGangnr(String gangnr) {
		this.gangnr = gangnr;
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
		return Objects.hash(abinummer, buckr, gangnr, mandant, nummer);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InventarFotoTmp other = (InventarFotoTmp) obj;
		return Objects.equals(abinummer, other.abinummer) && Objects.equals(buckr, other.buckr)
				&& Objects.equals(gangnr, other.gangnr) && Objects.equals(mandant, other.mandant)
				&& Objects.equals(nummer, other.nummer);
	}

	@Override
	public String toString() {
		// Unlike InventarFoto.toString, this prints daten through Arrays.toString, one decimal
		// value per byte. A 1000-byte array therefore adds 1000 comma-separated numbers to the
		// string, and a null array prints as null.
		return "InventarFotoTmp [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", abinummer=" + abinummer
				+ ", gangnr=" + gangnr + ", nummer=" + nummer + ", daten=" + Arrays.toString(daten) + "]";
	}
}
