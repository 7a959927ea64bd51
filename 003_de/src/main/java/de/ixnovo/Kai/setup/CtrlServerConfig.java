/*
 * Drives a Swing setup dialog that edits the server's configuration properties and can install,
 * remove, start and stop a Windows service for the server. onInitContext loads the properties into
 * the context, builds the database choices and the sub-configurations, then copies everything into
 * savedProperties and empties editedProperties. The actions then call commitChanges to write the
 * UI values back into editedProperties, compare them with hasConfigChanged, and persist them with
 * doSave as an encrypted properties file. A second context for the service name receives the same
 * editedProperties object and the current name from the server context, and its name is copied
 * back on the "!uebernehmen" operation.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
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
import de.ixnovo.setup.windows.WindowsService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.swing.JOptionPane;

public class CtrlServerConfig extends B2SubCtrl {

	public CtrlServerConfig() {
        // Passes the two context classes this controller works with; onInitContext and
        // onUpdateContext branch on exactly these two types.
        super(ContextServerConfig.class, ContextServiceName.class);
    }

    @Override
    public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) {
        if (newContext instanceof ContextServerConfig) {
            ContextServerConfig context = (ContextServerConfig) newContext;

            // A missing profile triggers a one-time conversion: any InPort value is copied to
            // server.port before the profile is set, so the port read below picks it up.
            String profile = context.editedProperties.getProperty("spring.profiles.active");
            if (profile == null) {
                if (context.editedProperties.containsKey("InPort")) {
                    context.editedProperties.setProperty("server.port", context.editedProperties.getProperty("InPort"));
                }
                context.editedProperties.setProperty("spring.profiles.active", "server");
            }

            // datenbank
            context.dbConfigList = new ArrayList<>();
            // All five candidates share the same property keys, so only the selected one writes
            // its values back. The list order matters because index 0 (Derby) is the fallback when
            // no name matches.
            context.dbConfigList.add(new DerbyDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbSchema", "Kai_dbUser", "Kai_dbPassword", "../database/Kai"));
            context.dbConfigList.add(new MySqlDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbUser", "Kai_dbPassword"));
            context.dbConfigList.add(new MariaDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbUser", "Kai_dbPassword"));
            context.dbConfigList.add(new MsSqlDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbUser", "Kai_dbPassword"));
            context.dbConfigList.add(new OracleDBConfig("Kai_dbName", "Kai_dbClass", "Kai_dbSchema", "Kai_dbUser", "Kai_dbPassword"));

            context.contextPath = context.editedProperties.getProperty("server.servlet.contextPath", "");
            // The default 8443 applies only when the key is absent; a non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            context.port = Integer.valueOf(context.editedProperties.getProperty("server.port", "8443"));
            context.windowTitle = context.editedProperties.getProperty("WindowTitle", "");
            context.closeOnVersionMismatch = context.editedProperties.getProperty("CloseOnVersionMismatch", "true").equalsIgnoreCase("true");
            context.hidePwds = B2Parameter.getInstance().get("hidePwds", "true").equalsIgnoreCase("true");
            context.serviceName = context.editedProperties.getProperty("ServiceName", "KaiService");
            // The title field is editable only when no WindowTitle_CUSTOM key exists; keys ending
            // in _CUSTOM are never written to the file by doSave.
            context.isWindowTitleEnabled = !context.editedProperties.containsKey("WindowTitle_CUSTOM");

            // prüfen ob dienst installiert ist
            try {
                // Service management is offered only on Windows and only when the start executable
                // exists; otherwise both flags are false. If the check throws, the exception is
                // logged and the flags keep their previous values.
                if (System.getProperty("os.name").toUpperCase().startsWith("WIN") && context.startExeFile != null && context.startExeFile.exists()) {
                    context.isDienst = WindowsService.serviceExists(context.serviceName);
                    context.isWin32 = true;
                } else {
                    context.isDienst = false;
                    context.isWin32 = false;
                    B2Protocol.getInstance().warning("Dienstekonfiguration unter " + System.getProperty("os.name") + " nicht verfügbar.");
                }
            } catch (Exception e) {
                B2Protocol.getInstance().error(e);
            }

            for (Config config : context.dbConfigList) {
                // The config whose getName() equals Kai_dbClass (default "Derby") is loaded from
                // the real properties. All others get an empty Properties, so switching databases
                // in the UI starts from their own defaults.
                if (config.getName().equals(context.editedProperties.getProperty("Kai_dbClass", "Derby"))) {
                    config.init(context.editedProperties);
                    context.dbConfig = config;
                } else {
                    config.init(new Properties());
                }
            }
            // If Kai_dbClass names no known database, the Derby entry is used, but it was
            // initialised from empty properties in the loop above.
            if (context.dbConfig == null)
                context.dbConfig = context.dbConfigList.get(0);

            // jetzt die anderen Konfigurationen
            context.sslConfig = new SSLConfig();
            // The same SSLConfig class serves both the server and the LDAP connection; sslChanged
            // tells the two apart by the prefix given here.
            context.sslConfig.init("server.ssl", context.editedProperties);

            context.webClientConfig = new WebClientConfig();
            context.webClientConfig.init(context.editedProperties);

            context.ssoConfig = new SSOConfig();
            context.ssoConfig.init(context.editedProperties);

           context.ssoSslConfig = new SSLConfig();
            context.ssoSslConfig.init("ldap.ssl", context.editedProperties);

            context.pwdConfig = new PwdConfig();
            context.pwdConfig.init(context.editedProperties);

            context.fotoConfig = new FotoConfig();
            context.fotoConfig.init(context.editedProperties);

            context.kaiConfig = new KaiConfig();
            context.kaiConfig.init(context.editedProperties);

            // alle properties in saved kopieren
            context.savedProperties = new Properties();
            // Snapshot of the loaded values, used later by hasConfigChanged and refreshed by
            // doSave.
            context.savedProperties.putAll(context.editedProperties);
            // From here on editedProperties holds only what commitChanges writes, so doSave
            // persists only those keys.
            context.editedProperties.clear();
        } else if (newContext instanceof ContextServiceName && oldContext instanceof ContextServerConfig) {
            ((ContextServerConfig) oldContext).editedProperties.putIfAbsent("ServiceName", ((ContextServerConfig) oldContext).serviceName);
            ((ContextServiceName) newContext).editedProperties = ((ContextServerConfig) oldContext).editedProperties;
            ((ContextServiceName) newContext).serviceName = ((ContextServerConfig) oldContext).serviceName;
        }
    }

    @Override
    public void onUpdateContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws ServiceValidationException {
        if (newContext instanceof ContextServerConfig && oldContext instanceof ContextServiceName) {
            // Only the "!uebernehmen" operation copies the new name back and commits; leaving the
            // name dialog any other way leaves serviceName unchanged.
            if (opecod.equals("!uebernehmen")) {
                ((ContextServerConfig) newContext).serviceName = ((ContextServiceName) oldContext).serviceName;
                commitChanges((ContextServerConfig) newContext);
            }
        }
    }

    @Override
    public boolean beforeRemoveContext(B2DialogContext context) throws Throwable {
        // Only the "UP" action on the server context commits and asks about saving; every other
        // removal passes straight through with true.
        if (context.getAction().getActionCode().equals("UP") && context instanceof ContextServerConfig) {
            ContextServerConfig contextServerConfig = (ContextServerConfig)context;
            // konfiguration merken
            commitChanges(contextServerConfig);
            // haben sich Daten geändert
            if (hasConfigChanged(contextServerConfig)) {
                // Cancel or closing the dialog returns false so the context stays open; No closes
                // it without saving; Yes saves first, and a failed validation throws out of this
                // method.
                int rc = JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Sollen die Änderungen gespeichert werden?", "Konfiguration speichern?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                // abbrechen
                if (rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION) {
                    return false;
                // JA
                } else if (rc == JOptionPane.YES_OPTION) {
                    // speichern
                    doSave(contextServerConfig);
                }
            }
        }
        return true;
    }

    /**
     * Dienst starten
     *
     * @param context
     */
    private void doDienstStarten(ContextServerConfig context) {
        // The progress bar is given this controller, the method name "dienstStartenThread" as a
        // string and the service name as params[0], so renaming that method breaks the call. The
        // outcome is read from getLastException right after start().
        B2ProgressBar pb = new B2ProgressBar("Dienst starten", this, "dienstStartenThread", new Object[]{context.serviceName});
        pb.start();
        if (pb.getLastException() != null) {
            context.getWindow().setStatusText("Dienst kann nicht gestartet werden. Grund: " + pb.getLastException().getMessage());
        } else {
            context.getWindow().setStatusText("Dienst gestartet.");
        }
    }

    /**
     * Dienst beenden
     *
     * @param context
     */
    private void doDienstBeenden(ContextServerConfig context) {
        // Same pattern as doDienstStarten, using dienstBeendenThread.
        B2ProgressBar pb = new B2ProgressBar("Dienst beenden", this, "dienstBeendenThread", new Object[]{context.serviceName});
        pb.start();
        if (pb.getLastException() != null) {
            context.getWindow().setStatusText("Dienst kann nicht beendet werden. Grund: " + pb.getLastException().getMessage());
        } else {
            context.getWindow().setStatusText("Dienst beendet.");
        }
    }

    /**
     * Konfiguration speichern
     *
     * @param context
     */
    private void doSave(ContextServerConfig context) throws Exception {
        // Validation runs first so that a ServiceValidationException is thrown before the
        // configuration file is touched.
        validate(context);
        // The properties are serialized into memory first, because the file receives only the
        // output of B2Utils.cryptStream and never plain text.
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            Properties props = new Properties();
            props.putAll(context.editedProperties);
            // The _CUSTOM keys are removed only from this copy; editedProperties keeps them.
            props.entrySet().removeIf(e -> e.getKey().toString().endsWith("_CUSTOM"));
            props.store(bos, "");
            try (FileOutputStream fos = new FileOutputStream(context.configFile); ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray())) {
                B2Utils.cryptStream(bis, fos);
            }
        }
        // After a successful write the snapshot matches editedProperties, so an immediate
        // hasConfigChanged returns false.
        context.savedProperties.clear();
        context.savedProperties.putAll(context.editedProperties);
    }

    /**
     * UI-Eingaben prüfen
     *
     * @param context
     * @throws ServiceValidationException
     */
    private void validate(ContextServerConfig context) throws ServiceValidationException {
        context.sslConfig.validate();
        context.webClientConfig.validate();
        context.ssoConfig.validate();
        context.ssoSslConfig.validate();
        context.kaiConfig.validate();
    }

    /**
     * Benutzereingaben in editedProperties eintragen
     *
     * @param context
     * @throws ServiceValidationException
     */
    private void commitChanges(ContextServerConfig context) throws ServiceValidationException {
        // datenbank
        context.dbConfig.setValuesToProperties(context.editedProperties);
        // ssl
        context.sslConfig.setValuesToProperties(context.editedProperties);
        // webclient
        context.webClientConfig.setValuesToProperties(context.editedProperties);
        // sso
        context.ssoConfig.setValuesToProperties(context.editedProperties);
        // LDAP SSL values are written only when both SSO and LDAP are enabled; in every other case
        // the properties are handed to cleanUp instead.
        if (context.ssoConfig.ssoEnabled && context.ssoConfig.ldapEnabled) {
            context.ssoSslConfig.setValuesToProperties(context.editedProperties);
        } else {
            context.ssoSslConfig.cleanUp(context.editedProperties);
        }
        // pwd
        context.pwdConfig.setValuesToProperties(context.editedProperties);
        // foto
        context.fotoConfig.setValuesToProperties(context.editedProperties);
        // kai
        context.kaiConfig.setValuesToProperties(context.editedProperties);

        // These fields live directly on the context and are written after the sub-configurations,
        // so they win over any value those set under the same keys.
        context.editedProperties.setProperty("server.port", "" + context.port);
        // A null context path is stored as an empty string; surrounding blanks are trimmed, e.g. "
        // /kai " becomes "/kai".
        context.editedProperties.setProperty("server.servlet.contextPath", Optional.ofNullable(context.contextPath).orElse("").trim());
        context.editedProperties.setProperty("CloseOnVersionMismatch", Boolean.toString(context.closeOnVersionMismatch));
        // Properties rejects null values, so windowTitle must not be null; onInitContext defaults
        // it to "".
        context.editedProperties.setProperty("WindowTitle", context.windowTitle);
        context.editedProperties.setProperty("ServiceName", context.serviceName);
        // Forcing the profile keeps the InPort conversion in onInitContext from running again when
        // the saved file is reloaded.
        context.editedProperties.setProperty("spring.profiles.active", "server");
    }

    /**
     * Haben sich die Konfigurationsdaten geändert.
     *
     * @param context
     * @return ja, wenn sich aktuelle Werte und gespeicherte Werte unterscheiden.
     */
    private boolean hasConfigChanged(ContextServerConfig context) {
        // Only keys present in editedProperties are checked. For example, saved server.port "8443"
        // and edited "8080" returns true, and a key missing from the snapshot also counts as a
        // change. A key that exists only in savedProperties is not detected.
        for(Map.Entry<Object, Object> property : context.editedProperties.entrySet()) {
            // Values are cast to String, so a non-String value in the properties would throw
            // ClassCastException.
            String newValue = (String) property.getValue();
            String oldValue = context.savedProperties.getProperty((String) property.getKey());
            if (oldValue == null || !oldValue.equals(newValue))
                return true;
        }
        return false;
    }

    // --------------------------------------------------------------------
    // actions
    // --------------------------------------------------------------------
    public void dbChanged(ContextServerConfig context) {
    }

    public void dienstInstallOrRemove(ContextServerConfig context) throws Exception {
        // isDienst holds the state the user has just chosen: true means install, false means
        // remove. On failure each branch sets the flag back to the opposite value so the UI
        // matches the real state.
        if (context.isDienst) {
            commitChanges(context);
            if (hasConfigChanged(context)) {
                int rc = JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Damit der Dienst mit den aktuellen Änderungen installiert wird,\n" +
                        "müssen die Änderungen abgespeichert werden.\n\n" +
                        "Sollen die Änderungen jetzt abgespeichert werden?", "Dienst installieren", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                // Any answer but Yes, including No, cancels the installation and clears the flag,
                // so the service is never installed with unsaved settings.
                if (rc != JOptionPane.YES_OPTION) {
                    context.isDienst = false;
                    return;
                } else {
                    doSave(context);
                }
            }

            try {
                WindowsService.installService(context.serviceName, context.startExeFile);
                context.getWindow().setStatusText("Dienst installiert");
            } catch (Exception e) {
                context.isDienst = false;
                context.getWindow().setStatusText("Dienst nicht installiert. Grund: " + e.getMessage());
            }
        } else {
            try {
                // A running service is stopped first, then removed.
                if (WindowsService.isServiceRunning(context.serviceName)) {
                    doDienstBeenden(context);
                }
                WindowsService.removeService(context.serviceName);
                context.getWindow().setStatusText("Dienst entfernt.");
            } catch (Exception e) {
                context.isDienst = true;
                context.getWindow().setStatusText("Dienst kann nicht entfernt werden. Grund: " + e.getMessage());
            }
        }
    }

    /**
     * Windows Dienst starten
     *
     * @throws Exception
     */
    public void dienstStarten(ContextServerConfig context) throws Exception {
        // konfiguration merken
        commitChanges(context);
        // Saving is required before starting; No or Cancel aborts the start entirely.
        if (hasConfigChanged(context)) {
            int rc = JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Damit der Dienst mit den aktuellen Änderungen ausgeführt wird,\n" +
                    "müssen die Änderungen abgespeichert werden.\n\n" +
                    "Sollen die Änderungen jetzt abgespeichert werden?", "Dienst starten", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            // NEIN
            if (rc != JOptionPane.YES_OPTION) {
                return;
            }
            doSave(context);
        }
        doDienstStarten(context);
    }

    public void dienstBeenden(ContextServerConfig context) {
        doDienstBeenden(context);
    }

    /**
     * Konfiguration abspeichern
     */
    public void save(ContextServerConfig context) throws Exception {
        commitChanges(context);
        if (hasConfigChanged(context)) {
            doSave(context);
            // The restart prompt appears only when an installed service is currently running. Yes
            // stops and restarts it, and the dialog stays open because dienstStarten finds no
            // further change. No closes the dialog. Cancel keeps it open with the changes already
            // saved.
            if (context.isDienst && isDienstBeendenEnabled(context)) {
                int rc = JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
                        "Damit die Änderungen an der Konfiguration wirksam werden,\n" +
                                "muss der Dienst neu gestartet werden.\n\n" +
                                "Soll der Dienst jetzt neu gestartet werden?", "Dienst neu starten",
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                if (rc == JOptionPane.YES_OPTION) {
                    dienstBeenden(context);
                    dienstStarten(context);
                } else if (rc == JOptionPane.NO_OPTION) {
                    context.getWindow().popContext();
                }
            } else
                context.getWindow().popContext();
        } else {
            // Nothing changed, so the dialog closes without writing the file.
            context.getWindow().popContext();
        }
    }

    public void changeServiceName(ContextServerConfig context) {
        // The new context is filled by the second branch of onInitContext with this context's
        // editedProperties and service name.
        context.getWindow().pushContext(new ContextServiceName());
    }

    public void uebernehmen(ContextServiceName context) {
        // passt der Servicename
        if (!context.editedProperties.getProperty("ServiceName", "").equals(context.serviceName)) {
            // The existence check is made only when the name differs from the stored ServiceName.
            // An existing service with that name shows an error and keeps the name dialog open.
            if (WindowsService.serviceExists(context.serviceName)) {
                JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(), "Dienst mit Namen \"" + context.serviceName + "\" existiert bereits.", "Dienst-Name ändern", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        context.getWindow().popContext();
    }

    public void sslChanged(ContextServerConfig context) {
        SSLConfig sslConfig = (SSLConfig) context.getAction().getActionObject();
        if (sslConfig.prefix.equals("ldap.ssl")) {
            SSOConfig ssoConfig = context.ssoConfig;
            // Toggles only between the standard LDAP ports. For example, enabling SSL with port
            // 389 sets 636 and disabling it with 636 sets 389, while a custom port such as 10389
            // stays as it is.
            if (sslConfig.sslEnabled && ssoConfig.ldapPort == 389)
                ssoConfig.ldapPort = 636;
            else if (!sslConfig.sslEnabled && ssoConfig.ldapPort == 636)
                ssoConfig.ldapPort = 389;
        } else {
            // Same toggle for the server port between 8080 and 8443; any other port is kept.
            if (sslConfig.sslEnabled && context.port == 8080)
                context.port = 8443;
            else if (!sslConfig.sslEnabled && context.port == 8443)
                context.port = 8080;
        }
    }

    public void searchCertificate(ContextServerConfig context) {
        SSLConfig sslConfig = (SSLConfig) context.getAction().getActionObject();
        // configType "key" selects the keystore title; any other value asks for a CA certificate.
        String title = sslConfig.configType.equals("key") ? "KeyStore auswählen" : "CA-Zertifikat auswählen";
        // Only .crt and .p12 files are offered. A null result, i.e. a cancelled dialog, leaves the
        // stored path unchanged.
        String fileName = FileDialog.execute(context.getWindow().getDesktopPane(), title, "Auswählen", null, "|crt|p12|", 0);
        if (fileName != null) {
            sslConfig.storePath = fileName;
        }
    }


    // --------------------------------------------------------------------
    // Aussenlinks
    // --------------------------------------------------------------------
    public boolean isDienstStartenEnabled(ContextServerConfig context) {
        // Queries the live service state on every call, so the result follows external starts and
        // stops.
        return context.isDienst && !WindowsService.isServiceRunning(context.serviceName);
    }

    public boolean isDienstBeendenEnabled(ContextServerConfig context) {
        return context.isDienst && WindowsService.isServiceRunning(context.serviceName);
    }

    // --------------------------------------------------------------------
    // Threads
    // --------------------------------------------------------------------
    public void dienstStartenThread(B2ProgressBar sender, Object[] params) {
        // params[0] is the service name packed by doDienstStarten; an exception thrown here is
        // what doDienstStarten reads back from getLastException.
        String serviceName = (String) params[0];
        WindowsService.startService(serviceName);
    }

    public void dienstBeendenThread(B2ProgressBar sender, Object[] params) {
        // params[0] is the service name packed by doDienstBeenden.
        String serviceName = (String) params[0];
        WindowsService.stopService(serviceName);
    }

}
