/*
 * Persistent description of a label sheet layout, mapped to table "etityp" through the project's
 * DB annotations. It holds paper size, orientation, four margins, a grid of columns and rows, the
 * spacing between labels, and a Boolean flag. The id is an identity primary key. mandant, buckr
 * and etityp together form the secondary key named by SKEY_MANDANT_BUCKR_ETITYP, and their leading
 * parts form the keys "SKEY_MANDANT" and "SKEY_MANDANT_BUCKR". Every layout field carries @Excel,
 * while id, mandant and buckr do not. equals and hashCode look only at the three key fields, so
 * rows that differ in id or layout but share a key compare equal.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

/**
 * Option-Definitionen für EtikettenDruck
 *
 */
@AutoProperty
@Table(name = "etityp")
public class EtikettenTyp implements Serializable, Id, MaBu {
	/**
	 * Schlüsselname für Mandant, Buckr, Etityp
	 */
	public static final transient String SKEY_MANDANT_BUCKR_ETITYP = "SKEY_MANDANT_BUCKR_ETITYP";

	/**
	 * Marked as an identity primary key on a BIGINT column; it is a Long wrapper, so it is null
	 * until something assigns it.
	 */
	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;

	/**
	 * mandant appears in all three named secondary keys, so it leads each of them; the column
	 * holds at most 3 characters.
	 */
	@SKey(namen = {  "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ETITYP  })
	@DB(len = 3, jdbcType = Types.VARCHAR)
	private String mandant;

	/**
	 * The name attribute stores this field in column "haushalt" rather than under the field name;
	 * it is the second part of the two longer keys.
	 */
	@SKey(namen = {  "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_ETITYP })
	@DB(len = 4, jdbcType = Types.VARCHAR, name = "haushalt")
	private String buckr;

	/**
	 * etityp is listed only in the full three-part key, so it tells apart types within one mandant
	 * and buckr pair.
	 */
	@SKey(namen = { SKEY_MANDANT_BUCKR_ETITYP })
	@DB(len = 20, jdbcType = Types.VARCHAR)
	@Excel
	private String etityp;

	@DB(len = 30, jdbcType = Types.VARCHAR)
	@Excel
	private String bezeichnung;

	/**
	 * All numeric layout fields are Integer wrappers, so an unset column stays null, and unboxing
	 * one to int throws NullPointerException.
	 */
	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer papierbreite;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer papierhoehe;

	/**
	 * Stored as a single-character VARCHAR column.
	 */
	@DB(len = 1, jdbcType = Types.VARCHAR)
	@Excel
	private String papierausrichtung;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer papierrandoben;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer papierrandunten;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer papierrandlinks;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer papierrandrechts;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer anzahlspalten;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer anzahlzeilen;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer etikettenzeilenabstand;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer etikettenspaltenabstand;

	/**
	 * A Boolean wrapper on a BOOLEAN column, so it has three states: true, false and null.
	 */
	@DB(jdbcType = Types.BOOLEAN)
	@Excel
	private Boolean veraenderbar;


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

	public String getEtityp() {
		return etityp;
	}

	public void setEtityp(String etityp) {
		this.etityp = etityp;
	}

	public String getBezeichnung() {
		return bezeichnung;
	}

	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	public Integer getPapierbreite() {
		return papierbreite;
	}

	public void setPapierbreite(Integer papierbreite) {
		this.papierbreite = papierbreite;
	}

	public Integer getPapierhoehe() {
		return papierhoehe;
	}

	public void setPapierhoehe(Integer papierhoehe) {
		this.papierhoehe = papierhoehe;
	}

	public String getPapierausrichtung() {
		return papierausrichtung;
	}

	public void setPapierausrichtung(String papierausrichtung) {
		this.papierausrichtung = papierausrichtung;
	}

	public Integer getPapierrandoben() {
		return papierrandoben;
	}

	public void setPapierrandoben(Integer papierrandoben) {
		this.papierrandoben = papierrandoben;
	}

	public Integer getPapierrandunten() {
		return papierrandunten;
	}

	public void setPapierrandunten(Integer papierrandunten) {
		this.papierrandunten = papierrandunten;
	}

	public Integer getPapierrandlinks() {
		return papierrandlinks;
	}

	public void setPapierrandlinks(Integer papierrandlinks) {
		this.papierrandlinks = papierrandlinks;
	}

	public Integer getPapierrandrechts() {
		return papierrandrechts;
	}

	public void setPapierrandrechts(Integer papierrandrechts) {
		this.papierrandrechts = papierrandrechts;
	}

	public Integer getAnzahlspalten() {
		return anzahlspalten;
	}

	public void setAnzahlspalten(Integer anzahlspalten) {
		this.anzahlspalten = anzahlspalten;
	}

	public Integer getAnzahlzeilen() {
		return anzahlzeilen;
	}

	public void setAnzahlzeilen(Integer anzahlzeilen) {
		this.anzahlzeilen = anzahlzeilen;
	}

	public Integer getEtikettenzeilenabstand() {
		return etikettenzeilenabstand;
	}

	public void setEtikettenzeilenabstand(Integer etikettenzeilenabstand) {
		this.etikettenzeilenabstand = etikettenzeilenabstand;
	}

	public Integer getEtikettenspaltenabstand() {
		return etikettenspaltenabstand;
	}

	public void setEtikettenspaltenabstand(Integer etikettenspaltenabstand) {
		this.etikettenspaltenabstand = etikettenspaltenabstand;
	}

	public Boolean getVeraenderbar() {
		return veraenderbar;
	}

	public void setVeraenderbar(Boolean veraenderbar) {
		this.veraenderbar = veraenderbar;
	}

	/**
	 * Hashes the same three fields that equals compares, which keeps the two consistent. Changing
	 * mandant, buckr or etityp while the object sits in a hash-based collection leaves it under
	 * its old hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(buckr, etityp, mandant);
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		// Comparing getClass() instead of using instanceof means a subclass instance is never
		// equal to an EtikettenTyp.
		if(getClass() != obj.getClass())
			return false;
		EtikettenTyp other = (EtikettenTyp) obj;
		// Objects.equals treats two null fields as equal, so two objects whose key fields are all
		// null compare equal.
		return Objects.equals(buckr, other.buckr) && Objects.equals(etityp, other.etityp)
				&& Objects.equals(mandant, other.mandant);
	}

	/**
	 * Unlike equals, this includes id and every layout field.
	 */
	@Override
	public String toString() {
		return "EtikettenTyp [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", etityp=" + etityp
				+ ", bezeichnung=" + bezeichnung + ", papierbreite=" + papierbreite + ", papierhoehe=" + papierhoehe
				+ ", papierausrichtung=" + papierausrichtung + ", papierrandoben=" + papierrandoben + ", papierrandunten="
				+ papierrandunten + ", papierrandlinks=" + papierrandlinks + ", papierrandrechts=" + papierrandrechts
				+ ", anzahlspalten=" + anzahlspalten + ", anzahlzeilen=" + anzahlzeilen + ", etikettenzeilenabstand="
				+ etikettenzeilenabstand + ", etikettenspaltenabstand=" + etikettenspaltenabstand + ", veraenderbar="
				+ veraenderbar + "]";
	}
}
