/*
 * Represents one row of the abistamm table as a mutable bean carrying @DB column metadata and an
 * identity id marked by @PKey. Its key chain is only mandant, buckr, abinummer, and the same three
 * fields drive equals and hashCode. AbiBereich and AbiGang extend that chain with one further
 * field each. Three Timestamp fields are declared as VARCHAR columns of length 8 with
 * TimestampConverter, and a Boolean is declared as VARCHAR with BooleanConverter. This class
 * itself performs none of these conversions.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.BooleanConverter;
import de.ixnovo.Kai.pojo.converter.JSONTimestampConverter;
import de.ixnovo.Kai.pojo.converter.TimestampConverter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name = "abistamm")
public class AbiStamm implements Serializable, Id, MaBu {
	/**
	 * This has the same text as the constants of that name in AbiBereich and AbiGang, so all three
	 * classes share this group name.
	 */
	public static final String SKEY_MANDANT_BUCKR_ABINUMMER = "SKEY_MANDANT_BUCKR_ABINUMMER";

	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;
	
	/**
	 * mandant belongs to all three groups, so every key on this class starts with it. For example,
	 * SKEY_MANDANT_BUCKR combines mandant and buckr.
	 */
	@SKey (namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER })
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String mandant;
	
	@SKey (namen = { "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER })
	@DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
	private String buckr;

	/**
	 * abinummer is only in the widest group and completes the three-field key.
	 */
	@SKey (namen = { SKEY_MANDANT_BUCKR_ABINUMMER })
	@DB(len = 10, jdbcType = Types.VARCHAR)
	private String abinummer;
	
	@DB(len = 50, jdbcType = Types.VARCHAR)
	private String bezeichnung;
	
	/** 8 Byte TIMESTAMP */
	@DB(len = 8, jdbcType = Types.VARCHAR, converter = TimestampConverter.class)
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumstart;
	
	/** 8 Byte TIMESTAMP */
	@DB(len = 8, jdbcType = Types.VARCHAR, converter = TimestampConverter.class)
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumende;
	
	/**
	 * status is an Integer, so an unset status is null rather than 0. It is stored as an INTEGER
	 * column, unlike the VARCHAR timestamps around it.
	 */
	@DB(jdbcType = Types.INTEGER)
	private Integer status;
	
	/** 8 Byte TIMESTAMP */
	@DB(len = 8, jdbcType = Types.VARCHAR, converter = TimestampConverter.class)
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumstatus;
	
	@DB(len = 50, jdbcType = Types.VARCHAR)
	private String inventurleiter;
	
	/**
	 * A Boolean kept in a VARCHAR column through BooleanConverter. No len is given, unlike the
	 * other VARCHAR fields here, and the value may be null as well as true or false.
	 */
	@DB(jdbcType = Types.VARCHAR, converter = BooleanConverter.class)
	private Boolean ersterf;
	
	/**
	 * zyklus is a free string of up to 12 characters and is not part of any key.
	 */
	@DB(len = 12, jdbcType = Types.VARCHAR)
	private String zyklus;

	/**
	 * Standard
	 */
	public AbiStamm() {
		super();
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

	public String getAbinummer() {
		return abinummer;
	}

	public void setAbinummer(String abinummer) {
		this.abinummer = abinummer;
	}

	public String getBezeichnung() {
		return bezeichnung;
	}

	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	public Timestamp getDatumstart() {
		return datumstart;
	}

	public void setDatumstart(Timestamp datumstart) {
		this.datumstart = datumstart;
	}

	public Timestamp getDatumende() {
		return datumende;
	}

	public void setDatumende(Timestamp datumende) {
		this.datumende = datumende;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Timestamp getDatumstatus() {
		return datumstatus;
	}

	public void setDatumstatus(Timestamp datumstatus) {
		this.datumstatus = datumstatus;
	}

	public String getInventurleiter() {
		return inventurleiter;
	}

	public void setInventurleiter(String inventurleiter) {
		this.inventurleiter = inventurleiter;
	}

	public Boolean getErsterf() {
		return ersterf;
	}

	public void setErsterf(Boolean ersterf) {
		this.ersterf = ersterf;
	}

	public String getZyklus() {
		return zyklus;
	}

	public void setZyklus(String zyklus) {
		this.zyklus = zyklus;
	}

	@Override
	public int hashCode() {
		// This hashes the same three fields that equals compares, so equal objects hash alike.
		return Objects.hash(abinummer, buckr, mandant);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals an AbiStamm.
		if (getClass() != obj.getClass())
			return false;
		AbiStamm other = (AbiStamm) obj;
		// Two objects with the same three key fields are equal even when their id, dates, status
		// or ersterf differ. Null key fields match other nulls.
		return Objects.equals(abinummer, other.abinummer) && Objects.equals(buckr, other.buckr)
				&& Objects.equals(mandant, other.mandant);
	}

	@Override
	public String toString() {
		// All twelve fields are listed, including id and the timestamps that equals ignores.
		return "AbiStamm [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", abinummer=" + abinummer
				+ ", bezeichnung=" + bezeichnung + ", datumstart=" + datumstart + ", datumende=" + datumende
				+ ", status=" + status + ", datumstatus=" + datumstatus + ", inventurleiter=" + inventurleiter
				+ ", ersterf=" + ersterf + ", zyklus=" + zyklus + "]";
	}
}
