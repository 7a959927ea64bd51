package de.ixnovo.Kai.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * benutzerdefinierter FileFilter, der die Dateien des InventarDumps filtert.
 */
public class DumpFileFilter implements FileFilter {

  private String resourceID;
  private String mandant;

  /**
   * Konstruktion des Filters.
   *
   * @param resourceID die resourceID des Zielsystems (z.B. KAI)
   * @param mandant    der Mandant des Zielsystems
   */
  public DumpFileFilter(String resourceID, String mandant) {
    this.resourceID = resourceID;
    this.mandant = mandant;
  }

  /**
   * Vergleicht den Dateinamen
   *
   * @param f    die zu prüfende Datei
   * @return trifft zu oder nicht
   */
  @Override
  public boolean accept(File f) {
    // Accepts names starting with resourceID-mandant and ending in .zip; the prefix also matches
    // longer mandant values beginning with the same characters.
    return f.getName().startsWith(resourceID + "-" + mandant) && f.getName().endsWith(".zip");
  }
}
