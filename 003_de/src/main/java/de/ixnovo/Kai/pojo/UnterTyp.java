/*
 * Holds one subtype row, keyed by mandant, buckr, haupttyp and untertyp, which the class
 * annotations map to the table "untertypen". An instance is created empty and filled through
 * setters, or seeded from a HauptTyp that supplies the first three key parts and the description.
 * Equality and hashing look only at those four key fields, so id, bezeichnung and fremdschluessel
 * never affect them. Two rows with the same key but different ids or descriptions compare equal.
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
@Table(name="untertypen")
public class UnterTyp implements Serializable, Id, MaBu {

	public static final transient String SKEY_MANDANT_BUCKR_HT = "SKEY_MANDANT_BUCKR_HT";
	public static final transient String SKEY_MANDANT_BUCKR_HT_UT = "SKEY_MANDANT_BUCKR_HT_UT";
	
	@PKey(identity=true)
	@DB(jdbcType=Types.BIGINT)
	private Long id;
	
	@SKey(namen={ "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_HT, SKEY_MANDANT_BUCKR_HT_UT })
	@DB(len=3, jdbcType=Types.VARCHAR)
	private String mandant;
	
	@SKey(namen={ "SKEY_MANDANT_BUCKR", SKEY_MANDANT_BUCKR_HT, SKEY_MANDANT_BUCKR_HT_UT })
	@DB(len=4, jdbcType=Types.VARCHAR, name="haushalt")
	private String buckr;
	
	@SKey(namen={ SKEY_MANDANT_BUCKR_HT, SKEY_MANDANT_BUCKR_HT_UT })
	@DB(len=3, jdbcType=Types.VARCHAR)
	@Excel
	private String haupttyp;
	@SKey(namen={ SKEY_MANDANT_BUCKR_HT_UT })
	@DB(len=3, jdbcType=Types.VARCHAR)
	@Excel
	private String untertyp;
	@DB(len=100, jdbcType=Types.VARCHAR)
	@Excel
	private String bezeichnung;
	@DB(len=50, jdbcType=Types.VARCHAR)
	private String fremdschluessel;
	
	public UnterTyp() {
	}

	/**
	 * Copies the three parent key parts and the description from the HauptTyp. untertyp becomes
	 * the empty string, not null, which matters because equals treats "" and null as different. id
	 * and fremdschluessel stay null. A null ht throws NullPointerException on the first getter
	 * call.
	 */
	public UnterTyp(HauptTyp ht) {
		this.mandant = ht.getMandant();
		this.buckr = ht.getBuckr();
		this.haupttyp = ht.getHaupttyp();
		this.untertyp = "";
		this.bezeichnung = ht.getBezeichnung();
	}

	/**
	 * @return the mandant
	 */
	@Override
	public String getMandant() {
		return mandant;
	}

	/**
	 * @param mandant the mandant to set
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
	 * @param buckr the buckr to set
	 */
	@Override
	public void setBuckr(String buckr) {
		this.buckr = buckr;
	}

	/**
	 * @return the type
	 */
	public String getHaupttyp() {
		return haupttyp;
	}

	/**
	 * @param type the type to set
	 */
	public void setHaupttyp(String type) {
		this.haupttyp = type;
	}

	/**
	 * @return the subtype
	 */
	public String getUntertyp() {
		return untertyp;
	}

	/**
	 * @param subtype the subtype to set
	 */
	public void setUntertyp(String subtype) {
		this.untertyp = subtype;
	}

	/**
	 * @return the description
	 */
	public String getBezeichnung() {
		return bezeichnung;
	}

	/**
	 * @param description the description to set
	 */
	public void setBezeichnung(String description) {
		this.bezeichnung = description;
	}

	/**
	 * @return the foreign key
	 */
	public String getFremdschluessel() {
		return fremdschluessel;
	}

	/**
	 * @param objref the foreign key to set
	 */
	public void setFremdschluessel(String objref) {
		this.fremdschluessel = objref;
	}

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
	public void setId(Long hibId) {
		this.id = hibId;
	}

	/**
	 * Folds buckr, haupttyp, mandant and untertyp in that order with multiplier 31, counting null
	 * as 0. With all four null the result is 923521 (1 → 31 → 961 → 29791 → 923521). It uses the
	 * same fields as equals, so equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((buckr == null) ? 0 : buckr.hashCode());
		result = prime * result + ((haupttyp == null) ? 0 : haupttyp.hashCode());
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		result = prime * result + ((untertyp == null) ? 0 : untertyp.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so an instance of a subclass is never equal to a
		// plain UnterTyp.
		if (getClass() != obj.getClass())
			return false;
		UnterTyp other = (UnterTyp) obj;
		// Each key field is compared null-safely: two nulls match, one null against a value does
		// not, otherwise String.equals decides, which is case-sensitive.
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
		if (untertyp == null) {
			if (other.untertyp != null)
				return false;
		} else if (!untertyp.equals(other.untertyp))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Unlike equals, the text lists all seven fields, including id and fremdschluessel.
		return "UnterTyp [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", haupttyp=" + haupttyp
				+ ", untertyp=" + untertyp + ", bezeichnung=" + bezeichnung + ", fremdschluessel=" + fremdschluessel
				+ "]";
	}
}
