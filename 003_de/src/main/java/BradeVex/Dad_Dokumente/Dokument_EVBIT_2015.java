/*
 * Renders a seven-page contract form followed by appendix pages. On each of the first seven
 * nextPage calls it draws the page image configured through addLine and writes the two identifier
 * fields of ldef.currentVertrag. It then fills page-specific form fields at fixed coordinates with
 * contract values, fixed texts and X marks. From the eighth call on it hands over to
 * Dokument.nextPage, whose pages carry the header from getAnlagenHeader. initialize must run
 * before the first call so that the counter starts at the first form page.
 */
package BradeVex.Dad_Dokumente;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

public class Dokument_EVBIT_2015 extends Dokument implements B2Constants {

   /**
    * Image file paths for the seven form pages, indexed 0 to 6; each entry stays null until a
    * matching seiteN line arrives.
    */
   private String[] seite = new String[7];

   public Dokument_EVBIT_2015() {
   }


   @Override
   public void addLine(String typ, String content) {
      // Keys seite1 to seite7 map to indices 0 to 6; a repeated key overwrites the earlier path,
      // and any other key is ignored.
      if(typ.equals("seite1"))
         seite[0] = content;
      else if(typ.equals("seite2"))
         seite[1] = content;
      else if(typ.equals("seite3"))
         seite[2] = content;
      else if(typ.equals("seite4"))
         seite[3] = content;
      else if(typ.equals("seite5"))
         seite[4] = content;
      else if(typ.equals("seite6"))
         seite[5] = content;
      else if(typ.equals("seite7"))
         seite[6] = content;
   }

   @Override
   public void initialize() {
      // Starts at -1 because nextPage increments the counter before using it, so the first call
      // renders page index 0.
      currentPage = -1;
   }

   @Override
   public boolean nextPage(LayoutDef ldef,B2PaperElement pe) {

      Vertrag vertrag = ldef.currentVertrag;
      
      currentPage++;

      // Index 7 and above are appendix pages laid out by the base class.
      if(currentPage>6)
         return super.nextPage(ldef, pe);

      
      
      System.out.println("Image laden aus : " + seite[currentPage]);
      // A null path or a missing file skips the image and the identifiers and only logs a message.
      if(seite[currentPage] != null && new File(seite[currentPage]).exists()) {
         ImageIcon icon = new ImageIcon(seite[currentPage]);
         Image image = icon.getImage();
         System.out.println("Image geladen - Status = " + icon.getImageLoadStatus());
         pe.put(1, -1, -1, image);
         System.out.println("Image verarbeitet.");   
         
         pe.setFont(23);
         pe.down(230);
         pe.putText(875, vertrag.kennungAuftraggeberPflege);
         pe.down(42);
         pe.putText(875, vertrag.kennungAuftragnehmer);
         pe.currentY = 0;
      }
      else {
         System.out.println("Datei " + seite[currentPage] + " existiert nicht.");
      }

      // When pe reports empty, such as when no image was placed, the field texts are skipped; page
      // index 0 only ever gets the image and the identifiers.
      if(pe.isEmpty() || currentPage==0)
         return true;

      if(currentPage==1) {
         pe.currentY = 755;
         pe.putText(430, vertrag.name1);
         pe.down(50);
         pe.putText(430, vertrag.name2);
         pe.down(50);
         pe.putText(430, vertrag.name3);

         pe.currentY = 950;
         pe.putText(1060, vertrag.kennungAuftraggeberPflege);
         pe.currentY = 1240;
         pe.putText(430, "Beispiel Software GmbH");
         pe.down(50);
         pe.putText(430, "Musterstra\u00dfe 1, 12345 Musterstadt");
         pe.down(50);
         pe.putText(430, "");
         pe.currentY = 1440;
         pe.putText(1060, vertrag.kennungAuftragnehmer);
         pe.currentY = 2000;
         if(vertrag.version.length()>0)
            pe.putText(200, "Kommunale Konsolidierungsl\u00f6sung Doppik al dente! ("+vertrag.version+")");
         else
            pe.putText(200, "Kommunale Konsolidierungsl\u00f6sung Doppik al dente!");
         pe.currentY = 2245;
         pe.putText(1135, "7");
         pe.currentY = 2630;
         pe.putText(400, "Anlage 1");
         pe.putText(1620, "2");
         if(vertrag.anlage2.length()>0) {
            // anlage2 holds semicolon-separated fields; limit -1 keeps trailing empty fields, and
            // the first three fill the second annex row. Example: "A;B;C;D" puts A, B and C in
            // that row.
            String[] sa = vertrag.anlage2.split(";", -1);
            pe.currentY = 2720;
            pe.putText(200, "2");
            pe.putText(400, sa[0]);
            pe.putText(1230, sa[1]);
            pe.putText(1620, sa[2]);
         }

      }
      else if(currentPage==2) {
         pe.currentY = 1625;
         pe.putText(206, "X");
         pe.down(51);
         pe.putText(206, "X");
         pe.down(52);
         pe.putText(206, "X");
         pe.putText(620, "Beratungsleistungen");

         pe.currentY = 2278;
         pe.putText(210, "1");

         if(vertrag.version.length()>0)
            pe.putText(290, "Kommunale Konsolidierungsl\u00f6sung Doppik al dente! ("+vertrag.version+")");
         else
            pe.putText(290, "Kommunale Konsolidierungsl\u00f6sung Doppik al dente!");
         pe.down(40);
         pe.putText(1705, vertrag.nutzungsEntgelt[0]);
         // Each further agreement line is written 40 units below the previous one, starting under
         // the usage fee.
         for(String s : vertrag.sonstigeVereinbarungUeberlassung) {
            pe.putText(290, s);
            pe.down(40);
         }
         pe.currentY = 2550;
         pe.putText(1705, vertrag.nutzungsEntgelt[0]);
      }
      else if(currentPage==3) {
         pe.currentY = 1473;
         pe.putText(206, "X");
         pe.putText(880, "1");
         pe.down(44);
         pe.putText(440, "Download");
         pe.currentY = 1705;
         pe.putText(206, "X");
         pe.currentY = 2120;
         pe.putText(230, "1");
         pe.putText(380, "1");
         pe.putText(525, "X");
         pe.putText(670, "X");
         pe.putText(810, "X");
         pe.putText(1680, vertrag.pflegeEntgelt[0]);
         pe.currentY = 2673;
         pe.putText(206, "X");
         pe.putText(725, "1");
         pe.down(44);
         pe.putText(685, "Download");

      }
      else if(currentPage==4) {
         pe.currentY = 551;
         pe.putText(206, "X");
         if(vertrag.anlage2.length()>0) {
            String[] sa = vertrag.anlage2.split(";", -1);
            // A fourth anlage2 field, if present, is appended after "1 und 2": "A;B;C;D" gives "1
            // und 2 D", while "A;B;C" gives "1 und 2 ".
            pe.putText(600, "1 und 2 " + (sa.length>=4 ? sa[3] : ""));
         }
         else
            pe.putText(600, "1");
         pe.currentY = 788;
         pe.putText(206, "X");

         pe.currentY = 944;
         pe.putText(206, "X");

         pe.currentY = 1759;
         pe.putText(206, "X");

         // The care fee is trimmed before " EUR." is appended.
         pe.putText(1520, "XXXXXXXX  "+(vertrag.pflegeEntgelt[0].trim())+" EUR.");

         pe.currentY = 2193;
         pe.putText(206, "X");

         pe.currentY = 2246;
         pe.putText(333, "X");
      }
      else if(currentPage==5) {
         pe.currentY = 827;
         pe.putText(206, "X");
         pe.putText(320, "XXXXXXXXXXXXXXXXXX");
         pe.down(42);
         pe.putText(320, "halbj\u00e4hrlich, zahlbar zur Mitte des Halbjahres");

         pe.currentY = 1155;
         pe.putText(206, vertrag.rechnungsanschrift1);
         pe.down(42);
         pe.putText(206, vertrag.rechnungsanschrift2);

         pe.currentY = 1340;
         pe.putText(206, vertrag.ansprechpartnerKunde);
         pe.currentY = 1430;
         pe.putText(206, "Herr Max Mustermann");

         pe.currentY = 1570;
         pe.putText(206, "X");

         pe.currentY = 2500;
         pe.putText(206, "X");

         pe.down(42);
         pe.putText(320, "support@beispiel.example");

         pe.currentY = 2637;
         pe.putText(206, "X");
         pe.putText(1295, ", erreichbar unter 0000/000000 0");

         pe.currentY = 2693;
         pe.putText(333, "X");
         pe.putText(770, "an Werktagen Montags bis Freitags von 8:00 bis 17:00 Uhr");

      }
      else if(currentPage==6) {
         pe.currentY = 489;
         pe.putText(333, "X");

         pe.down(54);
         pe.putText(458, "X");
         pe.putText(1470, "1");

         pe.currentY = 1696;
         pe.putText(206, "X");
         pe.putText(575, vertrag.erfüllungsort);

         pe.currentY = 1938;
         pe.putText(206, "X");
         // Lists annex 2 besides annex 1 only when anlage2 is non-empty, matching the annex rows
         // written on the earlier pages.
         pe.putText(1200, "1"+(vertrag.anlage2.length()>0 ? " und 2" : ""));

         pe.currentY = 2030;
         pe.putText(230, "K\u00f6ln");
         pe.putText(670, vertrag.datum);
         pe.putText(1180, vertrag.ort);
         pe.down(130);
         pe.putText(1180, vertrag.unterschrift);
      }
      return true;
   }

   @Override
   B2PaperElement getAnlagenHeader(LayoutDef ldef) {
      Vertrag vertrag = ldef.currentVertrag;
      
      // Two columns with widths 250 and 1600; only column 1 receives text.
      B2PaperElement header = new B2PaperElement(ldef, new int[] {250, 1600});
      header.down(120);
      header.put(1, 1, 15, "Anlage 1", 0);
      // currentAppPage is read when the header is built, before Dokument.nextPage increments it,
      // so the first appendix page shows "Seite 1 von " followed by the shared lastPage container.
      header.put(1, 1, 12, new B2InfoContainer("Seite "+currentAppPage + " von ", lastPage), 1, 0);
      header.down(48);
      header.put(1, 1, 12, "zum EVB-IT \u00dcberlassungsvertrag Typ A vom "+vertrag.datum, 0);
      // The final 150-unit gap separates the header from the first text block.
      header.down(150);
      return header;
   }

}
