/*
 * Chooses which certificate trust store the JVM and JDBC drivers use for TLS, based on the
 * operating system, FIPS mode and system properties. setupTrustStore runs first: it re-enables RSA
 * key-exchange cipher suites. Then, unless a trust store is already configured, it sets the
 * javax.net.ssl trust store properties on Windows and Linux, or installs a keychain-backed default
 * SSLContext on a mac. configureSimbaFipsTrustStore later copies the resulting JVM trust store
 * path and password into a driver's Properties, so it depends on setupTrustStore having run first.
 * All state lives in process-wide system and security properties.
 */
package com.elverel.connect.util;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLConfiguration {

  private static final Logger LOGGER = LoggerFactory.getLogger(SSLConfiguration.class);

  /**
   * These are the system cacerts locations; in the non-FIPS Linux path the RHEL one is checked
   * before the Ubuntu one.
   */
  private static final String UBUNTU_SYSTEM_CACERTS_PATH = "/etc/ssl/certs/java/cacerts";
  private static final String REDHAT_SYSTEM_CACERTS_PATH = "/etc/pki/java/cacerts";

  private static final String JAVAX_NET_SSL_TRUST_STORE = "javax.net.ssl.trustStore";
  private static final String JAVAX_NET_SSL_TRUST_STORE_TYPE = "javax.net.ssl.trustStoreType";
  private static final String JAVAX_NET_SSL_TRUST_STORE_PASS = "javax.net.ssl.trustStorePassword";

  /**
   * Java releases below this get JKS as the system cacerts type, and this release and later get
   * PKCS12; an unparseable version (-1) also falls below it.
   */
  private static final int JAVA_18_VERSION = 18;

  // Simba driver trust-store property names, pre-populated from the JVM trust store settings
  // in configureSimbaFipsTrustStore() in FIPS mode.
  private static final String SIMBA_SSL_TRUST_STORE = "SSLTrustStore";
  private static final String SIMBA_SSL_TRUST_STORE_PWD = "SSLTrustStorePwd";
  public static final String SIMBA_FIPS_TRUST_STORE_MARKER = "tableau.simba.fipsTrustStore";

    /**
     * Must run before the default SSL context is first built, because the javax.net.ssl properties
     * are read at that point, and on a mac this method replaces that context outright.
     */
    public static void setupTrustStore() {
        // Enable legacy RSA ciphers for JDBC connections
        enableLegacyRSACiphersForJDBC();

        String osName = System.getProperty("os.name").toLowerCase();

        // Only this log line is limited to Linux; isFipsEnabled itself does not look at the
        // operating system.
        if (osName.contains("linux") && isFipsEnabled()) {
            LOGGER.info("FIPS mode enabled");
        }

        // An explicitly set trust store wins on every OS, but the cipher change above has already
        // been applied by this point.
        if (System.getProperty(JAVAX_NET_SSL_TRUST_STORE) != null) {
            return;
        }

        // The JRE default flag is honored except on Linux in FIPS mode.
        if (Boolean.getBoolean("tableau.ssl.trustStoreJreDefault")) {
            // Example: on Windows with the flag set, this returns and the Windows-ROOT store is
            // never selected; on Linux with sfdc.enableFips=true it falls through to the BCFKS
            // setup.
            if (!osName.contains("linux") || !isFipsEnabled()) {
                return;
            }
            LOGGER.info("Ignoring flag tableau.ssl.trustStoreJreDefault in FIPS mode");
        }

        // An operating system whose name matches none of the three checks keeps the JRE default.
        if (osName.contains("win")) {
            System.setProperty(JAVAX_NET_SSL_TRUST_STORE_TYPE, "Windows-ROOT");
        } else if (osName.contains("mac")) {
            setSSLTrustStoreMac();
        } else if (osName.contains("linux")) {
            setSSLTrustStoreLinux();
        }
    }

  /**
   * In FIPS mode, pre-populates the Simba SSLTrustStore (and SSLTrustStorePwd, if set) driver
   * properties from the JVM javax.net.ssl.trustStore settings. Does nothing when not in FIPS mode
   * or when the property is already set.
   */
  public static void configureSimbaFipsTrustStore(Properties driverProperties) {
    // A caller-supplied SSLTrustStore is never overwritten, and any password the caller gave is
    // left as it is.
    if (!isFipsEnabled() || driverProperties.containsKey(SIMBA_SSL_TRUST_STORE)) {
      return;
    }
    String trustStore = System.getProperty(JAVAX_NET_SSL_TRUST_STORE);
    // Reached, for example, in FIPS mode on Windows, where setupTrustStore sets only the store
    // type, or on a mac, where it sets neither.
    if (trustStore == null) {
      LOGGER.warn(
          "FIPS Simba connection but {} is not set; the driver will fall back to its bundled trust store",
          JAVAX_NET_SSL_TRUST_STORE);
      return;
    }

    driverProperties.setProperty(SIMBA_SSL_TRUST_STORE, trustStore);

    String trustStorePwd = System.getProperty(JAVAX_NET_SSL_TRUST_STORE_PASS);
    if (trustStorePwd != null) {
      driverProperties.setProperty(SIMBA_SSL_TRUST_STORE_PWD, trustStorePwd);
    }

    LOGGER.info("FIPS: routing Simba SSLTrustStore to JVM BCFKS trust store {}", trustStore);
  }

    private static void enableLegacyRSACiphersForJDBC() {
        // Security properties are JVM-wide, so this affects every TLS connection, not only JDBC
        // ones. It also runs on every setupTrustStore call, even when a trust store is already
        // configured.
        String originalDisabled = Security.getProperty("jdk.tls.disabledAlgorithms");
        if (originalDisabled != null && originalDisabled.contains("TLS_RSA_*")) {
            // Removes the entry together with its preceding comma and spaces; for example "SSLv3,
            // TLS_RSA_*, RC4" becomes "SSLv3, RC4".
            String modifiedDisabled = originalDisabled.replaceAll(",?\\s*TLS_RSA_\\*", "");
            Security.setProperty("jdk.tls.disabledAlgorithms", modifiedDisabled);
        }
    }

    /**
     * Checks if FIPS mode is enabled based on SFDC's FIPS flag.
     *
     * @return true if FIPS mode is enabled, false otherwise
     */
    private static boolean isFipsEnabled() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // an absent property or any other value gives false.
        return Boolean.getBoolean("sfdc.enableFips");
    }

    /**
     * Returns the major version of the current Java runtime.
     *
     * @return -1 if the version cannot be parsed
     */
    public static int getJavaMajorVersion() {
        String version = System.getProperty("java.version");
        if (version == null) {
            return -1;
        }

        try {
            // Versions before 9 start with "1.": "1.8.0_292" splits into [1, 8, 0_292] and yields
            // 8, while "17.0.2" yields 17 and "21" yields 21.
            String[] parts = version.split("\\.");
            if (parts.length == 0) {
                return -1;
            }
            if (parts[0].equals("1") && parts.length > 1) {
                return Integer.parseInt(parts[1]);
            }
            return Integer.parseInt(parts[0]);
        }
        catch (NumberFormatException ex) {
            // A non-numeric leading part makes parseInt throw, and that is reported as -1.
            return -1;
        }
    }

    private static void setSSLTrustStoreLinux() {
        // In FIPS mode a missing BCFKS store is fatal: the exception propagates out of
        // setupTrustStore rather than falling back to a non-FIPS store.
        if (isFipsEnabled()) {
            // Pin the JVM to a BCFKS trust store: RHEL, then Ubuntu, then the JDK's own.
            Path cacertsBcRhel = Paths.get("/etc/pki/java/cacerts.bcfks");
            Path cacertsBcUbuntu = Paths.get("/etc/ssl/certs/java/cacerts.bcfks");
            Path cacertsBcJdk = Paths.get(System.getProperty("java.home"), "lib/security/cacerts.bcfks");
            if (cacertsBcRhel.toFile().exists()) {
                System.setProperty(JAVAX_NET_SSL_TRUST_STORE, cacertsBcRhel.toString());
            } else if (cacertsBcUbuntu.toFile().exists()) {
                System.setProperty(JAVAX_NET_SSL_TRUST_STORE, cacertsBcUbuntu.toString());
            } else if (cacertsBcJdk.toFile().exists()) {
                System.setProperty(JAVAX_NET_SSL_TRUST_STORE, cacertsBcJdk.toString());
            } else {
                throw new IllegalStateException(
                    String.format("sfdc.enableFips=true but '%s' is not found", cacertsBcJdk));
            }
            // The store type and password set here apply to whichever of the three stores was
            // chosen.
            System.setProperty(JAVAX_NET_SSL_TRUST_STORE_TYPE, "BCFKS");
            System.setProperty(JAVAX_NET_SSL_TRUST_STORE_PASS, "changeitchangeit");
        } else if (Paths.get(REDHAT_SYSTEM_CACERTS_PATH).toFile().exists()
                || Paths.get(UBUNTU_SYSTEM_CACERTS_PATH).toFile().exists()) {
            // When both system stores exist, the RHEL path is used.
            if (Paths.get(REDHAT_SYSTEM_CACERTS_PATH).toFile().exists()) {
                System.setProperty(JAVAX_NET_SSL_TRUST_STORE, REDHAT_SYSTEM_CACERTS_PATH);
            } else {
                System.setProperty(JAVAX_NET_SSL_TRUST_STORE, UBUNTU_SYSTEM_CACERTS_PATH);
            }

            if (getJavaMajorVersion() < JAVA_18_VERSION) {
                System.setProperty(JAVAX_NET_SSL_TRUST_STORE_TYPE, "JKS");
            } else {
                System.setProperty(JAVAX_NET_SSL_TRUST_STORE_TYPE, "PKCS12");
            }
            System.setProperty(JAVAX_NET_SSL_TRUST_STORE_PASS, "changeit");
        } else {
            // Neither rhel nor ubuntu system cacerts exists, fallback to JDK default cacerts
            LOGGER.info("Using default JRE cacerts truststore");
            // Returning here sets no properties and skips the final log, so the JRE's own cacerts
            // stays in effect.
            return;
        }
        LOGGER.info("Setting {} trust store path to {}",
            System.getProperty(JAVAX_NET_SSL_TRUST_STORE_TYPE), System.getProperty(JAVAX_NET_SSL_TRUST_STORE));
    }

    // On a mac, trust certificates from the OS keychain in addition to the JRE defaults,
    // so that certificates a user adds to the keychain are picked up.
    static void setSSLTrustStoreMac() {
        try {
            // Use macOS native keychain
            KeyStore keyStore = KeyStore.getInstance("KeychainStore");
            // Loading with a null stream and null password reads the keychain store from the OS
            // rather than from a file.
            keyStore.load(null, null);

            // Create a composite trust manager combining the default and keychain trust managers
            final TrustManager[] trustManagers = {
                new CompositeX509TrustManager(keyStore)
            };

            // Set up the SSL context with the composite trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            // Replaces the process-wide default context, so every later user of the default
            // context trusts both sources, not only JDBC; the javax.net.ssl properties are left
            // unset.
            SSLContext.setDefault(sslContext);
        } catch (final Exception e) {
            LOGGER.error("Exception thrown while populating SSL certificate from Mac.");
            // Rethrowing makes a keychain failure abort setupTrustStore instead of silently
            // keeping the JRE default.
            throw new RuntimeException(e);
        }
    }

    /**
     * Accepts a certificate chain if any wrapped manager accepts it, checking them in order: the
     * JRE default trust store first, then the given keystore.
     */
    static class CompositeX509TrustManager implements X509TrustManager {
        private final List<X509TrustManager> m_trustManagers;

        public CompositeX509TrustManager(final KeyStore keystore) throws CertificateException {
            // A null keystore makes the factory use the JRE default trust store; the list is fixed
            // at these two entries and cannot be modified.
            m_trustManagers = Collections.unmodifiableList(Arrays.asList(
                getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), null),
                getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), keystore)
            ));
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            for (final X509TrustManager trustManager : m_trustManagers) {
                try {
                    trustManager.checkClientTrusted(chain, authType);
                    // The first manager that accepts ends the check. A rejection from an earlier
                    // manager is discarded, so the final exception carries no detail from either
                    // one.
                    return;
                } catch (final CertificateException e) {
                    // Continue to the next TrustManager
                }
            }
            throw new CertificateException("None of the TrustManagers trust this certificate chain");
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            for (final X509TrustManager trustManager : m_trustManagers) {
                try {
                    trustManager.checkServerTrusted(chain, authType);
                    return;
                } catch (final CertificateException e) {
                    // Continue to the next TrustManager
                }
            }
            throw new CertificateException("None of the TrustManagers trust this certificate chain");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            final List<X509Certificate> certificates = new ArrayList<>();
            for (final X509TrustManager trustManager : m_trustManagers) {
                // Issuers from both managers are concatenated without removing duplicates.
                Collections.addAll(certificates, trustManager.getAcceptedIssuers());
            }
            final X509Certificate[] arr = new X509Certificate[certificates.size()];
            return Collections.unmodifiableList(certificates).toArray(arr);
        }

        private X509TrustManager getTrustManager(final String algorithm, final KeyStore keystore) throws CertificateException {
            try {
                final TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
                factory.init(keystore);
                // If the factory yields no X509TrustManager, get() throws, and the catch below
                // turns that into a CertificateException, which the constructor passes on to its
                // caller.
                return (X509TrustManager) Arrays.stream(factory.getTrustManagers())
                        .filter(trustManager -> trustManager instanceof X509TrustManager)
                        .findFirst()
                        .get();
            } catch (final Exception e) {
                throw new CertificateException("Failed to retrieve TrustManager", e);
            }
        }
    }
}
