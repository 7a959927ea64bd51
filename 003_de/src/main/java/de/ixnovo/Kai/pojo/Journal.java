/*
 * Maps one row of the journal table: mandant and buckr, an 8-character zeitstempel string, userid,
 * tac, opc, an integer rc, msg and a hasdetail flag. Unlike InventarFoto and the other classes
 * here, it declares no @SKey, so id is its only annotated key. equals and hashCode use mandant,
 * buckr and zeitstempel, so two entries with the same three values are equal even when userid, rc
 * or msg differ.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.BooleanConverter;

import java.io.Serializable;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

/**
 * Entspricht der Datenbanktabelle <b>journal</b>
 *
 */
@AutoProperty
@Table(name = "journal")
public class Journal implements Serializable, Id, MaBu {

	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long id;
	
	@DB(jdbcType = Types.VARCHAR, len = 3)
	private String mandant;

	@DB(jdbcType = Types.VARCHAR, len = 4, name="haushalt")
	private String buckr;
	
	/**
	 * Kept as a plain String of up to 8 characters with no converter, unlike the Timestamp dates
	 * of InventarTmp. Its format is whatever callers store, and equality compares the strings
	 * exactly.
	 */
	@DB(jdbcType = Types.VARCHAR, len = 8)
	private String zeitstempel;
	
	@DB(jdbcType = Types.VARCHAR, len = 50)
	private String userid;
	
	@DB(jdbcType = Types.VARCHAR, len = 12)
	private String tac;
	
	@DB(jdbcType = Types.VARCHAR, len = 4)
	private String opc;
	
	/**
	 * Integer wrapper that may be null; unboxing a null into int throws NullPointerException.
	 */
	@DB(jdbcType = Types.INTEGER)
	private Integer rc;
	
	@DB(jdbcType = Types.VARCHAR, len = 255)
	private String msg;
	
	/**
	 * Boolean kept in a VARCHAR column named hasDetail through BooleanConverter.
	 */
	@DB(jdbcType = Types.VARCHAR, converter = BooleanConverter.class, name="hasDetail")
	private Boolean hasdetail;
	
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

	public String getTac() {
		return tac;
	}

	public void setTac(String tac) {
		this.tac = tac;
	}

	public String getOpc() {
		return opc;
	}

	public void setOpc(String opc) {
		this.opc = opc;
	}

	public Integer getRc() {
		return rc;
	}

	public void setRc(Integer rc) {
		this.rc = rc;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Boolean getHasdetail() {
		return hasdetail;
	}

	public void setHasdetail(Boolean hasdetail) {
		this.hasdetail = hasdetail;
	}

	@Override
	public int hashCode() {
		return Objects.hash(buckr, mandant, zeitstempel);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Journal other = (Journal) obj;
		return Objects.equals(buckr, other.buckr) && Objects.equals(mandant, other.mandant)
				&& Objects.equals(zeitstempel, other.zeitstempel);
	}

	@Override
	public String toString() {
		return "Journal [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", zeitstempel=" + zeitstempel
				+ ", userid=" + userid + ", tac=" + tac + ", opc=" + opc + ", rc=" + rc + ", msg=" + msg + ", hasdetail="
				+ hasdetail + "]";
	}
	
	
}
