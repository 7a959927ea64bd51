/*
 * Holds one row of the haupttypen table: mandant, buckr, the haupttyp code, a bezeichnung and a
 * fremdschluessel. The three fields listed under SKEY_MANDANT_BUCKR_HT are exactly the ones equals
 * and hashCode compare, so identity follows that key and ignores id. Setters store values as
 * given, without checks.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.sql.Types;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name="haupttypen")
public class HauptTyp implements Serializable,Id,MaBu {
	/**
	 * Has the same text as the constant of the same name in FreifeldDef, so both classes use one
	 * key name for mandant, buckr and haupttyp.
	 */
	public final static transient String SKEY_MANDANT_BUCKR_HT = "SKEY_MANDANT_BUCKR_HT";
	
	/* id wird in der Datenbank erzeugt
	 */
	@PKey(identity=true)
	@DB(jdbcType=Types.BIGINT) 
	private Long	id;

	@SKey(namen={"SKEY_MANDANT",
			 "SKEY_MANDANT_BUCKR",
			 SKEY_MANDANT_BUCKR_HT})
	@DB(len=3,jdbcType=Types.VARCHAR) 
	private String	mandant;

	@SKey(namen={"SKEY_MANDANT_BUCKR",
			 	SKEY_MANDANT_BUCKR_HT})
	@DB(len=4,jdbcType=Types.VARCHAR,name="haushalt") 
	private String	buckr;

	@SKey(namen={SKEY_MANDANT_BUCKR_HT})
	@DB(len=3,jdbcType=Types.VARCHAR) 
	@Excel
	private String	haupttyp;
	
	@DB(len=100,jdbcType=Types.VARCHAR) 
	@Excel
	private String	bezeichnung;
	
	@DB(len=50,jdbcType=Types.VARCHAR)
	private String	fremdschluessel;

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
	
	public String getHaupttyp() {
		return haupttyp;
	}

	public void setHaupttyp(String haupttyp) {
		this.haupttyp = haupttyp;
	}

	public String getBezeichnung() {
		return bezeichnung;
	}

	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	public String getFremdschluessel() {
		return fremdschluessel;
	}

	public void setFremdschluessel(String fremdschluessel) {
		this.fremdschluessel = fremdschluessel;
	}

	/**
	 * Combines buckr, haupttyp and mandant in that order with factor 31, with null contributing 0.
	 * For example, with all three null, result goes 1, then 31, then 961, then 29791. Int overflow
	 * simply wraps around.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((haupttyp == null) ? 0 : haupttyp.hashCode());
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		return result;
	}

	/**
	 * Returns false at the first of buckr, haupttyp or mandant that differs, treating two nulls as
	 * equal. The getClass test means a subclass instance never equals a HauptTyp.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HauptTyp other = (HauptTyp) obj;
		if (buckr == null) {
			if (other.buckr != null)
				return false;
		} else if (!buckr.equals(other.buckr))
			return false;
		if (haupttyp == null) {
			if (other.haupttyp != null)
				return false;
		} else if (!haupttyp.equals(other.haupttyp))
			return false;
		if (mandant == null) {
			if (other.mandant != null)
				return false;
		} else if (!mandant.equals(other.mandant))
			return false;
		return true;
	}

	/**
	 * Appends each field in declaration order, including id, which equals ignores. Null fields
	 * appear as the text null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HauptTyp [id=");
		builder.append(id);
		builder.append(", mandant=");
		builder.append(mandant);
		builder.append(", buckr=");
		builder.append(buckr);
		builder.append(", haupttyp=");
		builder.append(haupttyp);
		builder.append(", bezeichnung=");
		builder.append(bezeichnung);
		builder.append(", fremdschluessel=");
		builder.append(fremdschluessel);
		builder.append("]");
		return builder.toString();
	}
}
