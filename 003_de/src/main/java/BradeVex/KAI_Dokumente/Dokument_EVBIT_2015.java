/*
 * Produces seven form pages from page images, each overlaid with contract data and fixed entries
 * at absolute positions. After those seven, it continues with the inherited paragraph pages, whose
 * headers come from getAnlagenHeader. addLine records image paths by type key. initialize sets
 * currentPage to -1 so that the first nextPage call handles image 0. Calls for images 0 to 6 place
 * the image if its file exists and then the page-specific text. From the eighth call on,
 * super.nextPage fills annex pages until it returns false.
 */
package BradeVex.KAI_Dokumente;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

public class Dokument_EVBIT_2015 extends Dokument implements B2Constants {

  /**
   * Image paths for form pages 1 to 7 at indices 0 to 6; an unset entry stays null and its page
   * gets no image.
   */
  private String[] seite = new String[7];

  /**
   * Fügt der Entity aus der Datenbank eine neue Zeile hinzu
   */
  public void addLine(String typ, String content) {
    // Unknown types are ignored, and a repeated type overwrites the earlier path.
    if (typ.equals("seite1")) {
      this.seite[0] = content;
    } else if (typ.equals("seite2")) {
      this.seite[1] = content;
    } else if (typ.equals("seite3")) {
      this.seite[2] = content;
    } else if (typ.equals("seite4")) {
      this.seite[3] = content;
    } else if (typ.equals("seite5")) {
      this.seite[4] = content;
    } else if (typ.equals("seite6")) {
      this.seite[5] = content;
    } else if (typ.equals("seite7")) {
      this.seite[6] = content;
    }
  }

  /**
   * Setzt den Seitenzähler vor die erste Seite zurück
   */
  public void initialize() {
    this.currentPage = -1;
  }

  /**
   * Es soll nun eine Seite zusammengestellt werden
   *
   * @param ldef Layoutdefinition
   * @param pe   Aktueller PaperElement
   */
  public boolean nextPage(LayoutDef ldef, B2PaperElement pe) {

    // currentVertrag supplies every contract field printed below and in the annex header.
    Vertrag vertrag = ldef.currentVertrag;

    // The increment comes first, so after initialize the first call handles index 0.
    this.currentPage++;

    // Bei der siebten Seite sind alle Seiten der Übersetzungsdatei
    // abgearbeitet.
    if (this.currentPage > 6) {
      // The paragraph paging keeps its own counters, so annex pages are numbered from 1.
      return super.nextPage(ldef, pe);
    }

    // C: Alle Seiten platzieren
    System.out.println("Image laden aus : " + this.seite[this.currentPage]);

    // A null or missing path skips both the image and the two ID fields placed with it.
    if (this.seite[this.currentPage] != null && new File(this.seite[this.currentPage]).exists()) {
      ImageIcon icon = new ImageIcon(this.seite[this.currentPage]);
      Image image = icon.getImage();
      System.out.println("Image geladen - Status = " + icon.getImageLoadStatus());
      pe.put(1, -1, -1, image);
      System.out.println("Image verarbeitet.");

      // On every image page, font 23 is set and the two IDs are written at x 875, 230 and 272
      // units down.
      pe.setFont(23);
      pe.down(230);
      pe.putText(875, vertrag.kennungAuftraggeberPflege);
      pe.down(42);
      pe.putText(875, vertrag.kennungAuftragnehmer);
      // Resets to the top, so each page's positions below are measured from the page top.
      pe.currentY = 0;
    } else {
      System.out.println("Datei " + this.seite[this.currentPage] + " existiert " + "nicht.");
    }

    // Index 0 gets only the image, and when pe reports empty the field overlay is skipped; both
    // cases still return true.
    if (pe.isEmpty() || this.currentPage == 0) {
      return true;
    } else {

      if (this.currentPage == 1) {

        // Each block sets currentY absolutely, and down() steps only within that block.
        pe.currentY = 755;
        pe.putText(430, vertrag.name1);
        pe.down(50);
        pe.putText(430, vertrag.name2);
        pe.down(50);
        pe.putText(430, vertrag.name3);

        pe.currentY = 950;
        pe.putText(1060, vertrag.kennungAuftraggeberPflege);

        pe.currentY = 1240;
        pe.putText(430, "Musterfirma GmbH");
        pe.down(50);
        pe.putText(430, "Musterstraße 1, 12345 Musterstadt");
        pe.down(50);
        pe.putText(430, "");

        pe.currentY = 1440;
        pe.putText(1060, vertrag.kennungAuftragnehmer);

        pe.currentY = 2000;
        pe.putText(200, vertrag.produkt);
        pe.down(50);
        pe.putText(200, vertrag.produkt2);
        pe.down(50);
        pe.putText(200, vertrag.produkt3);

        pe.currentY = 2245;
        pe.putText(1135, "7"); // Von 7 Seiten (Vertrag ohne min. Laufzeit)

        pe.currentY = 2630;
        pe.putText(400, "Anlage 1");
        pe.putText(1620, ""); // von 7 Seiten (gemäß Anlage 1)
      }

      // Seite 2
      else if (this.currentPage == 2) {

        // Kreuze
        pe.currentY = 1625;
        pe.putText(206, "X");

        pe.down(51);
        pe.putText(206, "X");

        pe.down(52);
        pe.putText(206, ""); // nur betrifft
        pe.putText(620, ""); // Ebene

        // Vereinbarte Leistungen
        pe.currentY = 2278;
        pe.putText(210, "1");
        pe.putText(290, vertrag.produkt); // Überlassung ausgewählter
        // Software
        pe.down(40);
        // Both arrays must have at least one element, since index 0 is read without a check; a
        // second overlay line is printed only when present.
        pe.putText(290, vertrag.sonstigeVereinbarungUeberlassung[0]);
        pe.putText(1705, vertrag.nutzungsEntgelt[0]); // Nutzungs-
        // Entgelt

        pe.down(40);
        if (vertrag.sonstigeVereinbarungUeberlassung.length >= 2) {
          pe.putText(290, vertrag.sonstigeVereinbarungUeberlassung[1]);
        }

        // Sonstige Vereinbarungen
        pe.currentY = 2550;
        pe.putText(1705, vertrag.nutzungsEntgelt[0]); // Nutzungs-
        // Entgelt
        // je Monat
      }

      // Seite 3
      else if (this.currentPage == 3) {
        pe.currentY = 1473;
        pe.putText(206, "X");
        pe.putText(880, "1");
        pe.down(44);
        pe.putText(440, "Download");

        pe.currentY = 1705;
        pe.putText(206, "X");

        pe.currentY = 2120;
        pe.putText(230, "1"); // 1 bis max. 1000 übliche Sprachvarianten
        pe.putText(380, "1"); // 1 bis max. 1000 individuelle Anwender(pakete)
        pe.putText(525, "X");
        pe.putText(670, "X");
        pe.putText(810, "X");

        pe.currentY = 2673;
        pe.putText(206, "X");
        pe.putText(725, "1"); // von 1 bis max. 1000
        pe.down(44);
        pe.putText(685, "Download");
      }

      // Seite 4
      else if (this.currentPage == 4) {

        // Beschaffungsart
        pe.currentY = 551;
        pe.putText(206, "X");
        pe.putText(600, "1"); // von 1 bis max. 1000 Programmkopien

        pe.currentY = 788;
        pe.putText(206, "X");

        pe.currentY = 944;
        pe.putText(206, "X");

        pe.currentY = 1759;
        pe.putText(206, "X");
        // pflegeEntgelt[0] must be non-null, since trim() is called on it.
        pe.putText(1520, "XXXXXXXX  " + vertrag.pflegeEntgelt[0].trim() + " EUR.");

        pe.currentY = 2193;
        pe.putText(206, "X");

        pe.currentY = 2246;
        pe.putText(333, "X");
      }

      // Seite 5
      else if (this.currentPage == 5) {
        pe.currentY = 827;
        pe.putText(206, "X");
        pe.putText(320, "XXXXXXXXXXXXXXXXXX");

        pe.down(42);
        pe.putText(320, "halbjährlich nachträglich zum 30.6. und zum 30.11. " + "eines Jahres");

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
        pe.putText(320, "support@musterfirma.example");

        pe.currentY = 2637;
        pe.putText(206, "X");
        pe.putText(1295, ", erreichbar unter 01234/567890 0");

        pe.currentY = 2693;
        pe.putText(333, "X");
        pe.putText(770, "an Werktagen Montags bis Freitags von 8:00 bis " + "17:00 Uhr");

      }

      // Seite 6
      else if (this.currentPage == 6) {
        pe.currentY = 489;
        pe.putText(333, "X");

        pe.down(54);
        pe.putText(458, "X");

        pe.putText(1470, "1");// Vertragslaufzeit

        pe.currentY = 1696;
        pe.putText(206, "X");
        pe.putText(575, vertrag.erfüllungsort);

        pe.currentY = 1938;
        pe.putText(206, "X");
        pe.putText(1200, "1"); // Kündigungsfrist in Monaten

        pe.currentY = 2030;
        // The place is a fixed string, while vertrag.ort is printed separately at x 1180.
        pe.putText(230, "K" + "öln");
        pe.putText(670, vertrag.datum);
        pe.putText(1180, vertrag.ort);

        pe.down(130);
        pe.putText(1180, vertrag.unterschrift); // Unterschrift 2
        // Namensunterschrift
      }
    }
    // Every form page returns true, so the caller always asks for the next page.
    return true;
  }

  /**
   * Builds the annex header with columns at 250 and 1600: "Anlage 1", then "Seite n von" followed
   * by the lastPage container, then a line with the contract date, then 150 units of spacing.
   * currentAppPage is read before nextPage increments it, so the first annex page shows "Seite 1
   * von". The header's total height is how far Dokument.nextPage moves down before placing text.
   */
  B2PaperElement getAnlagenHeader(LayoutDef ldef) {

    Vertrag vertrag = ldef.currentVertrag;

    B2PaperElement header = new B2PaperElement(ldef, new int[]{250, 1600});
    header.down(120);
    header.put(1, 1, 15, "Anlage 1", 0);

    header.put(1, 1, 12, new B2InfoContainer("Seite " + this.currentAppPage
            + " von ", this.lastPage), 1, 0);
    header.down(48);
    header.put(1, 1, 12, "zum EVB-IT Überlassungsvertrag Typ A vom "
            + vertrag.datum, 0);

    header.down(150);
    return header;
  }
}
