package de.ixnovo.Kai.filter.standard;

/**
 *
 * Dieser Importfilter bewirkt eine reine Uebergabeschnittstelle fuer veraenderte Inventargueter.<br>
 *
 */
public class InventarUpdate extends Inventar {

  /**
   * Same as Inventar, but with import mode 2, changes only.
   */
  @Override
  public String getImportName() {
    return "Inventargüter Veränderung";
  }

  @Override
  public int getImportMode() {
    return UPDATE;
  }

}
