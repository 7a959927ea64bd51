/*
 * Backs a Swing setup dialog for the client's configuration properties. onInitContext converts
 * legacy connection keys into server.* and proxy.* keys. It then fills the context fields and
 * sub-config objects, keeps a copy of the loaded properties in savedProperties and empties
 * editedProperties. On leaving through save or the UP action, commitChanges writes the fields back
 * into the empty editedProperties, hasConfigChanged compares them with savedProperties, and doSave
 * validates and writes them to configFile. The clientMode value decides which sub-configs are
 * written and which only get cleanUp.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.setup.Config;
import de.ixnovo.setup.DerbyDBConfig;
import de.ixnovo.setup.MariaDBConfig;
import de.ixnovo.setup.MsSqlDBConfig;
import de.ixnovo.setup.MySqlDBConfig;
import de.ixnovo.setup.OracleDBConfig;
import de.ixnovo.setup.PwdConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Holds no state of its own; every method works on the ContextClientConfig passed in.
 */
public class CtrlClientConfig extends B2SubCtrl {

    public CtrlClientConfig(){
        super(ContextClientConfig.class);
    }

    @Override
    public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) {
        ContextClientConfig context = (ContextClientConfig)newContext;
        String profile;
        context.clientModeList = new ArrayList<>();
        context.clientModeList.add("Einzelplatz");
        context.clientModeList.add("Mehrplatz");
        // Alte Verbindungseinstellungen in server.*-Eigenschaften umsetzen
        if ((profile = context.editedProperties.getProperty("spring.profiles.active")) == null) {
            String connection = context.editedProperties.getProperty("Connection");
            if ("IpLen10".equals(connection)) {
                profile = "client";
                // With no limit issue, "host:8443" gives ["host","8443"]. A stored value without a
                // colon gives a one-element array and leaves the port unset, so the default below
                // applies.
                String[] ipPort = context.editedProperties.getProperty("Ip-Adresse", "localhost:8443").split(":", 2);
                context.editedProperties.setProperty("server.address", ipPort[0]);
                if (ipPort.length == 2)
                    context.editedProperties.setProperty("server.port", ipPort[1]);
            } else if ("local".equals(connection)) {
                profile = "fat";
            } else if ("http".equals(connection) || "https".equals(connection)) {
                profile = "client";
                String[] servletUrl = context.editedProperties.getProperty("ServletUrl", "http:").split(":", 2);
                if (servletUrl.length == 2 && servletUrl[1].length() >= 2) {
                    String[] ipPortContext = servletUrl[1].substring(2).split("/", 2);
                    String[] ipPort = ipPortContext[0].split(":", 2);
                    context.editedProperties.setProperty("server.address", ipPort[0]);
                    if (ipPort.length == 2)
                        context.editedProperties.setProperty("server.port", ipPort[1]);
                    if (ipPortContext.length == 2) {
                        String[] s = ipPortContext[1].split("/", 2);
                        context.editedProperties.setProperty("server.servlet.contextPath", "/" + s[0]);
                    }
                }
                // Old proxy keys carry over with defaults false, empty host and 3128, and SSL is
                // on only when the old connection type was https.
                context.editedProperties.setProperty("proxy.enabled", context.editedProperties.getProperty("proxy", "false"));
                context.editedProperties.setProperty("proxy.address", context.editedProperties.getProperty("proxyHost", ""));
                context.editedProperties.setProperty("proxy.port", context.editedProperties.getProperty("proxyPort", "3128"));
                context.editedProperties.setProperty("client.ssl.enabled", "https".equals(connection) ? "true" : "false");
            }
            if (profile != null)
                context.editedProperties.setProperty("spring.profiles.active", profile);
        }

        // A profile of client, or none at all (also after an unrecognised legacy Connection
        // value), selects Mehrplatz; fat or any other profile selects Einzelplatz.
        if (context.editedProperties.getProperty("spring.profiles.active", "client").equals("client"))
            context.clientMode = "Mehrplatz";
        else
            context.clientMode = "Einzelplatz";

        context.address = context.editedProperties.getProperty("server.address", "localhost");
        try {
            // With no stored port the default follows client.ssl.enabled, which itself defaults to
            // true: 8443 with SSL, 8080 without. A non-numeric port becomes 0, which validate
            // later rejects.
            context.port = Integer.valueOf(context.editedProperties.getProperty("server.port", context.editedProperties.getProperty("client.ssl.enabled", "true").equalsIgnoreCase("true") ? "8443" : "8080"));
        } catch (NumberFormatException e) {
            context.port = 0;
        }
        context.contextPath = context.editedProperties.getProperty("server.servlet.contextPath", "");

        // Anwendungsfenster
        context.windowTitle = context.editedProperties.getProperty("WindowTitle", "");
        // Read from the global B2Parameter with default true, not from the edited file.
        context.hidePwds = B2Parameter.getInstance().get("hidePwds", "true").equalsIgnoreCase("true");
        // The window title is editable only when the file has no WindowTitle_CUSTOM key; such keys
        // are left out when saving.
        context.isWindowTitleEnabled = !context.editedProperties.containsKey("WindowTitle_CUSTOM");

        // Datenbank
        context.dbConfigList = new ArrayList<>();
        context.dbConfigList.add(new DerbyDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbSchema", "Kai_dbUser", "Kai_dbPassword", "../database/Kai"));
        context.dbConfigList.add(new MySqlDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbUser", "Kai_dbPassword"));
        context.dbConfigList.add(new MariaDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbUser", "Kai_dbPassword"));
        context.dbConfigList.add(new MsSqlDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbUser", "Kai_dbPassword"));
        context.dbConfigList.add(new OracleDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbSchema", "Kai_dbUser", "Kai_dbPassword"));
        // The entry whose getName equals Kai_dbClass (default Derby) reads the file and becomes
        // the selected dbConfig. Every other entry is initialised from empty Properties, so it
        // holds only its own defaults if the user switches to it.
        for (Config config : context.dbConfigList) {
            if (config.getName().equals(context.editedProperties.getProperty("Kai_dbClass", "Derby"))) {
                config.init(context.editedProperties);
                context.dbConfig = config;
            } else {
                config.init(new Properties());
            }
        }
        // If Kai_dbClass names no entry, the first one, the DerbyDBConfig, is selected.
        if(context.dbConfig == null) {
            context.dbConfig = context.dbConfigList.get(0);
        }

        // Proxy
        context.proxyConfig = new ProxyConfig();
        context.proxyConfig.init(context.editedProperties);

        // SSL
        context.sslConfig = new SSLConfig();
        // The same SSLConfig type serves the server connection and LDAP; the prefix passed to init
        // tells them apart, and sslChanged checks it.
        context.sslConfig.init("client.ssl", context.editedProperties);

        // SSO
        context.ssoConfig = new SSOConfig();
        context.ssoConfig.init(context.editedProperties);

        // LDAPS
        context.ssoSslConfig = new SSLConfig();
        context.ssoSslConfig.init("ldap.ssl", context.editedProperties);

        // Kennwort
        context.pwdConfig = new PwdConfig();
        context.pwdConfig.init(context.editedProperties);

        // Foto
        context.fotoConfig = new FotoConfig();
        context.fotoConfig.init(context.editedProperties);

        context.kaiConfig = new KaiConfig();
        context.kaiConfig.init(context.editedProperties);

        // zum Vergleich merken
        context.savedProperties = new Properties();
        context.savedProperties.putAll(context.editedProperties);
        context.editedProperties.clear();
    }

    @Override
    public boolean beforeRemoveContext(B2DialogContext context) throws Throwable {

        // Only the UP action commits and prompts; any other removal returns true without touching
        // the properties.
        if (context.getAction().getActionCode().equals("UP")) {
            if(context instanceof ContextClientConfig) {
                ContextClientConfig contextClientConfig = (ContextClientConfig) context;

                // Commit first so the comparison below sees the current field values.
                commitChanges(contextClientConfig);

                if(hasConfigChanged(contextClientConfig)) {
                    int rc = JOptionPane.showConfirmDialog(
                            context.getWindow().getDesktopPane(),
                            "Sollen die Änderungen gespeichert werden?",
                            "Konfiguration speichern?",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE
                    );
                    // Cancel or closing the prompt returns false and keeps the context. No returns
                    // true and discards the edits. On Yes, a validation error from doSave is
                    // thrown out of this method.
                    if(rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION)
                        return false;
                    if(rc == JOptionPane.YES_OPTION)
                        doSave(contextClientConfig);
                }

            }
        }

        return true;
    }

    /**
     * Mehrplatz writes the entered address, port and trimmed context path plus SSL and proxy, and
     * calls cleanUp on SSO, LDAP SSL, password, photo and Kai configs. Einzelplatz writes fat with
     * localhost, 8080 and an empty path and swaps these roles. Window title and database are
     * written in both modes.
     */
    private void commitChanges(ContextClientConfig context) throws ServiceValidationException {

        if(context.clientMode.equals("Mehrplatz")) {
            context.editedProperties.setProperty("spring.profiles.active", "client");
            context.editedProperties.setProperty("server.address", context.address);
            context.editedProperties.setProperty("server.port", context.port.toString());
            context.editedProperties.setProperty("server.servlet.contextPath", Optional.ofNullable(context.contextPath).orElse("").trim());

            context.sslConfig.setValuesToProperties(context.editedProperties);
            context.proxyConfig.setValuesToProperties(context.editedProperties);
            context.ssoConfig.cleanUp(context.editedProperties);
            context.ssoSslConfig.cleanUp(context.editedProperties);
            context.pwdConfig.cleanUp(context.editedProperties);
            context.fotoConfig.cleanUp(context.editedProperties);
            context.kaiConfig.cleanUp(context.editedProperties);
        } else {
            context.editedProperties.setProperty("spring.profiles.active", "fat");
            context.editedProperties.setProperty("server.address", "localhost");
            context.editedProperties.setProperty("server.port", "8080");
            context.editedProperties.setProperty("server.servlet.contextPath", "");

            context.sslConfig.cleanUp(context.editedProperties);
            context.proxyConfig.cleanUp(context.editedProperties);
            context.ssoConfig.setValuesToProperties(context.editedProperties);
            context.ssoSslConfig.setValuesToProperties(context.editedProperties);
            context.pwdConfig.setValuesToProperties(context.editedProperties);
            context.fotoConfig.setValuesToProperties(context.editedProperties);
            context.kaiConfig.setValuesToProperties(context.editedProperties);
        }

        context.editedProperties.setProperty("WindowTitle", context.windowTitle);
        context.dbConfig.setValuesToProperties(context.editedProperties);
    }

    /**
     * A change is any key in editedProperties that is missing from savedProperties or has another
     * value; keys present only in savedProperties are not examined.
     */
    private boolean hasConfigChanged(ContextClientConfig context) {
        for(Map.Entry<Object,Object> entry : context.editedProperties.entrySet()) {
            String newValue = (String)entry.getValue();
            String oldValue = context.savedProperties.getProperty((String)entry.getKey());
            if(oldValue != null && oldValue.equals(newValue))
                continue;
            return true;
        }
        return false;
    }

    /**
     * validate runs first, so invalid input throws before configFile is opened.
     */
    private void doSave(ContextClientConfig context) throws Exception {
        validate(context);

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            Properties props = new Properties();
            props.putAll(context.editedProperties);
            // _CUSTOM keys are removed from this copy only; editedProperties keeps them.
            props.entrySet().removeIf(e -> e.getKey().toString().endsWith("_CUSTOM"));
            // The properties text is built in memory, then passed through B2Utils.cryptStream into
            // configFile, whose previous contents are replaced.
            props.store(bos, "");
            try(FileOutputStream fos = new FileOutputStream(context.configFile); ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray())) {
                B2Utils.cryptStream(bis, fos);
            }
        }

        // After a successful write savedProperties matches editedProperties, so an immediate
        // second check reports no change.
        context.savedProperties.clear();
        context.savedProperties.putAll(context.editedProperties);
    }

    private void validate(ContextClientConfig context) throws ServiceValidationException {
        if(context.address == null || context.address.trim().isEmpty())
            throw new ServiceValidationException("Server erforderlich.", "serverAddress");
        if(context.port == null || context.port == 0)
            throw new ServiceValidationException("Port erforderlich.", "serverPort");

        context.proxyConfig.validate();
        context.sslConfig.validate();
        context.ssoConfig.validate();
        context.ssoSslConfig.validate();
        context.kaiConfig.validate();
    }

    public void dbChanged(ContextClientConfig context) {
    }

    /**
     * Commits, writes only when something changed, then pops the context; a validation error is
     * thrown before popContext is reached.
     */
    public void save(ContextClientConfig context) throws Exception {

        commitChanges(context);

        if(hasConfigChanged(context)) {
            doSave(context);
        }

        context.getWindow().popContext();
    }

    /**
     * The action carries the SSLConfig being edited. For ldap.ssl the LDAP port moves between 389
     * and 636 (636 only with LDAPS on and ldapUseTLS off); otherwise the server port moves between
     * 8080 and 8443. Only these default ports are switched, so a server port of 9000 stays 9000.
     */
    public void sslChanged(ContextClientConfig context) {
        SSLConfig sslConfig = (SSLConfig)context.getAction().getActionObject();

        if(sslConfig.prefix.equals("ldap.ssl")) {
            SSOConfig ssoConfig = context.ssoConfig;
            if(sslConfig.sslEnabled && !ssoConfig.ldapUseTLS && ssoConfig.ldapPort == 389)
                ssoConfig.ldapPort = 636;
            else if((!sslConfig.sslEnabled || ssoConfig.ldapUseTLS) && ssoConfig.ldapPort == 636)
                ssoConfig.ldapPort = 389;
        } else {
            if (sslConfig.sslEnabled && context.port == 8080)
                context.port = 8443;
            else if (!sslConfig.sslEnabled && context.port == 8443)
                context.port = 8080;
        }
    }

    /**
     * Asks for a .crt or .p12 file, titled for a key store when configType is key and for a CA
     * certificate otherwise. A null result from cancelling leaves storePath unchanged.
     */
    public void searchCertificate(ContextClientConfig context) {
        SSLConfig sslConfig = (SSLConfig)context.getAction().getActionObject();
        String title = sslConfig.configType.equals("key") ? "KeyStore auswählen" : "CA-Zertifikat auswählen";
        String fileName = FileDialog.execute(
                context.getWindow().getDesktopPane(),
                title,
                "Auswählen",
                null,
                "|crt|p12|",
                0);
        if (fileName != null) {
            sslConfig.storePath = fileName;
        }
    }

    /**
     * True only for the exact value Einzelplatz; a null clientMode gives false.
     */
    public boolean isEinzelplatz(ContextClientConfig context) {
        return "Einzelplatz".equals(context.clientMode);
    }

}
