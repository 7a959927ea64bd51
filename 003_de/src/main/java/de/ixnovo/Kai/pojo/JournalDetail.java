/*
 * Holds one persisted record of the table journaldetail. For a given mandant, buckr, zeitstempel
 * and running number lfdnr, it stores a field name with an old and a new value, all as text.
 * Column types and lengths come from the DB annotations, and id is the database-generated primary
 * key. Mandant, buckr and zeitstempel together form a named secondary key, while equality and
 * hashing use those three fields plus lfdnr.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;

import java.io.Serializable;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name="journaldetail")
public class JournalDetail implements Serializable, Id,MaBu {

	/**
	 * Name of the secondary key: mandant, buckr and zeitstempel are each tagged with it and
	 * together make up that key, while lfdnr is not part of it.
	 */
	public static final transient String SKEY_MANDANT_BUCKR_ZEITSTEMPEL = "SKEY_MANDANT_BUCKR_ZEITSTEMPEL";

	@PKey(identity = true)
	@DB(jdbcType = java.sql.Types.BIGINT)
	private Long id;

	@SKey(namen = { SKEY_MANDANT_BUCKR_ZEITSTEMPEL } )
	@DB(jdbcType = java.sql.Types.VARCHAR, len = 3)
	private String mandant;

	/**
	 * The Java field buckr is mapped to the column named haushalt.
	 */
	@SKey(namen = { SKEY_MANDANT_BUCKR_ZEITSTEMPEL } )
	@DB(jdbcType = java.sql.Types.VARCHAR, len = 4, name = "haushalt")
	private String buckr;

	@SKey(namen = { SKEY_MANDANT_BUCKR_ZEITSTEMPEL } )
	@DB(jdbcType = java.sql.Types.VARCHAR, len = 8)
	private String zeitstempel;

	@DB(jdbcType = java.sql.Types.INTEGER)
	private Integer lfdnr;

	@DB(jdbcType = java.sql.Types.VARCHAR, len = 50)
	private String feldname;

	@DB(jdbcType = java.sql.Types.VARCHAR, len = 100)
	private String alterwert;

	@DB(jdbcType = java.sql.Types.VARCHAR, len = 100)
	private String neuerwert;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Mandant
	 * @return Mandant
	 */
	@Override
	public String getMandant() {
		return mandant;
	}

	/**
	 * Mandant
	 * @param mandant Mandant
	 */
	@Override
	public void setMandant(String mandant) {
		this.mandant = mandant;
	}

	/**
	 * Haushalt
	 * @return der Haushalt
	 */
	@Override
	public String getBuckr() {
		return buckr;
	}

	/**
	 * Haushalt
	 * @param buckr der Haushalt
	 */
	@Override
	public void setBuckr(String buckr) {
		this.buckr = buckr;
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

	public String getAlterwert() {
		return alterwert;
	}

	public void setAlterwert(String alterwert) {
		this.alterwert = alterwert;
	}

	public String getNeuerwert() {
		return neuerwert;
	}

	public void setNeuerwert(String neuerwert) {
		this.neuerwert = neuerwert;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal objects hash alike. Id,
		// feldname and both values are ignored, so two records that differ only there count as one
		// element in a HashSet.
		return Objects.hash(buckr, lfdnr, mandant, zeitstempel);
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match: an instance of a subclass never equals a JournalDetail.
		if (getClass() != obj.getClass()) {
			return false;
		}
		JournalDetail other = (JournalDetail) obj;
		return Objects.equals(buckr, other.buckr) && Objects.equals(lfdnr, other.lfdnr)
				&& Objects.equals(mandant, other.mandant) && Objects.equals(zeitstempel, other.zeitstempel);
	}

	@Override
	public String toString() {
		return "JournalDetail [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", zeitstempel=" + zeitstempel
				+ ", lfdnr=" + lfdnr + ", feldname=" + feldname + ", alterwert=" + alterwert + ", neuerwert="
				+ neuerwert + "]";
	}

}
