/*
 * Reports INSERT | UPDATE as its mode, and Typen.processImportRecord reads that mode to choose how
 * the marker is set.
 */
package de.ixnovo.Kai.filter.standard;

public class TypenInsertUpdate extends Typen {
    @Override
    public String getImportName() {
        return "Typen Neuanlage & Veränderung";
    }

    @Override
    public int getImportMode() {
        return INSERT | UPDATE;
    }
}
