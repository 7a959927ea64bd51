package com.evderen.gears.engine.form;

/**
 * Knows which of the application's types are forms.
 */
public interface GearsFormEngine {

    boolean isForm(Class<?> type);

    /**
     * @return the form type known under the name, or null if there is none
     */
    Class<?> getFormType(String name);
}
