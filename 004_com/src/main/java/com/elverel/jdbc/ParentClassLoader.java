package com.elverel.jdbc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class loader whose parent is the platform class loader. A class may come from the system class
 * loader only if its name starts with one of the configured prefixes.
 */
public class ParentClassLoader extends ClassLoader {
    protected static final Logger LOGGER = LoggerFactory.getLogger(ParentClassLoader.class);
    private final ClassLoader m_platformClassLoader;
    private final ClassLoader m_systemClassLoader;
    private final String[] m_classLoadFromSystemClassLoader;

    /**
     * Classes are loaded through the platform class loader. Classes it cannot find
     * fall back to the system class loader only if their names start with one of
     * the configured prefixes.
     *
     * @param platformClassLoader The parent class loader, tried first.
     * @param systemClassLoader   The class loader used as fallback for the configured prefixes.
     * @param classLoad           Class name prefixes that may be loaded from the system class loader;
     *                            "com.lmax" if null or empty.
     */
    public ParentClassLoader(ClassLoader platformClassLoader, ClassLoader systemClassLoader, String[] classLoad) {
        super(platformClassLoader);
        this.m_platformClassLoader = platformClassLoader;
        this.m_systemClassLoader = systemClassLoader;
        if (classLoad == null || classLoad.length == 0) {
            this.m_classLoadFromSystemClassLoader = new String[]{"com.lmax"};
        } else {
            this.m_classLoadFromSystemClassLoader = classLoad;
        }
    }

    @Override
    protected Class<?> findClass(String className) throws ClassNotFoundException {
        // findClass runs only after the parent has already failed, so the platform loader is asked
        // a second time before the system fallback.
        try {
            return m_platformClassLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            if (loadFromSystem(className)) {
                try {
                    return m_systemClassLoader.loadClass(className);
                } catch (ClassNotFoundException ee) {
                    throw new ClassNotFoundException(className, ee);
                }
            }
            // A name that matches no prefix is rethrown with the platform loader's exception as
            // the cause.
            throw new ClassNotFoundException(className, e);
        }
    }

    private boolean loadFromSystem(String clazz) {
        for (String classN : m_classLoadFromSystemClassLoader) {
            // This is a plain prefix test, so "com.lmax" also matches "com.lmaxother.X". The first
            // matching prefix wins.
            if (clazz.startsWith(classN)) {
                LOGGER.debug(clazz + " startswith " + classN + ", load from system class loader");
                return true;
            }
        }
        return false;
    }

}
