/*
 * Declares the three modes Dialog, Import and Export, with no behaviour.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum ApplMode {

    Dialog,
    Import,
    Export

}
