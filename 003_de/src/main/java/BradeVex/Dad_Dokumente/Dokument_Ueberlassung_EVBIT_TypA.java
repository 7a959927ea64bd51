/*
 * Fills in a five-page licence contract form in the same way as the maintenance form. Each page
 * gets a configured background image, and values from the current Vertrag are overlaid at fixed
 * coordinates. addLine stores the image paths. LayoutDef.preparePrint calls initialize and then
 * calls nextPage page by page on a reused paper element. Once the fifth page is done, control
 * passes to the inherited nextPage. Several pages use a countdown offset so that variable-length
 * lists do not shift the content that follows them.
 */
package BradeVex.Dad_Dokumente;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

public class Dokument_Ueberlassung_EVBIT_TypA extends Dokument implements B2Constants
{
  /**
   * Holds the background image path for each of the five pages, indexed from 0.
   */
  private String[] seite = new String[5];
  
  /**
   * Accepts only the keys "seite1" to "seite5" and drops any other key silently. A later line with
   * the same key replaces the stored path.
   */
  public void addLine (String typ, String content)
  {
    if (typ.equals ("seite1")) seite[0] = content;
    else if (typ.equals ("seite2")) seite[1] = content;
    else if (typ.equals ("seite3")) seite[2] = content;
    else if (typ.equals ("seite4")) seite[3] = content;
    else if (typ.equals ("seite5")) seite[4] = content;
  }

  public void initialize ()
  {
    currentPage = -1;
  }
  
  public boolean nextPage (LayoutDef ldef, B2PaperElement pe)
  {
    Vertrag vertrag = ldef.currentVertrag;
    
    currentPage++;
    // Page indices 0 to 4 belong to this form, and index 5 onward falls through to the inherited
    // behaviour.
    if (currentPage > 4) return super.nextPage (ldef, pe);
    
    // Hintergrundbild
    System.out.println ("Image laden aus : " + seite[currentPage]);
    // A missing path or file leaves the page without a background, and as a result also without
    // field values, because of the isEmpty check below.
    if (seite[currentPage] != null && new File(seite[currentPage]).exists ())
    {
      ImageIcon icon = new ImageIcon(seite[currentPage]);
      Image image = icon.getImage ();
      System.out.println ("Image geladen - Status = " + icon.getImageLoadStatus ());
      pe.put (1, -1, -1, image);
      System.out.println ("Image verarbeitet.");
      pe.setFont (23);
  
      pe.down (360);
      pe.putText (880, vertrag.kennungAuftraggeberNutzung);
      pe.down (40);
      pe.putText (880, vertrag.kennungAuftragnehmer);

      // Resets the vertical position so that the page-specific offsets start from the top of the
      // page again.
      pe.currentY = 0;
    }
    else
      System.out.println ("Datei " + seite[currentPage] + " existiert nicht.");
    
    // Inhalt ergänzen
    if (pe.isEmpty () == false)
    {
      if (currentPage == 0)
      // Seite 1 = Deckblatt
      {
        pe.down (780);
        pe.putText (735, vertrag.name1);
        pe.down (42);
        pe.putText (735, vertrag.name2);
        pe.down (42);
        pe.putText (735, vertrag.name3);
        
        pe.down (165);
        pe.putText (735, "Musterfirma AG");
        pe.down (42);
        pe.putText (735, "Musterstraße 1, 12345 Musterstadt");
        pe.down (42);
        pe.putText (735, "");
        pe.down (500);
        // One entry is printed with an "EUR" prefix. Otherwise the first two trimmed entries are
        // joined with a space, which requires at least two entries.
        if (vertrag.nutzungsEntgelt.length == 1) // nur ein Betrag?
          pe.putText (1325, "EUR " + vertrag.nutzungsEntgelt[0].trim());
        else // mehrere Beträge stehen im Array
          pe.putText (1325, vertrag.nutzungsEntgelt[0].trim() + " " + vertrag.nutzungsEntgelt[1].trim());
        pe.down (270);
        pe.putText (775, "5");
        pe.putText (1120, "");
      }
      
      else if (currentPage == 1)
      // Seite 2 = Konsolidierungslösung
      {
        pe.down (930);
        pe.putText (220, "1");
        pe.putText (290, "Konsolidierungslösung");
        pe.putText (910, "1");
        pe.putText (1000, "sofort");
        pe.putText (1180, "12");
        
        // A single amount is written into both price columns. Two amounts are stacked in the 1710
        // column, and that branch takes over the row advance.
        if (vertrag.nutzungsEntgelt.length == 1) // nur ein Betrag?
        {
          pe.putText (1480, vertrag.nutzungsEntgelt[0]);
          pe.putText (1710, vertrag.nutzungsEntgelt[0]);
          pe.down (42);
        }
        else // mehrere Beträge
        {
          pe.putText (1710, vertrag.nutzungsEntgelt[0]);
          pe.down (42);
          pe.putText (1710, vertrag.nutzungsEntgelt[1]);
        }
        
        pe.putText (290, "Doppik al dente!");
        pe.down (42);
        pe.putText (290, vertrag.version);
        
        pe.down (1338);
        // Only with a single amount is the value repeated 1338 units further down.
        if (vertrag.nutzungsEntgelt.length == 1) // nur ein Betrag?
          pe.putText (1710, vertrag.nutzungsEntgelt[0]);
      }
     
      else if (currentPage == 2)
      // Seite 3 = Eigenschaften, Lieferung
      {
        // Each property line uses 42 of the 180-unit budget, so the next block stays at the same
        // height: two properties use 84, and 96 remains for the gap.
        int downAfter = 180;
        pe.down (1425);
        // The two "X" marks at the same column are alternatives. With properties present, the box
        // above the list is ticked; with none, the box below is ticked together with a "1".
        if (vertrag.eigenschaften.length > 0) pe.putText (332, "X");
        
        pe.down (48);
        for (String s: vertrag.eigenschaften)
        {
          pe.putText (400, s);
          pe.down (42);
          downAfter -= 42;
        }
        
        pe.down (downAfter);
        if (vertrag.eigenschaften.length == 0)
        {
          pe.putText (332, "X");
          pe.putText (1070, "1");
        }
        
        pe.down (260);
        pe.putText (332, "Anwendungshandbuch, Handbuch \"Installation & Betrieb\"");
        pe.down (40);
        pe.putText (332, "beide in elektronischer Form (PDF-Format)");
        
        pe.down (127);
        pe.putText (332, "X");
        pe.putText (1430, "1");
        // Moves back 40 so that "beliebig" sits level with the row just written.
        pe.down (-40);
        pe.putText (1580, "beliebig");
        
        pe.down (270);
        pe.putText (332, vertrag.lieferanschrift);
      }
       
      else if (currentPage == 3)
      // Seite 4 = Ansprechpartner
      {
        pe.down (631);
        pe.putText (332, "X");
        pe.putText (1160, "1");
        pe.down (-36);
        pe.putText (1380, "beliebig");
        pe.down (201);
        pe.putText (332, "X");
        pe.putText (1480, "1");
        pe.down (633);
        pe.putText (332, "X");
        pe.down (319);
        pe.putText (332, "X");
        pe.down (225);
        pe.putText (700, vertrag.ansprechpartnerKunde);
        pe.down (42);
        pe.putText (700, "Herr Max Mustermann");
      }
      
      else if (currentPage == 4)
      // Seite 5 = Ansprechpartner, Unterschrift
      {
        // Budget for the agreement lines. Each line printed subtracts 42, so the place, date and
        // signature rows keep their position as long as the lines fit into the 300 units.
        int downAfter = 300;
        
        pe.down (750);
        pe.putText (800, "Musterfirma AG");
        pe.down (110);
        pe.putText (332, "X");
        pe.putText (800, "Musterstraße 1, 12345 Musterstadt");
        pe.down (48);
        pe.putText (332, "X");
        pe.putText (800, "01234 567890");
        pe.down (49);
        pe.putText (332, "X");
        pe.putText (800, "01234 567899");
        pe.down (49);
        pe.putText (332, "X");
        pe.putText (800, "support@musterfirma.example");
  
        pe.down (262);
        pe.putText (332, "werktags in der Zeit von 8 bis 17 Uhr");
        pe.down (246);
        pe.putText (332, "X");
        pe.down (32);
        pe.putText (580, "--- siehe gesonderten Pflegevertrag ---");
        pe.down (160);
        pe.putText (332, "X");
        
        pe.down (255);
        
        for (String s: vertrag.sonstigeVereinbarungUeberlassung)
        {
          pe.putText (332, s);
          pe.down (42);
          downAfter -= 42;
        }
        
        pe.down (downAfter);
        pe.putText (230, "Musterstadt");
        pe.putText (670, vertrag.datum);
        pe.putText (1180, vertrag.ort);
        pe.down (120);
        pe.putText (1180, vertrag.unterschrift);
      }

    } // bearbeiten

    return (true);
  } //nextPage
  
  /**
   * Builds the attachment heading for this contract type as a new element on each call. The page
   * counter is formed from currentAppPage at call time and lastPage.
   */
  B2PaperElement getAnlagenHeader (LayoutDef ldef)
  {
    Vertrag vertrag = ldef.currentVertrag;
    B2PaperElement header = new B2PaperElement (ldef, new int[] {250, 1600});

    header.down (120);
    header.put (1, 1, 15, "Anlage 1", 0);
    header.put (1, 1, 12, new B2InfoContainer("Seite " + currentAppPage + " von ", lastPage), 1, 0);

    header.down (48);
    header.put (1, 1, 12, "zum EVB-IT Überlassungsvertrag Typ A vom " + vertrag.datum, 0);
    header.down (150);
    return (header);
  }
  
}
