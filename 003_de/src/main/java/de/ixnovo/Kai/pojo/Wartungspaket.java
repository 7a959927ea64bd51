/*
 * Carries the metadata of one package record: owning mandant and buckr, version, creating user,
 * resource id, creation time, file name and size, comment and target mandant. A set of boolean
 * flags, plus deleteAnlbuVerbindung and an invalid marker, select or mark further options. Unlike
 * the other entity classes here, it has no @Table, @DB or @SKey annotations and is a plain bean
 * with accessors. Jackson writes creationtime through JSONTimestampConverter. Equality rests on
 * creationtime, mandant, userid and version only.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.ixnovo.Kai.pojo.converter.JSONTimestampConverter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
public class Wartungspaket implements Serializable, MaBu, Id {

	/**
	 * A Long wrapper that stays null until setId is called, and it does not affect equals.
	 */
	private Long id;
	private String mandant;
	private String buckr;
	private String version;
	private String userid;
	private String resourceid;
	/**
	 * Serialized to JSON through the custom converter. Its exact value, including the Timestamp
	 * nanos, takes part in equality.
	 */
	@JsonSerialize(using=JSONTimestampConverter.class)
	private Timestamp creationtime;
	private String filename;
	/**
	 * A Long wrapper, so an unset size is null rather than 0.
	 */
	private Long filesize;
	private String comment;
	private String targetMandant;
	/**
	 * The flags below are primitive booleans, so every one is false on a new instance until its
	 * setter is called, and none can be null.
	 */
	private boolean flagConfig;
	private boolean flagLogfiles;
	private boolean flagStammdaten;
	private boolean flagInventare;
	private boolean flagFotos;
	private boolean flagHistorie;
	private boolean flagInventuren;
	private boolean flagEreignisprotokoll;
	private boolean flagBenutzer;
	private boolean flagBerechtigungen;
	private boolean deleteAnlbuVerbindung;
	/**
	 * The accessors are isInvalid and setInvalid, so under JavaBeans naming the property is
	 * "invalid", not "isInvalid".
	 */
	private boolean isInvalid;
	
	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.pojo.Id#getId()
	 */
	@Override
	public Long getId() {
		return id;
	}
	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.pojo.Id#setId(java.lang.Long)
	 */
	@Override
	public void setId(Long mId) {
		this.id = mId;
	}
	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.pojo.MaBu#getMandant()
	 */
	@Override
	public String getMandant() {
		return mandant;
	}
	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.pojo.MaBu#setMandant(java.lang.String)
	 */
	@Override
	public void setMandant(String mandant) {
		this.mandant = mandant;
	}
	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.pojo.MaBu#getBuckr()
	 */
	@Override
	public String getBuckr() {
		return buckr;
	}
	/* (non-Javadoc)
	 * @see de.ixnovo.Kai.pojo.MaBu#setBuckr(java.lang.String)
	 */
	@Override
	public void setBuckr(String buckr) {
		this.buckr = buckr;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getResourceid() {
		return resourceid;
	}
	public void setResourceid(String resourceid) {
		this.resourceid = resourceid;
	}
	public Timestamp getCreationtime() {
		return creationtime;
	}
	public void setCreationtime(Timestamp creationtime) {
		this.creationtime = creationtime;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public Long getFilesize() {
		return filesize;
	}
	public void setFilesize(Long filesize) {
		this.filesize = filesize;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getTargetMandant() {
		return targetMandant;
	}
	public void setTargetMandant(String targetMandant) {
		this.targetMandant = targetMandant;
	}
	public boolean isFlagConfig() {
		return flagConfig;
	}
	public void setFlagConfig(boolean flagConfig) {
		this.flagConfig = flagConfig;
	}
	public boolean isFlagLogfiles() {
		return flagLogfiles;
	}
	public void setFlagLogfiles(boolean flagLogfiles) {
		this.flagLogfiles = flagLogfiles;
	}
	public boolean isFlagStammdaten() {
		return flagStammdaten;
	}
	public void setFlagStammdaten(boolean flagStammdaten) {
		this.flagStammdaten = flagStammdaten;
	}
	public boolean isFlagInventare() {
		return flagInventare;
	}
	public void setFlagInventare(boolean flagInventare) {
		this.flagInventare = flagInventare;
	}
	public boolean isFlagFotos() {
		return flagFotos;
	}
	public void setFlagFotos(boolean flagFotos) {
		this.flagFotos = flagFotos;
	}
	public boolean isFlagHistorie() {
		return flagHistorie;
	}
	public void setFlagHistorie(boolean flagHistorie) {
		this.flagHistorie = flagHistorie;
	}
	public boolean isFlagInventuren() {
		return flagInventuren;
	}
	public void setFlagInventuren(boolean flagInventuren) {
		this.flagInventuren = flagInventuren;
	}
	public boolean isFlagEreignisprotokoll() {
		return flagEreignisprotokoll;
	}
	public void setFlagEreignisprotokoll(boolean flagEreignisprotokoll) {
		this.flagEreignisprotokoll = flagEreignisprotokoll;
	}
	public boolean isFlagBenutzer() {
		return flagBenutzer;
	}
	public void setFlagBenutzer(boolean flagBenutzer) {
		this.flagBenutzer = flagBenutzer;
	}
	public boolean isFlagBerechtigungen() {
		return flagBerechtigungen;
	}
	public void setFlagBerechtigungen(boolean flagBerechtigungen) {
		this.flagBerechtigungen = flagBerechtigungen;
	}
	public boolean isDeleteAnlbuVerbindung() {
		return deleteAnlbuVerbindung;
	}
	public void setDeleteAnlbuVerbindung(boolean deleteAnlbuVerbindung) {
		this.deleteAnlbuVerbindung = deleteAnlbuVerbindung;
	}
	public boolean isInvalid() {
		return isInvalid;
	}
	public void setInvalid(boolean isInvalid) {
		this.isInvalid = isInvalid;
	}
	/**
	 * Objects.hash over creationtime, mandant, userid and version in that order, with null entries
	 * counting as 0. With all four null the result is 923521 (1 → 31 → 961 → 29791 → 923521). It
	 * uses the same four fields as equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(creationtime, mandant, userid, version);
	}
	/**
	 * Two packages are equal when creationtime, mandant, userid and version all match under
	 * null-safe Objects.equals, even if their ids, buckr, files or flags differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact-class check makes subclass instances unequal to a plain Wartungspaket.
		if (getClass() != obj.getClass())
			return false;
		Wartungspaket other = (Wartungspaket) obj;
		return Objects.equals(creationtime, other.creationtime) && Objects.equals(mandant, other.mandant)
				&& Objects.equals(userid, other.userid) && Objects.equals(version, other.version);
	}
	@Override
	public String toString() {
		// Lists every field, including the flags and id, none of which equality looks at.
		return "Wartungspaket [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", version=" + version
				+ ", userid=" + userid + ", resourceid=" + resourceid + ", creationtime=" + creationtime + ", filename="
				+ filename + ", filesize=" + filesize + ", comment=" + comment + ", targetMandant=" + targetMandant
				+ ", flagConfig=" + flagConfig + ", flagLogfiles=" + flagLogfiles + ", flagStammdaten=" + flagStammdaten
				+ ", flagInventare=" + flagInventare + ", flagFotos=" + flagFotos + ", flagHistorie=" + flagHistorie
				+ ", flagInventuren=" + flagInventuren + ", flagEreignisprotokoll=" + flagEreignisprotokoll
				+ ", flagBenutzer=" + flagBenutzer + ", flagBerechtigungen=" + flagBerechtigungen
				+ ", deleteAnlbuVerbindung=" + deleteAnlbuVerbindung + ", isInvalid=" + isInvalid + "]";
	}
}
