/*
 * Tests the setting groups of the setup tool. Each group is filled from a Properties object
 * through init, checked with validate and written back with setValuesToProperties. The assertions
 * pin which fields validate reports, through the field names of ServiceValidationException, and
 * which values reach the output. Three tests run the client and laptop controllers' onInitContext
 * and sslChanged on context objects; they need a display and are skipped when headless. One test
 * round-trips a stored properties file through B2Utils.cryptStream and decryptStream.
 */
package de.ixnovo.Kai.setup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.setup.Config;
import de.ixnovo.setup.DerbyDBConfig;
import de.ixnovo.setup.MariaDBConfig;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The setting groups the setup tool edits, as its controllers use them. */
class SetupConfigTest {

    /**
     * Builds Properties from alternating key and value arguments: props("a", "1", "b", "2") sets
     * a=1 and b=2, and no arguments give an empty set. An odd count fails at kv[i + 1].
     */
    private static Properties props(String... kv) {
        Properties p = new Properties();
        for (int i = 0; i < kv.length; i += 2) p.setProperty(kv[i], kv[i + 1]);
        return p;
    }

    @Test
    void proxyReadThroughInitPropertiesAndRules() throws Exception {
        // CtrlClientConfig calls init(Properties); ProxyConfig implements init(String, Properties)
        Config proxy = new ProxyConfig();
        // The port "x1" is not a number, so validate is expected to report only proxyPort; the
        // address "px" passes.
        proxy.init(props("proxy.enabled", "true", "proxy.address", "px", "proxy.port", "x1"));
        ServiceValidationException e = assertThrows(ServiceValidationException.class, proxy::validate);
        assertArrayEquals(new String[]{"proxyPort"}, e.getFieldNames());
        ((ProxyConfig) proxy).proxyEnabled = false;
        // With the proxy switched off, the written address is expected to be empty and the port
        // back at 3128, not the unparseable input.
        Properties out = new Properties();
        proxy.setValuesToProperties(out);
        assertEquals("", out.getProperty("proxy.address"));
        assertEquals("3128", out.getProperty("proxy.port"));
    }

    @Test
    void sslKeyStoreNeedsAliasAndEqualPasswords() {
        SSLConfig ssl = new SSLConfig();
        // A key store with a password but no alias counts as a key store, and the missing alias is
        // expected as the first reported field.
        ssl.init("server.ssl", props("server.ssl.key-store", "k.p12", "server.ssl.key-store-password", "a"));
        assertTrue(ssl.isKey());
        assertEquals("keyAlias", assertThrows(ServiceValidationException.class, ssl::validate).getFieldNames()[0]);
        ssl.keyAlias = "kai";
        // A second password "b" that differs from the stored "a" must still fail validation after
        // the alias is set.
        ssl.storePwd2 = "b";
        assertThrows(ServiceValidationException.class, ssl::validate);
        SSLConfig trust = new SSLConfig();
        // The trust store keeps its path in the output, but the key alias given in the input is
        // expected to be written empty.
        trust.init("ldap.ssl", props("ldap.ssl.trust-store", "ca.crt", "ldap.ssl.trust-store-password", "p", "ldap.ssl.key-alias", "x"));
        Properties out = new Properties();
        trust.setValuesToProperties(out);
        assertEquals("ca.crt", out.getProperty("ldap.ssl.trust-store"));
        assertEquals("", out.getProperty("ldap.ssl.key-alias"));
    }

    @Test
    void storeWithoutStoredPasswordOrAliasIsWrittenAndValidated() {
        SSLConfig ssl = new SSLConfig();
        // Only the store path is given; password and alias are expected as empty strings in the
        // output, not as absent keys.
        ssl.init("server.ssl", props("server.ssl.key-store", "k.p12"));
        Properties out = new Properties();
        ssl.setValuesToProperties(out);
        assertEquals("", out.getProperty("server.ssl.key-store-password"));
        assertEquals("", out.getProperty("server.ssl.key-alias"));
        ssl.keyAlias = "kai";
        ssl.storePwd2 = "b";
        // Without a first password, the mismatching second one makes validate report both fields,
        // pwd before pwd2.
        assertArrayEquals(new String[]{"pwd", "pwd2"}, assertThrows(ServiceValidationException.class, ssl::validate).getFieldNames());
    }

    @Test
    void oldHttpConnectionWithoutProxyKeysOpens() {
        // The controller builds Swing components, hence the display check. An "http" connection
        // with only ServletUrl and no proxy keys should take the host from the URL and fall back
        // to proxy port 3128.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        ContextClientConfig client = new ContextClientConfig();
        client.editedProperties = props("Connection", "http", "ServletUrl", "http://kaiserver:8080/kai");
        new CtrlClientConfig().onInitContext("", null, client);
        assertEquals("kaiserver", client.address);
        assertEquals(3128, client.proxyConfig.proxyPort);
        ContextLaptopConfig laptop = new ContextLaptopConfig();
        // The laptop group reads the sync-prefixed keys; its port 8080 comes from the URL.
        laptop.editedProperties = props("syncConnection", "http", "syncServletUrl", "http://kaiserver:8080/kai");
        new CtrlLaptopConfig().onInitContext("", null, laptop);
        assertEquals(8080, laptop.port);
        assertEquals(3128, laptop.proxyConfig.proxyPort);
    }

    @Test
    void ssoOffSwitchesLdapOff() {
        SSOConfig sso = new SSOConfig();
        // With single sign-on off, LDAP is expected to be written as disabled and its server
        // blanked, although the input enabled it.
        sso.init(props("singleSignOn", "false", "LDAPEnabled", "true", "LDAPServer", "dc1"));
        Properties out = new Properties();
        sso.setValuesToProperties(out);
        assertEquals("false", out.getProperty("LDAPEnabled"));
        assertEquals("", out.getProperty("LDAPServer"));
    }

    @Test
    void customKeysLockKaiSwitches() {
        KaiConfig kai = new KaiConfig();
        // The hideTimes_CUSTOM key keeps the value true but locks the switch. Switches without
        // such a key stay enabled, and mandantAdminDeletesInventar is expected true without any
        // key.
        kai.init(props("hideTimes", "true", "hideTimes_CUSTOM", "true"));
        assertTrue(kai.hideTimes);
        assertFalse(kai.isHideTimesEnabled);
        assertTrue(kai.isInventurLoeschenMoeglichEnabled);
        assertTrue(kai.mandantAdminDeletesInventar);
    }

    @Test
    void databaseGroupsWriteTheirClassAndNeedAName() throws Exception {
        // With empty input, Derby takes the last constructor argument as its database name.
        DerbyDBConfig derby = new DerbyDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbSchema", "Kai_dbUser", "Kai_dbPassword", "../database/Kai");
        derby.init(new Properties());
        assertEquals("../database/Kai", derby.dbName);
        MariaDBConfig maria = new MariaDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbUser", "Kai_dbPassword");
        // MariaDB writes its own class name under the class key, and it has no schema key at all.
        maria.init(props("Kai_dbName", "db:3306/kai", "Kai_dbUser", "kai"));
        Properties out = new Properties();
        maria.setValuesToProperties(out);
        assertEquals("MariaDB", out.getProperty("Kai_dbClass"));
        assertEquals("kai", out.getProperty("Kai_dbUser"));
        assertFalse(out.containsKey("Kai_dbSchema"));
        // A name of only blanks must fail validation.
        maria.dbName = " ";
        assertThrows(ServiceValidationException.class, maria::validate);
    }

    @Test
    void encryptedIniRoundTripAndForeignFileRefused() throws Exception {
        // The stored text is encrypted, must no longer show the key name as ISO-8859-1 text, and
        // must decrypt to equal properties.
        Properties p = props("server.port", "8443", "WindowTitle", "Kai");
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        p.store(plain, "");
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        B2Utils.cryptStream(new ByteArrayInputStream(plain.toByteArray()), enc);
        assertFalse(enc.toString("ISO-8859-1").contains("server.port"));
        ByteArrayOutputStream dec = new ByteArrayOutputStream();
        B2Utils.decryptStream(new ByteArrayInputStream(enc.toByteArray()), dec);
        Properties back = new Properties();
        back.load(new ByteArrayInputStream(dec.toByteArray()));
        assertEquals(p, back);
        // Decrypting bytes that cryptStream did not produce is expected to throw an IOException.
        assertThrows(IOException.class, () -> B2Utils.decryptStream(new ByteArrayInputStream(plain.toByteArray()), new ByteArrayOutputStream()));
    }

    @Test
    void oldIpAddressWithoutPortTakesTheDefaultPort() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        ContextClientConfig context = new ContextClientConfig();
        // An old "IpLen10" connection with an address but no port is expected to get port 8443.
        context.editedProperties = props("Connection", "IpLen10", "Ip-Adresse", "kaiserver");
        new CtrlClientConfig().onInitContext("", null, context);
        assertEquals("kaiserver", context.address);
        assertEquals(8443, context.port);
    }

    @Test
    void sslSwitchMovesOnlyStandardPorts() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        ContextClientConfig context = new ContextClientConfig();
        context.port = 8080;
        context.ssoConfig = new SSOConfig();
        context.ssoConfig.init(props("LDAPPort", "389"));
        SSLConfig ssl = new SSLConfig();
        ssl.init("client.ssl", props());
        ssl.sslEnabled = true;
        // sslChanged reads the SSL group from the action's data, the third B2Action argument, and
        // tells client SSL from LDAP SSL by the group's prefix.
        context.setAction(new B2Action(context, "!sslChanged", ssl));
        new CtrlClientConfig().sslChanged(context);
        // Switching client SSL on moves the standard 8080 to 8443.
        assertEquals(8443, context.port);
        ssl.sslEnabled = false;
        // A non-standard port such as 9000 must stay unchanged when SSL is switched off.
        context.port = 9000;
        new CtrlClientConfig().sslChanged(context);
        assertEquals(9000, context.port);
        SSLConfig ldap = new SSLConfig();
        ldap.init("ldap.ssl", props());
        ldap.sslEnabled = true;
        context.setAction(new B2Action(context, "!sslChanged", ldap));
        new CtrlClientConfig().sslChanged(context);
        // LDAP SSL on moves the standard 389 to 636.
        assertEquals(636, context.ssoConfig.ldapPort);
        context.ssoConfig.ldapUseTLS = true;
        // With ldapUseTLS set, the same call is expected to go back to 389, although SSL is still
        // on.
        new CtrlClientConfig().sslChanged(context);
        assertEquals(389, context.ssoConfig.ldapPort);
    }
}
