/*
 * Behaves exactly like AnlagenImport; only the import name shown for selection gets a test suffix.
 */
package de.ixnovo.Kai.filter.standard;

public class AnlagenImportTest extends AnlagenImport {

    @Override
    public String getImportName() {
        return "Import Anlagen (Test)";
    }
}
