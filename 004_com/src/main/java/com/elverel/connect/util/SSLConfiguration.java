/*
 * Chooses the trust store used for TLS connections based on the operating system. setupTrustStore
 * leaves the configuration alone if a trust store property is already set, or if the JRE default
 * is requested outside Linux FIPS mode. Otherwise it sets the Windows-ROOT store type on Windows,
 * installs a default SSLContext on Mac, or points the javax.net.ssl trust store properties at a
 * system cacerts file on Linux. The Linux choice depends on FIPS_ENABLED and JAVA_MAJOR_VERSION,
 * both read once when the class loads. On Mac, a chain is trusted if either the JRE default trust
 * manager or the keychain trust manager accepts it.
 */
package com.elverel.connect.util;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLConfiguration {

  private static final Logger LOGGER = LoggerFactory.getLogger(SSLConfiguration.class);
  private static final boolean FIPS_ENABLED = Boolean.getBoolean("sfdc.enableFips");
  private static final String UBUNTU_SYSTEM_CACERTS_PATH = "/etc/ssl/certs/java/cacerts";
  private static final String REDHAT_SYSTEM_CACERTS_PATH = "/etc/pki/java/cacerts";
  private static final String JAVAX_NET_SSL_TRUST_STORE = "javax.net.ssl.trustStore";
  private static final String JAVAX_NET_SSL_TRUST_STORE_TYPE = "javax.net.ssl.trustStoreType";
  private static final String JAVAX_NET_SSL_TRUST_STORE_PASS = "javax.net.ssl.trustStorePassword";

  /**
   * This is computed during class initialisation. An unparseable version gives -1, which is below
   * 18, so the Linux branch would then pick JKS.
   */
  private static final int JAVA_MAJOR_VERSION = getJavaMajorVersion();
  private static final int JAVA_18_VERSION = 18;

  public static void setupTrustStore() {
    String osname = System.getProperty("os.name").toLowerCase();

    if (osname.contains("linux") && FIPS_ENABLED) {
      LOGGER.info("FIPS mode enabled");
    }

    // If the javax.net.ssl.trustStore property is already set, leave the configuration as is.
    if (null != System.getProperty("javax.net.ssl.trustStore"))
      return;

    // Keep the JRE default trust store when requested, except in FIPS mode on Linux
    if (Boolean.getBoolean("tableau.ssl.trustStoreJreDefault")) {
      // The flag is honoured unless the OS is Linux and FIPS is on. In that case control falls
      // through to the BCFKS store selection below.
      if (!osname.contains("linux") || !FIPS_ENABLED) {
        return;
      }
      LOGGER.info("Ignoring flag tableau.ssl.trustStoreJreDefault in FIPS mode");
    }

    // An OS name that matches none of these branches leaves all trust store settings unchanged.
    if (osname.contains("win")) {
      System.setProperty(JAVAX_NET_SSL_TRUST_STORE_TYPE, "Windows-ROOT");
    } else if (osname.contains("mac")) {
      setSSLTrustStoreMac();
    } else if (osname.contains("linux")) {
      setSSLTrustStoreLinux();
    }
  }

  /**
   * Worked examples: "1.8.0_292" splits into ["1","8","0_292"], and the leading "1" gives 8.
   * "17.0.2" gives 17, and "21" gives 21. "18-ea" fails parseInt and gives -1.
   */
  public static int getJavaMajorVersion() {
    String versionString = System.getProperty("java.version");

    if (null == versionString) {
      return -1;
    }

    try {
      String[] versionElements = versionString.split("\\.");

      if (0 == versionElements.length) {
        return -1;
      }
      // A leading "1" marks the older 1.x numbering, so the major version is the second element.
      if (versionElements[0].equals("1") && versionElements.length > 1) {
        return Integer.parseInt(versionElements[1]);
      }
      return Integer.parseInt(versionElements[0]);

    } catch (NumberFormatException e) {
      return -1;
    }
}

  /* Linux trust store */
  private static void setSSLTrustStoreLinux() {
    // FIPS mode uses the first BCFKS store that exists, checking RHEL, then Ubuntu, then the JDK.
    // If none exists an IllegalStateException aborts setup, and its message names only the JDK
    // path.
    if (FIPS_ENABLED) {
      Path cacertsBcRhel = Paths.get("/etc/pki/java/cacerts.bcfks");
      Path cacertsBcUbuntu = Paths.get("/etc/ssl/certs/java/cacerts.bcfks");
      Path cacertsBcJdk = Paths.get(System.getProperty("java.home"), "lib/security/cacerts.bcfks");
      // RHEL
      if (cacertsBcRhel.toFile().exists()) {
        System.setProperty(JAVAX_NET_SSL_TRUST_STORE, cacertsBcRhel.toString());
      }
      // Ubuntu
      else if (cacertsBcUbuntu.toFile().exists()) {
        System.setProperty(JAVAX_NET_SSL_TRUST_STORE, cacertsBcUbuntu.toString());
      }
      // Fallback - JDK
      else if (cacertsBcJdk.toFile().exists()) {
        System.setProperty(JAVAX_NET_SSL_TRUST_STORE, cacertsBcJdk.toString());
      } else {
        throw new IllegalStateException(String.format(
                "sfdc.enableFips=true but '%s' is not found",
                cacertsBcJdk));
      }
      // BCFKS format is FIPS approved
      System.setProperty(JAVAX_NET_SSL_TRUST_STORE_TYPE, "BCFKS");
      // The type and password are set the same way whichever BCFKS path matched.
      System.setProperty(JAVAX_NET_SSL_TRUST_STORE_PASS, "changeitchangeit");
    } else {
      // When both files exist the RHEL path wins. The Ubuntu path is used only when the RHEL file
      // is missing.
      if (Paths.get(REDHAT_SYSTEM_CACERTS_PATH).toFile().exists() ||
              Paths.get(UBUNTU_SYSTEM_CACERTS_PATH).toFile().exists()) {
        // RHEL
        if (Paths.get(REDHAT_SYSTEM_CACERTS_PATH).toFile().exists())
          System.setProperty(JAVAX_NET_SSL_TRUST_STORE, REDHAT_SYSTEM_CACERTS_PATH);
          // Ubuntu
        else
            System.setProperty(JAVAX_NET_SSL_TRUST_STORE, UBUNTU_SYSTEM_CACERTS_PATH);

        // KeyStore type depends on the JVM version
        if (JAVA_MAJOR_VERSION < JAVA_18_VERSION) {
            // JKS before JDK 18
            System.setProperty(JAVAX_NET_SSL_TRUST_STORE_TYPE, "JKS");
        } else {
            // PKCS12 from JDK 18 on
            System.setProperty(JAVAX_NET_SSL_TRUST_STORE_TYPE, "PKCS12");
        }
        
        System.setProperty(JAVAX_NET_SSL_TRUST_STORE_PASS, "changeit");
      } else {
        // If the above paths for cacerts file do not exist,
        // the default cacerts file will be used
        LOGGER.info("Using default JRE cacerts truststore");
        // Returning here means the closing log line reports only a store that was actually chosen.
        return;
      }
    }

    LOGGER.info("Setting {} trust store path to {}", System.getProperty(JAVAX_NET_SSL_TRUST_STORE_TYPE), System.getProperty(JAVAX_NET_SSL_TRUST_STORE));
  }

  /* Mac trust store */
  static void setSSLTrustStoreMac() {
    try {
      // The keychain-backed store is loaded with no input stream and no password.
      KeyStore keyStore = KeyStore.getInstance("KeychainStore");
      keyStore.load(null, null);

      TrustManager[] trustManagers = new TrustManager[]{new CompositeX509TrustManager(keyStore)};

      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, trustManagers, null);
      // This replaces the process-wide default SSLContext. Any failure is logged and rethrown
      // unchecked, so the caller of setupTrustStore sees it.
      SSLContext.setDefault(context);
    } catch (Exception ex) {
      LOGGER.error("Exception thrown while populating SSL certificate from Mac.");
      throw new RuntimeException(ex);
    }
  }

  /**
   * Combines several X509 trust managers, and a check passes as soon as any one of them accepts
   * the chain.
   */
  static class CompositeX509TrustManager implements X509TrustManager {

    private final List<X509TrustManager> m_trustManagers;

    public CompositeX509TrustManager(KeyStore keystore) throws CertificateException {
      // The JRE default store (from the null keystore) comes first and the given keychain second.
      // The list is unmodifiable, so the order is fixed.
      m_trustManagers = Collections.unmodifiableList(Arrays.asList(
                                                            getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), null),
                                                            getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), keystore)));
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      // The first manager that returns without an exception ends the check. The causes from
      // rejecting managers are discarded.
      for (X509TrustManager trustManager : m_trustManagers) {
        try {
          trustManager.checkClientTrusted(chain, authType);
          return;
        } catch (CertificateException ce) {
          // not trusted by this manager, try the next one
        }
      }
      // This is reached only when every manager has rejected the chain.
      throw new CertificateException("None of the TrustManagers trust this certificate chain");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      for (X509TrustManager trustManager : m_trustManagers) {
        try {
          trustManager.checkServerTrusted(chain, authType);
          return;
        } catch (CertificateException ce) {
          // not trusted by this manager, try the next one
        }
      }
      throw new CertificateException("None of the TrustManagers trust this certificate chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      // The result is the union of accepted issuers from all managers, and duplicates are kept.
      List<X509Certificate> certificates = new ArrayList<>();
      for (X509TrustManager trustManager : m_trustManagers)
        Collections.addAll(certificates, trustManager.getAcceptedIssuers());
      X509Certificate[] arr = new X509Certificate[certificates.size()];
      return  Collections.unmodifiableList(certificates).toArray(arr);
    }

    private X509TrustManager getTrustManager(String algorithm, KeyStore keystore) throws CertificateException {
      try {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
        factory.init(keystore);
        // If the factory yields no X509TrustManager, get() throws NoSuchElementException, which
        // the catch wraps as a CertificateException.
        return (X509TrustManager) Arrays.stream(factory.getTrustManagers())
                     .filter(trustManager -> trustManager instanceof X509TrustManager)
                     .findFirst().get();
      }
      catch (Exception e) {
        throw new CertificateException("Failed to retrieve TrustManager", e);
      }
    }
  }
}
