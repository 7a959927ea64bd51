package com.iflytek.itesttech.scanner.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a ClassLoader from either:
 * - A .jar file (fat jar / Spring Boot jar) → extracts BOOT-INF/classes and nested lib JARs
 * - A directory → uses the directory as classpath
 */
public class ClassLoaderBuilder {

    private static final Logger logger = LoggerFactory.getLogger(ClassLoaderBuilder.class);

    /**
     * Build a ClassLoader from the input path.
     * @param input .jar file path or directory path
     * @param libs optional directory containing dependency JARs (only used in directory mode)
     * @return URLClassLoader with all relevant URLs
     */
    public static ClassLoader build(String input, String libs) throws IOException {
        File inputFile = new File(input);
        List<URL> urls = new ArrayList<>();

        // Only a regular file whose path ends in ".jar" counts as a jar; a directory named "x.jar"
        // falls through to directory mode, and a missing path throws.
        if (inputFile.isFile() && input.endsWith(".jar")) {
            // Mode 1: Fat jar — extract BOOT-INF/classes
            urls.addAll(extractFromFatJar(inputFile));
        } else if (inputFile.isDirectory()) {
            // Mode 2: Directory — use as classpath
            urls.add(inputFile.toURI().toURL());
            // libs is ignored in jar mode; nested BOOT-INF/lib jars are used there instead.
            if (libs != null) {
                urls.addAll(collectLibJars(new File(libs)));
            }
        } else {
            throw new IllegalArgumentException("Input must be a .jar file or a directory: " + input);
        }

        logger.info("ClassLoader built with {} URLs", urls.size());
        // The parent is this class's own loader, so the scanner's classes are found through the
        // parent before the target's copies.
        return new URLClassLoader(urls.toArray(new URL[0]),
                ClassLoaderBuilder.class.getClassLoader());
    }

    /**
     * Extract Spring Boot fat JAR: BOOT-INF/classes/ contents and BOOT-INF/lib/ JARs.
     * For Spring Boot jars, writes these to a temp directory and returns their URLs.
     */
    private static List<URL> extractFromFatJar(File jarFile) throws IOException {
        List<URL> urls = new ArrayList<>();
        // The fat jar itself always comes first, so a plain (non Spring Boot) jar still yields a
        // usable one-URL classpath.
        urls.add(jarFile.toURI().toURL()); // Add the fat jar itself

        try (JarFile jar = new JarFile(jarFile)) {
            // Check if it's a Spring Boot fat jar
            boolean isSpringBoot = false;
            List<String> nestedJars = new ArrayList<>();

            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();

                // Only the exact directory entry marks a Spring Boot jar; an archive that lists
                // classes under BOOT-INF/classes/ without that directory entry is treated as a
                // plain jar.
                if (name.equals("BOOT-INF/classes/")) {
                    isSpringBoot = true;
                }

                if (name.startsWith("BOOT-INF/lib/") && name.endsWith(".jar")) {
                    nestedJars.add(name);
                }
            }

            if (isSpringBoot) {
                logger.info("Detected Spring Boot fat JAR, extracting {} nested JARs to temp directory...", nestedJars.size());

                // Extract BOOT-INF/classes and BOOT-INF/lib to temp
                urls.addAll(extractNestedJarsToTemp(jarFile, nestedJars));
            }
        }
        return urls;
    }

    /**
     * Extract BOOT-INF/classes and BOOT-INF/lib JARs to a temporary directory.
     */
    private static List<URL> extractNestedJarsToTemp(File fatJar, List<String> nestedJarPaths) throws IOException {
        List<URL> urls = new ArrayList<>();
        // The millisecond suffix keeps runs apart, e.g. api-scanner-1700000000000; two builds in
        // the same millisecond share the directory.
        File tempDir = new File(System.getProperty("java.io.tmpdir"), "api-scanner-" + System.currentTimeMillis());
        tempDir.mkdirs();
        // deleteOnExit removes in reverse registration order, so the files and package
        // directories registered later are deleted before this directory.
        tempDir.deleteOnExit();

        // Extract BOOT-INF/classes
        File classesDir = new File(tempDir, "classes");
        classesDir.mkdirs();
        classesDir.deleteOnExit();

        // The trailing separator stops a sibling such as "classes2" from passing the prefix check
        // below.
        String classesBase = classesDir.getCanonicalPath() + File.separator;

        try (JarFile jar = new JarFile(fatJar)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();

                if (name.startsWith("BOOT-INF/classes/") && !entry.isDirectory()) {
                    String relativePath = name.substring("BOOT-INF/classes/".length());
                    File targetFile = new File(classesDir, relativePath);
                    // Canonical paths resolve ".." segments, so an entry like
                    // BOOT-INF/classes/../../x is skipped instead of written outside classesDir.
                    if (!targetFile.getCanonicalPath().startsWith(classesBase)) {
                        logger.warn("Skipping jar entry outside of classes directory: {}", name);
                        continue;
                    }
                    targetFile.getParentFile().mkdirs();
                    registerDirsForDeletion(classesDir, targetFile.getParentFile());

                    try (InputStream in = jar.getInputStream(entry);
                         FileOutputStream out = new FileOutputStream(targetFile)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                    targetFile.deleteOnExit();
                }
            }
        }
        urls.add(classesDir.toURI().toURL());
        logger.info("Extracted BOOT-INF/classes to {}", classesDir.getAbsolutePath());

        // Extract BOOT-INF/lib JARs
        File libDir = new File(tempDir, "lib");
        libDir.mkdirs();
        libDir.deleteOnExit();

        try (JarFile jar = new JarFile(fatJar)) {
            for (String nestedJarPath : nestedJarPaths) {
                JarEntry entry = jar.getJarEntry(nestedJarPath);
                if (entry == null) continue;

                // Only the base name is kept, so two nested jars with the same file name in
                // different subfolders overwrite each other and give duplicate URLs.
                String jarName = new File(nestedJarPath).getName();
                File targetJar = new File(libDir, jarName);

                try (InputStream in = jar.getInputStream(entry);
                     FileOutputStream out = new FileOutputStream(targetJar)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
                targetJar.deleteOnExit();
                urls.add(targetJar.toURI().toURL());
            }
        }
        // The count is of requested paths, not of jars actually written; entries missing at lookup
        // are skipped silently.
        logger.info("Extracted {} dependency JARs to {}", nestedJarPaths.size(), libDir.getAbsolutePath());

        return urls;
    }

    /**
     * Registers each directory between base (exclusive) and dir (inclusive) for deletion on exit,
     * outermost first, so deeper directories are deleted before their parents.
     */
    private static void registerDirsForDeletion(File base, File dir) {
        if (dir == null || dir.equals(base)) return;
        registerDirsForDeletion(base, dir.getParentFile());
        dir.deleteOnExit();
    }

    /**
     * Collect all JAR URLs from a directory (for dependency classpath).
     */
    private static List<URL> collectLibJars(File libDir) throws IOException {
        List<URL> urls = new ArrayList<>();
        // A missing libs directory is only a warning; the classpath then holds just the input
        // directory.
        if (!libDir.exists() || !libDir.isDirectory()) {
            logger.warn("Libs directory not found: {}", libDir.getAbsolutePath());
            return urls;
        }

        // listFiles returns null on an I/O error, which yields no jars rather than an exception.
        File[] jars = libDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                urls.add(jar.toURI().toURL());
            }
        }
        logger.info("Loaded {} dependency JARs from {}", urls.size(), libDir.getAbsolutePath());
        return urls;
    }
}
