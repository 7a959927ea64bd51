package de.ixnovo.Kai.client;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.pojo.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * What the client remembers per user between runs (e.g. the last directory of each file dialog):
 * values by user, kind and dialog class, kept in a properties file (the connection setting
 * SettingsFile, default ../ini/Settings.properties).
 */
public class Settings {
    private static final Settings INSTANCE = new Settings();

    private final Properties values = new Properties();
    private File file = new File("../ini/Settings.properties");
    private boolean loaded;

    public static Settings getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the connection properties as the program's parameters (B2Parameter; the services'
     * context reads Connection and the Kai_* settings there) and reads the settings file they name.
     */
    public synchronized void loadSettings(Properties connectionProperties) {
        for (String key : connectionProperties.stringPropertyNames())
            B2Parameter.getInstance().setProperty(key, connectionProperties.getProperty(key));
        file = new File(connectionProperties.getProperty("SettingsFile", file.getPath()));
        load();
    }

    private void load() {
        loaded = true;
        values.clear();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                B2Protocol.getInstance().error(e);
            }
        }
    }

    private static String key(User user, String kind, String className) {
        return (user == null ? "" : user.getUserid()) + "." + kind + "." + className;
    }

    /** The value, null if none was set. */
    public synchronized String get(User user, String kind, String className) {
        if (!loaded) load();
        return values.getProperty(key(user, kind, className));
    }

    /** Sets the value and writes the settings file. */
    public synchronized void set(User user, String kind, String className, String value) {
        if (!loaded) load();
        if (value == null) values.remove(key(user, kind, className));
        else values.setProperty(key(user, kind, className), value);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, "Kai client settings");
        } catch (IOException e) {
            B2Protocol.getInstance().error(e);
        }
    }
}
