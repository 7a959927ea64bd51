/*
 * Maps one row of the inventartmp table, which has the same five-field key layout as
 * InventarFotoTmp plus 24 further columns. Each field's @DB annotation gives its JDBC type, length
 * and, where it differs from the field name, the column name. Converters bridge the Timestamp and
 * Boolean fields to VARCHAR columns. The Jackson annotations make JSON reading skip unknown
 * properties and make JSON writing format both dates through JSONTimestampConverter. equals and
 * hashCode rest only on the five key fields.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.BooleanConverter;
import de.ixnovo.Kai.pojo.converter.JSONTimestampConverter;
import de.ixnovo.Kai.pojo.converter.TimestampConverter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

/**
 * Entspricht der Datenbanktabelle <b>inventartmp</b>
 *
 */
@AutoProperty
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "inventartmp")
public class InventarTmp implements Serializable, Id, MaBu {

	/**
	 * These two string values equal InventarFotoTmp's key constants, and the fields carrying them
	 * match, so both classes use identical key names for identical field sets.
	 */
	public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER = "SKEY_MANDANT_BUCKR_ABINUMMER";
	public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER = "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER";
	
	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;
	
	/**
	 * Each key name listed here must also stay on every other field of that key. Removing a name
	 * from this list takes mandant out of that key.
	 */
	@SKey(namen = {"SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 3)
	private String mandant;

	@SKey(namen = {"SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 4, name="haushalt")
	private String buckr;
	
	@SKey(namen = {SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 10)
	private String abinummer;
	
	@SKey(namen = {SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 3)
	private String gangnr;
	
	@SKey(namen = {SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR_NUMMER})
	@DB(jdbcType = Types.VARCHAR, len = 30)
	private String nummer;
	
	@DB(jdbcType = Types.VARCHAR, len = 50)
	private String fremdschluessel;
	
	@DB(jdbcType = Types.VARCHAR, len = 3)
	private String haupttyp;
	
	@DB(jdbcType = Types.VARCHAR, len = 3)
	private String untertyp;
	
	@DB(jdbcType = Types.VARCHAR, len = 10)
	private String orgeinheit;
	
	@DB(jdbcType = Types.VARCHAR, len = 4)
	private String bereich;
	
	@DB(jdbcType = Types.VARCHAR, len = 30, name="invMuster")
	private String invmuster;
	
	@DB(jdbcType = Types.VARCHAR, len = 50, name="bezeichnung")
	private String bez;
	
	@DB(jdbcType = Types.VARCHAR, len = 255, name="beschreibung")
	private String beschreib;
	
	@DB(jdbcType = Types.VARCHAR, len = 10, name="gebaeude")
	private String standort1;
	
	@DB(jdbcType = Types.VARCHAR, len = 4, name="etage")
	private String standort2;
	
	@DB(jdbcType = Types.VARCHAR, len = 6, name="raum")
	private String standort3;
	
	@DB(jdbcType = Types.VARCHAR, len = 1, name="kzAbgang")
	private String kzabgang;
	
	/**
	 * Held as a Timestamp in Java but declared as an 8-character VARCHAR column, so
	 * TimestampConverter must turn it into and out of that string. The JSON form comes from
	 * JSONTimestampConverter instead, so the stored format and the JSON format are set separately.
	 */
	@DB(jdbcType = Types.VARCHAR, len = 8, name="datumZugang", converter = TimestampConverter.class)
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumzugang;
	
	@DB(jdbcType = Types.VARCHAR, len = 8, name="datumAbgang", converter = TimestampConverter.class)
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumabgang;
	
	@DB(jdbcType = Types.DECIMAL)
	private BigDecimal menge;
	
	@DB(jdbcType = Types.VARCHAR, len = 3)
	private String einheit;
	
	/**
	 * Declared as CLOB rather than a sized VARCHAR, so no len applies, and toString includes the
	 * whole text.
	 */
	@DB(jdbcType = Types.CLOB)
	private String freeitemsdata;

	@DB(jdbcType = Types.VARCHAR, len = 50)
	private String grundabgang;
	
	/**
	 * Field applid maps to the column aapplid, whose spelling differs from the field name.
	 */
	@DB(jdbcType = Types.VARCHAR, len = 4, name="aapplid")
	private String applid;
	
	@DB(jdbcType = Types.VARCHAR, len = 40)
	private String anlkey;
	
	/**
	 * Boolean kept in a VARCHAR column through BooleanConverter, with no len given. The wrapper
	 * type allows null as well as true or false; iskoppelnummer and withfoto follow the same
	 * pattern.
	 */
	@DB(jdbcType = Types.VARCHAR, converter = BooleanConverter.class)
	private Boolean noaanlbu;
	
	@DB(jdbcType = Types.VARCHAR, len = 18)
	private String batchnum;
	
	@DB(jdbcType = Types.VARCHAR, converter = BooleanConverter.class)
	private Boolean iskoppelnummer;
	
	@DB(jdbcType = Types.VARCHAR, converter = BooleanConverter.class)
	private Boolean withfoto;
	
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

	public String getFremdschluessel() {
		return fremdschluessel;
	}

	public void setFremdschluessel(String fremdschluessel) {
		this.fremdschluessel = fremdschluessel;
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

	public String getInvmuster() {
		return invmuster;
	}

	public void setInvmuster(String invmuster) {
		this.invmuster = invmuster;
	}

	public String getBez() {
		return bez;
	}

	public void setBez(String bez) {
		this.bez = bez;
	}

	public String getBeschreib() {
		return beschreib;
	}

	public void setBeschreib(String beschreib) {
		this.beschreib = beschreib;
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

	public String getKzabgang() {
		return kzabgang;
	}

	public void setKzabgang(String kzabgang) {
		this.kzabgang = kzabgang;
	}

	/**
	 * Returns the stored Timestamp object itself, and Timestamp is mutable, so a caller who
	 * changes it changes this row's value.
	 */
	public Timestamp getDatumzugang() {
		return datumzugang;
	}

	public void setDatumzugang(Timestamp datumzugang) {
		this.datumzugang = datumzugang;
	}

	public Timestamp getDatumabgang() {
		return datumabgang;
	}

	public void setDatumabgang(Timestamp datumabgang) {
		this.datumabgang = datumabgang;
	}

	public BigDecimal getMenge() {
		return menge;
	}

	public void setMenge(BigDecimal menge) {
		this.menge = menge;
	}

	public String getEinheit() {
		return einheit;
	}

	public void setEinheit(String einheit) {
		this.einheit = einheit;
	}

	public String getFreeitemsdata() {
		return freeitemsdata;
	}

	public void setFreeitemsdata(String freeitemsdata) {
		this.freeitemsdata = freeitemsdata;
	}

	public String getGrundabgang() {
		return grundabgang;
	}

	public void setGrundabgang(String grundabgang) {
		this.grundabgang = grundabgang;
	}

	public String getApplid() {
		return applid;
	}

	public void setApplid(String applid) {
		this.applid = applid;
	}

	public String getAnlkey() {
		return anlkey;
	}

	public void setAnlkey(String anlkey) {
		this.anlkey = anlkey;
	}
	
	/**
	 * Returns the wrapper, so unboxing a null result in a boolean context throws
	 * NullPointerException.
	 */
	public Boolean getNoaanlbu() {
		return noaanlbu;
	}
	
	public void setNoaanlbu(Boolean noaanlbu) {
		this.noaanlbu = noaanlbu;
	}

	public String getBatchnum() {
		return batchnum;
	}

	public void setBatchnum(String batchnum) {
		this.batchnum = batchnum;
	}

	public Boolean getIskoppelnummer() {
		return iskoppelnummer;
	}

	public void setIskoppelnummer(Boolean iskoppelnummer) {
		this.iskoppelnummer = iskoppelnummer;
	}

	public Boolean getWithfoto() {
		return withfoto;
	}

	public void setWithfoto(Boolean withfoto) {
		this.withfoto = withfoto;
	}

	/**
	 * Uses the same five fields as equals, in alphabetical order. With all five null, Objects.hash
	 * still returns a fixed value, so new objects with no key fields set all hash alike and
	 * compare equal.
	 */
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
		InventarTmp other = (InventarTmp) obj;
		return Objects.equals(abinummer, other.abinummer) && Objects.equals(buckr, other.buckr)
				&& Objects.equals(gangnr, other.gangnr) && Objects.equals(mandant, other.mandant)
				&& Objects.equals(nummer, other.nummer);
	}

	/**
	 * Prints every field, including the full freeitemsdata text. Null fields print as null.
	 */
	@Override
	public String toString() {
		return "InventarTmp [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", abinummer=" + abinummer
				+ ", gangnr=" + gangnr + ", nummer=" + nummer + ", fremdschluessel=" + fremdschluessel + ", haupttyp="
				+ haupttyp + ", untertyp=" + untertyp + ", orgeinheit=" + orgeinheit + ", bereich=" + bereich
				+ ", invmuster=" + invmuster + ", bez=" + bez + ", beschreib=" + beschreib + ", standort1=" + standort1
				+ ", standort2=" + standort2 + ", standort3=" + standort3 + ", kzabgang=" + kzabgang + ", datumzugang="
				+ datumzugang + ", datumabgang=" + datumabgang + ", menge=" + menge + ", einheit=" + einheit
				+ ", freeitemsdata=" + freeitemsdata + ", grundabgang=" + grundabgang + ", applid=" + applid
				+ ", anlkey=" + anlkey + ", noaanlbu=" + noaanlbu + ", batchnum=" + batchnum + ", iskoppelnummer="
				+ iskoppelnummer + ", withfoto=" + withfoto + "]";
	}
}
