/*
 * Single sign-on switch plus LDAP connection and lookup settings, loaded from Properties in init
 * and written back by setValuesToProperties. LDAP only counts while SSO is on: writing forces
 * ldapEnabled off when SSO is off, and validate checks the port and the password confirmation only
 * when both are on. When LDAP is off, the write stores fixed defaults instead of the fields.
 * ssoVisible comes from the B2Parameter singleton rather than from the given properties and is
 * never written.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.setup.Config;

import java.util.Properties;

public class SSOConfig implements Config {

	public boolean ssoEnabled = false;
	public boolean ssoVisible = false;
	public boolean ldapEnabled = false;
	public String ldapServer = "";
	public Integer ldapPort = null;
	public boolean ldapUseTLS = false;
	public String ldapUser = "";
	public String ldapPwd = "";
	public String ldapPwd2 = "";
	public String ldapKeytab = "";
	public String ldapDomain = "";
	public String ldapBaseDN = "";
	public String ldapSearchFilter = "";
	public String ldapSearchScope = "";
	public String ldapUserDescrAttrib = "";
	public String ldapMandantAttrib = "";

	public SSOConfig() {
	}

	@Override
	public void init(Properties properties) {
		// Boolean.valueOf accepts "true" in any case, so "TRUE" enables SSO; any other text gives
		// false.
		ssoEnabled = Boolean.valueOf(properties.getProperty("singleSignOn", "false"));
		ssoVisible = B2Parameter.getInstance().get("ssoVisible", "false").equals("true");
		ldapEnabled = Boolean.valueOf(properties.getProperty("LDAPEnabled", "false"));
		ldapServer = properties.getProperty("LDAPServer", "");
		// A non-numeric LDAPPort makes Integer.valueOf throw NumberFormatException out of init,
		// since no fallback is given here.
		ldapPort = Integer.valueOf(properties.getProperty("LDAPPort", "389"));
		ldapUseTLS = Boolean.valueOf(properties.getProperty("ldap.tls.enabled", "false"));
		ldapUser = properties.getProperty("LDAPUser", "");
		// ldapPwd2 is the confirmation copy and equals ldapPwd after loading.
		ldapPwd = properties.getProperty("LDAPPwd", "");ldapPwd2 = ldapPwd;
		ldapKeytab = properties.getProperty("LDAPKeytab", "");
		ldapDomain = properties.getProperty("LDAPDomain", "");
		ldapBaseDN = properties.getProperty("LDAPBaseDN", "");
		// These default filter, scope and attribute names match the values the disabled branch of
		// setValuesToProperties writes.
		ldapSearchFilter = properties.getProperty("LDAPSearchFilter", "(sAMAccountName=${USER})");
		ldapSearchScope = properties.getProperty("LDAPSearchScope", "SUBTREE");
		ldapUserDescrAttrib = properties.getProperty("LDAPUserDescrAttrib", "displayName");
		ldapMandantAttrib = properties.getProperty("LDAPMandantAttrib", "info");
	}

	@Override
	public void setValuesToProperties(Properties properties) {
		properties.setProperty("singleSignOn", Boolean.toString(ssoEnabled));

		// This changes the field itself, so a later validate also sees LDAP as off.
		if (! ssoEnabled) ldapEnabled = false;
		properties.setProperty("LDAPEnabled", Boolean.toString(ldapEnabled));
		if (ldapEnabled) {
			properties.setProperty("LDAPServer", ldapServer);
			properties.setProperty("LDAPPort", "" + ldapPort);
			properties.setProperty("ldap.tls.enabled", Boolean.toString(ldapUseTLS));
			properties.setProperty("LDAPUser", ldapUser);
			properties.setProperty("LDAPPwd", ldapPwd);
			properties.setProperty("LDAPKeytab", ldapKeytab);
			properties.setProperty("LDAPDomain", ldapDomain);
			properties.setProperty("LDAPBaseDN", ldapBaseDN);
			properties.setProperty("LDAPSearchFilter", ldapSearchFilter);
			properties.setProperty("LDAPSearchScope", ldapSearchScope);
			properties.setProperty("LDAPUserDescrAttrib", ldapUserDescrAttrib);
			properties.setProperty("LDAPMandantAttrib", ldapMandantAttrib);
		} else {
			properties.setProperty("LDAPServer", "");
			properties.setProperty("LDAPPort", "389");
			properties.setProperty("ldap.tls.enabled", "false");
			properties.setProperty("LDAPUser", "");
			properties.setProperty("LDAPPwd", "");
			properties.setProperty("LDAPKeytab", "");
			properties.setProperty("LDAPDomain", "");
			properties.setProperty("LDAPBaseDN", "");
			properties.setProperty("LDAPSearchFilter", "(sAMAccountName=${USER})");
			properties.setProperty("LDAPSearchScope", "SUBTREE");
			properties.setProperty("LDAPUserDescrAttrib", "displayName");
			properties.setProperty("LDAPMandantAttrib", "info");
		}
	}

	@Override
	public void validate() throws ServiceValidationException {
		if (ssoEnabled && ldapEnabled) {
			if (ldapPort == null || ldapPort == 0) throw new ServiceValidationException("Port erforderlich.", "ldapPort");
			// Identical references skip equals; otherwise both entries must be equal strings.
			if (ldapPwd != ldapPwd2 && ! ldapPwd.equals(ldapPwd2)) throw new ServiceValidationException("LDAP-Kennwörter sind unterschiedlich.", "ldapPwd", "ldapPwd2");
		}
	}

	@Override
	public void cleanUp(Properties properties) {
		// Only the fields are reset here, to blanks and a null port rather than init's defaults;
		// the given properties are not touched.
		ssoEnabled = false;
		ldapEnabled = false;
		ldapServer = "";
		ldapPort = null;
		ldapUseTLS = false;
		ldapUser = "";
		ldapPwd = "";
		ldapPwd2 = "";
		ldapKeytab = "";
		ldapDomain = "";
		ldapBaseDN = "";
		ldapSearchFilter = "";
		ldapSearchScope = "";
		ldapUserDescrAttrib = "";
		ldapMandantAttrib = "";
	}

	@Override
	public String getBezeichnung() {
		return "Single Sign-on";
	}

	@Override
	public String getName() {
		return "SSO";
	}

	@Override
	public String getIncludeName() {
		return null;
	}

}
