/*
 * Turns a sectioned configuration into printed pages on a full page with zero margins on every
 * side. analyseLine receives the configuration line by line and creates a Vertrag or a document
 * entity for each recognised section header. It then forwards the following non-blank lines to
 * that entity. preparePrint then walks the entities in their original order. Each Vertrag becomes
 * the current contract, and each document is asked page by page to fill a single reused paper
 * element. Pages that are not empty are collected.
 */
package BradeVex.Dad_Dokumente;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Vector;

public class LayoutDef extends B2LayoutDef implements B2Constants
{
  Entity currentEntity = null;
  Vector entities = new Vector ();
  Vertrag currentVertrag;
  
  private B2PaperElement peSeite = new B2PaperElement (this, new int[] {1});

  public int getOrientation ()
  {
    return (1);
  }

  public int getRandOben ()
  {
    return (0);
  }
  
  public int getRandUnten ()
  {
    return (0);
  } 
  
  public int getRandLinks ()
  {
    return (0);
  }
  
  public int getRandRechts ()
  {
    return (0);
  }

  //--------------------------------------------------------------------------------------------
  // Erlaubt folgende Sektionen:
  //---------------------------------------------------------------------------------------------
  // [vertrag]
  // [dokument_ueberlassung_evbit_typa]
  // [dokument_pflege_evbit_typs]
  // [dokument_evbit_2015]
  //---------------------------------------------------------------------------------------------

  public void analyseLine (String zeile)
  {
    // Section headers are matched case-insensitively after trimming.
    zeile = zeile.trim ();
    
    if (zeile.equalsIgnoreCase ("[vertrag]"))
      entities.add (currentEntity = new Vertrag (this));
    else if (zeile.equalsIgnoreCase ("[dokument_ueberlassung_evbit_typa]"))
      entities.add (currentEntity = new Dokument_Ueberlassung_EVBIT_TypA ());
    else if (zeile.equalsIgnoreCase ("[dokument_pflege_evbit_typs]"))
      entities.add (currentEntity = new Dokument_Pflege_EVBIT_TypS ());
    else if (zeile.equalsIgnoreCase ("[dokument_evbit_2015]"))
      entities.add (currentEntity = new Dokument_EVBIT_2015 ());
    else if (zeile.startsWith ("["))
    {
      // An unknown header switches input off, so its lines are dropped until the next recognised
      // header.
      currentEntity = null; // zurückschalten
    }
    else if (currentEntity != null && zeile.length () > 0)
      currentEntity.addLine (zeile);
  }
  
  //---------------------------------------------------------------------------------------------

  public void preparePrint ()
  {
    // A default Vertrag is used by any document that appears before the first [vertrag] section.
    // After that, each document uses the most recent Vertrag section preceding it.
    currentVertrag = new Vertrag (this);
    
    for (int i = 0; i < entities.size (); i++)
    {
      Entity entity = (Entity)entities.get (i);
      
      if (entity instanceof Vertrag)
        currentVertrag = (Vertrag)entity;
      
      else if (entity instanceof Dokument)
      {
        ((Dokument)entity).initialize ();
        
        while (true)
        {
          // The same element is re-initialised before every page. Pages are requested until
          // nextPage returns false, and only pages with content are collected.
          peSeite.initialize ();
          if (!((Dokument)entity).nextPage (this, peSeite)) break;
          if (!peSeite.isEmpty ())
            this.collectPage (peSeite);
        }
      }
    }
  } //preparePrint
  
}
