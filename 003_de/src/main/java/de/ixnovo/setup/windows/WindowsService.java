package de.ixnovo.setup.windows;

/**
 * Stand-in for the Windows service control of the setup tool (install, start, stop and remove
 * the server as a Windows service). The setup tool calls it only on Windows; on any other
 * system a service never exists and every change is refused.
 */
public final class WindowsService {

    private WindowsService() {
    }

    public static boolean serviceExists(String serviceName) {
        return false;
    }

    public static boolean isServiceRunning(String serviceName) {
        return false;
    }

    public static void installService(String serviceName, java.io.File startExeFile) throws Exception {
        throw new UnsupportedOperationException("Windows-Dienste sind auf " + System.getProperty("os.name") + " nicht verfügbar.");
    }

    public static void startService(String serviceName) {
        throw new UnsupportedOperationException("Windows-Dienste sind auf " + System.getProperty("os.name") + " nicht verfügbar.");
    }

    public static void stopService(String serviceName) {
        throw new UnsupportedOperationException("Windows-Dienste sind auf " + System.getProperty("os.name") + " nicht verfügbar.");
    }

    public static void removeService(String serviceName) {
        throw new UnsupportedOperationException("Windows-Dienste sind auf " + System.getProperty("os.name") + " nicht verfügbar.");
    }
}
