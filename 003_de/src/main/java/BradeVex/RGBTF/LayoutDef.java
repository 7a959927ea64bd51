/*
 * Reads semicolon-separated records into one package of documents and lays each document out as
 * printed pages. analyseLine is called once per input line. The first field picks the record type:
 * RG, GU and PF open a document, and the AN, TXT, E-Mail and POS lines that follow attach to the
 * document most recently opened. preparePrint then builds each document of the current package in
 * turn: a first page with address and text, the column header, the positions with carry-over
 * totals at page breaks, then the sum block. Every finished page goes to collectPage. The page
 * element, the page counter and the carry-over total are shared and reset for each document.
 */
package BradeVex.RGBTF;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.awt.Font;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class LayoutDef extends B2LayoutDef implements B2Constants
{
  /**
   * Two fonts of size 7 scaled by getScale(). getFont hands them out for font numbers 77 and 78.
   */
  private Font[]               FONTX           =
  {
    new Font("Arial", Font.BOLD, (int) (7 * getScale())) // Basisschrift fett
    ,
    new Font("Arial", Font.PLAIN, (int) (7 * getScale())) // Basisschrift normal
  };
  /**
   * One-column grid for the page element, and each row block is placed into its column 1.
   */
  private int[]                col01           = { 50, 1375, 1 };
  private B2PaperElement       peSeite         = new B2PaperElement(this, col01);
  /**
   * Seven-column grid shared by all row blocks so their columns line up. Content goes only into
   * columns 0, 2, 4 and 6 (quantity, text, unit price, total), and the 30-wide columns between
   * them receive nothing.
   */
  private int[]                col02           = { 150, 30, 500, 30, 200, 30, 200 };
  private B2PaperElement       pePos           = new B2PaperElement(this, col02);
  private B2PaperElement       peHeader        = new B2PaperElement(this, col02);
  private B2PaperElement       peSumme         = new B2PaperElement(this, col02);
  private B2PaperElement       peUebers        = new B2PaperElement(this, col02);
  private B2PaperElement       peUeberv        = new B2PaperElement(this, col02);
  /**
   * Page number within the current document. It starts at 1 for each document and appears in the
   * title of continuation pages.
   */
  private int                  seite;
  /**
   * Replaced on each PAC line, so preparePrint prints only the package read last.
   */
  protected IePac              currentPac      = new IePac();
  /**
   * Stays null until the first RG, GU or PF line, so AN, TXT, E-Mail and POS lines must come after
   * one. A PAC line does not clear it.
   */
  protected IeRg               currentRg;
  /**
   * Sum of the line totals of positions already placed, used for the carry-over rows at page
   * breaks.
   */
  private B2DataElementDecimalItem sumUeber        = new B2DataElementDecimalItem(8, 2, 1, true, false);

//============================================================================================
  public int getOrientation()
//-------------------------------------------------------------------------------------------
  {
    return 1;
  }

//============================================================================================
  public void analyseLine(String zeile)
    throws Exception
//-------------------------------------------------------------------------------------------
  {
    // Fields are trimmed where they are used. AN, TXT and E-Mail read field 2, so those records
    // need at least three fields.
    String[] sa = zeile.split(";");
    String s = sa[0].trim();
    if(s.equalsIgnoreCase("PAC"))
    {
      currentPac = new IePac();
    }
    else if(s.equalsIgnoreCase("RG"))
    {
      // RG, GU and PF parse the same fields and differ only in the rgArt label they set.
      currentRg = new IeRg(sa);
      currentPac.addRg(currentRg);
      currentRg.rgArt = "Rechnung";
    }
    else if(s.equalsIgnoreCase("GU"))
    {
      currentRg = new IeRg(sa);
      currentPac.addRg(currentRg);
      currentRg.rgArt = "Gutschrift";
    }
    else if(s.equalsIgnoreCase("PF"))
    {
      currentRg = new IeRg(sa);
      currentPac.addRg(currentRg);
      currentRg.rgArt = "Proformarechnung";
    }
    else if(s.equalsIgnoreCase("AN"))
    {
      currentRg.setAn(sa);
    }
    else if(s.equalsIgnoreCase("TXT"))
    {
      currentRg.setTxt(sa);
    }
    else if(s.equalsIgnoreCase("E-Mail" ))
    {
      currentRg.setEMail(sa[2].trim());
    }
    else if(s.equalsIgnoreCase("POS"))
    {
      // Adding a position also updates the document's net, tax and gross totals.
      currentRg.addPos(new IePos(sa));
    }
    else if(!(s.equalsIgnoreCase("") || s.startsWith("Seite")))
    {
      throw new Exception("ungültige Kennung");
    }
  }

//============================================================================================
  public void preparePrint()
//-------------------------------------------------------------------------------------------
  {
    iePacPreparePrint(currentPac);
  }

//============================================================================================
  public void iePacPreparePrint(IePac ie)
//-------------------------------------------------------------------------------------------
  {
    for(int i = 0; i < ie.rgs.size(); i++)
      ieRgPreparePrint((IeRg) ie.rgs.get(i));
  }

//============================================================================================
  public void ieRgPreparePrint(IeRg ie)
//-------------------------------------------------------------------------------------------
  {
    // Resetting the page number and the carry-over here makes each document start at page 1 with a
    // zero carry-over.
    seite = 1;
    sumUeber.setContentUnscaled(0);
//---- Startseite drucken ---------------------------------------------------------------------
    buildSeite_1(ie);
    // The sum block is built before the positions because its height is needed in the page-break
    // test for the last position.
    buildSumme(ie);
    buildHeader();
    peSeite.put(1, peHeader);
    peSeite.down(peHeader.getTomsHeight());
//---- Positionen, bei Seitenwechsel mit Übertrag ---------------------------------------------
    for(int i = 0; i < ie.poss.size(); i++)
    {
      // The position block is filled before the test so that its height, which grows with the text
      // lines, is known.
      buildPos((IePos) ie.poss.get(i));
      // A position other than the last breaks the page when it alone would pass 2400. The last
      // position breaks when it together with the sum block would pass 2400, so the sum block
      // never ends up alone on a page. For example, with currentY 2200, a position of 100 and a
      // sum of 150, only the last position breaks (2450 > 2400).
      if(i < ie.poss.size() - 1 && peSeite.currentY + pePos.getTomsHeight() > 2400
           || i == ie.poss.size() - 1 && peSeite.currentY + pePos.getTomsHeight() + peSumme.getTomsHeight() > 2400)
      {
        // The closing carry-over shows sumUeber before the pending position is added. The next
        // page then repeats the header and opens with the same carry-over.
        buildUebers();
        peSeite.put(1, peUebers);
        collectPage(peSeite);
        seite++;
        buildSeite_2(ie);
        peSeite.put(1, peHeader);
        peSeite.down(peHeader.getTomsHeight());
        buildUeberv();
        peSeite.put(1, peUeberv);
        peSeite.down(peUeberv.getTomsHeight());
      }
      peSeite.put(1, pePos);
      peSeite.down(pePos.getTomsHeight());
      // Added only after placement, so at a break the position that moves to the new page is not
      // yet counted in the carry-over.
      sumUeber.setContentUnscaled(sumUeber.getContentUnscaled() + ((IePos) ie.poss.get(i)).gPreis.getContentUnscaled());
    }
    // With no positions the loop is skipped and the sum block follows the header directly.
    peSeite.put(1, peSumme);
    peSeite.down(peSumme.getTomsHeight());
//---- letzte Seite ---------------------------------------------------------------------------
    collectPage(peSeite);
  }

//============================================================================================
  public void buildSeite_1(IeRg ie)
//-------------------------------------------------------------------------------------------
  {
    // The due date is the document date plus 14 days. For example, 20201225 gives 20210108.
    B2DataElementDateItem faeDat = new B2DataElementDateItem(4);
    String intString = ie.datum.toInternalString();
    // The internal date is read as year (characters 0-3), month (4-5) and day (6-7). Calendar
    // months count from 0, so the month is decreased by 1 here and increased by 1 again when it is
    // written back.
    GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(intString.substring(0, 4))
                                                    , Integer.parseInt(intString.substring(4, 6)) - 1
                                                    , Integer.parseInt(intString.substring(6, 8)));
    cal.add(Calendar.DATE, 14);
    faeDat.fromInternalString(new String(B2Convert.toChars(cal.get(Calendar.YEAR), 4))
                              + new String(B2Convert.toChars(cal.get(Calendar.MONTH) + 1, 2))
                              + new String(B2Convert.toChars(cal.get(Calendar.DATE), 2)));
    // Starts a fresh page in the page element.
    peSeite.initialize();
//---- Anschrift ------------------------------------------------------------------------------
    peSeite.setPosition(380);
    peSeite.put(1, 1, 78, "Musterfirma gmbh \u2022 Beispielweg 1 \u2022 12345 Musterstadt", 0);
    peSeite.newLine(0.1);
    peSeite.put(1, 1, 78, "______________________________________", 0);
    peSeite.newLine(1.7);
    // Empty address lines are skipped so that blank elements leave no gaps.
    for(int i = 0; i < ie.anschrift.length; i++) {
	if (ie.anschrift[i].length() != 0) {
	    peSeite.put(1, 1, 15, ie.anschrift[i], 0);
	    peSeite.newLine(1.3);
	}
    }
//---- ggf. E-Mail-Adresse --------------------------------------------------------------------
    if (ie.eMail != null && ie.eMail.length() != 0) {
	peSeite.newLine(1.0);
	peSeite.put(1, 1, 15, ie.eMail, 0);
    }
//---- Bezeichnung ----------------------------------------------------------------------------
    peSeite.setPosition(900);
    peSeite.put(1, 1, 17, ie.rgArt, 0);
    peSeite.newLine(1.5);
    peSeite.put(1, 1, 13, "Nummer " + ie.nummer + " - " + ie.datum, 0);
    peSeite.newLine(2.5);
//---- Text -----------------------------------------------------------------------------------
    for(int i = 0; i < ie.text.length; i++)
    {
      peSeite.put(1, 1, 12, ie.text[i], 0);
      peSeite.newLine();
    }
    peSeite.newLine();
    // The cursor below the text is saved so the footer can be drawn further down and the cursor
    // then returned here, where the header and positions continue.
    int y = peSeite.currentY;
    peSeite.setPosition(1930);
//----- Kontaktdaten ---------------------------------------------------------------------------
    peSeite.setPosition(2540);
    peSeite.put(1, 1, 11, "Unsere Bankverbindung:", 0);
    peSeite.newLine();
    peSeite.put(1, 1, 10, "Musterbank eG, IBAN: DE00 0000 0000 0000 0000 00", 0);
    peSeite.newLine(1.5);
    peSeite.put(1, 1, 11, "Umsatzsteuer-Nummer:", 0);
    peSeite.newLine();
    peSeite.put(1, 1, 10, "000/0000/0000 Finanzamt Musterstadt", 0);
    peSeite.newLine(1.5);
    // The payment-term line with the due date is printed only for the label "Rechnung", not for
    // "Gutschrift" or "Proformarechnung".
    if(ie.rgArt.equals("Rechnung"))
      peSeite.put(1, 1, 10, "Rechnungsbetrag rein netto. Bitte zahlen Sie bis zum " + faeDat, 0);
    peSeite.setPosition(y);
  }

//============================================================================================
  public void buildSeite_2(IeRg ie)
//-------------------------------------------------------------------------------------------
  {
    // A continuation page has only a title line, and the cursor is left at 500 where the header
    // follows.
    peSeite.initialize();
//---- Titel ----------------------------------------------------------------------------------
    peSeite.setPosition(90);
    peSeite.put(1, 1, 13, "Seite " + seite + "  zu Rechnung " + ie.nummer + " vom " + ie.datum, 0);
    peSeite.setPosition(500);
  }

//============================================================================================
  public void buildHeader()
//-------------------------------------------------------------------------------------------
  {
    // Two header rows with column captions and currency units, then a rule and a gap before the
    // first position.
    peHeader.initialize();
//---- 1. Zeile -------------------------------------------------------------------------------
    peHeader.put(0, 1, 12, "Anzahl", 1);
    peHeader.put(2, 1, 12, "Leistung", 0);
    peHeader.put(4, 1, 12, "Einzel", 1);
    peHeader.put(6, 1, 12, "Gesamt", 1);
//---- 2. Zeile -------------------------------------------------------------------------------
    peHeader.newLine();
    peHeader.put(4, 1, 10, "EUR", 1);
    peHeader.put(6, 1, 10, "EUR", 1);
//---- Linie ----------------------------------------------------------------------------------
    peHeader.newLine(0.8);
    peHeader.putHLine(0, 7, 2);
    peHeader.newLine(1.4);
  }

//============================================================================================
  public void buildSumme(IeRg ie)
//-------------------------------------------------------------------------------------------
  {
    // The label has to match the rate chosen in IeRg.addPos for the same date bounds.
    String ustSatz = ie.datum.toInternalString()
                         .substring(0, 6)
                         .compareTo("200700") < 0 ? "16%" // vor 2007: 16%
                                                  : ie.datum.toInternalString().substring(0, 6).compareTo("202007") < 0 ? "19%" // vor 07/2020: 19%
                                                                                                                     : ie.datum.toInternalString()
                                                                                                                            .substring(0, 6)
                                                                                                                            .compareTo("202101") < 0 ? "16%" // vor 2021: 16%
                                                                                                                                                     : "19%"; // sonst: 19%

    // Built as a rule, net, tax, rule and gross. Its total height feeds the page-break test in
    // ieRgPreparePrint.
    peSumme.initialize();
    peSumme.putHLine(0, 7, 2);
    peSumme.newLine(1.3);
    peSumme.put(0, 1, 12, "Summe", 0);
    peSumme.put(4, 1, 12, "EUR", 1);
    peSumme.put(6, 1, 13, ie.sumNett, 1);
    peSumme.newLine(1.3);
    peSumme.put(0, 1, 12, "Umsatzsteuer " + ustSatz, 0);
    peSumme.put(4, 1, 12, "EUR", 1);
    peSumme.put(6, 1, 13, ie.sumUst, 1);
    peSumme.newLine(0.8);
    peSumme.putHLine(0, 7, 2);
    peSumme.newLine(1.3);
    peSumme.put(0, 1, 12, "Gesamt-Summe", 0);
    peSumme.put(4, 1, 12, "EUR", 1);
    peSumme.put(6, 1, 13, ie.sumBrut, 1);
  }

//============================================================================================
  public void buildUebers()
//-------------------------------------------------------------------------------------------
  {
    // Bottom-of-page block with a rule and the carry-over total, in the same column as the line
    // totals.
    peUebers.initialize();
    peUebers.putHLine(0, 7, 2);
    peUebers.newLine(1.2);
    peUebers.put(0, 1, 12, "Übertrag", 0);
    peUebers.put(6, 1, 13, sumUeber, 1);
    peUebers.newLine(1.5);
  }

//============================================================================================
  public void buildUeberv()
//-------------------------------------------------------------------------------------------
  {
    // Top-of-page block that repeats the carry-over, with its label in the text column.
    peUeberv.initialize();
    peUeberv.put(2, 1, 12, "Übertrag", 0);
    peUeberv.put(6, 1, 13, sumUeber, 1);
    peUeberv.newLine(1.5);
  }

//============================================================================================
  public void buildPos(IePos ie)
//-------------------------------------------------------------------------------------------
  {
    // The first text line shares a row with the amounts and the remaining lines go below it in
    // column 2, then a half-line gap follows, so the block grows by one line for each extra text
    // element.
    pePos.initialize();
    pePos.put(0, 1, 13, ie.menge, 1);
    pePos.put(2, 1, 12, ie.text[0], 0);
    pePos.put(4, 1, 12, ie.ePreis, 1);
    pePos.put(6, 1, 13, ie.gPreis, 1);
    pePos.newLine();
    for(int i = 1; i < ie.text.length; i++)
    {
      pePos.put(2, 1, 12, ie.text[i], 0);
      pePos.newLine();
    }
    pePos.newLine(0.5);
  }

  //============================================================================================
  public Font getFont(int fontNum)
//------------------------------------------------------------------------------------------------
{
  // Font numbers 77 and 78 select the two FONTX fonts, and every other number is handled by the
  // superclass.
  return fontNum == 77 ? FONTX[0] // Basisschrift fett
                       : fontNum == 78 ? FONTX[1] // Basisschrift normal
                       : super.getFont(fontNum);
  }
  //=======================================================================================
  public int getRandRechts()
  //---------------------------------------------------------------------------------------
  {
    return 0;
  }
}
