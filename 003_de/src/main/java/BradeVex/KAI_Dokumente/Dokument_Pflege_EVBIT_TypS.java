/*
 * Fills a nine-page contract form in which each page is a scanned image whose file path arrives
 * through addLine. nextPage places that image on the paper element it is given, then writes data
 * from the current Vertrag at fixed offsets over it. LayoutDef.preparePrint calls initialize once,
 * then calls nextPage repeatedly, initialising one shared element before each call and collecting
 * every non-empty page. Page indices 0 to 8 are handled here, and later calls go to the inherited
 * nextPage. The inherited currentPage counter carries the position between calls, so initialize
 * must run before the first nextPage.
 */
package BradeVex.KAI_Dokumente;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

public class Dokument_Pflege_EVBIT_TypS extends Dokument implements B2Constants
{
    /**
     * Image file paths for pages 0 to 8, filled by addLine; a slot that is never set stays null
     * and yields no image for that page.
     */
    private String [] seite;

    public Dokument_Pflege_EVBIT_TypS()
    {
        super();
        // Nine slots match the keys seite1 to seite9 and the page indices 0 to 8 that nextPage
        // checks.
        seite = new String[9];
    }

    /**
     * Receives key/value pairs from Entity.addLine, which lower-cases the key, so an input line
     * "Seite3=..." arrives as "seite3" and fills slot 2. Unknown keys are ignored, and a repeated
     * key overwrites the earlier path.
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
        else if (typ.equals("seite6"))
            seite[5] = wert;
        else if (typ.equals("seite7"))
            seite[6] = wert;
        else if (typ.equals("seite8"))
            seite[7] = wert;
        else if (typ.equals("seite9"))
            seite[8] = wert;
    }

    @Override
    public void initialize()
    {
        // Starts at -1 because nextPage increments before use, so the first call works on page 0.
        currentPage = -1;
    }
   
    @Override
    public boolean nextPage(LayoutDef ldef, B2PaperElement pe)
    {
        // This is the Vertrag chosen by preparePrint: the last one listed before this document, or
        // the default one it creates. The fields read below must not be null.
        Vertrag v = ldef.currentVertrag;

        currentPage++;
        // Past the nine form pages, control passes to the inherited nextPage, whose result decides
        // when preparePrint's loop ends. For indices 0 to 8 this method always returns true.
        if (currentPage > 8)
            return super.nextPage(ldef,pe);

        // Image einfügen
        System.out.println("Image laden aus : "+seite[currentPage]);
        // A null path or a missing file leaves pe without the image. If pe then has no content,
        // the field writing below is skipped and preparePrint drops the empty page.
        if (seite[currentPage]!=null && new File(seite[currentPage]).exists())
        {
            ImageIcon ii = new ImageIcon(seite[currentPage]);
            Image bild = ii.getImage();
            System.out.println("Image geladen - Status = "+ii.getImageLoadStatus());
            // The load status is only logged, so an image that exists but fails to load is still
            // passed to pe.
            pe.put(1,-1,-1, bild);
            System.out.println("Image verarbeitet.");

            // The two identifier fields are written on every page that has an image, at steps of
            // 340 and then 42 below the top.
            pe.setFont(23); pe.down(340);
            pe.putText(875, v.kennungAuftraggeberPflege);
            pe.down(42);
            pe.putText(875, v.kennungAuftragnehmer);

            // Resets the vertical position so each page-specific block below counts its offsets
            // from the top again, not from the identifier lines.
            pe.currentY = 0;
        }
        else
        {
            System.out.println("Datei "+seite[currentPage]+" existiert nicht.");
        }

        // Field text is written only over a page that already holds content, which here can only
        // be the image.
        if (pe.isEmpty()==false)
        {
            if (currentPage==0)
            {
                // Auftraggeber und Auftragnehmer
                pe.down(700);
                pe.putText(825, v.name1);
                pe.down(42);
                pe.putText(825, v.name2);
                pe.down(42);
                pe.putText(825, v.name3);

                pe.down(165);
                pe.putText(825, "Beispiel GmbH");
                pe.down(42);
                pe.putText(825, "Musterstraße 1, 12345 Musterstadt");
                pe.down(42);
                pe.putText(825, "");

                pe.down(570); 
                pe.putText(332, "X"); // gesetzlichen Regeln (EVB-IT Pflege...)
                // pflegeEntgelt needs at least one element. With one element, {" 500 "} prints
                // "EUR 500"; with two, both are trimmed and joined by a space, without the prefix.
                if (v.pflegeEntgelt.length==1)
                    pe.putText(1390, "EUR "+v.pflegeEntgelt[0].trim());
                else
                    pe.putText(1390, v.pflegeEntgelt[0].trim()+" "+v.pflegeEntgelt[1].trim());

                pe.down(490);
                pe.putText(790, "9"); // Anzahl Anlage 1-9
                pe.putText(1350, "1"); // ab Anlage 1              
            }
            else if (currentPage==1) // Anlage 1
            {
                pe.down(670);
                pe.putText(335, "X"); // halloKai
                pe.down(65);
                pe.putText(410, "X"); // In der Leistung enthalten
                pe.down(98);
                pe.putText(485, "X"); // Ja
                pe.down(143);
                pe.putText(560, "X"); // Per E-Mail an
                pe.putText(1375, v.emailVersandKunde);
                pe.down(45);
                pe.putText(560, "X"); // Bereitstellung auf Homepage
                pe.putText(1375, "www.beispiel.example");
                pe.down(120);
                pe.putText(410, "X"); // oder ..................
                pe.down(281);
                pe.putText(485, "X"); // Zwei Mal
                pe.putText(1390, "1"); // jährlich
                pe.down(237);
                pe.putText(335, "X"); // Tablet
                pe.down(58);
                pe.putText(410, "X"); // In der Leistung enthalten
                pe.down(98);
                pe.putText(485, "X"); // Ja
                pe.down(144);
                pe.putText(560, "X"); // Per E-Mail an
                pe.putText(1375, v.emailVersandKunde);
                pe.down(44);
                pe.putText(560, "X"); // Bereitstellung auf Homepage
                pe.putText(1375, "www.beispiel.example");
                pe.down(61);
                pe.putText(335, "X"); // Hardwaretreueprüfer
                pe.down(59);
                pe.putText(410, "X"); // In der Leistung enthalten
                pe.down(137);
                pe.putText(485, "X"); // Ja
                pe.down(143);
                pe.putText(560, "X"); // Per E-Mail an
                pe.putText(1375, v.emailVersandKunde);
                pe.down(44);
                pe.putText(560, "X"); // Bereitstellung auf Homepage
                pe.putText(1375, "www.beispiel.example");
            }
            else if (currentPage==2) // Anlage 2
            {
                pe.down(1065);
                pe.putText(345, "X"); // Durch Kontakt mit C-T Lizenzdienst
                pe.down(195);
                pe.putText(560, "X"); // Per E-Mail an
                pe.putText(1375, v.emailVersandKunde);
                pe.down(45);
                pe.putText(560, "X"); // Bereitstellung auf Homepage
                pe.putText(1375, "www.beispiel.example");
                pe.down(95);
                pe.putText(345, "X"); // halloKai in der Vollinstallation
                pe.putText(910, "1"); // Kai-Startcenter
                pe.down(100);
                pe.putText(345, "X"); // produktiv laufenden Installationen
                pe.putText(1060, "1"); // mehrzahl
                pe.down(873);
                pe.putText(345, "X"); // eines Arbeitstages
                pe.putText(1090, "1"); // Mehrzahl
                pe.down(-30);
                pe.putText(1330, "beliebig"); // Anzahl/2
            }
            else if (currentPage==3) // Anlage 3
            {
                pe.down(1060);
                pe.putText(265, "1"); // Produkt
                pe.putText(307, v.produkt);
                pe.putText(910, "1"); // Umstellung Kai
                pe.putText(1005, "3.1");
                pe.putText(1130, v.mvd);
                // beginnPflege and endePflege need at least six characters. The first six are
                // printed here and the rest on the next line, so "abcdefgh" becomes "abcdef" and
                // "gh".
                pe.putText(1200, v.beginnPflege.substring(0,6));
                pe.putText(1320, v.endePflege.substring(0,6));
                // With one amount, the value is always printed at 1510, and also at 1385 when its
                // trimmed length is at most 6: "99,00" appears twice, while "1.200,00" appears
                // only at 1510. With two amounts, both go at 1510, one line apart, each prefixed
                // by three spaces.
                if (v.pflegeEntgelt.length==1)
                {
                    if (v.pflegeEntgelt[0].trim().length() <= 6) // nur 6 Zeichen passen rein
                        pe.putText(1385, v.pflegeEntgelt[0]);
                    pe.putText(1510, v.pflegeEntgelt[0]);
                    pe.down(42);
                }
                else
                {
                    pe.putText(1510, "   "+v.pflegeEntgelt[0]); pe.down(42);
                    pe.putText(1510, "   "+v.pflegeEntgelt[1]);
                }

                pe.putText(307, ""); // SW Pflege
                pe.putText(1005, "3.2");
                pe.putText(1200, v.beginnPflege.substring(6));
                pe.putText(1320, v.endePflege.substring(6));
                pe.down(42);
                pe.putText(307, v.version);
                pe.putText(1005, "3.4");

                // A step of 490 (960-470) down to the total line, where only a single amount is
                // repeated.
                pe.down(960-470);
                if (v.pflegeEntgelt.length==1)
                    pe.putText(1510, v.pflegeEntgelt[0]);
            }
            else if (currentPage==4) // Anlage 4
            {
                pe.down(818);
                pe.putText(808, "X"); // Nachfolgend zahlbar jeweils
                // zahlungPflege1 must not be null; an empty string selects the built-in payment
                // text instead.
                pe.putText(900, v.zahlungPflege1.equals("")?"zum 30.6. und 30.11. eines Jahres, zahlbar":v.zahlungPflege1);
                pe.down(40); // Zeile
                pe.putText(900, "innerhalb von 30 Tagen nach Erhalt der Abrechnung.");

                pe.down(332);
                pe.putText(407, "X"); // Ja
                pe.putText(1350, "1"); // nicht unter 1 Jahr

                pe.down(315);
                pe.putText(330, "werktags"); // Mo
                pe.putText(1250, "08:00"); // Start
                pe.putText(1600, "17:00"); // Ende
                
                pe.down(230);
                pe.putText(332, "X"); // Ja, nehmen wir
                pe.putText(1750, "1"); // 1 Jahr
            }
            else if (currentPage==5) // Anlage 5
            {
                // nix
            }
            else if (currentPage==6) // Anlage 6
            {
                pe.down(2196);
                pe.putText(333, "X"); // Bei der Erbringung der Leistung
                pe.down(68);
                pe.putText(432, "X"); // Übereinstimmung mit Datenschutzerklärung
            }
            else if (currentPage==7) // Anlage 7
            {
                pe.down(730);
                pe.putText(880, "Beispiel GmbH"); // Name
                pe.down(100);
                pe.putText(332, "X"); // Anschrift
                pe.putText(880, "Musterstraße 1, 12345 Musterstadt");
                pe.down(60);
                pe.putText(332, "X"); // Telefon
                pe.putText(880, "0000 000 000 0");
                pe.down(60);
                pe.putText(332, "X"); // Fax
                pe.putText(880, "0000 000 000 00");
                pe.down(60);
                pe.putText(332, "X"); // E-Mail
                pe.putText(880, "support@beispiel.example");

                pe.down(290);
                pe.putText(332, "X"); // Montag - Donnerstag
                pe.down(60);
                pe.putText(410, "gemäß Anlage 1"); // halloKai
                pe.down(305);
                pe.putText(325, v.erfüllungsort); // Erfüllungsort
                pe.down(155);
                pe.putText(705, v.ansprechpartnerKunde); // Name
                pe.down(47);
                pe.putText(705, "Herr Max Mustermann"); // Position

                pe.down(195);
                pe.putText(332, "X"); // halloKai
                pe.down(80);
                pe.putText(430, "siehe Anlage 1"); // halloKai
                pe.down(445);
                pe.putText(332, "X"); // Inhalt gem. Anlage 1
                pe.putText(920, "3"); // für 3
            }
            else if (currentPage==8) // Anlage 9
            {
                // This is a budget for the free-text lines. After n lines the steps sum to 42n +
                // (335 − 42n) = 335, so the place, date and signature block keeps its position for
                // up to 7 lines. An eighth line makes modyAfter −1, and the final step becomes
                // negative.
                int modyAfter=335;
                pe.down(561);
                pe.putText(332, "X"); // Generell
                pe.down(250);
                // sonstigeVereinbarungPflege must not be null; each entry is printed as one line.
                for (String zeile : v.sonstigeVereinbarungPflege)
                {
                    pe.putText(330, zeile);
                    pe.down(42);
                    modyAfter-=42;
                }
                pe.down(modyAfter);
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
        // Builds a separate header element with column layout {250, 1600}: a heading, a page
        // counter, and a reference line that carries the contract date.
        Vertrag v = ldef.currentVertrag;
        B2PaperElement pe;
        pe = new B2PaperElement(ldef, new int[] {250, 1600});        
        pe.down(120);
        pe.put(1, 1, 15, "Anlage 1", 0);
        // The prefix text embeds the inherited currentAppPage, and lastPage is passed to
        // B2InfoContainer separately.
        pe.put(1, 1, 12, new B2InfoContainer("Seite "+(currentAppPage)+" von ", lastPage), 1, 0);
        pe.down(48);
        pe.put(1, 1, 12, "zum EVB-IT Pflegevertrag S vom "+v.datum, 0);
        pe.down(150);
        return pe;
    }
}
