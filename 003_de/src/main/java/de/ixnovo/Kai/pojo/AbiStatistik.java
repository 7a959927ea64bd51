/*
 * Carries a set of Integer counters for one key. Unlike the other pojo classes here, it has no
 * @Table, @DB, @SKey or @PKey annotations and no id, so it is a plain value holder. Its identity
 * uses the same four fields as AbiGang: mandant, buckr, abinummer and gangnr. equals and hashCode
 * compare those four, and the eleven counters take no part. The mandant and buckr accessors carry
 * @Override, so they implement MaBu.
 */
package de.ixnovo.Kai.pojo;

import java.io.Serializable;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
public class AbiStatistik implements Serializable, MaBu {
	/**
	 * These four are the key fields, and equals and hashCode use them and nothing else.
	 */
	private String mandant;
	private String buckr;
	private String abinummer;
	private String gangnr;
	/**
	 * The counters are Integer, not int, so each stays null until set, and toString then prints
	 * null for it. Unboxing an unset counter into an int throws NullPointerException.
	 */
	private Integer anzig;
	private Integer anzcounted;
	private Integer anznotcounted;
	private Integer anzready;
	private Integer anznotready;
	private Integer anzunknown;
	private Integer anznew;
	private Integer anzex;
	private Integer anzunexplained;
	private Integer anzignored;
	private Integer anzignorednew;
	
	/**
	 * Standard
	 */
	public AbiStatistik() {
		super();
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
	
	public Integer getAnzig() {
		return anzig;
	}
	
	public void setAnzig(Integer anzig) {
		this.anzig = anzig;
	}
	
	public Integer getAnzcounted() {
		return anzcounted;
	}
	
	public void setAnzcounted(Integer anzcounted) {
		this.anzcounted = anzcounted;
	}
	
	public Integer getAnznotcounted() {
		return anznotcounted;
	}
	
	public void setAnznotcounted(Integer anznotcounted) {
		this.anznotcounted = anznotcounted;
	}
	
	public Integer getAnzready() {
		return anzready;
	}
	
	public void setAnzready(Integer anzready) {
		this.anzready = anzready;
	}
	
	public Integer getAnznotready() {
		return anznotready;
	}
	
	public void setAnznotready(Integer anznotready) {
		this.anznotready = anznotready;
	}
	
	public Integer getAnzunknown() {
		return anzunknown;
	}
	
	public void setAnzunknown(Integer anzunknown) {
		this.anzunknown = anzunknown;
	}
	
	public Integer getAnznew() {
		return anznew;
	}
	
	public void setAnznew(Integer anznew) {
		this.anznew = anznew;
	}

	public Integer getAnzex() {
		return anzex;
	}
	
	public void setAnzex(Integer anzex) {
		this.anzex = anzex;
	}
	
	public Integer getAnzunexplained() {
		return anzunexplained;
	}
	
	public void setAnzunexplained(Integer anzunexplained) {
		this.anzunexplained = anzunexplained;
	}
	
	public Integer getAnzignored() {
		return anzignored;
	}
	
	public void setAnzignored(Integer anzignored) {
		this.anzignored = anzignored;
	}
	
	public Integer getAnzignorednew() {
		return anzignorednew;
	}
	
	public void setAnzignorednew(Integer anzignorednew) {
		this.anzignorednew = anzignorednew;
	}
	
	@Override
	public int hashCode() {
		// This hashes the four key fields only, matching equals. Counter values never affect the
		// hash.
		return Objects.hash(abinummer, buckr, gangnr, mandant);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is used, not instanceof, so a subclass instance never equals an
		// AbiStatistik.
		if (getClass() != obj.getClass())
			return false;
		AbiStatistik other = (AbiStatistik) obj;
		// Two statistics with the same key but different counts are equal. A HashSet therefore
		// keeps only the first one added for each key, and a later add with new counts leaves the
		// old object in place.
		return Objects.equals(abinummer, other.abinummer) && Objects.equals(buckr, other.buckr)
				&& Objects.equals(gangnr, other.gangnr) && Objects.equals(mandant, other.mandant);
	}
	
	@Override
	public String toString() {
		// The output lists the four key fields and all eleven counters. Counters that were never
		// set appear as null.
		return "AbiStatistik [mandant=" + mandant + ", buckr=" + buckr + ", abinummer=" + abinummer + ", gangnr="
				+ gangnr + ", anzig=" + anzig + ", anzcounted=" + anzcounted + ", anznotcounted=" + anznotcounted
				+ ", anzready=" + anzready + ", anznotready=" + anznotready + ", anzunknown=" + anzunknown + ", anznew="
				+ anznew + ", anzex=" + anzex + ", anzunexplained=" + anzunexplained + ", anzignored=" + anzignored
				+ ", anzignorednew=" + anzignorednew + "]";
	}
}
