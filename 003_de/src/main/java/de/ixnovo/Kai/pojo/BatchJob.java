/*
 * Holds one row of the batchjob table, which describes a single Spring Batch job run for a user,
 * mandant and buckr. The JobExecution constructor copies the identifying data once: uid, the
 * mandant and buckr of the Buchungskreis job parameter, job name, owner, filename prefix and start
 * time. It then calls update, which fills the fields that change while the execution runs:
 * execution id, end time, record count and exit status. Calling update again with later states of
 * the same execution refreshes only those fields. The five fields tagged with
 * SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME form one composite secondary key, and equality and
 * hashing build on them rather than on the database id.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Kai.pojo.converter.JSONTimestampConverter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameter;

@AutoProperty
@de.ixnovo.Annotations.Table(name="batchjob")
public class BatchJob implements Serializable, Id, MaBu {

	// Schlüssel für Datenbankindizes

	public static final transient String SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME = "SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME";

	/**
	 * Surrogate primary key marked as an identity column; neither constructor sets it, so it stays
	 * null until assigned through setId.
	 */
	@PKey(identity=true)
	@de.ixnovo.Annotations.DB(jdbcType=Types.BIGINT)
	private Long			id;

	/**
	 * Stored in the column userid rather than uid; first member of the composite job key.
	 */
	@SKey( namen = { SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME } )
	@de.ixnovo.Annotations.DB( jdbcType=Types.BIGINT, name="userid")
	private Long			uid;

	/**
	 * Member of three keys: the plain mandant key, the mandant/buckr key and the composite job
	 * key.
	 */
	@SKey( namen = { "SKEY_MANDANT", "SKEY_MANDANT_BUCKR", SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME } )
	@de.ixnovo.Annotations.DB(len=3, jdbcType=Types.VARCHAR)
	private String			mandant;

	@SKey( namen = { "SKEY_MANDANT_BUCKR", SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME } )
	@de.ixnovo.Annotations.DB(len=4, jdbcType=Types.VARCHAR)
	private String			buckr;

	@SKey( namen = { SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME } )
	@de.ixnovo.Annotations.DB(len=100, jdbcType=Types.VARCHAR)
	private String			jobname;

	/**
	 * Written to JSON through JSONTimestampConverter; the JobExecution constructor truncates it to
	 * whole seconds, so stored, compared and hashed values carry no fraction.
	 */
	@SKey( namen = { SKEY_UID_MANDANT_BUCKR_JOBNAME_STARTTIME } )
	@JsonSerialize(using = JSONTimestampConverter.class)
	@de.ixnovo.Annotations.DB(jdbcType=Types.TIMESTAMP)
	private Timestamp starttime;

	@JsonSerialize(using = JSONTimestampConverter.class)
	@de.ixnovo.Annotations.DB(jdbcType=Types.TIMESTAMP)
	private Timestamp endtime;

	@de.ixnovo.Annotations.DB(len=50, jdbcType=Types.VARCHAR)
	private String			owner;

	@de.ixnovo.Annotations.DB(len=2500, jdbcType=Types.VARCHAR)
	private String			exitcode;

	@de.ixnovo.Annotations.DB(len=2500, jdbcType=Types.VARCHAR)
	private String			exitmessage;

	@de.ixnovo.Annotations.DB(len=255, jdbcType=Types.VARCHAR)
	private String			filenameprefix;

	@de.ixnovo.Annotations.DB(len=255, jdbcType=Types.VARCHAR)
	private String			resulttype;

	@de.ixnovo.Annotations.DB(jdbcType=Types.BOOLEAN)
	private Boolean			hasprotocol;

	@de.ixnovo.Annotations.DB(jdbcType=Types.BOOLEAN)
	private Boolean			haserror;

	/**
	 * Has no column annotation; it holds the JobExecution id and is refreshed on every update
	 * call.
	 */
	private Long			jeid;

	/**
	 * Has no setter; only update writes it, and it is -1 when the execution context has no
	 * totalrecordcount entry.
	 */
	private Integer			totalrecordcount;
	public BatchJob() {
	}

	/**
	 * Expects job parameters named uid and buckr, with buckr holding a Buchungskreis, because its
	 * value is cast without a check.
	 */
	public BatchJob( JobExecution jobExecution ) {
		this.uid = jobExecution.getJobParameters().getLong("uid");
		JobParameter<?> jpBuckr = jobExecution.getJobParameters().getParameter("buckr");
		this.mandant = ((Buchungskreis)jpBuckr.getValue()).getMandant();
		this.buckr = ((Buchungskreis)jpBuckr.getValue()).getBuckr();
		// Reading with a null default means a missing filenameprefix or owner entry yields null
		// instead of failing.
		this.filenameprefix = jobExecution.getExecutionContext().getString("filenameprefix", null);
		this.jobname = jobExecution.getJobInstance().getJobName();
		this.owner = jobExecution.getExecutionContext().getString("owner", null);
		// A start time that is not yet set stays null; otherwise fractions are dropped, e.g.
		// 10:15:30.742 becomes 10:15:30.
		this.starttime = jobExecution.getStartTime() == null ? null : Timestamp.valueOf(jobExecution.getStartTime().truncatedTo(ChronoUnit.SECONDS));
		// Runs last so the progress fields come from the same execution that supplied the identity
		// fields.
		update(jobExecution);
	}

	/**
	 * Overwrites only execution-dependent fields; uid, mandant, buckr, jobname, owner and
	 * starttime keep the values set at construction.
	 */
	public void update( JobExecution jobExecution ) {
		this.jeid = jobExecution.getId();
		this.endtime = jobExecution.getEndTime() == null ? null : Timestamp.valueOf(jobExecution.getEndTime().truncatedTo(ChronoUnit.SECONDS));
		// A missing count becomes -1, which keeps it apart from a real count of 0.
		this.totalrecordcount = jobExecution.getExecutionContext().getInt("totalrecordcount", -1);
		this.exitcode = jobExecution.getExitStatus().getExitCode();
		this.exitmessage = jobExecution.getExitStatus().getExitDescription();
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

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Timestamp getStarttime() {
		return starttime;
	}

	public void setStarttime(Timestamp starttime) {
		this.starttime = starttime;
	}

	public Timestamp getEndtime() {
		return endtime;
	}

	public void setEndtime(Timestamp endtime) {
		this.endtime = endtime;
	}

	public String getExitcode() {
		return exitcode;
	}

	public void setExitcode(String exitcode) {
		this.exitcode = exitcode;
	}

	public String getExitmessage() {
		return exitmessage;
	}

	public void setExitmessage(String exitmessage) {
		this.exitmessage = exitmessage;
	}

	public String getFilenameprefix() {
		return filenameprefix;
	}

	public void setFilenameprefix( String fileprefix ) {
		this.filenameprefix = fileprefix;
	}

	public String getResulttype() {
		return resulttype;
	}

	public void setResulttype(String resulttype) {
		this.resulttype = resulttype;
	}

	public Boolean getHasprotocol() {
		return hasprotocol;
	}

	public void setHasprotocol(Boolean hasprotocol) {
		this.hasprotocol = hasprotocol;
	}

	public Boolean getHaserror() {
		return haserror;
	}

	public void setHaserror(Boolean haserror) {
		this.haserror = haserror;
	}

	public Long getJeid() {
		return jeid;
	}

	public void setJeid(Long jeid) {
		this.jeid = jeid;
	}

	public Integer getTotalrecordcount() {
		return totalrecordcount;
	}

	/**
	 * Hashes the five composite key fields, so changes to end time, exit status or id leave the
	 * hash unchanged.
	 */
	@Override
	public int hashCode() {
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
		BatchJob other = (BatchJob) obj;
		// Compares owner on top of the five hashed fields; this only narrows equality, so equal
		// objects still share a hash.
		return Objects.equals(buckr, other.buckr) && Objects.equals(jobname, other.jobname)
				&& Objects.equals(owner, other.owner) && Objects.equals(mandant, other.mandant)
				&& Objects.equals(starttime, other.starttime) && Objects.equals(uid, other.uid);
	}

	@Override
	public String toString() {
		return "BatchJob [id=" + id + ", uid=" + uid + ", mandant=" + mandant + ", buckr=" + buckr + ", jobname="
				+ jobname + ", owner=" + owner + ", starttime=" + starttime + ", endtime=" + endtime + ", exitcode="
				+ exitcode + ", exitmessage=" + exitmessage + ", filenameprefix=" + filenameprefix + ", resulttype="
				+ resulttype + ", hasprotocol=" + hasprotocol + ", haserror=" + haserror + ", jeid=" + jeid
				+ ", totalrecordcount=" + totalrecordcount + "]";
	}
}
