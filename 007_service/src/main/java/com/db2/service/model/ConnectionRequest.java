/*
 * Carries the fields of a connect or test-connection call as a mutable bean. The same values reach
 * ConnectionService.connect and testConnection, which check them in buildProperties before any
 * pool or driver connection is made.
 */
package com.db2.service.model;

import java.util.Map;

/**
 * Request model for connecting to, or testing a connection to, a Db2 database.
 */
public class ConnectionRequest {

    /**
     * The key a connection is stored under. Connecting again with an id already in use replaces
     * that connection.
     */
    private String id;
    private String host;
    /**
     * Rejected unless it lies within MIN_PORT to MAX_PORT.
     */
    private int port;
    private String database;
    private String username;
    private String password;
    private boolean sslEnabled;
    /**
     * Accepted values are JKS, PKCS12 or KDB, in any case and trimmed. The value must match the
     * truststore file's extension, and KDB is handed to the driver as CMSKS.
     */
    private String sslCertificateType;
    /**
     * Required when SSL is enabled. Its file name must end in an extension allowed for the
     * certificate type.
     */
    private String sslTrustStorePath;
    private String sslTrustStorePassword;
    /**
     * Optional. When set, it uses the same store type as the truststore.
     */
    private String sslKeyStorePath;
    private String sslKeyStorePassword;
    /**
     * Added to the driver properties last, so an entry overrides an SSL setting of the same name.
     * A currentSchema entry also becomes the connection's default schema; otherwise the
     * upper-cased username is used.
     */
    private Map<String, String> customProperties;

    public String getId() { return id; }
    public String getHost() { return host; }
    public int getPort() { return port; }
    public String getDatabase() { return database; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public boolean isSslEnabled() { return sslEnabled; }
    public String getSslCertificateType() { return sslCertificateType; }
    public String getSslTrustStorePath() { return sslTrustStorePath; }
    public String getSslTrustStorePassword() { return sslTrustStorePassword; }
    public String getSslKeyStorePath() { return sslKeyStorePath; }
    public String getSslKeyStorePassword() { return sslKeyStorePassword; }
    public Map<String, String> getCustomProperties() { return customProperties; }

    public void setId(String id) { this.id = id; }
    public void setHost(String host) { this.host = host; }
    public void setPort(int port) { this.port = port; }
    public void setDatabase(String database) { this.database = database; }
    public void setUsername(String username) { this.username = username; }
    public void setPassword(String password) { this.password = password; }
    public void setSslEnabled(boolean sslEnabled) { this.sslEnabled = sslEnabled; }
    public void setSslCertificateType(String sslCertificateType) { this.sslCertificateType = sslCertificateType; }
    public void setSslTrustStorePath(String sslTrustStorePath) { this.sslTrustStorePath = sslTrustStorePath; }
    public void setSslTrustStorePassword(String sslTrustStorePassword) { this.sslTrustStorePassword = sslTrustStorePassword; }
    public void setSslKeyStorePath(String sslKeyStorePath) { this.sslKeyStorePath = sslKeyStorePath; }
    public void setSslKeyStorePassword(String sslKeyStorePassword) { this.sslKeyStorePassword = sslKeyStorePassword; }
    public void setCustomProperties(Map<String, String> customProperties) { this.customProperties = customProperties; }
}
