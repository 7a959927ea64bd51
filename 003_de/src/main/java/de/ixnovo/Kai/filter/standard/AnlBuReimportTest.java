/*
 * Behaves exactly like AnlBuReimport; only the import name shown for selection gets a test suffix.
 */
package de.ixnovo.Kai.filter.standard;

public class AnlBuReimportTest extends AnlBuReimport {

    @Override
    public String getImportName() {
        return "Reimport Anlagenbuch (Test)";
    }
}
