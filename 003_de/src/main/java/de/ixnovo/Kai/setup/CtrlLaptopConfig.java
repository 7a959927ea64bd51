/*
 * Backs a Swing setup dialog for the laptop's configuration properties, using the client dialog's
 * load, compare and save cycle but with the fixed profile laptop. onInitContext converts legacy
 * sync* connection keys into server.* and proxy.* keys. It then fills the context fields and the
 * proxy, SSL and database configs, copies the loaded properties into savedProperties and empties
 * editedProperties. save or the UP action call commitChanges to rebuild editedProperties,
 * hasConfigChanged to compare it with savedProperties, and doSave to validate and write
 * configFile.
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
import de.ixnovo.setup.SQLiteConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.swing.JOptionPane;

public class CtrlLaptopConfig extends B2SubCtrl {

    public CtrlLaptopConfig(){
        super(ContextLaptopConfig.class);
    }

    @Override
    public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) {
        ContextLaptopConfig context = (ContextLaptopConfig) newContext;
        String profile;
        // Alte Synchronisationseinstellungen in server.*-Eigenschaften umsetzen
        if ((profile = context.editedProperties.getProperty("spring.profiles.active")) == null) {
            String connection = context.editedProperties.getProperty("syncConnection");
            if ("IpLen10".equals(connection)) {
                // "host:port" is split on the first colon. A value without a colon leaves the port
                // unset, so the default below applies.
                String[] ipPort = context.editedProperties.getProperty("syncHost", "localhost:8443").split(":", 2);
                context.editedProperties.setProperty("server.address", ipPort[0]);
                if (ipPort.length == 2)
                    context.editedProperties.setProperty("server.port", ipPort[1]);
            } else if ("http".equals(connection) || "https".equals(connection)) {
                String[] servletUrl = context.editedProperties.getProperty("syncServletUrl", "http:").split(":", 2);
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
                context.editedProperties.setProperty("proxy.enabled", context.editedProperties.getProperty("proxy", "false"));
                context.editedProperties.setProperty("proxy.address", context.editedProperties.getProperty("proxyHost", ""));
                context.editedProperties.setProperty("proxy.port", context.editedProperties.getProperty("proxyPort", "3128"));
                // SSL is on only for https, which also makes 8443 the port default below when the
                // URL carried no port.
                context.editedProperties.setProperty("client.ssl.enabled", "https".equals(connection) ? "true" : "false");
            }
        }

        // Read from the global B2Parameter with default false, not from the file.
        context.isDbConfigVisible = B2Parameter.getInstance().get("dbConfigVisible", "false").equalsIgnoreCase("true");
        // Stays null when the file has no ResourceID, which commitChanges checks before writing
        // it.
        context.resourceID = context.editedProperties.getProperty("ResourceID");
        context.address = context.editedProperties.getProperty("server.address", "localhost");
        try {
            // The default port follows client.ssl.enabled (default true): 8443 with SSL, 8080
            // without. A non-numeric value becomes 0 and fails validate.
            context.port = Integer.valueOf(context.editedProperties.getProperty("server.port", context.editedProperties.getProperty("client.ssl.enabled", "true").equalsIgnoreCase("true") ? "8443" : "8080"));
        } catch (NumberFormatException e) {
            context.port = 0;
        }
        context.contextPath = context.editedProperties.getProperty("server.servlet.contextPath", "");

        // Anwendungsfenster
        context.windowTitle = context.editedProperties.getProperty("WindowTitle", "");
        context.hidePwds = B2Parameter.getInstance().get("hidePwds", "true").equalsIgnoreCase("true");
        context.isWindowTitleEnabled = !context.editedProperties.containsKey("WindowTitle_CUSTOM");

        // Proxy
        context.proxyConfig = new ProxyConfig();
        context.proxyConfig.init(context.editedProperties);

        // SSL
        context.sslConfig = new SSLConfig();
        context.sslConfig.init("client.ssl", context.editedProperties);

        // Datenbank
        context.dbConfigList = new ArrayList<>();
        context.dbConfigList.add(new DerbyDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbSchema", "Kai_dbUser", "Kai_dbPassword", "../database/Laptop"));
        // SQLite is offered in second place; Derby stays first and is the fallback when
        // Kai_dbClass matches no entry.
        context.dbConfigList.add(new SQLiteConfig("Kai_dbName", "Kai_dbClass", "Kai_dbSchema", "Kai_dbUser", "Kai_dbPassword", "../database/Laptop/laptop"));
        context.dbConfigList.add(new MySqlDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbUser", "Kai_dbPassword"));
        context.dbConfigList.add(new MariaDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbUser", "Kai_dbPassword"));
        context.dbConfigList.add(new MsSqlDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbUser", "Kai_dbPassword"));
        context.dbConfigList.add(new OracleDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbSchema", "Kai_dbUser", "Kai_dbPassword"));
        // Only the entry named by Kai_dbClass (default Derby) reads the file; the others start
        // from empty Properties and keep their own defaults.
        for (Config config : context.dbConfigList) {
            if (config.getName().equals(context.editedProperties.getProperty("Kai_dbClass", "Derby"))) {
                config.init(context.editedProperties);
                context.dbConfig = config;
            } else {
                config.init(new Properties());
            }
        }
        if (context.dbConfig == null) {
            context.dbConfig = context.dbConfigList.get(0);
        }

        // zum Vergleich merken
        context.savedProperties = new Properties();
        context.savedProperties.putAll(context.editedProperties);
        context.editedProperties.clear();
    }

    @Override
    public boolean beforeRemoveContext(B2DialogContext context) throws Throwable {

        // Only UP prompts: Cancel or closing keeps the context, No discards the edits, and Yes
        // saves and lets a validation error propagate.
        if (context.getAction().getActionCode().equals("UP")) {
            if (context instanceof ContextLaptopConfig) {
                ContextLaptopConfig contextLaptopConfig = (ContextLaptopConfig) context;

                commitChanges(contextLaptopConfig);

                if (hasConfigChanged(contextLaptopConfig)) {
                    int rc = JOptionPane.showConfirmDialog(
                            context.getWindow().getDesktopPane(),
                            "Sollen die Änderungen gespeichert werden?",
                            "Konfiguration speichern?",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE
                    );
                    if (rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION)
                        return false;
                    if (rc == JOptionPane.YES_OPTION)
                        doSave(contextLaptopConfig);
                }

            }
        }

        return true;
    }

    /**
     * Writes laptop, the server connection, SSL, proxy, window title and database into the emptied
     * editedProperties. There is no mode switch and no cleanUp call.
     */
    private void commitChanges(ContextLaptopConfig context) throws ServiceValidationException {

        context.editedProperties.setProperty("spring.profiles.active", "laptop");
        // ResourceID is only written if there is one in the file or one has been entered.
        if (context.resourceID != null)
            context.editedProperties.setProperty("ResourceID", context.resourceID);
        context.editedProperties.setProperty("server.address", context.address);
        context.editedProperties.setProperty("server.port", context.port.toString());
        context.editedProperties.setProperty("server.servlet.contextPath", Optional.ofNullable(context.contextPath).orElse("").trim());

        context.sslConfig.setValuesToProperties(context.editedProperties);
        context.proxyConfig.setValuesToProperties(context.editedProperties);
        context.editedProperties.setProperty("WindowTitle", context.windowTitle);
        context.dbConfig.setValuesToProperties(context.editedProperties);
    }

    /**
     * A change is any key in editedProperties that is absent from savedProperties or differs; keys
     * present only in savedProperties are not examined.
     */
    private boolean hasConfigChanged(ContextLaptopConfig context) {
        for (Map.Entry<Object, Object> entry : context.editedProperties.entrySet()) {
            String newValue = (String) entry.getValue();
            String oldValue = context.savedProperties.getProperty((String) entry.getKey());
            if (oldValue != null && oldValue.equals(newValue))
                continue;
            return true;
        }
        return false;
    }

    /**
     * Validation runs before anything is written, so a bad address, port, proxy or SSL setting
     * leaves configFile as it was.
     */
    private void doSave(ContextLaptopConfig context) throws Exception {
        validate(context);

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            Properties props = new Properties();
            props.putAll(context.editedProperties);
            // _CUSTOM keys are dropped from the written copy but stay in editedProperties.
            props.entrySet().removeIf(e -> e.getKey().toString().endsWith("_CUSTOM"));
            // The text is built in memory, then passed through B2Utils.cryptStream into
            // configFile, replacing its contents.
            props.store(bos, "");
            try (FileOutputStream fos = new FileOutputStream(context.configFile); ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray())) {
                B2Utils.cryptStream(bis, fos);
            }
        }

        // With savedProperties synced, a later check without further edits reports no change.
        context.savedProperties.clear();
        context.savedProperties.putAll(context.editedProperties);
    }

    private void validate(ContextLaptopConfig context) throws ServiceValidationException {
        if (context.address == null || context.address.trim().isEmpty())
            throw new ServiceValidationException("Server erforderlich.", "serverAddress");
        if (context.port == null || context.port == 0)
            throw new ServiceValidationException("Port erforderlich.", "serverPort");

        context.proxyConfig.validate();
        context.sslConfig.validate();
    }

    public void dbChanged(ContextLaptopConfig context) {
    }

    /**
     * Commits, writes only when something changed, then pops the context; a validation error stops
     * before popContext.
     */
    public void save(ContextLaptopConfig context) throws Exception {

        commitChanges(context);

        if (hasConfigChanged(context)) {
            doSave(context);
        }

        context.getWindow().popContext();
    }

    /**
     * When SSL is toggled, 8080 becomes 8443 with SSL on and 8443 becomes 8080 with it off. Any
     * other port, such as 9443, is left as entered.
     */
    public void sslChanged(ContextLaptopConfig context) {
        SSLConfig sslConfig = (SSLConfig) context.getAction().getActionObject();
        if (sslConfig.sslEnabled && context.port == 8080)
            context.port = 8443;
        else if (!sslConfig.sslEnabled && context.port == 8443)
            context.port = 8080;
    }

    /**
     * Asks for a .crt or .p12 file; a null result from cancelling keeps the previous storePath.
     */
    public void searchCertificate(ContextLaptopConfig context) {
        SSLConfig sslConfig = (SSLConfig) context.getAction().getActionObject();
        String fileName = FileDialog.execute(
                context.getWindow().getDesktopPane(),
                "CA-Zertifikat auswählen",
                "Auswählen",
                null,
                "|crt|p12|",
                0);
        if (fileName != null) {
            sslConfig.storePath = fileName;
        }
    }

}
