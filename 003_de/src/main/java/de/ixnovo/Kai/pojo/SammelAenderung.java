package de.ixnovo.Kai.pojo;

import java.sql.Timestamp;
import java.util.Objects;

public class SammelAenderung {

	private Long dstbuckrid;

	private Long standort1id;
	private Long standort2id;
	private Long standort3id;

	private Long haupttypid;
	private Long untertypid;
	private Long orgeinheitid;
	private Long bereichid;

	/**
	 * A String here, whereas Raumliste.status is an Integer.
	 */
	private String status;

	/**
	 * Timestamp is mutable, and the getters hand out the stored instance. Calling setTime on it
	 * changes this object, including its hashCode.
	 */
	private Timestamp datumabgang;
	private String grundabgang;

	private Timestamp datumzugang;

	/**
	 * @return the dstbuckrid
	 */
	public Long getDstbuckrid() {
		return dstbuckrid;
	}

	/**
	 * @param dstbuckrid
	 *            the dstbuckrid to set
	 */
	public void setDstbuckrid(Long dstbuckrid) {
		this.dstbuckrid = dstbuckrid;
	}

	/**
	 * @return the standort1id
	 */
	public Long getStandort1id() {
		return standort1id;
	}

	/**
	 * @param standort1id
	 *            the standort1id to set
	 */
	public void setStandort1id(Long standort1id) {
		this.standort1id = standort1id;
	}

	/**
	 * @return the standort2id
	 */
	public Long getStandort2id() {
		return standort2id;
	}

	/**
	 * @param standort2id
	 *            the standort2id to set
	 */
	public void setStandort2id(Long standort2id) {
		this.standort2id = standort2id;
	}

	/**
	 * @return the standort3id
	 */
	public Long getStandort3id() {
		return standort3id;
	}

	/**
	 * @param standort3id
	 *            the standort3id to set
	 */
	public void setStandort3id(Long standort3id) {
		this.standort3id = standort3id;
	}

	/**
	 * @return the haupttypid
	 */
	public Long getHaupttypid() {
		return haupttypid;
	}

	/**
	 * @param haupttypid
	 *            the haupttypid to set
	 */
	public void setHaupttypid(Long haupttypid) {
		this.haupttypid = haupttypid;
	}

	/**
	 * @return the untertypid
	 */
	public Long getUntertypid() {
		return untertypid;
	}

	/**
	 * @param untertypid
	 *            the untertypid to set
	 */
	public void setUntertypid(Long untertypid) {
		this.untertypid = untertypid;
	}

	/**
	 * @return the orgeinheitid
	 */
	public Long getOrgeinheitid() {
		return orgeinheitid;
	}

	/**
	 * @param orgeinheitid
	 *            the orgeinheitid to set
	 */
	public void setOrgeinheitid(Long orgeinheitid) {
		this.orgeinheitid = orgeinheitid;
	}

	/**
	 * @return the bereichid
	 */
	public Long getBereichid() {
		return bereichid;
	}

	/**
	 * @param bereichid
	 *            the bereichid to set
	 */
	public void setBereichid(Long bereichid) {
		this.bereichid = bereichid;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the datumabgang
	 */
	public Timestamp getDatumabgang() {
		return datumabgang;
	}

	/**
	 * @param datumabgang
	 *            the datumabgang to set
	 */
	public void setDatumabgang(Timestamp datumabgang) {
		this.datumabgang = datumabgang;
	}

	/**
	 * @return the grundabgang
	 */
	public String getGrundabgang() {
		return grundabgang;
	}

	/**
	 * @param grundabgang
	 *            the grundabgang to set
	 */
	public void setGrundabgang(String grundabgang) {
		this.grundabgang = grundabgang;
	}

	/**
	 * @return the datumzugang
	 */
	public Timestamp getDatumzugang() {
		return datumzugang;
	}

	/**
	 * @param datumzugang
	 *            the datumzugang to set
	 */
	public void setDatumzugang(Timestamp datumzugang) {
		this.datumzugang = datumzugang;
	}

	/**
	 * Covers all twelve fields. Every field has a setter, so changing one after the object is
	 * placed in a HashSet or used as a HashMap key leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(bereichid, datumabgang, datumzugang, dstbuckrid, grundabgang, haupttypid, orgeinheitid,
				standort1id, standort2id, standort3id, status, untertypid);
	}

	/**
	 * Two instances are equal only when all twelve fields match, nulls included. Timestamp
	 * equality also compares nanoseconds, so two timestamps for the same millisecond can still
	 * differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SammelAenderung other = (SammelAenderung) obj;
		return Objects.equals(bereichid, other.bereichid) && Objects.equals(datumabgang, other.datumabgang)
				&& Objects.equals(datumzugang, other.datumzugang) && Objects.equals(dstbuckrid, other.dstbuckrid)
				&& Objects.equals(grundabgang, other.grundabgang) && Objects.equals(haupttypid, other.haupttypid)
				&& Objects.equals(orgeinheitid, other.orgeinheitid) && Objects.equals(standort1id, other.standort1id)
				&& Objects.equals(standort2id, other.standort2id) && Objects.equals(standort3id, other.standort3id)
				&& Objects.equals(status, other.status) && Objects.equals(untertypid, other.untertypid);
	}

	@Override
	public String toString() {
		return "SammelAenderung [dstbuckrid=" + dstbuckrid + ", standort1id=" + standort1id + ", standort2id="
				+ standort2id + ", standort3id=" + standort3id + ", haupttypid=" + haupttypid + ", untertypid="
				+ untertypid + ", orgeinheitid=" + orgeinheitid + ", bereichid=" + bereichid + ", status=" + status
				+ ", datumabgang=" + datumabgang + ", grundabgang=" + grundabgang + ", datumzugang=" + datumzugang
				+ "]";
	}
}
