/*
 * Holds five flags for the dialog described by autoFertig.xml; all start false, the Java default
 * for boolean fields, until the dialog or its caller sets them.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

public class ContextAutoFertig extends B2XmlInternalFrameContext {
    public boolean unbekannte;
    public boolean ungeklaerte;
    public boolean standorte;
    public boolean mengen;
    public boolean abgegangene;

    public ContextAutoFertig() {
        super(DialogController.getInstance(), "autoFertig.xml");
    }
}
