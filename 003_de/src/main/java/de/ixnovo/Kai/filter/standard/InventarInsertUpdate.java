package de.ixnovo.Kai.filter.standard;

/**
 *
 * Dieser Importfilter bewirkt eine reine Uebergabeschnittstelle fuer neue und veraenderte Inventargueter.<br>
 *
 */
public class InventarInsertUpdate extends Inventar {

  /**
   * Same as Inventar, but with import mode 3 for new and changed items.
   */
  @Override
  public String getImportName() {
    return "Inventargüter Neuanlage & Veränderung";
  }

  @Override
  public int getImportMode() {
    return INSERT | UPDATE;
  }

}
