/*
 * Reuses Standort's import handling unchanged and only reports the combined INSERT | UPDATE mode
 * under its own name.
 */
package de.ixnovo.Kai.filter.standard;

public class StandortInsertUpdate extends Standort {
    @Override
    public String getImportName() {
        return "Standorte Neuanlage & Veränderung";
    }

    @Override
    public int getImportMode() {
        return INSERT | UPDATE;
    }
}
