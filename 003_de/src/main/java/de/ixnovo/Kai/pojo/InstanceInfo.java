/*
 * Serializable holder of settings and status values, built from strings, ints, longs and booleans
 * with one getter and one setter each. It has no logic beyond plain reads and writes. It does not
 * override equals or hashCode, so two instances with the same values still compare unequal.
 */
package de.ixnovo.Kai.pojo;

import java.io.Serializable;

public class InstanceInfo implements Serializable {
	/**
	 * The String fields stay null until their setter is called, so readers must handle null for
	 * any value nobody has filled in.
	 */
	private String databaseName;
	private String version;
	private String revision;
	private String workingDirectory;
	private String profile;
	private String connection;
	private String charSetName;
	private String logDir;
	private String dumpDir;
	private String downloadDir;
	private String javaVersion;
	private String windowTitleExt;
	/**
	 * dbVersion is an int while version and revision are Strings, and nothing here compares them.
	 */
	private int	dbVersion;
	/**
	 * A primitive field that is never set reads as 0 or false, so a reader cannot tell an unset
	 * value from a real zero or false.
	 */
	private long freeMemory;
	private long totalMemory;
	private long maxMemory;
	private boolean singleSignOn;
	private boolean hideTimes;
	private boolean mandantAdminDeletesInventar;
	private boolean fotos;
	/**
	 * fotoMaxSize is a plain long with no unit stated here, and its setter accepts any value,
	 * negative included.
	 */
	private long fotoMaxSize;
	private boolean closeOnVersionMismatch;
	private int pwdMinLen;
	private boolean ldapEnabled;
	private boolean webClientEnabled;
	private boolean jnlpEnabled;
	private boolean inventurLoeschenMoeglich;
	
	/**
	 * Each getter returns the field as stored, and each setter stores its argument without checks
	 * or conversion.
	 */
	public String getDatabaseName() {
		return databaseName;
	}
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getRevision() {
		return revision;
	}
	public void setRevision(String revision) {
		this.revision = revision;
	}
	public String getWorkingDirectory() {
		return workingDirectory;
	}
	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public String getConnection() {
		return connection;
	}
	public void setConnection(String connection) {
		this.connection = connection;
	}
	public String getCharSetName() {
		return charSetName;
	}
	public void setCharSetName(String charSetName) {
		this.charSetName = charSetName;
	}
	public String getLogDir() {
		return logDir;
	}
	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}
	public String getDumpDir() {
		return dumpDir;
	}
	public void setDumpDir(String dumpDir) {
		this.dumpDir = dumpDir;
	}
	public String getDownloadDir() {
		return downloadDir;
	}
	public void setDownloadDir(String downloadDir) {
		this.downloadDir = downloadDir;
	}
	public String getJavaVersion() {
		return javaVersion;
	}
	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}
	public String getWindowTitleExt() {
		return windowTitleExt;
	}
	public void setWindowTitleExt(String windowTitleExt) {
		this.windowTitleExt = windowTitleExt;
	}
	public int getDbVersion() {
		return dbVersion;
	}
	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}
	public long getFreeMemory() {
		return freeMemory;
	}
	public void setFreeMemory(long freeMemory) {
		this.freeMemory = freeMemory;
	}
	public long getTotalMemory() {
		return totalMemory;
	}
	public void setTotalMemory(long totalMemory) {
		this.totalMemory = totalMemory;
	}
	public long getMaxMemory() {
		return maxMemory;
	}
	public void setMaxMemory(long maxMemory) {
		this.maxMemory = maxMemory;
	}
	/**
	 * The boolean getters use the "is" prefix, so JavaBeans introspection reports them as
	 * properties such as singleSignOn.
	 */
	public boolean isSingleSignOn() {
		return singleSignOn;
	}
	public void setSingleSignOn(boolean singleSignOn) {
		this.singleSignOn = singleSignOn;
	}
	public boolean isHideTimes() {
		return hideTimes;
	}
	public void setHideTimes(boolean hideTimes) {
		this.hideTimes = hideTimes;
	}
	public boolean isMandantAdminDeletesInventar() {
		return mandantAdminDeletesInventar;
	}
	public void setMandantAdminDeletesInventar(boolean mandantAdminDeletesInventar) {
		this.mandantAdminDeletesInventar = mandantAdminDeletesInventar;
	}
	public boolean isFotos() {
		return fotos;
	}
	public void setFotos(boolean fotos) {
		this.fotos = fotos;
	}
	public long getFotoMaxSize() {
		return fotoMaxSize;
	}
	public void setFotoMaxSize(long fotoMaxSize) {
		this.fotoMaxSize = fotoMaxSize;
	}
	public boolean isCloseOnVersionMismatch() {
		return closeOnVersionMismatch;
	}
	public void setCloseOnVersionMismatch(boolean closeOnVersionMismatch) {
		this.closeOnVersionMismatch = closeOnVersionMismatch;
	}
	public int getPwdMinLen() {
		return pwdMinLen;
	}
	/**
	 * pwdMinLen is stored unchecked, so zero or negative values pass through unchanged.
	 */
	public void setPwdMinLen(int pwdMinLen) {
		this.pwdMinLen = pwdMinLen;
	}
	public boolean isLdapEnabled() {
		return ldapEnabled;
	}
	public void setLdapEnabled(boolean ldapEnabled) {
		this.ldapEnabled = ldapEnabled;
	}
	public boolean isWebClientEnabled() {
		return webClientEnabled;
	}
	public void setWebClientEnabled(boolean webClientEnabled) {
		this.webClientEnabled = webClientEnabled;
	}
	public boolean isJnlpEnabled() {
		return jnlpEnabled;
	}
	public void setJnlpEnabled(boolean jnlpEnabled) {
		this.jnlpEnabled = jnlpEnabled;
	}
	public boolean isInventurLoeschenMoeglich() {
		return inventurLoeschenMoeglich;
	}
	/**
	 * The setter overwrites the flag directly, and nothing here ties it to
	 * mandantAdminDeletesInventar or any other flag.
	 */
	public void setInventurLoeschenMoeglich(boolean inventurLoeschenMoeglich) {
		this.inventurLoeschenMoeglich = inventurLoeschenMoeglich;
	}

}
