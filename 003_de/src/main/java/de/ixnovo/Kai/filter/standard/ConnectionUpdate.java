/*
 * Connection import in UPDATE mode, which rejects rows whose name is not cached.
 */
package de.ixnovo.Kai.filter.standard;

public class ConnectionUpdate extends Connection {

    @Override
    public String getImportName() {
	return "Verbindungen Veränderung";
    }

    @Override
    public int getImportMode() {
	return UPDATE;
    }
}
