/*
 * Maps one row of the table "historie" through the project's own annotations, with a Long id as
 * primary key and four string columns that build nested secondary keys. Each key name adds one
 * column to the one before: mandant, then buckr, then nummer, then zeitstempel. The same four
 * columns decide equals and hashCode. The id, userid, text1 and text2 fields play no part in
 * identity, so two objects with different ids but equal key columns compare equal.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.sql.Types;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name = "historie")
public class Historie implements Serializable, Id, MaBu {
	public static final transient String SKEY_MANDANT_BUCKR_NUMMER = "SKEY_MANDANT_BUCKR_NUMMER";
	public static final transient String SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL = "SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL";

	@PKey(identity=true)
	@DB(jdbcType=Types.BIGINT)
	private Long id;

	/**
	 * mandant is the leading column of all four secondary keys.
	 */
	@SKey(namen={"SKEY_MANDANT", "SKEY_MANDANT_BUCKR", "SKEY_MANDANT_BUCKR_NUMMER", "SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL"})
	@DB(len=3, jdbcType=Types.VARCHAR)
	private String mandant;

	@SKey(namen={"SKEY_MANDANT_BUCKR", "SKEY_MANDANT_BUCKR_NUMMER", "SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL"})
	@DB(len=4, jdbcType=Types.VARCHAR, name="haushalt")
	private String buckr;

	@SKey(namen={"SKEY_MANDANT_BUCKR_NUMMER", "SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL"})
	@DB(len=30, jdbcType=Types.VARCHAR)
	private String nummer;

	/**
	 * zeitstempel belongs only to the longest key and is held as an 18-character VARCHAR string,
	 * not as a date type.
	 */
	@SKey(namen={"SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL"})
	@DB(len=18, jdbcType=Types.VARCHAR)
	private String zeitstempel;

	/**
	 * userid, text1 and text2 belong to no key and are ignored by equals and hashCode.
	 */
	@DB(len=50, jdbcType=Types.VARCHAR)
	private String userid;

	@DB(len=50, jdbcType=Types.VARCHAR)
	private String text1;

	@DB(len=50, jdbcType=Types.VARCHAR)
	private String text2;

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

	public String getZeitstempel() {
		return zeitstempel;
	}

	public void setZeitstempel(String zeitstempel) {
		this.zeitstempel = zeitstempel;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	/**
	 * Folds buckr, mandant, nummer and zeitstempel in that order with prime 31, and a null field
	 * counts as 0. With all four null the result is 1, then 31, 961, 29791 and finally 923521.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		result = prime * result + ((nummer == null) ? 0 : nummer.hashCode());
		result = prime * result + ((zeitstempel == null) ? 0 : zeitstempel.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so an instance of a subclass never equals a Historie.
		if (getClass() != obj.getClass())
			return false;
		Historie other = (Historie) obj;
		// Two null fields count as equal, and a null never equals a non-null value, which keeps
		// this in step with hashCode.
		if (buckr == null) {
			if (other.buckr != null)
				return false;
		} else if (!buckr.equals(other.buckr))
			return false;
		if (mandant == null) {
			if (other.mandant != null)
				return false;
		} else if (!mandant.equals(other.mandant))
			return false;
		if (nummer == null) {
			if (other.nummer != null)
				return false;
		} else if (!nummer.equals(other.nummer))
			return false;
		if (zeitstempel == null) {
			if (other.zeitstempel != null)
				return false;
		} else if (!zeitstempel.equals(other.zeitstempel))
			return false;
		return true;
	}

	/**
	 * Unlike equals, this output includes all eight fields, id and non-key values too.
	 */
	@Override
	public String toString() {
		return "Historie [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", nummer=" + nummer + ", zeitstempel=" + zeitstempel + ", userid=" + userid + ", text1=" + text1 + ", text2=" + text2 + "]";
	}

}
