/*
 * Fills in a nine-page maintenance contract form by drawing one background image per page and
 * printing contract values at fixed positions over it. The configuration supplies the image paths
 * through addLine, and the values come from the Vertrag held in LayoutDef.currentVertrag.
 * LayoutDef.preparePrint calls initialize once and then calls nextPage repeatedly. Each nextPage
 * call advances currentPage and writes the fields for that page into the shared paper element.
 * After the ninth page, the decision whether to continue is handed to the inherited nextPage.
 * getAnlagenHeader builds the heading used for attachment pages of this contract.
 */
package BradeVex.Dad_Dokumente;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

public class Dokument_Pflege_EVBIT_TypS extends Dokument implements B2Constants
{
  /**
   * Holds the background image path for each of the nine pages; index 0 is the first page. An
   * entry stays null until its key is configured.
   */
  private String[] seite = new String[9];
  
  /**
   * Maps the keys "seite1" to "seite9" onto slots 0 to 8, and ignores any other key. The key must
   * match exactly, so a line written as "seite1 = x" arrives as "seite1 " and is not stored. A
   * repeated key overwrites the earlier path.
   */
  public void addLine (String typ, String content)
  {
    if (typ.equals ("seite1")) seite[0] = content;
    else if (typ.equals ("seite2")) seite[1] = content;
    else if (typ.equals ("seite3")) seite[2] = content;
    else if (typ.equals ("seite4")) seite[3] = content;
    else if (typ.equals ("seite5")) seite[4] = content;
    else if (typ.equals ("seite6")) seite[5] = content;
    else if (typ.equals ("seite7")) seite[6] = content;
    else if (typ.equals ("seite8")) seite[7] = content;
    else if (typ.equals ("seite9")) seite[8] = content;
  }

  public void initialize ()
  {
    // Starts at -1 so that the increment in the first nextPage call selects page index 0.
    currentPage = -1;
  }
  
  public boolean nextPage (LayoutDef ldef, B2PaperElement pe)
  {
    Vertrag vertrag = ldef.currentVertrag;
    
    // The counter advances before the range check. Indices 0 to 8 are this form's pages, and from
    // index 9 on the inherited nextPage decides the return value that ends or continues the
    // preparePrint loop.
    currentPage++;
    if (currentPage > 8) return super.nextPage (ldef, pe);

    // Hintergrundbild
    System.out.println ("Image laden aus : " + seite[currentPage]);
    // The background is only drawn when a path is configured and the file exists. Otherwise only a
    // message is printed and the element keeps whatever initialize left in it.
    if (seite[currentPage] != null && new File(seite[currentPage]).exists ())
    {
      ImageIcon icon = new ImageIcon(seite[currentPage]);
      Image image = icon.getImage ();
      System.out.println ("Image geladen - Status = " + icon.getImageLoadStatus ());
      pe.put (1, -1, -1, image);
      System.out.println ("Image verarbeitet.");
      pe.setFont (23);
  
      // Both party identifiers are printed in the page header of every page that has a background.
      pe.down (340);
      pe.putText (875, vertrag.kennungAuftraggeberPflege);
      pe.down (42);
      pe.putText (875, vertrag.kennungAuftragnehmer);
      
      // Resets the vertical position, so the page-specific offsets below are measured from the top
      // again rather than from below the header.
      pe.currentY = 0;
    }
    else
      System.out.println ("Datei " + seite[currentPage] + " existiert nicht.");
    
    // Inhalt ergänzen
    if (pe.isEmpty () == false)
    {
      // Fields are only added when the element already holds something, which here comes from the
      // background step. A page whose image is missing therefore gets no values and, being empty,
      // is not collected by preparePrint.
      if (currentPage == 0)
      // 1. Seite
      {
        pe.down (700);
        pe.putText (825, vertrag.name1);
        pe.down (42);
        pe.putText (825, vertrag.name2);
        pe.down (42);
        pe.putText (825, vertrag.name3);
        
        pe.down (165);
        pe.putText (825, "Musterfirma AG");
        pe.down (42);
        pe.putText (825, "Musterstraße 1, 12345 Musterstadt");
        pe.down (42);
        pe.putText (825, "");
        
        pe.down (570);
        pe.putText (332, "X");
        
        // A single entry gets a currency prefix, so {"1.200,00"} prints "EUR 1.200,00". Otherwise
        // the first two entries are joined, so {"1.200,00 ", " EUR"} prints "1.200,00 EUR". The
        // else branch needs at least two entries.
        if (vertrag.pflegeEntgelt.length == 1) // nur ein Betrag?
          pe.putText (1390, "EUR " + vertrag.pflegeEntgelt[0].trim());
        else // mehrere Beträge stehen im Array
          pe.putText (1390, vertrag.pflegeEntgelt[0].trim() + " " + vertrag.pflegeEntgelt[1].trim());
        
        pe.down (490);
        pe.putText (790, "9");
        pe.putText (1350, "1");
      }
      
      else if (currentPage == 1)
      // 2. Seite
      {
        pe.down (670);
        pe.putText (335, "X");
        pe.down (65);
        pe.putText (410, "X");
        pe.down (98);
        pe.putText (485, "X");
        pe.down (143);
        pe.putText (560, "X");
        pe.putText (1375, vertrag.emailVersandKunde);
        pe.down (45);
        pe.putText (560, "X");
        pe.putText (1375, "www.musterprodukt.example");
        pe.down (120);
        pe.putText (410, "X");
        pe.down (281);
        pe.putText (485, "X");
        pe.putText (1390, "1");
        pe.down (237);
        pe.putText (335, "X");
        pe.down (58);
        pe.putText (410, "X");
        pe.down (98);
        pe.putText (485, "X");
        pe.down (144);
        pe.putText (560, "X");
        pe.putText (1375, vertrag.emailVersandKunde);
        pe.down (44);
        pe.putText (560, "X");
        pe.putText (1375, "www.musterprodukt.example");
        pe.down (61);
        pe.putText (335, "X");
        pe.down (59);
        pe.putText (410, "X");
        pe.down (137);
        pe.putText (485, "X");
        pe.down (143);
        pe.putText (560, "X");
        pe.putText (1375, vertrag.emailVersandKunde);
        pe.down (44);
        pe.putText (560, "X");
        pe.putText (1375, "www.musterprodukt.example");
      } //if seite 2
  
      else if (currentPage == 2)
      // 3. Seite
      {
        pe.down (1065);
        pe.putText (345, "X");
        pe.down (195);
        pe.putText (560, "X");
        pe.putText (1375, vertrag.emailVersandKunde);
        pe.down (45);
        pe.putText (560, "X");
        pe.putText (1375, "www.musterprodukt.example");
        pe.down (95);
        pe.putText (345, "X");
        pe.putText (910, "1");
        pe.down (100);
        pe.putText (345, "X");
        pe.putText (1060, "1");
        pe.down (873);
        pe.putText (345, "X");
        pe.putText (1090, "1");
        // Steps back by 30 so that "beliebig" lines up with the row just written instead of below
        // it.
        pe.down (-30);
        pe.putText (1330, "beliebig");
      } //if seite 3
  
      else if (currentPage == 3)
      // 4. Seite
      {
        pe.down (1060);
        pe.putText (265, "1");
        pe.putText (307, "Konsolidierungslösung");
        pe.putText (910, "1");
        pe.putText (1005, "3.1");
        pe.putText (1130, vertrag.mvd);
        // The start and end values are split after their sixth character across two rows, and each
        // string needs at least six characters. For example, "ABCDEFGHIJ" prints "ABCDEF" here and
        // "GHIJ" on the next row.
        pe.putText (1200, vertrag.beginnPflege.substring (0, 6));
        pe.putText (1320, vertrag.endePflege.substring (0, 6));
        
        if (vertrag.pflegeEntgelt.length == 1) // nur ein Betrag?
        {
          // The amount is also printed in the 1385 column only if its trimmed length is at most
          // six: "950,00" qualifies, "1.200,00" does not. The 1510 column always gets it.
          if (vertrag.pflegeEntgelt[0].trim ().length() <= 6) // nur Vorkomma?
            pe.putText (1385, vertrag.pflegeEntgelt[0]);
          
          pe.putText (1510, vertrag.pflegeEntgelt[0]);
          pe.down (42);
        }
        else // mehrere Beträge
        {
          // With several amounts, the first two are stacked in the 1510 column with a three-space
          // indent. This also consumes the row advance that the single-amount branch does itself.
          pe.putText (1510, "   " + vertrag.pflegeEntgelt[0]);
          pe.down (42);
          pe.putText (1510, "   " + vertrag.pflegeEntgelt[1]);
        }
        
        pe.putText (307, "Doppik al dente!");
        pe.putText (1005, "3.2");
        pe.putText (1200, vertrag.beginnPflege.substring (6));
        pe.putText (1320, vertrag.endePflege.substring (6));
        pe.down (42);
        pe.putText (307, vertrag.version);
        pe.putText (1005, "3.4");
        pe.down (490);
        
        // Only the single-amount case repeats the value further down the page, 490 units below the
        // 3.4 row.
        if (vertrag.pflegeEntgelt.length == 1) // nur ein Betrag?
          pe.putText (1510, vertrag.pflegeEntgelt[0]);

      } //if seite 4
      
      else if (currentPage == 4)
      // 5. Seite
      {
        pe.down (818);
        pe.putText (808, "X");
        // An empty first payment line is replaced by a default text. The value must be non-null,
        // because equals is called on it.
        pe.putText (900, vertrag.zahlungPflege1.equals ("") ? "halbjährlich, zahlbar zur Mitte des Halbjahres" : vertrag.zahlungPflege1);
        pe.down (40);
        pe.putText (900, vertrag.zahlungPflege2);
        
        pe.down (332);
        pe.putText (407, "X");
        pe.putText (1350, "1");
        
        pe.down (315);
        pe.putText (330, "werktags");
        pe.putText (1250, "08:00");
        pe.putText (1600, "17:00");
        
        pe.down (230);
        pe.putText (332, "X");
        pe.putText (1750, "1");
        
      } //if seite 5
      
      else if (currentPage == 5)
      // 6. Seite: keine Ergänzungen
      {
      } //if seite 6
      
      else if (currentPage == 6)
      // 7. Seite
      {
        pe.down (2196);
        pe.putText (333, "X");
        pe.down (68);
        pe.putText (432, "X");
      } //if seite 7
      
      else if (currentPage == 7)
      // 8. Seite
      {
        pe.down (730);
        pe.putText (880, "Musterfirma AG");
        pe.down (100);
        pe.putText (332, "X");
        pe.putText (880, "Musterstraße 1, 12345 Musterstadt");
        pe.down (60);
        pe.putText (332, "X");
        pe.putText (880, "01234 567890");
        pe.down (60);
        pe.putText (332, "X");
        pe.putText (880, "01234 567899");
        pe.down (60);
        pe.putText (332, "X");
        pe.putText (880, "support@musterfirma.example");
        pe.down (290);
        pe.putText (332, "X");
        pe.down (60);
        pe.putText (410, "gemäß Anlage 1");
        pe.down (305);
        pe.putText (325, vertrag.erfüllungsort);
        pe.down (155);
        pe.putText (705, vertrag.ansprechpartnerKunde);
        pe.down (47);
        pe.putText (705, "Herr Max Mustermann");
        pe.down (195);
        pe.putText (332, "X");
        pe.down (80); 
        pe.putText (430, "siehe Anlage 1");
        pe.down (445);
        pe.putText (332, "X");
        pe.putText (920, "3");
        
      } //if seite 8
      
      else if (currentPage == 8)
      // 9. Seite
      {
        int downAfter = 335;
        pe.down (561);
        pe.putText (332, "X");
        pe.down (250);
        
        for (String s: vertrag.sonstigeVereinbarungPflege)
        {
          pe.putText (330, s);
          pe.down (42);
          downAfter -= 42;
        }
        
        pe.down (downAfter);
        pe.putText (230, "Musterstadt");
        pe.putText (670, vertrag.datum);
        pe.putText (1180, vertrag.ort);
        pe.down (120);
        pe.putText (1180, vertrag.unterschrift);
      } //if seite 9

    } // bearbeiten

    return (true);
  } //nextPage

  /**
   * Returns a new header element on each call with the attachment title, a page counter and the
   * contract date. The counter combines currentAppPage, read at call time, with lastPage wrapped
   * in a B2InfoContainer.
   */
  B2PaperElement getAnlagenHeader (LayoutDef ldef)
  {
    Vertrag vertrag = ldef.currentVertrag;
    B2PaperElement header = new B2PaperElement (ldef, new int[] {250, 1600});
    
    header.down (120);
    header.put (1, 1, 15, "Anlage 1", 0);
    header.put (1, 1, 12, new B2InfoContainer("Seite " + currentAppPage + " von ", lastPage), 1, 0);

    header.down (48);
    header.put (1, 1, 12, "zum EVB-IT Pflegevertrag S vom " + vertrag.datum, 0);
    header.down (150);
    return (header);
  }

}
