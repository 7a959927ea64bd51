package de.ixnovo.Kai.server.security;

import java.util.List;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * The body of /auth/login: mandant (may be empty), user id, password in the web client's
 * encrypted form (see Methods.convertWeb2KaiPassword) and whether an expired password is
 * accepted. As an Authentication it is its own details, which AuthManager reads.
 */
public class LoginRequest extends AbstractAuthenticationToken {
    private static final long serialVersionUID = 1L;

    private String mandant;
    private String userid;
    private String password;
    private boolean acceptExpiredPassword;

    public LoginRequest() {
        super(List.of());
        setDetails(this);
    }

    public String getMandant() {
        return mandant;
    }

    public void setMandant(String mandant) {
        this.mandant = mandant;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getAcceptExpiredPassword() {
        return acceptExpiredPassword;
    }

    public void setAcceptExpiredPassword(boolean acceptExpiredPassword) {
        this.acceptExpiredPassword = acceptExpiredPassword;
    }

    @Override
    public Object getCredentials() {
        return password;
    }

    @Override
    public Object getPrincipal() {
        return userid;
    }
}
