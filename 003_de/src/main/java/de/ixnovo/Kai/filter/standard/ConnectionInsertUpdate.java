/*
 * Connection import that reports the combined INSERT and UPDATE mode under its own name.
 */
package de.ixnovo.Kai.filter.standard;

public class ConnectionInsertUpdate extends Connection {

    @Override
    public String getImportName() {
	return "Verbindungen Neuanlage & Veränderung";
    }

    @Override
    public int getImportMode() {
	return INSERT | UPDATE;
    }
}
