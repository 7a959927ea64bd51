/*
 * Switches FreeItems import to insert-or-update, choosing by whether the name exists in the free
 * item cache.
 */
package de.ixnovo.Kai.filter.standard;

public class FreeItemsInsertUpdate extends FreeItems
  {
  public FreeItemsInsertUpdate()
    {
    }

  public String getImportName()
    {
    return "Freifelder Neuanlage & Veränderung";
    }

  public int getImportMode()
    {
    return INSERT | UPDATE;
    }
  }
