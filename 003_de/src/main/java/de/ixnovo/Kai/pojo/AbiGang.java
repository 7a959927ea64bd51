/*
 * Maps one row of the gangliste table to a mutable bean, with @DB metadata on each field and an
 * identity id marked by @PKey. @SKey group names express prefixes of the key chain mandant, buckr,
 * abinummer, gangnr. equals and hashCode use exactly that full chain. The two Timestamp fields are
 * declared as VARCHAR columns of length 8 and name TimestampConverter for the database side and
 * JSONTimestampConverter for JSON output, so the Java type differs from the column type. The
 * remaining fields are plain values with no logic attached.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.JSONTimestampConverter;
import de.ixnovo.Kai.pojo.converter.TimestampConverter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name = "gangliste")
public class AbiGang implements Serializable, Id, MaBu {
	/**
	 * SKEY_MANDANT_BUCKR_ABINUMMER has the same text as the constant of that name in AbiBereich
	 * and AbiStamm. The GANGNR group is specific to this class.
	 */
	public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER = "SKEY_MANDANT_BUCKR_ABINUMMER";
	public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR = "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR";

	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;

	/**
	 * mandant belongs to all four groups. SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR therefore consists
	 * of mandant, buckr, abinummer and gangnr.
	 */
	@SKey(namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR })
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String mandant;

	@SKey(namen = { "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR })
	@DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
	private String buckr;

	@SKey(namen = { SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR })
	@DB(len = 10, jdbcType = Types.VARCHAR)
	private String abinummer;
	
	@SKey(namen = { SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR })
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String gangnr;
	
	/**
	 * The four person fields share a length of 50 and are not part of any key.
	 */
	@DB(len = 50, jdbcType = Types.VARCHAR)
	private String ansager;
	
	@DB(len = 50, jdbcType = Types.VARCHAR)
	private String aufschreiber;
	
	@DB(len = 50, jdbcType = Types.VARCHAR)
	private String kontrolleur;
	
	@DB(len = 50, jdbcType = Types.VARCHAR)
	private String inventurleiter;
	
	/**
	 * A Timestamp held in a VARCHAR column of length 8. TimestampConverter is named for the
	 * conversion to and from the column, and JSONTimestampConverter for JSON serialization.
	 * datumende below is declared the same way.
	 */
	@DB(len = 8, jdbcType = Types.VARCHAR, converter = TimestampConverter.class)
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumstart;
	
	@DB(len = 8, jdbcType = Types.VARCHAR, converter = TimestampConverter.class)
	@JsonSerialize(using = JSONTimestampConverter.class)
	private Timestamp datumende;
	
	/**
	 * status is an Integer, so it stays null until set rather than defaulting to 0.
	 */
	@DB(jdbcType = Types.INTEGER)
	private Integer status;
	
	/**
	 * numvon and numbis are strings of up to 30 characters, not numeric types.
	 */
	@DB(len = 30, jdbcType = Types.VARCHAR)
	private String numvon;
	
	@DB(len = 30, jdbcType = Types.VARCHAR)
	private String numbis;
	
	@DB(len = 50, jdbcType = Types.VARCHAR)
	private String bemerkung;
	
	@DB(len = 8, jdbcType = Types.VARCHAR)
	private String resourceid;
	
	/**
	 * Standard
	 */
	public AbiGang() {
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

	public String getGangnr() {
		return gangnr;
	}

	public void setGangnr(String gangnr) {
		this.gangnr = gangnr;
	}

	public String getAnsager() {
		return ansager;
	}

	public void setAnsager(String ansager) {
		this.ansager = ansager;
	}

	public String getAufschreiber() {
		return aufschreiber;
	}

	public void setAufschreiber(String aufschreiber) {
		this.aufschreiber = aufschreiber;
	}

	public String getKontrolleur() {
		return kontrolleur;
	}

	public void setKontrolleur(String kontrolleur) {
		this.kontrolleur = kontrolleur;
	}

	public String getInventurleiter() {
		return inventurleiter;
	}

	public void setInventurleiter(String inventurleiter) {
		this.inventurleiter = inventurleiter;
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

	public String getNumvon() {
		return numvon;
	}

	public void setNumvon(String numvon) {
		this.numvon = numvon;
	}

	public String getNumbis() {
		return numbis;
	}

	public void setNumbis(String numbis) {
		this.numbis = numbis;
	}

	public String getBemerkung() {
		return bemerkung;
	}

	public void setBemerkung(String bemerkung) {
		this.bemerkung = bemerkung;
	}

	public String getResourceid() {
		return resourceid;
	}

	public void setResourceid(String resourceid) {
		this.resourceid = resourceid;
	}

	@Override
	public int hashCode() {
		// This uses the same four fields as equals, keeping hashCode consistent with it. Changing
		// a key field while the object is inside a hash-based collection strands it in the wrong
		// bucket.
		return Objects.hash(abinummer, buckr, gangnr, mandant);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class comparison is used, so subclass instances never equal an AbiGang.
		if (getClass() != obj.getClass())
			return false;
		AbiGang other = (AbiGang) obj;
		// id, the dates, status and the other columns are excluded. Two objects that differ only
		// in status or datumende are therefore equal.
		return Objects.equals(abinummer, other.abinummer) && Objects.equals(buckr, other.buckr)
				&& Objects.equals(gangnr, other.gangnr) && Objects.equals(mandant, other.mandant);
	}

	@Override
	public String toString() {
		// The output begins with the table name gangliste rather than the class name, then lists
		// every field including id.
		return "gangliste [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", abinummer=" + abinummer
				+ ", gangnr=" + gangnr + ", ansager=" + ansager + ", aufschreiber=" + aufschreiber + ", kontrolleur="
				+ kontrolleur + ", inventurleiter=" + inventurleiter + ", datumstart=" + datumstart + ", datumende="
				+ datumende + ", status=" + status + ", numvon=" + numvon + ", numbis=" + numbis + ", bemerkung="
				+ bemerkung + ", resourceid=" + resourceid + "]";
	}
	
}
