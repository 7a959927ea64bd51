package de.ixnovo.Kai.client.barcodes;

public enum DruckerTyp {
    DRUCKER,
    DATEI,
    ZEBRA,
    RAUMBARCODE, // Drucker für den Barcode unter Räumen
    INVENTARBARCODE, // Drucker für den Inventarbarcode
    UNVERAENDERBAR; // Ports, Layout, etc. sind fix
}
