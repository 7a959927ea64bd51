package de.ixnovo.javaPrint;

/**
 * Ausgabeart für JavaPrint
 */
public enum Output {
    /**
     * Ausgabe als HTML
     */
    HTML,

    /**
     * Ausgabe als PDF
     */
	PDF,

    /**
     * Vorschau am Bildschirm
     */
    PREVIEW,

    /**
     * Ausgabe an Drucker
     */
    PRINTER
}
