package com.elverel.auth;

import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import com.sun.security.jgss.ExtendedGSSCredential;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * The Kerberos identity a connection runs as: the service logs in through the JAAS entry named by
 * the "jaas-entry" attribute (default "ProtocolServer", see jaas.conf); with impersonation the
 * credentials are those of the user in the "username" attribute, obtained for the service by
 * S4U2self.
 */
public class KerberosContext {
  static final String ATTR_JAAS_ENTRY = "jaas-entry";
  static final String ATTR_USERNAME = "username";
  static final String DEFAULT_JAAS_ENTRY = "ProtocolServer";
  private static final Oid KRB5_MECHANISM = oid("1.2.840.113554.1.2.2");

  private final Subject m_serviceSubject;
  private final GSSCredential m_credentials;

  public KerberosContext(Properties properties, Map<String, String> attr, boolean impersonate) throws Exception {
    LoginContext login = new LoginContext(attr.getOrDefault(ATTR_JAAS_ENTRY, DEFAULT_JAAS_ENTRY));
    login.login();
    m_serviceSubject = login.getSubject();
    m_credentials = Subject.doAs(m_serviceSubject, (PrivilegedExceptionAction<GSSCredential>) () -> {
      GSSManager manager = GSSManager.getInstance();
      GSSCredential service = manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME,
          KRB5_MECHANISM, GSSCredential.INITIATE_AND_ACCEPT);
      if (!impersonate) {
        return service;
      }
      String user = attr.get(ATTR_USERNAME);
      if (user == null || user.isEmpty()) {
        throw new IllegalArgumentException("Kerberos impersonation needs the username attribute.");
      }
      return ((ExtendedGSSCredential) service).impersonate(manager.createName(user, GSSName.NT_USER_NAME));
    });
  }

  private static Oid oid(String value) {
    try {
      return new Oid(value);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public Subject getServiceSubject() {
    return m_serviceSubject;
  }

  public GSSCredential getCredentials() {
    return m_credentials;
  }
}
