/*
 * Lays out each IeMahnung as pages: a first page without position rows, follow pages filled with
 * position rows plus a carry-forward row at each break, and a last page that also carries
 * peMahntext2. ieMahnungPreparePrint builds the blocks, tests the height with checkVorschub and
 * emits pages through ieSeite. ieSeite adds the transfer-slip footer on first pages, fold lines on
 * page 1, and OMR marks on odd pages, using the counter omrPage kept across calls. buildUeBeleg
 * and schreibe place slip fields one character per box, shifted by the offsets read in initialize.
 */
package BradeVex.MAHNEDA3;

import BradeVex.MAHNEDA.IeMahnung;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.javaPrint.B2PaperElement;

public class LayoutDef extends BradeVex.MAHNEDA2.LayoutDef
  {
  public int[]             columnsUeBeleg = { 465, 550, 100, 300, 1};
  public B2PaperElement    peUeBeleg = new B2PaperElement( this, columnsUeBeleg);
  public B2PaperElement    peOMR     = new B2PaperElement( this, new int[] {170, 3, 39, 3, 40, 3, 39, 3, 40, 3, 39, 3, 40, 3, 39, 3, 40});
  /**
   * Three-bit counter printed in the OMR marks; incOmrPage keeps it in the range 1 to 7.
   */
  private int              omrPage = 1;
  /**
   * vAdjust is added to every character's x in schreibe, and hAdjust is subtracted from the last
   * gap in buildUeBeleg. Both stay 0 unless initialize reads valid integers.
   */
  protected int            vAdjust = 0, hAdjust = 0;


  public LayoutDef()
    throws Exception
    {
    super();
    }

    public void initialize()
      throws Exception
      {
      super.initialize();
      
      // Eigene Modifikationen: Verschiebung des Zahlscheins
      try
        {
        // A missing property gives null, and Integer.parseInt throws NumberFormatException for
        // null or non-numeric text, so both cases fall back to 0.
        vAdjust = Integer.parseInt( properties.getProperty( "ZahlscheinV"));
        }
      catch( Exception ex)
        {
        vAdjust = 0;
        }
      try
        {
        hAdjust = Integer.parseInt( properties.getProperty( "ZahlscheinH"));
        }
      catch( Exception ex)
        {
        hAdjust = 0;
        }
      }



  public void ieMahnungPreparePrint( IeMahnung ie)
    throws Exception
    {
    boolean ersteSeite = true;
    long uebertrag = 0L;
    
    // All blocks are built before any page is emitted, because ieSeite and the height checks read
    // their sizes.
    buildAdressen( ie);
    buildMahntext( ie);
    buildTabelleSumme( ie);
    buildMahntext2( ie);
    buildSeitenFuss( ie);
    
    buildTabelleKopf( ie);
    peTabelle.initialize();
    // erste Seite ohne Tabelle
    ieSeite( ie, ersteSeite, false);
    ersteSeite = false;
    peTabelle.initialize();
    peTabelle.put( 0, peTabelleKopf);
    peTabelleInhalt.initialize();
    for( ie.setFirstElement(); ie.element != null; ie.setNextElement())
      {
      // Running total in unscaled units, added when a position starts. A break inside that
      // position's text lines therefore already includes it: with positions of 100 and 50 and a
      // break in the second one's texts, the carry-forward is 150.
      uebertrag += ie.element.offBetrag.getContentUnscaled();

      peTabelleInhalt.newLine();
      peTabelleInhalt.put( 1, 1, 12, ie.element.posNum.toExternalString(), 0);
      peTabelleInhalt.put( 2, 1, 12, ie.element.posText.toExternalString(), 0);
      peTabelleInhalt.put( 4, 1, 12, ie.element.faellDat.toExternalString(), 0);
      peTabelleInhalt.put( 6, 1, 12, ie.element.fordBetrag.toExternalString(), 1);
      peTabelleInhalt.put( 8, 1, 12, ie.element.offBetrag.toExternalString(), 1);
      
      for( ie.element.setFirstElement(); ie.element.element != null; ie.element.setNextElement())
        {
        if( ie.element.element.text1.toExternalString().trim().length() > 0)
          {
          peTabelleInhalt.newLine( 0.8);
          peTabelleInhalt.put( 2, 1, 11, ie.element.element.text1.toExternalString().trim()+" "+
                                         ie.element.element.text2.toExternalString().trim()+" "+
                                         ie.element.element.text3.toExternalString().trim(), 0);
          // The reserve term is the sum block's height only when both the outer and the inner loop
          // are on their last member, otherwise it is 84.
          if( checkVorschub( ((ersteSeite)?(peAdressdaten.getTomsHeight()+peMahntext.getTomsHeight()+84):0)+30+peTabelleKopf.getHeight()+peTabelleInhalt.getTomsHeight()+
                             ((ie.nextMemberIndex >= ie.members.size() && ie.element.nextMemberIndex >= ie.element.members.size())?peTabelleSumme.getTomsHeight():84), 1))
            {
            // Seitenumbruch ausführen
            peTabelle.down( peTabelleKopf.getTomsHeight());
            // On overflow, the filled rows go onto the current page followed by a carry-forward
            // row built from uebertrag. The table then restarts with only its header.
            peTabelle.put( 0, peTabelleInhalt);
            buildTabelleUebertrag( ie, uebertrag);
            peTabelle.down( peTabelleInhalt.getTomsHeight());
            peTabelle.newLine( 0.5);
            peTabelle.put( 0, peTabelleUebertrag);
            ieSeite( ie, ersteSeite, false);
            ersteSeite = false;
            peTabelle.initialize();
            peTabelle.put( 0, peTabelleKopf);
            peTabelleInhalt.initialize();
            }
          }
        }          
      // Passt der Endstand noch in die Seite, oder nicht?
      if( checkVorschub( ((ersteSeite)?(peAdressdaten.getTomsHeight()+peMahntext.getTomsHeight()+84):0)+30+peTabelleKopf.getHeight()+peTabelleInhalt.getTomsHeight()+
                         ((ie.nextMemberIndex < ie.members.size())?84:peTabelleSumme.getTomsHeight()), 1))
        {
        // Seitenumbruch ausführen
        peTabelle.down( peTabelleKopf.getTomsHeight());
        // Same break as inside the text loop, tested once each position ends. The reserve is 84
        // while positions remain and the sum block's height after the last one; without a break, a
        // 0.3-line gap follows.
        peTabelle.put( 0, peTabelleInhalt);
        buildTabelleUebertrag( ie, uebertrag);
        peTabelle.down( peTabelleInhalt.getTomsHeight());
        peTabelle.newLine( 0.5);
        peTabelle.put( 0, peTabelleUebertrag);
        ieSeite( ie, ersteSeite, false);
        ersteSeite = false;
        peTabelle.initialize();
        peTabelle.put( 0, peTabelleKopf);
        peTabelleInhalt.initialize();
        }
      else
        {
        // Abstand zur nächsten Position
        peTabelleInhalt.newLine( 0.3);
        }
      }
    // The remaining rows and the sum block are stacked into peTabelle so that its total height can
    // be tested together with peMahntext2.
    peTabelle.down( peTabelleKopf.getTomsHeight());
    peTabelle.put( 0, peTabelleInhalt);
    peTabelle.down( peTabelleInhalt.getTomsHeight());
    peTabelle.newLine( 0.2);
    peTabelle.put( 0, peTabelleSumme);
    peTabelle.down( peTabelleSumme.getTomsHeight());
    if( checkVorschub( ((ersteSeite)?(peAdressdaten.getTomsHeight()+peMahntext.getTomsHeight()+84):0)+30+peTabelle.getTomsHeight()+peMahntext2.getTomsHeight(), 1))
      {
      // Seitenumbruch ausführen
      ieSeite( ie, ersteSeite, false);
      // If the table and peMahntext2 don't both fit, the table goes out on its own page and the
      // last page starts with just the header.
      ersteSeite = false;
      peTabelle.initialize();
      peTabelle.put( 0, peTabelleKopf);
      peTabelle.down( peTabelleKopf.getTomsHeight());
      }
    // letzte Seite mit Mahntext 2
    ieSeite( ie, ersteSeite, true);
    ersteSeite = false;
    }



  public void ieSeite( IeMahnung ie, boolean ersteSeite, boolean letzteSeite)
    throws Exception
    {
    peSeite.initialize();
    if( ersteSeite)
      buildInhaltErsteSeite( ie);
    else
      buildInhaltFolgeseite( ie);
    
    if( letzteSeite)
      // Mahntext 2
      peSeitenInhalt.put( 0, peMahntext2);
    peSeite.put( 3, peSeitenInhalt);
    // bis zum Seitenfuß vorrücken
    peSeite.down( getNutzHoehe()-(peSeite.currentY+peSeitenFuss.getHeight()));
    if( ersteSeite)
      peSeite.put( 3, peSeitenFuss);
    
    // Nur auf der ersten Seite zeichnen wir die Faltlinien
    if( seite == 1)
      {
      // Faltlinien zeichnen
      peSeite.setPosition( ( 870-getRandOben()));
      // Fold-line positions are measured from the sheet top, so getRandOben is subtracted to get
      // page coordinates.
      peSeite.putHLine( 0, 1, 1);
      peSeite.setPosition( (1485-getRandOben()));
      peSeite.putHLine( 0, 2, 1);
      peSeite.setPosition( (1920-getRandOben()));
      peSeite.putHLine( 0, 1, 1);
      }
    if( seite % 2 == 1)
      {
      // jede ungerade Seite: die OMR-Markierungen aufbauen
      buildPeOMR( ersteSeite);
      peSeite.setPosition( 2800-getRandOben());
      peSeite.put( 0, peOMR);
      } 
    collectPage( peSeite);
    // Nur nach ungeraden Seiten wird der OMR-Seitenzähler weitergezählt
    if( seite % 2 == 1)
      incOmrPage();
    // eventuell noch unbedruckte Seite?
    if( letzteSeite && (seite % 2 == 1))
      {
      // dann eine leere Seite anhängen
      peSeite.initialize();
      // An odd-numbered last page is followed by an empty page, and seite is not advanced for that
      // empty page.
      collectPage( peSeite);
      }
    // Post-increment: lastPage receives the number of the page just emitted, then seite moves on.
    lastPage.setString( "" + seite++);
    }
    


  public void buildPeOMR( boolean ersteSeite)
    throws Exception
    {
    // Tracks whether the count of points set so far is even, and each setVPoint flips it.
    boolean gerade = true;
    // zunächst die ersten beiden Punkte
    peOMR.initialize();
    peOMR.setVPoint( "OMR", 15, 1, 5, 2, 0);
    gerade = !gerade;
    peOMR.setVPoint( "OMR", 13, 1, 5, 2, 0);
    gerade = !gerade;
    // dann die Markierung für erste Seite bzw. Folgeseite
    if( ersteSeite)
      {
      peOMR.setVPoint( "OMR", 9, 1, 5, 2, 0);
      gerade = !gerade;
      }
    else
      {
      peOMR.setVPoint( "OMR", 7, 1, 5, 2, 0);
      gerade = !gerade;
      }
    // Seitenzähler als 3 Bit
    if( omrPage >= 4)
      {
      // Counter bits map to columns, with 4 to column 1, 2 to column 3 and 1 to column 5, so
      // omrPage 5 sets columns 1 and 5.
      peOMR.setVPoint( "OMR", 1, 1, 5, 2, 0);
      gerade = !gerade;
      }
    if( omrPage%4 >= 2)
      {
      peOMR.setVPoint( "OMR", 3, 1, 5, 2, 0);
      gerade = !gerade;
      }
    if( omrPage%2 >= 1)
      {
      // Worked count: a first page with omrPage 5 sets columns 15, 13, 9, 1 and 5, which leaves
      // gerade false, so column 11 is added to make six points. A follow page with omrPage 2 sets
      // 15, 13, 7 and 3 and gets no extra point.
      peOMR.setVPoint( "OMR", 5, 1, 5, 2, 0);
      gerade = !gerade;
      }
    // Paritätspunkt: Anzahl der Punkte gerade machen
    if( !gerade)
      peOMR.setVPoint( "OMR", 11, 1, 5, 2, 0);
    peOMR.down( 80);
    peOMR.paintBox( "OMR", false);
    }



  /**
   * Counts from 1 to 7 and wraps 7 back to 1, skipping 0, so at least one counter bit is always
   * set.
   */
  public void incOmrPage()
    {
    // Bit: 4 2 1
    //      1 3 5
    // Wertebereich: 1 bis 7
    omrPage++;
    // Ist die 8 erreicht ?
    if( omrPage == 8)
      omrPage = 1;
    }



  public void buildMahntext( IeMahnung ie)
    throws Exception
    {
    super.buildMahntext( ie);
    // Zusatzzeile
    peMahntext.newLine( 2.0);
    peMahntext.put( 0, 1, 12, "Einzelaufstellung der Forderungen: siehe Rückseite", 0);
    }

    public void buildSeitenFuss( IeMahnung ie)
      throws Exception
      {
      peSeitenFuss.initialize();
      buildUeBeleg( ie);
      peSeitenFuss.put( 0, peUeBeleg);
      peSeitenFuss.down( peUeBeleg.getHeight());
      peSeitenFuss.put( 0, 1, 22, "", 0);
      }
  


    public void buildUeBeleg( IeMahnung ie)
      throws Exception
      {
      peUeBeleg.initialize();
      peUeBeleg.setFont( 22);
      peUeBeleg.down( 255);
      // Rows are reached by fixed downward steps, and account number and bank code share one row
      // in columns 1 and 4.
      schreibe( 1, ie.absName.toString());
      peUeBeleg.down( 88);
      // Kontonummer schreiben - linksbündig
      schreibe( 1, ie.konto1.toString());
      // BLZ
      schreibe( 4, ie.blz1.toString());
      peUeBeleg.down( 87);
      // Kreditinstitut
      schreibe( 1, ie.bank1.toString());
      peUeBeleg.down( 87);
      schreibe( 3, ie.sumBetrag.toString());
      peUeBeleg.down( 86);
      // Both values are trimmed and joined, e.g. "123 " and "A" give "123-A".
      schreibe( 1, ie.kassenzeichen.toString().trim()+"-"+ie.einArt.toString().trim());
      // hAdjust shortens the space after the last row, e.g. 10 gives 273, and a negative value
      // lengthens it.
      peUeBeleg.down( 283-hAdjust);
      peUeBeleg.put( 0, 1, 22, "", 0);
      }
    
    
    
      /**
       * The start x comes from columnsUeBeleg via B2Convert.sum plus vAdjust, and each following
       * UTF-16 char sits 50 further right. For example, "AB" puts A at x+vAdjust and B at
       * x+50+vAdjust.
       */
      public void schreibe( int column, String s)
        {
        int ix1;
        int x = B2Convert.sum( columnsUeBeleg, 0, column);
        // jedes Zeichen in ein eigenes Kästchen
        for( ix1=0; ix1<s.length(); ix1++)
          {
          peUeBeleg.putText( x+vAdjust, s.substring( ix1, ix1+1));
          x += 50;
          }
        }

    
    
  public int getRandRechts() 
    {
    return 0;
    }
  }
