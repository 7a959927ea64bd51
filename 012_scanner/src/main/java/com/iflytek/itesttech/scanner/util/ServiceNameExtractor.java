/*
 * Resolves a service name from spring.application.name in YAML config, falling back to a name
 * taken from the file system. extract reads the YAML from a jar, or through the given class
 * loader, and falls back to the jar file name and then to "unknown-service". extractFromSourceDir
 * looks for a resources directory near a source tree and falls back to the directory name. Both
 * paths try the same four file names in the same order, and the first non-empty string name wins.
 */
package com.iflytek.itesttech.scanner.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * Extracts the service name (spring.application.name) from bootstrap.yml or application.yml.
 */
public class ServiceNameExtractor {

    private static final Logger logger = LoggerFactory.getLogger(ServiceNameExtractor.class);

    /**
     * Extract service name from the target classpath.
     * Scans bootstrap.yml and application.yml for spring.application.name.
     * Falls back to the JAR filename if not found.
     */
    public static String extract(String input, ClassLoader classLoader) {
        File inputFile = new File(input);

        // Try to find spring.application.name in YAML files
        String serviceName = extractFromYaml(inputFile, classLoader);
        // Null here means that none of the four YAML names gave a non-empty string at
        // spring.application.name.
        if (serviceName != null) {
            return serviceName;
        }

        // Fallback: use JAR filename (without .jar extension)
        if (inputFile.isFile() && input.endsWith(".jar")) {
            String fileName = inputFile.getName();
            // For example, order-service.jar gives order-service.
            serviceName = fileName.replace(".jar", "");
            logger.info("Service name inferred from JAR filename: {}", serviceName);
            return serviceName;
        }

        logger.warn("Could not determine service name, using default: unknown-service");
        return "unknown-service";
    }

    /**
     * Search for bootstrap.yml / application.yml in the classpath and extract spring.application.name.
     */
    @SuppressWarnings("unchecked")
    private static String extractFromYaml(File inputFile, ClassLoader classLoader) {
        // The order sets precedence: bootstrap before application, and .yml before .yaml.
        String[] yamlNames = {"bootstrap.yml", "application.yml", "bootstrap.yaml", "application.yaml"};

        for (String yamlName : yamlNames) {
            try {
                Yaml yaml = new Yaml();
                Map<String, Object> config = null;

                // A jar is read directly and the class loader is not used; the BOOT-INF/classes
                // copy of a file is preferred over one at the jar root.
                if (inputFile.isFile() && inputFile.getName().endsWith(".jar")) {
                    // Extract from fat jar; parse while the jar is still open
                    try (JarFile jar = new JarFile(inputFile)) {
                        JarEntry entry = jar.getJarEntry("BOOT-INF/classes/" + yamlName);
                        if (entry == null) {
                            entry = jar.getJarEntry(yamlName);
                        }
                        if (entry != null) {
                            config = yaml.load(jar.getInputStream(entry));
                        }
                    }
                } else {
                    // Directory or loaded from classpath
                    InputStream ymlStream = classLoader.getResourceAsStream(yamlName);
                    // A resource missing from the classpath moves on to the next name.
                    if (ymlStream == null) continue;
                    try (InputStream is = ymlStream) {
                        config = yaml.load(is);
                    }
                }

                // An empty YAML document loads as null, so that file is skipped.
                if (config == null) continue;

                Object spring = config.get("spring");
                // Each level is type-checked, so any other shape of the spring or application key
                // falls through to the next file name.
                if (spring instanceof Map) {
                    Object app = ((Map<String, Object>) spring).get("application");
                    if (app instanceof Map) {
                        Object name = ((Map<String, Object>) app).get("name");
                        if (name instanceof String && !((String) name).isEmpty()) {
                            logger.info("Service name extracted from {}: {}", yamlName, name);
                            return (String) name;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure here skips only this file name: a read error, malformed YAML, or a
                // top-level value that is not a mapping (which fails the cast to Map).
                logger.debug("Failed to read service name from {}: {}", yamlName, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Extract service name from source directory.
     * Looks for bootstrap.yml / application.yml in src/main/resources.
     */
    public static String extractFromSourceDir(String sourceDir) {
        File srcRoot = new File(sourceDir);

        // Find src/main/resources in this directory or its ancestors

        File current = srcRoot;
        // For /a/b/c the loop checks /a/b/c, /a/b and /a, then stops, so the root is never
        // checked. A relative single name such as "src" is checked once, because its parent is
        // null.
        while (current != null) {
            File resourcesDir = new File(current, "src/main/resources");
            if (resourcesDir.isDirectory()) {
                String name = extractFromResourcesDir(resourcesDir);
                // If a resources directory has no usable name, the search keeps going to the
                // parent.
                if (name != null) return name;
            }
            current = current.getParentFile();
            // Stop before reaching the filesystem root
            if (current != null && current.getParentFile() == null) break;
        }

        // Fallback: try a "resources" directory next to sourceDir
        File resourcesDir = new File(srcRoot.getParentFile(), "resources");
        if (resourcesDir.isDirectory()) {
            String name = extractFromResourcesDir(resourcesDir);
            if (name != null) return name;
        }

        // Default: use directory name
        String dirName = srcRoot.getName();
        logger.info("Service name inferred from directory name: {}", dirName);
        return dirName;
    }

    /**
     * Reads plain YAML files under resourcesDir using the same name order and key path as
     * extractFromYaml, and returns null when none of them gives a non-empty name.
     */
    private static String extractFromResourcesDir(File resourcesDir) {
        String[] yamlNames = {"bootstrap.yml", "application.yml", "bootstrap.yaml", "application.yaml"};
        for (String yamlName : yamlNames) {
            File ymlFile = new File(resourcesDir, yamlName);
            if (ymlFile.isFile()) {
                try (InputStream is = new FileInputStream(ymlFile)) {
                    Yaml yaml = new Yaml();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> config = yaml.load(is);
                    // The try-with-resources still closes the stream before the loop moves on to
                    // the next name.
                    if (config == null) continue;
                    Object spring = config.get("spring");
                    if (spring instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Object app = ((Map<String, Object>) spring).get("application");
                        if (app instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Object name = ((Map<String, Object>) app).get("name");
                            if (name instanceof String && !((String) name).isEmpty()) {
                                logger.info("Service name extracted from {}: {}", yamlName, name);
                                return (String) name;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure to parse is logged only at debug level, and the next file name is
                    // tried.
                    logger.debug("Failed to read service name from {}: {}", ymlFile, e.getMessage());
                }
            }
        }
        return null;
    }
}
