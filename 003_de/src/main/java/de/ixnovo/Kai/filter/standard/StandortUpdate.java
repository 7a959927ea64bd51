/*
 * Reuses Standort's import handling unchanged and only reports UPDATE as its mode under its own
 * name.
 */
package de.ixnovo.Kai.filter.standard;

public class StandortUpdate extends Standort {
    @Override
    public String getImportName() {
        return "Standorte Veränderung";
    }

    @Override
    public int getImportMode() {
        return UPDATE;
    }
}
