/*
 * Collects host facts once through OSHI and exposes them through one instance built when the class
 * loads: OS family, total RAM, logical CPU count, a device id derived from hardware, and a
 * pass/fail hardware check. The constructor hashes several hardware identifiers into the id and
 * creates the AppSettings that getSettings returns. Every caller of getSettings therefore works on
 * that same settings object. Static path constants give the per-user app data locations.
 */
package com.welleria.creator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.ComputerSystem;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;

public class DeviceInfo {


    private static final Logger logger = LoggerFactory.getLogger(DeviceInfo.class);
    
    /**
     * Base folder under the user's home. MODELS_DIR and STYLES_DIR are built from it, and the
     * constructor measures free disk space on it.
     */
    private static final String appDataDir = System.getProperty("user.home") + File.separator +
            ".deepartcreator" + File.separator + "assets" + File.separator;
    public final static String MODELS_DIR = appDataDir + "models" + File.separator;
    public final static String DEBUG_LOG_PATH = System.getProperty("user.home") + File.separator + ".deepartcreator" + File.separator +  "debug.log";
    public final static String STYLES_DIR = appDataDir + "styles" + File.separator;
    /**
     * 8 GiB and 15 GiB as byte counts; the long suffixes keep the multiplications out of int
     * overflow.
     */
    public static final long MIN_RAM_BYTES = 8L * 1024L * 1024L * 1024L;
    public static final long MIN_FREE_DISK_BYTES = 15L * 1024L * 1024L * 1024L;

    public final boolean meetsRequirements;
    /**
     * Static fields initialise in declaration order, so this must stay below logger and
     * appDataDir, which the constructor reads; placed above them, the constructor would see null.
     */
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public final String deviceId;
    public final String osFamily;
    public final long totalMemory;
    public final int processorCount;

    private final HardwareAbstractionLayer hardware;

    private final AppSettings settings;

    @Getter
    @Setter
    private int cachedValue;


    public DeviceInfo() {
        SystemInfo si = new SystemInfo();
        OperatingSystem os = si.getOperatingSystem();
        this.osFamily = os.getFamily();
        this.hardware = si.getHardware();
        this.totalMemory = hardware.getMemory().getTotal();

        CentralProcessor cpu = hardware.getProcessor();
        ComputerSystem cs = hardware.getComputerSystem();

        String manufacturer = os.getManufacturer();
        String serialNumber = cs.getSerialNumber();
        String uuid = cs.getBaseboard().getSerialNumber();
        String computerSystemUUID = cs.getHardwareUUID();
        String processorIdentifier = cpu.getProcessorIdentifier().getIdentifier();
        this.processorCount = cpu.getLogicalProcessorCount();
        // Zero-padded three-digit hex, e.g. 8 logical processors give "008" and 16 give "010".
        String processorCountAsHex = String.format("%03x", processorCount);

        String[] params = new String[]{manufacturer, serialNumber, uuid, computerSystemUUID, processorIdentifier, processorCountAsHex};
        String deviceId = null;
        try {
            // The parts are fed in one after another with no separator, and the 32-byte SHA-256
            // result becomes a 64-character lower-case hex id.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (String param : params) {
                digest.update(param.getBytes(StandardCharsets.UTF_8));
            }
            byte[] bytes = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : bytes) {
                String hex = String.format("%02x", b);
                hexString.append(hex);
            }

            deviceId = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            logger.error("no SHA-256 Algorithm found!", e);
            deviceId = "ERROR";
        }
        this.deviceId = deviceId;

        // Both comparisons are strict, so a machine with exactly 8 GiB of RAM does not pass.
        // File.getUsableSpace returns 0 for a path that does not exist, which fails the disk part.
        meetsRequirements = new File(appDataDir).getUsableSpace() > MIN_FREE_DISK_BYTES && totalMemory > MIN_RAM_BYTES;

        this.settings = new AppSettings();
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public static AppSettings getSettings() {
        return INSTANCE.settings;
    }

    /**
     * Queried live on each call, unlike totalMemory, which is read once in the constructor.
     */
    public long getAvailableMemory() {
        return hardware.getMemory().getAvailable();
    }


}
