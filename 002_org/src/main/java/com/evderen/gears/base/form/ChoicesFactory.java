package com.evderen.gears.base.form;

/**
 * Creates the choices offered by form fields; the process application produces it for CDI injection points.
 */
public interface ChoicesFactory {
}
