/*
 * Turns PEM certificates and a key from the connection attributes into PKCS12 files on disk and
 * points the driver properties at them. Each store is built in memory, written to its own temp
 * file under one random password that both stores share, and recorded so that close() can delete
 * it. If any step fails, the constructor deletes the files already written and rethrows.
 */
package com.elverel.jdbc;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Temporary PKCS12 trust and key stores for one connection, made from PEM text in the connection
 * attributes: "ssl-ca" (CA certificates) gives the trust store, "ssl-cert" with "ssl-key" (certificate
 * chain and PKCS#8 private key) the key store. Their paths, type and password are put into the
 * driver properties as javax.net.ssl.*; close() deletes the files.
 */
public class SSLTempStore {
  static final String ATTR_CA = "ssl-ca";
  static final String ATTR_CERT = "ssl-cert";
  static final String ATTR_KEY = "ssl-key";
  private static final String TYPE = "PKCS12";

  private final List<Path> m_files = new ArrayList<>();

  public SSLTempStore(Properties properties, Map<String, String> attr) throws Exception {
    try {
      // One password protects both stores and the key entry. It is built from 18 random bytes,
      // which URL-safe Base64 turns into 24 characters.
      String password = newPassword();
      if (isSet(attr, ATTR_CA)) {
        KeyStore trustStore = newStore();
        List<Certificate> certificates = readCertificates(attr.get(ATTR_CA));
        // Each CA certificate gets its own entry, named ca0, ca1 and so on, so a bundle of three
        // becomes three trusted entries.
        for (int i = 0; i < certificates.size(); i++) {
          trustStore.setCertificateEntry("ca" + i, certificates.get(i));
        }
        putStore(properties, "javax.net.ssl.trustStore", trustStore, password);
      }
      // The key store needs both the certificate and the key; either one alone is ignored. The key
      // algorithm comes from the first certificate of the chain, so that certificate must belong
      // to the key; an RSA certificate, for example, makes the PEM key be read as RSA.
      if (isSet(attr, ATTR_CERT) && isSet(attr, ATTR_KEY)) {
        KeyStore keyStore = newStore();
        List<Certificate> chain = readCertificates(attr.get(ATTR_CERT));
        keyStore.setKeyEntry("client", readKey(attr.get(ATTR_KEY), chain.get(0).getPublicKey().getAlgorithm()),
            password.toCharArray(), chain.toArray(new Certificate[0]));
        putStore(properties, "javax.net.ssl.keyStore", keyStore, password);
      }
    } catch (Exception e) {
      // Deletes any files already created for this connection, so a failed setup leaves none
      // behind.
      close();
      throw e;
    }
  }

  private static boolean isSet(Map<String, String> attr, String key) {
    return attr.get(key) != null && !attr.get(key).isEmpty();
  }

  private static String newPassword() {
    byte[] bytes = new byte[18];
    new SecureRandom().nextBytes(bytes);
    return Base64.getUrlEncoder().encodeToString(bytes);
  }

  private static KeyStore newStore() throws Exception {
    KeyStore store = KeyStore.getInstance(TYPE);
    // Loading with null creates an empty store, and a store must be loaded before entries can be
    // set.
    store.load(null, null);
    return store;
  }

  private void putStore(Properties properties, String name, KeyStore store, String password) throws Exception {
    Path file = Files.createTempFile("sslstore", ".p12");
    // The path is recorded before writing, so close() removes the file even if the write fails.
    m_files.add(file);
    try (OutputStream out = Files.newOutputStream(file)) {
      store.store(out, password.toCharArray());
    }
    // With name "javax.net.ssl.trustStore", this sets javax.net.ssl.trustStore,
    // javax.net.ssl.trustStoreType and javax.net.ssl.trustStorePassword.
    properties.setProperty(name, file.toString());
    properties.setProperty(name + "Type", TYPE);
    properties.setProperty(name + "Password", password);
  }

  private static List<Certificate> readCertificates(String pem) throws Exception {
    CertificateFactory factory = CertificateFactory.getInstance("X.509");
    List<Certificate> certificates = new ArrayList<>(
        factory.generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII))));
    // Text with no certificate in it fails here instead of producing an empty store.
    if (certificates.isEmpty()) {
      throw new IllegalArgumentException("No certificate in the SSL attributes.");
    }
    return certificates;
  }

  private static PrivateKey readKey(String pem, String algorithm) throws Exception {
    // Strips the BEGIN and END lines and all whitespace, leaving the Base64 of the PKCS#8 bytes. A
    // key in any other encoding fails in generatePrivate.
    String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
    return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
  }

  public void close() throws Exception {
    for (Path file : m_files) {
      Files.deleteIfExists(file);
    }
    // Clearing the list makes a second close do nothing.
    m_files.clear();
  }
}
