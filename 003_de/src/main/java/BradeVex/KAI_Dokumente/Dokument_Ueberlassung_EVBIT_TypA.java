/*
 * Fills a five-page contract form in the same way as the nine-page maintenance form. Each page is
 * a scanned image whose path arrives through addLine, and nextPage writes the usage-contract
 * fields of the current Vertrag over it. LayoutDef.preparePrint calls initialize once, then calls
 * nextPage repeatedly; indices 0 to 4 are handled here, and later calls go to the inherited
 * nextPage.
 */
package BradeVex.KAI_Dokumente;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

public class Dokument_Ueberlassung_EVBIT_TypA extends Dokument implements B2Constants
{
    /**
     * Image paths for pages 0 to 4; an unset slot stays null, and that page gets no image.
     */
    private String [] seite;

    public Dokument_Ueberlassung_EVBIT_TypA()
    {
        super();
        seite = new String[5];
    }

    /**
     * Keys arrive lower-cased from Entity.addLine; seite1 to seite5 fill slots 0 to 4, and any
     * other key is ignored.
     */
    public void addLine(String typ, String wert)
    {
        // File to image
        if (typ.equals("seite1"))
            seite[0] = wert;
        else if (typ.equals("seite2"))
            seite[1] = wert;
        else if (typ.equals("seite3"))
            seite[2] = wert;
        else if (typ.equals("seite4"))
            seite[3] = wert;
        else if (typ.equals("seite5"))
            seite[4] = wert;
    }

    @Override
    public void initialize()
    {
        // Set to -1 so the increment at the start of nextPage makes the first page index 0.
        currentPage = -1;
    }
    
    @Override
    public boolean nextPage(LayoutDef ldef, B2PaperElement pe)
    {
        Vertrag v = ldef.currentVertrag;

        currentPage++;
        // After page index 4, the inherited nextPage takes over and decides when preparePrint
        // stops. Up to that point this method always returns true.
        if (currentPage > 4)
            return super.nextPage(ldef,pe);

        // Image einfügen
        System.out.println("Image laden aus : "+seite[currentPage]);
        // Without a readable path, nothing is placed, so an otherwise empty page skips the field
        // text and is dropped by preparePrint.
        if (seite[currentPage]!=null && new File(seite[currentPage]).exists())
        {
            ImageIcon ii = new ImageIcon(seite[currentPage]);
            Image bild = ii.getImage();
            System.out.println("Image geladen - Status = "+ii.getImageLoadStatus());
            pe.put(1,-1,-1, bild);
            System.out.println("Image verarbeitet.");

            // The identifier fields appear on every imaged page, at steps of 360 and then 40,
            // using the usage-side customer identifier.
            pe.setFont(23); pe.down(360);
            pe.putText(880, v.kennungAuftraggeberNutzung);
            pe.down(40);
            pe.putText(880, v.kennungAuftragnehmer);

            // Resets the vertical position so each page block below measures its offsets from the
            // top.
            pe.currentY = 0;
        }
        else
        {
            System.out.println("Datei "+seite[currentPage]+" existiert nicht.");
        }

        if (pe.isEmpty()==false)
        {
            if (currentPage==0)
            {
                // Auftraggeber und Auftragnehmer
                pe.down(780);
                pe.putText(735, v.name1);
                pe.down(42);
                pe.putText(735, v.name2);
                pe.down(42);
                pe.putText(735, v.name3);

                pe.down(165);
                pe.putText(735, "Beispiel GmbH");
                pe.down(42);
                pe.putText(735, "Musterstraße 1, 12345 Musterstadt");
                pe.down(42);
                pe.putText(735, "");

                pe.down(500);
                // nutzungsEntgelt needs at least one element. {" 500 "} prints "EUR 500", while
                // two elements are trimmed and joined by a space without the prefix.
                if (v.nutzungsEntgelt.length==1)
                    pe.putText(1325, "EUR "+v.nutzungsEntgelt[0].trim());
                else
                    pe.putText(1325, v.nutzungsEntgelt[0].trim()+" "+v.nutzungsEntgelt[1].trim());
                pe.down(270);
                pe.putText(775, "5"); // Anzahl Anlage 1-5
                pe.putText(1120, "1-2");
            }
            else if (currentPage==1) // Anlage 1
            {
                pe.down(930);
                pe.putText(220, "1");
                pe.putText(290, v.produkt);

                pe.putText(910, "1"); // mehrzahl
                pe.putText(1000, "sofort");
                pe.putText(1180, "12");
                // One amount is printed at both 1480 and 1710, and repeated at 1710 on the total
                // line further down. Two amounts are stacked at 1710, one line apart, and no total
                // is repeated.
                if (v.nutzungsEntgelt.length==1)
                {
                    pe.putText(1480, v.nutzungsEntgelt[0]); 
                    pe.putText(1710, v.nutzungsEntgelt[0]);
                    pe.down(42);
                }
                else
                {
                    pe.putText(1710, v.nutzungsEntgelt[0]);
                    pe.down(42);
                    pe.putText(1710, v.nutzungsEntgelt[1]);
                }

                pe.putText(290, "");
                pe.down(42);
                pe.putText(290, v.version);

                // The step of 1338 (1530-192) reaches the total line.
                pe.down(1530-192);
                if (v.nutzungsEntgelt.length==1)
                    pe.putText(1710, v.nutzungsEntgelt[0]);
            }
            else if (currentPage==2) // Anlage 2
            {
                pe.down(905);
                pe.putText(332, "X"); // Gemäß beiliegender
                pe.down(68);
                pe.putText(400, "Informationsbrosch\u00fcre halloKai! (Januar 2013)");
                pe.putText(1700, "2");

                // The step of 680 (1585-905) moves on to the documentation block.
                pe.down(1585-905);
                pe.putText(332, "X"); // Nutzungsdokumentationen
                pe.putText(1070, "1"); // bis
                pe.down(260);
                pe.putText(332, "Handbuch \"Kai-Anwendungshandbuch\", Handbuch \"Installation & Betrieb\"");
                pe.down(40);
                pe.putText(332, "beide in elektronischer Form (PDF-Format)");

                pe.down(127);
                pe.putText(332, "X"); // Geschäftsdaten
                pe.putText(1430, "1"); // ab
                pe.down(-40);
                pe.putText(1580, "beliebig"); // */12
                pe.down(270);
                // The delivery address is written as a single text call at 332.
                pe.putText(332, v.lieferanschrift); // Lieferanschrift
                
            }
            else if (currentPage==3) // Anlage 3
            {
                pe.down(631);
                pe.putText(332, "X"); // Nutzungsvereinbarungen
                pe.putText(1160, "1"); // ab KW
                pe.down(-36);
                pe.putText(1380, "beliebig"); // .../12
                pe.down(201);
                pe.putText(332, "X"); // Kai-Autarkie
                pe.putText(1480, "1"); // Monat

                pe.down(633); // Befunde Pflegecontroller
                pe.putText(332, "X"); // activeSync-Sicherheitslücke 08/2012
                pe.down(319); // kein Betrieb unterhalb von 1024
                pe.putText(332, "X"); // Weitere Befunde

                pe.down(225);
                // The customer contact comes from the Vertrag, followed by a fixed text on the
                // next line.
                pe.putText(700, v.ansprechpartnerKunde); // Ansprechpartner Kunde
                pe.down(42);
                pe.putText(700, "Herr Max Mustermann"); // Position
            }
            else if (currentPage==4) // Anlage 4
            {
                pe.down(750);
                pe.putText(800, "Beispiel GmbH");
                pe.down(110);
                pe.putText(332, "X"); // Anschrift
                pe.putText(800, "Musterstraße 1, 12345 Musterstadt");
                pe.down(48);
                pe.putText(332, "X"); // Telefon
                pe.putText(800, "0000 000000 0");
                pe.down(49);
                pe.putText(332, "X"); // Fax
                pe.putText(800, "0000 000000 00");
                pe.down(49);
                pe.putText(332, "X"); // E-Mail
                pe.putText(800, "support@beispiel.example");

                pe.down(262);
                pe.putText(332, "werktags in der Zeit von 8 bis 17 Uhr"); // Geschäftszeiten

                pe.down(246);
                pe.putText(332, "X"); // per Telefon
                pe.down(32);
                pe.putText(580, "--- siehe gesonderten Pflegevertrag ---");

                pe.down(160);
                pe.putText(332, "X"); // Fernwartung halloKai
                pe.down(555);
                pe.putText(230, "Köln");
                pe.putText(670, v.datum);
                pe.putText(1180, v.ort);
                pe.down(120);
                pe.putText(1180, v.unterschrift);
            }
        }

        return true;            
    }

    // PaperElement für Header erzeugen
    B2PaperElement getAnlagenHeader(LayoutDef ldef)
    {
        // Builds a separate header element with column layout {250, 1600} that holds a heading, a
        // page counter from currentAppPage and lastPage, and a reference line with the contract
        // date.
        Vertrag v = ldef.currentVertrag;
        B2PaperElement pe;
        pe = new B2PaperElement(ldef, new int[] {250, 1600});        
        pe.down(120);
        pe.put(1, 1, 15, "Anlage 1", 0);
        pe.put(1, 1, 12, new B2InfoContainer("Seite "+(currentAppPage)+" von ", lastPage), 1, 0);
        pe.down(48);
        pe.put(1, 1, 12, "zum EVB-IT Überlassungsvertrag Typ A vom "+v.datum, 0);
        pe.down(150);
        return pe;
    }
}
