/*
 * Declares the sync modes NETWORK, FILEIMP and FILEEXP, with no behaviour.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum SyncMode {

    NETWORK,
    FILEIMP,
    FILEEXP

}
