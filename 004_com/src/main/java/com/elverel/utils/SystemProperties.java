/*
 * Forwards property reads and writes to the JVM-wide System properties through instance methods,
 * returning the default when a property is unset.
 */
package com.elverel.utils;

public class SystemProperties {

    public String getProperty(String propertyName, String defaultValue) {
        return System.getProperty(propertyName, defaultValue);
    }

    public void setProperty(String propertyName, String propertyValue) {
        System.setProperty(propertyName, propertyValue);
    }
}
