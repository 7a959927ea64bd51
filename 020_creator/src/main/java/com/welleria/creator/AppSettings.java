package com.welleria.creator;

/**
 * The app settings are the TokenStore; this adds the names its callers use for it.
 */
public class AppSettings extends TokenStore {
    public static final String MODELS_DIR = DeviceInfo.MODELS_DIR;
    public static final String STYLES_DIR = DeviceInfo.STYLES_DIR;

    public static AppSettings getSettings() {
        return DeviceInfo.getSettings();
    }

    public boolean isWelcomeShown() {
        return isWelcomeScreenShown();
    }

    public void setWelcomeShown(boolean welcomeShown) {
        setWelcomeScreenShown(welcomeShown);
    }
}
