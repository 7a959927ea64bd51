/*
 * Turns fixed-format input records into printable pages. analyseLine groups each A line with the B
 * lines that follow it. preparePrint then loads a definition file into per-section line vectors
 * and, for each entry of each A record's faelligMap, builds a front sheet and one or more itemised
 * follow-up pages. The front sheet holds the address, clerk block, text, transfer slip and OMR
 * marks; the follow-up pages carry running totals. The field aSatz is shared state: buildPeText
 * reads it directly, so it must be set before the builders run. peFord is reused for the header,
 * every row and the total line.
 */
package BradeVex.KDVZZS;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

public class LayoutDef extends B2LayoutDef implements B2Constants
{
  /**
   * va holds the A records in input order. Each of the section vectors below receives the raw
   * lines of one definition-file section, with the section header itself at index 0, which is why
   * the builders start reading at index 1.
   */
  Vector va                   = new Vector();
  Vector vAnsch               = new Vector();
  Vector vLogo                = new Vector();
  Vector vSachb               = new Vector();
  Vector vText                = new Vector();
  Vector vBank                = new Vector();
  /**
   * Current A record, set by analyseLine and again for each record in preparePrint; buildPeText
   * reads it instead of taking a parameter.
   */
  Asatz  aSatz;

  B2PaperElement peSeit1      = new B2PaperElement(this,new int[]{75,10,135,380,720,600});
  B2PaperElement peAnsch      = new B2PaperElement(this,new int[]{1,850,350});
  B2PaperElement peSachb      = new B2PaperElement(this,new int[]{500});
  B2PaperElement peText       = new B2PaperElement(this,new int[]{1750});
  /**
   * Kept as a field so schreibe can sum these widths to find a column's x offset on the slip.
   */
  int[]          columnsUeBeleg =        new int[]{465,550,100,300,1};
  B2PaperElement peUeBeleg    = new B2PaperElement(this,columnsUeBeleg);
  B2PaperElement peSeit2      = new B2PaperElement(this,new int[]{220,1700,1});
  B2PaperElement peFord       = new B2PaperElement(this,new int[]{65,685,190,300,400,1});
  /**
   * A new container is made per claim; preparePrint overwrites its string with each new page
   * number, so it ends holding the number of the claim's last printed content page.
   */
  public B2InfoContainer lastPage;
  Image logoImage;
  int imageType     = 0;

  // Spaltenbreiten der OMR-Markierungen
  public B2PaperElement  peOMR  = new B2PaperElement(
      this,new int[]{170,3,39,3,40,3,39,3,40,3,39,3,40,3,39,3,40});
  /**
   * Advanced only once per claim, after the front sheet, since the follow-up pages carry no OMR
   * block.
   */
  int    omrPage  = 1; // Zaehlt 1,2,...,7,1,2...

  /**
   * Because getRandOben returns 0, the subtractions of it in the positioning code currently change
   * nothing.
   */
  public int getOrientation()
  {
    return 1;
  }

  public int getRandLinks()
  {
    return 0;
  }

  public int getRandRechts()
  {
    return 0;
  }


  public int getRandOben()
  {
    return 0;
  }



  /**
   * Only the first character is inspected, so an empty line throws
   * StringIndexOutOfBoundsException. Each line is padded with the 800 blanks of leerString before
   * parsing.
   */
  public void analyseLine(String zeile) throws Exception
  {
    if (zeile.substring(0,1).equals("A"))
    {
      aSatz      = new Asatz(zeile + leerString);
      va.add(aSatz);
    }

    else if (zeile.substring(0,1).equals("B"))
    {
      aSatz.hinzufuegen(new Bsatz(zeile + leerString));
    }
  }



  /**
   * Requires the "DefFile" property; the section vectors must be filled before any builder reads
   * them.
   */
  public void preparePrint() throws Exception
  {
    String initFile = (String) properties.get("DefFile");
    if (initFile == null) throw new Exception("Def-file nicht gefunden");
    liesInitFile(initFile);

    boolean   ersteSeite;
    for (int i=0;i<va.size();i++)
    {
      aSatz      = (Asatz) va.get(i);
      // Ueber alle Forderungen (eine Forderung besteht aus einem oder mehreren
      // B-Saetzen und reicht unter Umstaenden ueber eine Papierseite hinaus)
      Iterator it = aSatz.faelligMap.keySet().iterator();
      while (it.hasNext())
      {
        Faellig fSatz = (Faellig) aSatz.faelligMap.get(it.next());
        // Baue Blatt1
        int seite = 1;
        lastPage  = new B2InfoContainer(""+seite);
        // Order matters: the clerk block, address, text and slip are built first, because
        // buildPeSeit1 only places those finished elements. buildPeText also returns the formatted
        // total that the slip prints.
        buildPeSachb(fSatz,seite,lastPage);
        buildPeAnsch(aSatz);
        String sumBetrag = buildPeText(fSatz);
        buildUeBeleg(fSatz,sumBetrag);
        buildPeSeit1();
        // Baue OMR-Fenster
        ersteSeite = true;
        buildPeOMR(ersteSeite);
        ersteSeite = false;
        // Gib Blatt1 aus
        peSeit1.setPosition(2810-getRandOben());
        peSeit1.put(0,peOMR);
        collectPage(peSeit1);
        incOmrPage();
        // Bereite Beginn der Folgeseite vor
        seite ++;
        lastPage.setString(""+seite);
        buildPeSeit2(seite,lastPage);
        // Baue Blatt 2
        long uebertrag = 0;
        for (int j=0;j<fSatz.bsatzList.size();j++)
        {
          Bsatz bSatz = (Bsatz) fSatz.bsatzList.get(j);
          // Seite mit Uebertrag ausgeben, bevor sie ueberlaeuft
          if (peSeit2.currentY + 250 + getRandOben() >= 1850)
          {
            buildPeFord("Übertrag",uebertrag);
            peSeit2.put(1,peFord);
            collectPage(peSeit2);
            // Bereite Folgeseite vor
            seite++;
            lastPage.setString(""+seite);
            buildPeSeit2(seite,lastPage);
          }
          // Added only after the overflow check, so a carry-forward line shows the sum of the rows
          // already printed, never the row about to be printed.
          uebertrag += bSatz.buchNochOffen.getContentUnscaled();
          buildPeFord(fSatz,bSatz);
          peSeit2.put(1,peFord);
          peSeit2.down(55 + peFord.getTomsHeight());
        }
        buildPeFord("Gesamtbetrag",uebertrag);
        peSeit2.put(1,peFord);
        collectPage(peSeit2);
        // The front sheet counts as page 1. With two list pages, seite is 3, so a blank page is
        // appended and each claim fills an even number of pages. The blank page is not counted in
        // lastPage.
        if (seite % 2 == 1)
        {
          peSeit2.initialize(); // Erzeuge Leerseite
          collectPage(peSeit2);
        }
      }
    }
  }

  /**
   * Places the address and clerk block side by side (columns 3 and 5), then the text, then the
   * slip at the fixed height 1900, and draws three horizontal rules at 870, 1485 and 1920.
   */
  public void buildPeSeit1()
  {
    peSeit1.initialize();
    peSeit1.down(160);
    peSeit1.put(3,peAnsch);
    peSeit1.put(5,peSachb);
    peSeit1.down(800);
    peSeit1.put(3,peText);
    peSeit1.setPosition(1900);
    peSeit1.put(3,peUeBeleg);
    peSeit1.setPosition(870-getRandOben());
    peSeit1.putHLine(0,1,1);
    peSeit1.setPosition(1485-getRandOben());
    peSeit1.putHLine(0,2,1);
    peSeit1.setPosition(1920-getRandOben());
    peSeit1.putHLine(0,1,1);
  }


  /****************************************************************************
  * Baut die OMR-Markierung (optical mark reading) der Seite: zwei feste
  * Marken (1, 3), eine Marke fuer Erst- bzw. Folgeseite (7 bzw. 9), die
  * Seitenzaehlung als Binaerzahl (Marken 15, 13, 11) und eine
  * Paritaetsmarke (5), die die Anzahl der Marken gerade macht.
  ***************************************************************************/
  public void buildPeOMR(boolean ersteSeite) throws Exception
  {
    // Paritaet der bisher gesetzten Marken
    boolean gerade = true;

    peOMR.initialize();
    // Hole Page-Nr
    int pagenr  = omrPage;

    // Feste Marken
    gerade = !gerade;
    // Every mark toggles gerade, so after the data marks gerade is false exactly when their count
    // is odd. For omrPage 5 (binary 101), marks 1, 3, 7, 15 and 11 make five, so parity mark 5 is
    // added for six.
    peOMR.setVPoint("OMR",1,1,5,2,0);
    gerade = !gerade;
    peOMR.setVPoint("OMR",3,1,5,2,0);

    // Marke fuer erste Seite bzw. Folgeseite
    gerade = !gerade;
    if (ersteSeite)
      peOMR.setVPoint("OMR",7,1,5,2,0);
    else
      peOMR.setVPoint("OMR",9,1,5,2,0);

    // Marken 15, 13 und 11 stellen die Bits 4, 2 und 1 der Seitenzaehlung dar
    if (pagenr   >= 4)
    {
      gerade = !gerade;
      peOMR.setVPoint("OMR",15,1,5,2,0);
    }
    // Strips the 4-bit so that the next test reads bit 2, and likewise with the 1-bit below.
    pagenr %= 4;
    if (pagenr   >= 2)
    {
      gerade = !gerade;
      peOMR.setVPoint("OMR",13,1,5,2,0);
    }
    pagenr %= 2;
    if (pagenr   >= 1)
    {
      gerade = !gerade;
      peOMR.setVPoint("OMR",11,1,5,2,0);
    }
    // Paritaetsmarke
    if (!gerade) peOMR.setVPoint("OMR",5,1,5,2,0);
    peOMR.down(80);
    peOMR.paintBox("OMR",
                   false);
  }

  /**
   * Keeps the counter in the range 1..7, so its three-bit code is never all zeros.
   */
  public void incOmrPage()
  {
    omrPage++;
    if (omrPage == 8) omrPage = 1;
  }

  public void buildPeAnsch(Asatz aSatz) throws Exception
  {
    peAnsch.initialize();
    peAnsch.down(30);
    String zeile = (String) vLogo.get(2);
    String imageName = zeile.substring(9,zeile.length()).trim();
    zeile = (String) vLogo.get(1);
    int imh = Integer.parseInt(zeile.substring(9,zeile.length()).trim());
    if (new File(imageName).exists())
    {
      logoImage = new ImageIcon(imageName).getImage();
      peAnsch.newLine(-0.5);
      peAnsch.put(0,-1,imh,logoImage);
      peAnsch.newLine(0.5);
    }

    peAnsch.down(115);
    for  (int i=1;i<vAnsch.size();i++)
    {
      peAnsch.down(30);
      zeile = (String) vAnsch.get(i);
      // Lines whose second character is V are spacers; all other lines print their text from
      // character 5 on.
      if (zeile.substring(1,2).equals("V"))
        peAnsch.down(25);
      else peAnsch.put(0,1,10,zeile.substring(5,zeile.length()),0);
    }
    peAnsch.down(-50);
    peAnsch.putHLine(0,2,2);
    peAnsch.down(110);
    Vector vAdresse = aSatz.gibDeineAdresse();
    for (int i=0;i<vAdresse.size();i++)
    {
      zeile = (String) vAdresse.get(i);
      // With fewer than three address lines, an extra blank line before the last one keeps the
      // last line at the same height as in a three-line address.
      if (i==vAdresse.size()-1 && vAdresse.size()<3) peAnsch.newLine();
      peAnsch.put(1,1,12,zeile.trim(),0);
      peAnsch.newLine();
    }
  }

  public void buildPeSachb(Faellig fSatz,int seite,B2InfoContainer lastPage)
  {
    peSachb.initialize();
    for (int i=1;i<vSachb.size();i++)
    {
      String zeile  = (String) vSachb.get(i);
      // A second character of F selects font 11 instead of 10, and V again means a spacer.
      if (zeile.substring(1,2).equals("V"))
        peSachb.down(10);
      else
      {
        peSachb.put(0,1,zeile.substring(1,2).equals("F") ? 11 : 10,zeile.substring(5,zeile.length()),0);
        peSachb.down(30);
      }
    }
    peSachb.down(20);
    peSachb.putHLine(0,1,2);
    peSachb.setVPoint("KASTEN",0,1,2,0,0);
    peSachb.setVPoint("KASTEN",0,1,2,1,0);
    peSachb.down(30);
    peSachb.put(0,1,10,"Kassenzeichen",2);
    peSachb.down(30);
    peSachb.put(0,1,10,"(bei Zahlungen immer angeben)",2);
    peSachb.down(35);

    // Prints the Kassenzeichen joined to the Einnahmeart with a hyphen inside the KASTEN box
    // marked above. The slip repeats this same value.
    peSachb.put(0,1,13,fSatz.buchKassenzeichen.trim()+"-"+fSatz.buchEinnahmeArt.trim(),2);
    peSachb.down(15);
    peSachb.paintBox("KASTEN");
    peSachb.down(65);
    // The page label pairs the fixed text with the shared lastPage container, followed by today's
    // date as dd.MM.yyyy.
    peSachb.put(0,1,12,new B2InfoContainer("Seite "+seite+" von ",lastPage),1,0);
    peSachb.newLine();
    peSachb.put(0,1,12,new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime()),1);
  }

  public String buildPeText(Faellig fSatz)
  {
    peText.initialize();
    // Sums the same open amounts that preparePrint totals for the follow-up pages, so both totals
    // agree.
    long sum = 0;
    B2DataElementDecimalItem sumBetrag = new B2DataElementDecimalItem(14,2,1,true,false,false);
    for (int i=0;i<fSatz.bsatzList.size();i++)
    {
      Bsatz bSatz = (Bsatz) fSatz.bsatzList.get(i);
      sum += bSatz.buchNochOffen.getContentUnscaled();
    }
    for (int i=1;i<vText.size();i++)
    {
      String zeile  = (String) vText.get(i);
      // The first text line after the header is always printed as a 15-point heading, whatever its
      // flag character.
      if (i==1)
      {
        peText.put(0,1,15,zeile.substring(5,zeile.length()),0);
        peText.newLine();
      }
      else if (zeile.substring(1,2).equals("V"))
        peText.down(20);
      else
      {
        peText.put(0,1,12,zeile.substring(5,zeile.length()),0);
        peText.newLine();
      }
    }
    Vector vAdresse = aSatz.gibZahlungspflichtigen();
    // The block naming the person liable to pay is printed only when the record supplies one.
    if (vAdresse != null)
    {
      peText.newLine();
      peText.put(0,1,13,"Zahlungspflichtige Person:",0);
      for (int i=0;i<vAdresse.size();i++)
      {
        String zeile = (String) vAdresse.get(i);
        peText.newLine();
        peText.put(0,1,12,zeile.trim(),0);
      }
      peText.newLine();
    }
    peText.down(20);
    sumBetrag.setContentUnscaled(sum);
    peText.put(0,1,15,"Gesamtbetrag: "+sumBetrag.toString().trim()+" EUR",2);
    peText.newLine();
    peText.down(20);
    peText.put(0,1,12,"Einzelaufstellung der Forderungen: siehe Rückseite ",0);
    return sumBetrag.toString().trim();
  }

  public void buildUeBeleg(Faellig fSatz,String sumBetrag) throws Exception
  {
    peUeBeleg.initialize();
    String absender = ((String) vBank.get(1)+":").split(":",-1)[1].trim();
    String konto    = ((String) vBank.get(2)+":").split(":",-1)[1].trim();
    String blz      = ((String) vBank.get(3)+":").split(":",-1)[1].trim();
    String baName   = ((String) vBank.get(4)+":").split(":",-1)[1].trim();
    peUeBeleg.setFont(22);
    peUeBeleg.down(255);
    schreibe(1,absender);
    peUeBeleg.down(88);
    schreibe(1,konto);
    schreibe(4,blz);
    peUeBeleg.down(87);
    schreibe(1,baName);
    peUeBeleg.down(87);
    while (sumBetrag.trim().length() < 12) sumBetrag = "*" + sumBetrag.trim();
    schreibe(3,"  " + sumBetrag);
    peUeBeleg.down(86);
    schreibe(1,fSatz.buchKassenzeichen.trim()+"-"+fSatz.buchEinnahmeArt.trim());
    peUeBeleg.down(283);
    peUeBeleg.put(0,1,22,"",0);
  }

  private void schreibe(int column,String s)
  {
    // The start x is B2Convert.sum over columnsUeBeleg from 0 to column; each character is then
    // placed individually, 50 units to the right of the previous one.
    int x = B2Convert.sum(columnsUeBeleg,0,column);
    for (int k=0;k<s.length();k++)
    {
      peUeBeleg.putText(x,s.substring(k,k+1));
      x+=50;
    }
  }
  /**
   * Starts a follow-up page with its page label and a shaded column header, drawn with peFord
   * before that element is reused for the rows.
   */
  public void buildPeSeit2(int seite,B2InfoContainer lastPage)
  {
    peSeit2.initialize();
    peSeit2.down(160);
    peSeit2.put(1,1,12,new B2InfoContainer("Seite "+seite+" von ",lastPage),0,0);
    peSeit2.down(50);
    peFord.initialize();
    peFord.setVPoint("SCHATTEN",0,5,2,0,0);
    peFord.setVPoint("SCHATTEN",0,5,2,1,0);
    peFord.down(40);
    peFord.put(0,1,12,"Forderungsart",0);
    peFord.put(2,1,12,"Fälligkeit",0);
    peFord.put(2,2,12,"Forderung in EUR",1);
    peFord.put(3,3,12,"Offener Betrag in EUR",1);
    peFord.down(10);
    peFord.fillBox("SCHATTEN");
    peSeit2.put(1,peFord);
    peSeit2.down(90);
  }

  public void buildPeFord(Faellig fSatz,Bsatz bSatz)
  {
    peFord.initialize();
    peFord.put(0,1,12,bSatz.buchForderungsart,0);
    peFord.put(1,2,12,bSatz.buchEinartTextk1,0);
    peFord.put(2,1,12,bSatz.buchopFaellig,0);
    peFord.put(2,2,12,bSatz.buchForderung.toExternalString(),1);
    peFord.put(3,3,12,bSatz.buchNochOffen.toExternalString(),1);
    for (int k=0;k<bSatz.buchVerwendungsZweck.length;k++)
    {
      if (bSatz.buchVerwendungsZweck[k].trim().length() != 0)
      {
        peFord.down(35);
        peFord.put(1,2,11,bSatz.buchVerwendungsZweck[k],0);
      }
    }
  }

  /**
   * Draws a rule, then the label and the amount in 13 point, used for both the carry-forward and
   * the final total.
   */
  public void buildPeFord(String str,long uebertrag)
  {
    peFord.initialize();
    B2DataElementDecimalItem sumBetrag = new B2DataElementDecimalItem(14,2,1,true,false,false);
    sumBetrag.setContentUnscaled(uebertrag);
    peFord.down(10);
    peFord.putHLine(0,5,2);
    peFord.down(45);
    peFord.put(0,1,12,str,0);
    peFord.put(3,3,13,sumBetrag,1);
  }



  private void liesInitFile(String initFile) throws Exception
  {
    // Lines before the first known header go into this local vector and are discarded. An unknown
    // bracketed header stops collection until the next known one. Lines starting with "*" are
    // skipped, but a known header line itself is stored.
    Vector vAllg = new Vector();
    BufferedReader rdr = new BufferedReader(new InputStreamReader(new FileInputStream(new File(initFile))));
    while (true)
    {
      String zeile = rdr.readLine(); if (zeile == null) break;
      if (zeile.trim().equals("[Anschrift]"))
        vAllg = vAnsch;
      else if (zeile.trim().equals("[Sachbearbeiter]"))
        vAllg = vSachb;
      else if (zeile.trim().equals("[Text]"))
        vAllg = vText;
      else if (zeile.trim().equals("[Logo]"))
        vAllg = vLogo;
      else if (zeile.trim().equals("[Bank]"))
        vAllg = vBank;
      else if (zeile.trim().startsWith("["))
        vAllg = null;
      if (vAllg != null && !zeile.trim().startsWith("*"))
        vAllg.add(zeile);
    }
    rdr.close();
  }

  /**
   * 800 blanks, built once by the static block below and appended to every input line.
   */
  static String leerString = "";
  static
  {
    char[] leerChar = new char[800];
    Arrays.fill(leerChar,' ');
    leerString = new String(leerChar);
  }
}
