/*
 * Declares the barcode modes INVENTAR, ANLAGE, STANDORT and ALL.
 */
package de.ixnovo.Kai.shared.enumeration;

public enum BarcodeMode {

    INVENTAR,
    ANLAGE,
    STANDORT,
    ALL

}
