/*
 * Reports UPDATE as its mode, so Typen rejects any row whose key the type cache does not find.
 */
package de.ixnovo.Kai.filter.standard;

public class TypenUpdate extends Typen {
    @Override
    public String getImportName() {
        return "Typen Veränderung";
    }

    @Override
    public int getImportMode() {
        return UPDATE;
    }
}
