/*
 * Runs Etiketten import in update mode; positions missing from the cache are still inserted.
 */
package de.ixnovo.Kai.filter.standard;

public class EtikettenUpdate extends Etiketten
  {
  public EtikettenUpdate()
    {
    }

  public String getImportName()
    {
    return "Etiketten Veränderung";
    }

  public int getImportMode()
    {
    return UPDATE;
    }
  }
