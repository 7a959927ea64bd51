/*
 * Runs FreeItems import in update mode, rejecting rows whose free item does not exist yet.
 */
package de.ixnovo.Kai.filter.standard;

public class FreeItemsUpdate extends FreeItems
  {
  public FreeItemsUpdate()
    {
    }

  public String getImportName()
    {
    return "Freifelder Veränderung";
    }

  public int getImportMode()
    {
    return UPDATE;
    }
  }
