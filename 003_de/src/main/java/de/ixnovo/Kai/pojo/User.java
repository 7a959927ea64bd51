/*
 * A user record mapped to the table "benutzer", with annotations that give each field its column
 * type and length, its secondary key groups and its Excel caption and formatting. Most fields have
 * a plain getter and setter with no checks, so any value, including null, is stored as given.
 * Equality and hash code use only mandant and userid, not id.
 */
package de.ixnovo.Kai.pojo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.JSONTimestampConverter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.sql.Types;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name="benutzer")
public class User implements Serializable, Id {

	public static final transient String SKEY_MANDANT_USERID = "SKEY_MANDANT_USERID";
	public static final transient String SKEY_MANDANT_PERMISSIONPARENT = "SKEY_MANDANT_PERMISSIONPARENT";
	public static final transient String SKEY_MANDANT = "SKEY_MANDANT";
	public static final transient String SKEY_USERID = "SKEY_USERID";
	
	/**
	 * Marked as the identity primary key. It plays no part in equals or hashCode, so an unsaved
	 * user with a null id still equals a stored user with the same mandant and userid.
	 */
	@PKey(identity=true)
	@DB(jdbcType=Types.BIGINT)
	private Long id;
	
	/**
	 * Belongs to three key groups, so a change to its length or type affects all three lookups.
	 */
	@SKey(namen={ SKEY_MANDANT_PERMISSIONPARENT, SKEY_MANDANT_USERID, SKEY_MANDANT})
	@DB(len=3, jdbcType=Types.VARCHAR)
	public String mandant;
	
	/**
	 * The Excel annotation asks for upper case, but the setter does not convert, so values set in
	 * code keep their case and are compared case-sensitively by equals.
	 */
	@SKey(namen={ SKEY_MANDANT_USERID, SKEY_USERID})
	@DB(len=50, jdbcType=Types.VARCHAR)
	@Excel(upperCase=true)
	public String userid;
	
	@DB(len=100, jdbcType=Types.VARCHAR)
	@Excel
	public String name;
	
	/**
	 * nullIfEmpty asks the Excel mapping to store an empty cell as null rather than an empty
	 * string.
	 */
	@SKey(namen={ SKEY_MANDANT_PERMISSIONPARENT })
	@DB(len=50, jdbcType=Types.VARCHAR)
	@Excel(caption="Rechte von", upperCase=true, nullIfEmpty=true)
	public String permissionparent;
	
	@DB(len=100, jdbcType=Types.VARCHAR)
	@Excel(caption="Email", nullIfEmpty=true)
	public String email;
	
	@DB(len=20, jdbcType=Types.VARCHAR)
	@Excel(caption="Passwort")
	public String passwd;
	
	/**
	 * Jackson writes this timestamp through JSONTimestampConverter. Its Excel format has only day,
	 * month and year, so any time of day is not shown in the sheet.
	 */
	@JsonSerialize(using=JSONTimestampConverter.class)
	@DB(jdbcType=Types.TIMESTAMP)
	@Excel(caption="Letzte Passwortänderung", inputFormatString="dd.MM.yyyy", outputFormatString="dd.MM.yyyy")
	private Timestamp pwddate;
	
	/**
	 * The Java field is lastlogindate, but the column name is set to lastlogin, so queries must
	 * use the column name.
	 */
	@JsonSerialize(using=JSONTimestampConverter.class)
	@DB(jdbcType=Types.TIMESTAMP, name="lastlogin")
	@Excel(caption="Letzte Anmeldung", inputFormatString="dd.MM.yyyy HH:mm:ss", outputFormatString="dd.MM.yyyy HH:mm:ss")
	public Timestamp lastlogindate;
	
	@DB(jdbcType=Types.BOOLEAN)
	@Excel(caption="Letzte Anmeldung erfolgreich")
	public Boolean lastloginok;
	
	/**
	 * Starts at 0 rather than null, so a new user reports zero failed logins until the setter
	 * replaces the value, which may be null.
	 */
	@DB(jdbcType=Types.INTEGER)
	@Excel(caption="Fehlgeschlagene Anmeldungen")
	private Integer faultylogin = 0;

	@DB(jdbcType=Types.BOOLEAN)
	@Excel
	public Boolean gesperrt;
	
	/**
	 * Nine columns of the same length as passwd, and none of them has an Excel annotation, unlike
	 * passwd.
	 */
	@DB(len=20, jdbcType=Types.VARCHAR)
	public String oldpwd1;
	@DB(len=20, jdbcType=Types.VARCHAR)
	public String oldpwd2;
	@DB(len=20, jdbcType=Types.VARCHAR)
	public String oldpwd3;
	@DB(len=20, jdbcType=Types.VARCHAR)
	public String oldpwd4;
	@DB(len=20, jdbcType=Types.VARCHAR)
	public String oldpwd5;
	@DB(len=20, jdbcType=Types.VARCHAR)
	public String oldpwd6;
	@DB(len=20, jdbcType=Types.VARCHAR)
	public String oldpwd7;
	@DB(len=20, jdbcType=Types.VARCHAR)
	public String oldpwd8;
	@DB(len=20, jdbcType=Types.VARCHAR)
	public String oldpwd9;
	
	/**
	 * Declared as BOOLEAN with a length of 1, private and with no Excel annotation, like fromldap
	 * below.
	 */
	@DB(len=1, jdbcType=Types.BOOLEAN)
	private Boolean isinitpwd;
	
	@DB(len=1, jdbcType=Types.BOOLEAN)
	private Boolean fromldap;
	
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
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the mandant
	 */
	public String getMandant() {
		return mandant;
	}

	/**
	 * @param mandant the mandant to set
	 */
	public void setMandant(String mandant) {
		this.mandant = mandant;
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * @return the password
	 */
	public String getPasswd() {
		return passwd;
	}

	/**
	 * @param password the password to set
	 */
	public void setPasswd(String password) {
		this.passwd = password;
	}

	/**
	 * @return the date when the password is set
	 */
	public Timestamp getPwddate() {
		return pwddate;
	}

	/**
	 * @param date the date to set
	 */
	public void setPwddate(Timestamp date) {
		this.pwddate = date;
	}

	/**
	 * @return the number of faulty logins in a row
	 */
	public Integer getFaultylogin() {
		return faultylogin;
	}

	/**
	 * @param faultylogin the number of faulty logins in a row
	 */
	public void setFaultylogin(Integer faultylogin) {
		this.faultylogin = faultylogin;
	}

	/**
	 * @return name of user
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the id of the user where the permissions are from
	 */
	public String getPermissionparent() {
		return permissionparent;
	}

	/**
	 * @param permissionparent the permission parent to set
	 */
	public void setPermissionparent(String permissionparent) {
		this.permissionparent = permissionparent;
	}

	public Boolean getGesperrt() {
		return gesperrt;
	}

	public void setGesperrt(Boolean gesperrt) {
		this.gesperrt = gesperrt;
	}

	@Override
	public int hashCode() {
		// Combines the two fields with the usual prime 31, and a null field counts as 0. If
		// mandant or userid changes while the object is in a hash-based collection, it can no
		// longer be found there.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mandant == null) ? 0 : mandant.hashCode());
		result = prime * result + ((userid == null) ? 0 : userid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// The getClass comparison means a subclass instance never equals a plain User. In each
		// field check, null equals only null.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (mandant == null) {
			if (other.mandant != null)
				return false;
		} else if (!mandant.equals(other.mandant))
			return false;
		if (userid == null) {
			if (other.userid != null)
				return false;
		} else if (!userid.equals(other.userid))
			return false;
		return true;
	}

	public String getOldpwd1() {
		return oldpwd1;
	}

	public void setOldpwd1(String olpwd1) {
		this.oldpwd1 = olpwd1;
	}

	public String getOldpwd2() {
		return oldpwd2;
	}

	public void setOldpwd2(String olpwd2) {
		this.oldpwd2 = olpwd2;
	}

	public String getOldpwd3() {
		return oldpwd3;
	}

	public void setOldpwd3(String olpwd3) {
		this.oldpwd3 = olpwd3;
	}

	public String getOldpwd4() {
		return oldpwd4;
	}

	public void setOldpwd4(String olpwd4) {
		this.oldpwd4 = olpwd4;
	}

	public String getOldpwd5() {
		return oldpwd5;
	}

	public void setOldpwd5(String olpwd5) {
		this.oldpwd5 = olpwd5;
	}

	public String getOldpwd6() {
		return oldpwd6;
	}

	public void setOldpwd6(String olpwd6) {
		this.oldpwd6 = olpwd6;
	}

	public String getOldpwd7() {
		return oldpwd7;
	}

	public void setOldpwd7(String olpwd7) {
		this.oldpwd7 = olpwd7;
	}

	public String getOldpwd8() {
		return oldpwd8;
	}

	public void setOldpwd8(String olpwd8) {
		this.oldpwd8 = olpwd8;
	}

	public String getOldpwd9() {
		return oldpwd9;
	}

	public void setOldpwd9(String olpwd9) {
		this.oldpwd9 = olpwd9;
	}

	public Boolean getIsinitpwd() {
		return isinitpwd;
	}

	public void setIsinitpwd(Boolean isinitpwd) {
		this.isinitpwd = isinitpwd;
	}

	public Timestamp getLastlogindate() {
		return lastlogindate;
	}

	public void setLastlogindate(Timestamp lastlogin) {
		this.lastlogindate = lastlogin;
	}

	public Boolean getLastloginok() {
		return lastloginok;
	}

	public void setLastloginok(Boolean lastloginok) {
		this.lastloginok = lastloginok;
	}

	public Boolean getFromldap() {
		return fromldap;
	}

	public void setFromldap(Boolean fromLdap) {
		this.fromldap = fromLdap;
	}

	@Override
	public String toString() {
		// Includes id and the status fields, but leaves out passwd and oldpwd1 to oldpwd9.
		return "User [id=" + id + ", mandant=" + mandant + ", userid=" + userid + ", name=" + name
				+ ", permissionparent=" + permissionparent + ", email=" + email + ", pwddate="
				+ pwddate + ", lastlogindate=" + lastlogindate + ", lastloginok=" + lastloginok + ", faultylogin="
				+ faultylogin + ", gesperrt=" + gesperrt + ", isinitpwd=" + isinitpwd
				+ ", fromldap=" + fromldap + "]";
	}

}
