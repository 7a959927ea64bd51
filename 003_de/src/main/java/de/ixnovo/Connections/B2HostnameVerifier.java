package de.ixnovo.Connections;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Host name check of the HTTPS connections, consulted when the server certificate does not name
 * the host: a certificate whose subject (distinguished name or common name) was accepted
 * (addAcceptedSubject: the default "Kai" certificate, or one the user confirmed) passes; any other
 * fails with a B2HostnameVerifierException naming the subject, which the client asks the user about.
 * It becomes the default verifier of HttpsURLConnection with the first accepted subject.
 */
public class B2HostnameVerifier implements HostnameVerifier {
    private static final Set<String> ACCEPTED = ConcurrentHashMap.newKeySet();

    static {
        HttpsURLConnection.setDefaultHostnameVerifier(new B2HostnameVerifier());
    }

    public static void addAcceptedSubject(String subject) {
        ACCEPTED.add(subject);
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        String dn;
        try {
            dn = session.getPeerPrincipal().getName();
        } catch (SSLPeerUnverifiedException e) {
            return false;
        }
        String cn = dn;
        for (String part : dn.split(","))
            if (part.trim().toUpperCase().startsWith("CN=")) cn = part.trim().substring(3);
        if (ACCEPTED.contains(dn) || ACCEPTED.contains(cn)) return true;
        throw new B2HostnameVerifierException("Das Zertifikat des Servers (" + dn + ") ist nicht für " + host + " ausgestellt.", dn);
    }
}
