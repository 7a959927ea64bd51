/*
 * Accepts a certificate chain when any one of several X.509 trust managers accepts it.
 * getTrustManagers builds the list, the JVM's default trust store first and then the given key
 * store, and wraps it in a one-element array ready for an SSL context. Each check tries the
 * managers in list order, stops at the first that accepts, and otherwise rethrows the last
 * refusal.
 */
package de.ixnovo.halloServer;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Trusts a certificate that the JVM's default trust store or the given key store trusts. */
public class CompositeX509TrustManager implements X509TrustManager {
    private final List<X509TrustManager> trustManagers;

    public CompositeX509TrustManager(List<X509TrustManager> trustManagers) {
        this.trustManagers = trustManagers;
    }

    /** Trust managers of the default trust store and the key store together. */
    public static TrustManager[] getTrustManagers(KeyStore keyStore) throws java.security.KeyStoreException, java.security.NoSuchAlgorithmException {
        List<X509TrustManager> list = new ArrayList<>();
        // A null key store makes the factory use the JVM's default trust store, so this entry
        // stands for the system trust.
        list.add(x509(null));
        list.add(x509(keyStore));
        return new TrustManager[]{new CompositeX509TrustManager(list)};
    }

    private static X509TrustManager x509(KeyStore ks) throws java.security.KeyStoreException, java.security.NoSuchAlgorithmException {
        TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        f.init(ks);
        // Takes the first X509TrustManager the factory offers; if there is none, the store cannot
        // serve here and the exception is thrown.
        for (TrustManager t : f.getTrustManagers()) if (t instanceof X509TrustManager x) return x;
        throw new java.security.KeyStoreException("Kein X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The list must hold at least one manager; only then is last set before it is thrown.
        CertificateException last = null;
        for (X509TrustManager t : trustManagers) {
            try {
                t.checkClientTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                last = e;
            }
        }
        throw last;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        CertificateException last = null;
        for (X509TrustManager t : trustManagers) {
            try {
                t.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                last = e;
            }
        }
        throw last;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> all = new ArrayList<>();
        // The issuers of all managers are concatenated in list order, and duplicates are kept.
        for (X509TrustManager t : trustManagers) all.addAll(List.of(t.getAcceptedIssuers()));
        return all.toArray(new X509Certificate[0]);
    }
}
