/*
 * Holds one row of the connections table. Each field's annotations give its column length, JDBC
 * type and, where it differs, column name, and most fields are also marked for Excel, with the
 * password and config params going through their own converters. The id is the primary key flagged
 * as identity. Equality and hashing ignore id and use only mandant, buckr and name, the three
 * columns of the secondary key named by SKEY_MANDANT_BUCKR_CONNECTION. toString prints every field
 * but masks the three secret ones.
 */
package de.ixnovo.Kai.pojo;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Annotations.Excel;
import de.ixnovo.Annotations.PKey;
import de.ixnovo.Annotations.SKey;
import de.ixnovo.Annotations.Table;
import de.ixnovo.Kai.pojo.converter.ConnectionParamsExcelConverter;
import de.ixnovo.Kai.pojo.converter.PasswordExcelConverter;

import java.io.Serializable;
import java.sql.Types;
import java.util.Objects;

import org.pojomatic.annotations.AutoProperty;

@AutoProperty
@Table(name="connections")
public class Connection implements Serializable, Id, MaBu {
	public static final transient String SKEY_MANDANT_BUCKR_CONNECTION = "SKEY_MANDANT_BUCKR_CONNECTION";

	@PKey(identity = true)
	@DB(jdbcType = Types.BIGINT)
	private Long		id;

	/**
	 * mandant is listed in all three keys, buckr in the last two and name only in the last, so
	 * each key extends the one before it by one column.
	 */
	@SKey (namen={"SKEY_MANDANT","SKEY_MANDANT_BUCKR","SKEY_MANDANT_BUCKR_CONNECTION"} )
	@DB(len=3, jdbcType = Types.VARCHAR)
	private String		mandant;

	/**
	 * Stored in the column haushalt, not in a column named after the field.
	 */
	@SKey (namen={"SKEY_MANDANT_BUCKR","SKEY_MANDANT_BUCKR_CONNECTION"} )
	@DB(len=4, jdbcType = Types.VARCHAR, name = "haushalt")
	private String		buckr;

	@Excel
	@SKey (namen={"SKEY_MANDANT_BUCKR_CONNECTION"} )
	@DB(len=8, jdbcType = Types.VARCHAR)
	private String name;

	@Excel
	@DB(len=50, jdbcType = Types.VARCHAR)
	private String bezeichnung;

	@DB(len=4, jdbcType = Types.VARCHAR)
	@Excel
	private String applid;

	@DB(len=8, jdbcType = Types.VARCHAR)
	@Excel
	private String type;

	@DB(len=255, jdbcType = Types.VARCHAR)
	@Excel
	private String url;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer port;

	@DB(jdbcType = Types.INTEGER)
	@Excel
	private Integer timeout;

	@DB(len=50, jdbcType = Types.VARCHAR)
	@Excel
	private String userid;

	@DB(len=255, jdbcType = Types.VARCHAR)
	@Excel(converter=PasswordExcelConverter.class)
	private String passwd;

	/**
	 * Mapped as a CLOB, so unlike the VARCHAR fields it has no length, and Excel import and export
	 * go through ConnectionParamsExcelConverter.
	 */
	@DB(jdbcType = Types.CLOB)
	@Excel(converter=ConnectionParamsExcelConverter.class)
	private String configparams;

	@Excel
	@DB(len=255, jdbcType = Types.VARCHAR)
	private String proxyserver;

	@DB(len=255, jdbcType = Types.VARCHAR)
	private String clientcertificate;

	@DB(len=255, jdbcType = Types.VARCHAR)
	private String clientcertificatepassphrase;

	@DB(len=255, jdbcType = Types.VARCHAR)
	private String servercertificate;

	@DB(len=255, jdbcType = Types.VARCHAR)
	private String servercertificatepassphrase;

	/**
	 * The id, mandant and buckr accessors implement the Id and MaBu interfaces; the rest are plain
	 * bean accessors.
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBezeichnung() {
		return bezeichnung;
	}
	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}
	public String getApplid() {
		return applid;
	}
	public void setApplid(String applid) {
		this.applid = applid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Integer getPort() {
		return port;
	}
	public void setPort(Integer port) {
		this.port = port;
	}
	public Integer getTimeout() {
		return timeout;
	}
	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}
	public String getConfigparams() {
		return configparams;
	}
	public void setConfigparams(String configparams) {
		this.configparams = configparams;
	}
	public String getProxyserver() {
		return proxyserver;
	}
	public void setProxyserver(String proxyserver) {
		this.proxyserver = proxyserver;
	}
	public String getClientcertificate() {
		return clientcertificate;
	}
	public void setClientcertificate(String clientcertificate) {
		this.clientcertificate = clientcertificate;
	}
	public String getClientcertificatepassphrase() {
		return clientcertificatepassphrase;
	}
	public void setClientcertificatepassphrase(String clientcertificatepassphrase) {
		this.clientcertificatepassphrase = clientcertificatepassphrase;
	}
	public String getServercertificate() {
		return servercertificate;
	}
	public void setServercertificate(String servercertificate) {
		this.servercertificate = servercertificate;
	}
	public String getServercertificatepassphrase() {
		return servercertificatepassphrase;
	}
	public void setServercertificatepassphrase(String servercertificatepassphrase) {
		this.servercertificatepassphrase = servercertificatepassphrase;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String pwd) {
		this.passwd = pwd;
	}
	/**
	 * Hashes the same three fields that equals compares, so equal objects get equal hashes.
	 * Because id is left out, a record with id 5 and one with id 7 that share mandant 001, buckr
	 * A1 and name X are equal.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(buckr, mandant, name);
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof means an instance of a subclass is never
		// equal to a plain Connection.
		if (getClass() != obj.getClass())
			return false;
		Connection other = (Connection) obj;
		return Objects.equals(buckr, other.buckr) && Objects.equals(mandant, other.mandant)
				&& Objects.equals(name, other.name);
	}
	@Override
	public String toString() {
		// Each secret field prints as null when unset and as *** otherwise, so the output shows
		// whether it is present but never its value. The label reads Connections, not Connection.
		return "Connections [id=" + id + ", mandant=" + mandant + ", buckr=" + buckr + ", name=" + name
				+ ", bezeichnung=" + bezeichnung + ", applid=" + applid + ", type=" + type + ", url=" + url + ", port="
				+ port + ", timeout=" + timeout + ", configparams=" + configparams + ", proxyserver=" + proxyserver
				+ ", clientcertificate=" + clientcertificate + ", clientcertificatepassphrase="
				+ (clientcertificatepassphrase == null ? null : "***") + ", servercertificate=" + servercertificate
				+ ", servercertificatepassphrase=" + (servercertificatepassphrase == null ? null : "***") + ", userid=" + userid + ", passwd="
				+ (passwd == null ? null : "***") + "]";
	}

}
