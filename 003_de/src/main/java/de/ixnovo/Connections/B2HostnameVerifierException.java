package de.ixnovo.Connections;

/**
 * The server certificate does not belong to the host and its subject was not accepted
 * (B2HostnameVerifier); getSubjectDN names it so that the user can accept it.
 */
public class B2HostnameVerifierException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String subjectDN;

    public B2HostnameVerifierException(String message, String subjectDN) {
        super(message);
        this.subjectDN = subjectDN;
    }

    public String getSubjectDN() {
        return subjectDN;
    }
}
