/*
 * Stores the payload of one batch job run in the batchjobresult table: result, protocol and error
 * are arbitrary objects written as BLOBs through ObjectConverter. A row is tied to its BatchJob by
 * copying the same five identifying fields, uid, mandant, buckr, jobname and starttime, which also
 * form its composite secondary key and decide equality and hashing. Because the constructor copies
 * starttime once, it should be given a BatchJob whose start time is already set.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Kai.pojo.converter.JSONTimestampConverter;
import de.ixnovo.Kai.pojo.converter.ObjectConverter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@de.ixnovo.Annotations.Table(name="batchjobresult")
public class BatchJobResult implements Serializable, Id, MaBu {

	// Schlüssel für Datenbankindizes

	public static final transient String SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME = "SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME";

	@PKey(identity=true)
	@DB(jdbcType=Types.BIGINT)
	private Long id;

	/**
	 * Kept in the column userid, matching the column name used by BatchJob.
	 */
	@SKey( namen = { SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME } )
	@DB(jdbcType=Types.BIGINT, name="userid")
	private Long uid;

	@SKey( namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME } )
	@DB(len=3, jdbcType=Types.VARCHAR)
	private String mandant;

	@SKey( namen = { "SKEY_MANDANT_BUCKR", SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME } )
	@DB(len=4, jdbcType=Types.VARCHAR)
	private String buckr;

	@SKey( namen = { SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME } )
	@DB(len=100, jdbcType=Types.VARCHAR)
	private String jobname;

	@SKey( namen = { SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME } )
	@JsonSerialize(using = JSONTimestampConverter.class)
	@DB(jdbcType=Types.TIMESTAMP)
	private Timestamp starttime;

	/**
	 * Declared as Object, so any value ObjectConverter can turn into a BLOB may be stored;
	 * protocol and error follow the same rule.
	 */
	@DB(jdbcType=Types.BLOB, converter=ObjectConverter.class)
	private Object result;

	@DB(jdbcType=Types.BLOB, converter=ObjectConverter.class)
	private Object protocol;

	@DB(jdbcType=Types.BLOB, converter=ObjectConverter.class)
	private Object error;

	public BatchJobResult() {
	}

	/**
	 * Copies only the identifying fields; id and the three payload objects stay null until set.
	 */
	public BatchJobResult( BatchJob batchJob ) {
		this.uid = batchJob.getUid();
		this.mandant = batchJob.getMandant();
		this.buckr = batchJob.getBuckr();
		this.jobname = batchJob.getJobname();
		this.starttime = batchJob.getStarttime();
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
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

	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public Timestamp getStarttime() {
		return starttime;
	}

	public void setStarttime(Timestamp starttime) {
		this.starttime = starttime;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Object getProtocol() {
		return protocol;
	}

	public void setProtocol(Object protocol) {
		this.protocol = protocol;
	}

	public Object getError() {
		return error;
	}

	public void setError(Object error) {
		this.error = error;
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields compared in equals, so the two stay consistent.
		return Objects.hash(buckr, jobname, mandant, starttime, uid);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BatchJobResult other = (BatchJobResult) obj;
		// Unlike BatchJob, owner is not part of the comparison, and the payload objects are
		// ignored.
		return Objects.equals(buckr, other.buckr) && Objects.equals(jobname, other.jobname)
				&& Objects.equals(mandant, other.mandant) && Objects.equals(starttime, other.starttime)
				&& Objects.equals(uid, other.uid);
	}

	@Override
	public String toString() {
		// Leaves out result, protocol and error, so their contents never appear in the text.
		return "BatchJobResult [id=" + id + ", uid=" + uid + ", mandant=" + mandant + ", buckr=" + buckr + ", jobname="
				+ jobname + ", starttime=" + starttime + "]";
	}
}
