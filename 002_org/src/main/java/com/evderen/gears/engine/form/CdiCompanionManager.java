package com.evderen.gears.engine.form;

import javax.enterprise.inject.Instance;
import javax.enterprise.inject.spi.CDI;

/**
 * Finds the companion of a form type in the CDI container: the bean of the class named like the form
 * type with the suffix "Companion" (for example OrderForm and OrderFormCompanion).
 */
public class CdiCompanionManager {

    static final String SUFFIX = "Companion";

    private final CDI<Object> cdi;

    private CdiCompanionManager(CDI<Object> cdi) {
        this.cdi = cdi;
    }

    public static CdiCompanionManager create(CDI<Object> cdi) {
        return new CdiCompanionManager(cdi);
    }

    /**
     * @return the companion of the type, or null if the type has none
     */
    public Object getCompanion(Class<?> type) {
        Class<?> companionType;
        try {
            companionType = Class.forName(type.getName() + SUFFIX, false, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
        Instance<?> companion = cdi.select(companionType);
        return companion.isResolvable() ? companion.get() : null;
    }
}
