/*
 * Maps one row of the raumliste table to a mutable bean whose annotations give the identity
 * primary key, column lengths, JDBC types and, for four fields, a column name that differs from
 * the field name. Four nested secondary-key names are attached: mandant alone, then mandant and
 * buckr, then those plus abinummer, then all four plus gangnr, so a key that holds a later field
 * also holds every earlier one. equals and hashCode use those four key fields plus the three
 * standort codes. They ignore id, status and bemerkung, while toString prints every field.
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

@AutoProperty
@Table(name = "raumliste")
public class Raumliste implements Serializable, Id, MaBu {

	public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER = "SKEY_MANDANT_BUCKR_ABINUMMER";
	public static final transient String SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR = "SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR";

	/**
	 * id is left out of equals and hashCode, so an object with no id and one with an id compare
	 * equal when their codes match.
	 */
	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;

	@SKey(namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER, SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR })
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String mandant;

	/**
	 * The name attribute gives haushalt in place of the field name; the three standort fields
	 * below follow the same pattern with gebaeude, etage and raum.
	 */
	@SKey(namen = { "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ABINUMMER,
			SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR })
	@DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
	private String buckr;

	@SKey(namen = { SKEY_MANDANT_BUCKR_ABINUMMER,
			SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR })
	@DB(len = 10, jdbcType = Types.VARCHAR)
	private String abinummer;

	@SKey(namen = { SKEY_MANDANT_BUCKR_ABINUMMER_GANGNR })
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String gangnr;

	@DB(len = 10, jdbcType = Types.VARCHAR, name = "gebaeude") private String standort1;
	@DB(len = 4, jdbcType = Types.VARCHAR, name = "etage") private String standort2;
	@DB(len = 6, jdbcType = Types.VARCHAR, name = "raum") private String standort3;

	/**
	 * status is a nullable Integer, and unboxing a null into an int throws NullPointerException.
	 */
	@DB(jdbcType = Types.INTEGER) private Integer status;
	@DB(len = 100, jdbcType = Types.VARCHAR) private String bemerkung;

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
	 * @return the abinummer
	 */
	public String getAbinummer() {
		return abinummer;
	}

	/**
	 * @param abinummer
	 *            the abinummer to set
	 */
	public void setAbinummer(String abinummer) {
		this.abinummer = abinummer;
	}

	/**
	 * @return the gangnr
	 */
	public String getGangnr() {
		return gangnr;
	}

	/**
	 * @param gangnr
	 *            the gangnr to set
	 */
	public void setGangnr(String gangnr) {
		this.gangnr = gangnr;
	}

	/**
	 * @return the standort1
	 */
	public String getStandort1() {
		return standort1;
	}

	/**
	 * @param standort1
	 *            the standort1 to set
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
	 * @param standort2
	 *            the standort2 to set
	 */
	public void setStandort2(String standort2) {
		this.standort2 = standort2;
	}

	/**
	 * @return the standort3
	 */
	public String getStandort3() {
		return standort3;
	}

	/**
	 * @param standort3
	 *            the standort3 to set
	 */
	public void setStandort3(String standort3) {
		this.standort3 = standort3;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * @return the bemerkung
	 */
	public String getBemerkung() {
		return bemerkung;
	}

	/**
	 * @param bemerkung
	 *            the bemerkung to set
	 */
	public void setBemerkung(String bemerkung) {
		this.bemerkung = bemerkung;
	}

	/**
	 * Objects.hash accepts null fields and covers the same seven fields as equals, which keeps the
	 * hash contract; changing one method without the other breaks lookups in hash-based
	 * collections.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(abinummer, buckr, gangnr, mandant, standort1, standort2, standort3);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Raumliste other = (Raumliste) obj;
		// Objects.equals counts two nulls as equal, so two objects whose seven compared fields are
		// all null are equal whatever their id, status or bemerkung.
		return Objects.equals(abinummer, other.abinummer) && Objects.equals(buckr, other.buckr)
				&& Objects.equals(gangnr, other.gangnr) && Objects.equals(mandant, other.mandant)
				&& Objects.equals(standort1, other.standort1) && Objects.equals(standort2, other.standort2)
				&& Objects.equals(standort3, other.standort3);
	}

	@Override
	public String toString() {
		// toString also prints id, status and bemerkung, so two equal objects can print
		// differently.
		return "Raumliste [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", abinummer=" + abinummer
				+ ", gangnr=" + gangnr + ", standort1=" + standort1 + ", standort2=" + standort2 + ", standort3="
				+ standort3 + ", status=" + status + ", bemerkung=" + bemerkung + "]";
	}
}
