/*
 * Switches Etiketten import to insert-or-update, choosing by whether the cache already holds the
 * key.
 */
package de.ixnovo.Kai.filter.standard;

public class EtikettenInsertUpdate extends Etiketten
  {
  public EtikettenInsertUpdate()
    {
    }

  public String getImportName()
    {
    return "Etiketten Neuanlage & Veränderung";
    }

  public int getImportMode()
    {
    return INSERT | UPDATE;
    }
  }
