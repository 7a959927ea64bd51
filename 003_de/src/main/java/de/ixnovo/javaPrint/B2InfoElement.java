/*
 * Base class whose analyseLine does nothing; subclasses may override it.
 */
package de.ixnovo.javaPrint;

public abstract class B2InfoElement {

/**
 * B2InfoElement Hauptroutine
 */
public void analyseLine(B2LineEDA l) throws Exception {}
}
