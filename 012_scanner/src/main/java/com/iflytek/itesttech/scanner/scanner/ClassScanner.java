/*
 * Turns a classes directory or a jar into a sorted, deduplicated set of dotted class names. Both
 * branches feed each entry name through addClassName. That method keeps only .class files, drops
 * module and package descriptors, and turns slashes into dots. An IOException is logged, and
 * whatever was collected so far is returned.
 */
package com.iflytek.itesttech.scanner.scanner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the class names held by a classes directory or a jar (BOOT-INF/classes in a Spring Boot jar).
 */
public class ClassScanner {

    private static final Logger logger = LoggerFactory.getLogger(ClassScanner.class);

    private static final String BOOT_CLASSES = "BOOT-INF/classes/";

    public static Set<String> findClassesInPath(String inputPath) {
        Set<String> classNames = new TreeSet<>();
        File input = new File(inputPath);
        try {
            // A path that does not exist is neither a directory nor a file, so it gives an empty
            // set.
            if (input.isDirectory()) {
                Path root = input.toPath();
                // The stream holds open directory handles, so try-with-resources closes it.
                try (Stream<Path> files = Files.walk(root)) {
                    // Relativising to the root and switching to / makes directory entries look
                    // like jar entry names.
                    files.filter(p -> p.toString().endsWith(".class"))
                            .forEach(p -> addClassName(classNames, root.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            } else if (input.isFile()) {
                // A regular file that is not a jar makes this throw; the catch logs the failure
                // and an empty set is returned.
                try (JarFile jar = new JarFile(input)) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(BOOT_CLASSES)) {
                            addClassName(classNames, name.substring(BOOT_CLASSES.length()));
                        } else if (!name.startsWith("BOOT-INF/") && !name.startsWith("META-INF/")) {
                            addClassName(classNames, name);
                        }
                    }
                }
            }
        } catch (IOException e) {
            logger.error("Failed to list classes in {}: {}", inputPath, e.getMessage());
        }
        logger.info("Found {} classes in {}", classNames.size(), inputPath);
        return classNames;
    }

    private static void addClassName(Set<String> classNames, String entry) {
        // For example, BOOT-INF/classes/sample/Order.class becomes sample.Order, and nested
        // classes keep their $ names.
        if (entry.endsWith(".class") && !entry.endsWith("module-info.class") && !entry.endsWith("package-info.class")) {
            classNames.add(entry.substring(0, entry.length() - ".class".length()).replace('/', '.'));
        }
    }
}
