/*
 * Holds one row of the "hisdetail" table: a database-generated id, the key fields mandant, buckr,
 * nummer and zeitstempel, a sequence number lfdnr, and a field name with an old and a new value.
 * The @DB annotations give each column's JDBC type and length, and the @SKey annotations say which
 * named secondary keys each field belongs to. Equality and hashing use only buckr, lfdnr, mandant,
 * nummer and zeitstempel, so id, feldname, oldvalue and newvalue never affect them.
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
@Table(name="hisdetail")
public class Hisdetail implements Serializable,Id,MaBu {
	public final static transient String SKEY_MANDANT_BUCKR_NUMMER = "SKEY_MANDANT_BUCKR_NUMMER";
	/**
	 * The widest key; four fields list it: mandant, buckr, nummer and zeitstempel.
	 */
	public final static transient String SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL = "SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL";
	
	/* id wird in der Datenbank erzeugt
	 */
	@PKey(identity=true)
	@DB(jdbcType=Types.BIGINT) 
	private Long	id;

	/**
	 * mandant and buckr appear in SKEY_MANDANT_BUCKR_NUMMER and
	 * SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL; those keys are built
	 * only from the fields that list them.
	 */
	@SKey(namen={"SKEY_MANDANT",
				 "SKEY_MANDANT_BUCKR",
				 SKEY_MANDANT_BUCKR_NUMMER,
				 SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL})
	@DB(len=3,jdbcType=Types.VARCHAR) 
	private String	mandant;

	/**
	 * The name attribute maps buckr to the column "haushalt", not "buckr"; with mandant it also
	 * forms SKEY_MANDANT_BUCKR.
	 */
	@SKey(namen={"SKEY_MANDANT_BUCKR",
				 SKEY_MANDANT_BUCKR_NUMMER,
				 SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL})
	@DB(len=4,jdbcType=Types.VARCHAR,name="haushalt") 
	private String	buckr;

	/**
	 * nummer belongs to SKEY_MANDANT_BUCKR_NUMMER and SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL.
	 */
	@SKey(namen={SKEY_MANDANT_BUCKR_NUMMER,
				 SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL})
	@DB(len=30,jdbcType=Types.VARCHAR) 
	private String	nummer;
	
	/**
	 * Only the widest key includes zeitstempel, so it narrows SKEY_MANDANT_BUCKR_NUMMER.
	 */
	@SKey(namen={SKEY_MANDANT_BUCKR_NUMMER_ZEITSTEMPEL})
	@DB(len=18,jdbcType=Types.VARCHAR) 
	private String	zeitstempel;

	@DB(jdbcType=Types.INTEGER) 
	private Integer	lfdnr;
	
	@DB(len=15,jdbcType=Types.VARCHAR) 
	private String	feldname;
	
	@DB(len=50,jdbcType=Types.VARCHAR) 
	private String	oldvalue;
	
	@DB(len=50,jdbcType=Types.VARCHAR) 
	private String	newvalue;

	/**
	 * Implements the accessor that Id requires; the value stays null until the database generates
	 * it.
	 */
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

	public Integer getLfdnr() {
		return lfdnr;
	}

	public void setLfdnr(Integer lfdnr) {
		this.lfdnr = lfdnr;
	}

	public String getFeldname() {
		return feldname;
	}

	public void setFeldname(String feldname) {
		this.feldname = feldname;
	}

	public String getOldvalue() {
		return oldvalue;
	}

	public void setOldvalue(String oldvalue) {
		this.oldvalue = oldvalue;
	}

	public String getNewvalue() {
		return newvalue;
	}

	public void setNewvalue(String newvalue) {
		this.newvalue = newvalue;
	}

	/**
	 * Folds the five equality fields in a fixed order, and a null field adds 0; with all five null
	 * the result goes 1, 31, 961, 29791, 923521, 28629151.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((lfdnr == null) ? 0 : lfdnr.hashCode());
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
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a
		// Hisdetail.
		if (getClass() != obj.getClass())
			return false;
		Hisdetail other = (Hisdetail) obj;
		// Each of the five fields must be null on both sides or equal by equals; any mismatch
		// returns false at once.
		if (buckr == null) {
			if (other.buckr != null)
				return false;
		} else if (!buckr.equals(other.buckr))
			return false;
		if (lfdnr == null) {
			if (other.lfdnr != null)
				return false;
		} else if (!lfdnr.equals(other.lfdnr))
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
	 * Unlike equals, the output covers all nine fields, id and the old and new values included.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Hisdetail [id=");
		builder.append(id);
		builder.append(", mandant=");
		builder.append(mandant);
		builder.append(", buckr=");
		builder.append(buckr);
		builder.append(", nummer=");
		builder.append(nummer);
		builder.append(", zeitstempel=");
		builder.append(zeitstempel);
		builder.append(", lfdnr=");
		builder.append(lfdnr);
		builder.append(", feldname=");
		builder.append(feldname);
		builder.append(", oldvalue=");
		builder.append(oldvalue);
		builder.append(", newvalue=");
		builder.append(newvalue);
		builder.append("]");
		return builder.toString();
	}
	
}
