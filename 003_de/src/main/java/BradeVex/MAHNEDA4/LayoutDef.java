/*
 * Lays out the pages of a printed letter on top of the layout it extends: the address block with
 * an optional logo, the content of follow-up pages, the page frame and the transfer slip. ieSeite
 * drives each page. It builds the first-page or follow-up content, adds the closing text, footer,
 * horizontal marks and OMR block, then wraps the page in peKorr and collects it. The seite counter
 * and the cached imageType/logoImage carry state from one call to the next, so the pages must be
 * built in order.
 */
package BradeVex.MAHNEDA4;

import BradeVex.MAHNEDA.IeMahnung;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.javaPrint.B2PaperElement;

import java.io.File;

import javax.swing.ImageIcon;

public class LayoutDef extends BradeVex.MAHNEDA3.LayoutDef { 

  public LayoutDef() throws Exception {
    super();
  }
  
  /**
   * Column widths for peKorr; ieSeite puts each finished page into column 1 of peKorr before
   * collecting it.
   */
  private int[] columnsKorr = { 70, 1 };
  public B2PaperElement   peKorr                     = new B2PaperElement(this, columnsKorr);
  
////////////////////////////////////////////////////////////////////////////////

  @Override
  public void buildAdressen(IeMahnung ie) throws Exception {
    //  peAdressdaten
    peAdressdaten.initialize();
    peAdressdaten.down(50);
    // The logo files are only looked up while imageType is 0. Otherwise the stored imageType and
    // logoImage from an earlier call are reused.
    if (imageType == 0) {
      // The path resolves to images/mahnung.jpg under the working directory. If both files exist,
      // this small logo wins over mahnung_large.jpg.
      String imageName = System.getProperty("user.dir") + System.getProperty("file.separator")
          + "images" + System.getProperty("file.separator") + "mahnung.jpg";
      if (new File(imageName).exists()) {
        logoImage = new ImageIcon(imageName).getImage();
        imageType = IMAGE_SMALL;
      } else {
        imageName = System.getProperty("user.dir") + System.getProperty("file.separator")
            + "images" + System.getProperty("file.separator") + "mahnung_large.jpg";
        if (new File(imageName).exists()) {
          logoImage = new ImageIcon(imageName).getImage();
          imageType = IMAGE_LARGE;
        } else
          imageType = IMAGE_NONE;
      }
    }
    // The large logo is placed after moving up half a line and then down half a line again. The
    // small logo goes on the current line. With IMAGE_NONE no image is placed.
    if (imageType == IMAGE_LARGE) {
      peAdressdaten.newLine(-0.5);
      peAdressdaten.put(0, -1, 140, logoImage);
      peAdressdaten.newLine(0.5);
    } else if (imageType == IMAGE_SMALL) {
      peAdressdaten.put(0, -1, 110, logoImage);
    }
    // The right-hand block is placed first, in column 2. The vertical moves that follow add up to
    // 10 - 10 + 200 - 100 = +100, plus two lines, before the left-hand block goes into column 0.
    buildAdressenRechts(ie);
    peAdressdaten.down(10);
    peAdressdaten.put(2, peAdressdatenRechts);
    peAdressdaten.newLine(2.0);
    peAdressdaten.down(-10);
    peAdressdaten.down(200);
    peAdressdaten.down(-100);
    buildAdressenLinks(ie);
    peAdressdaten.put(0, peAdressdatenLinks);
  }

  /**
   * Builds a follow-up page: two lines and 30 units down, the header built with false, then the
   * table. Each block is advanced past by its getTomsHeight so the next one starts below it.
   */
  @Override
  public void buildInhaltFolgeseite(IeMahnung ie) throws Exception {
    //  initialize the field
    peSeitenInhalt.initialize();
    peSeitenInhalt.newLine(2.0);
    //  Briefkopf
    peSeitenInhalt.down(30);
    buildSeitenKopf(ie, false);
    peSeitenInhalt.put(0, peSeitenKopf);
    peSeitenInhalt.down(peSeitenKopf.getTomsHeight());
    peSeitenInhalt.newLine();
    peSeitenInhalt.put(0, peTabelle);
    peSeitenInhalt.down(peTabelle.getTomsHeight());
  } 

////////////////////////////////////////////////////////////////////////////////

  @Override
  public void ieSeite(IeMahnung ie, boolean ersteSeite, boolean letzteSeite) throws Exception {
    peSeite.initialize();
    if (ersteSeite)
      buildInhaltErsteSeite(ie);
    else
      buildInhaltFolgeseite(ie);
    // The closing text goes into peSeitenInhalt only on the last page, before that content is put
    // on peSeite.
    if (letzteSeite) {
      peSeitenInhalt.put(0, peMahntext2);
    }
    peSeite.put(3, peSeitenInhalt);
    // Moves down so the footer would end at the usable height. For example, with getNutzHoehe
    // 2700, currentY 1900 and a footer 200 high, this moves 600 down. The footer itself is only
    // placed on the first page.
    peSeite.down(getNutzHoehe() - (peSeite.currentY + peSeitenFuss.getHeight()));
    if (ersteSeite) {
      peSeite.put(3, peSeitenFuss);
    }
    // On page 1 only, three horizontal lines are drawn at fixed page positions; subtracting
    // getRandOben turns them into positions below the top margin.
    if (seite == 1) {
      peSeite.setPosition(870 - getRandOben());
      peSeite.putHLine(0, 1, 1);
      peSeite.setPosition(1485 - getRandOben());
      peSeite.putHLine(0, 2, 1);
      peSeite.setPosition(1920 - getRandOben());
      peSeite.putHLine(0, 1, 1);
    }
    // Odd pages get the OMR block at 2800 minus the top margin, and incOmrPage runs after the page
    // is collected.
    if (seite % 2 == 1) {
      buildPeOMR(ersteSeite);
      peSeite.setPosition(2800 - getRandOben());
      peSeite.put(0, peOMR);
    }
    // peKorr is reset each time so it holds only the current page.
    peKorr.initialize();
    peKorr.put(1, peSeite);
    collectPage(peKorr);
    if (seite % 2 == 1)
      incOmrPage();
    // odd page count: append an empty back side
    if (letzteSeite && seite % 2 == 1) {
      // The blank back side is collected as peSeite directly, not through peKorr, and it neither
      // increments the OMR counter nor seite.
      peSeite.initialize();
      collectPage(peSeite);
    }
    // lastPage receives the number of this page; the post-increment then moves seite to the next
    // page.
    lastPage.setString("" + seite++);
  }

////////////////////////////////////////////////////////////////////////////////

  @Override
  public void buildUeBeleg(IeMahnung ie) throws Exception {
    //  peUeBeleg
    peUeBeleg.initialize();
    // Font 22 and fixed downward steps (255, 88, 87, 87, 86) place each field on its line of the
    // slip.
    peUeBeleg.setFont(22);
    peUeBeleg.down(255);
    schreibe(1, ie.absName.toString()); 
    peUeBeleg.down(88);
    schreibe(1, ie.konto1.toString()); 
    schreibe40(4, ie.blz1.toString());
    peUeBeleg.down(87);
    schreibe(1, ie.bank1.toString()); 
    peUeBeleg.down(87);
    // The amount is trimmed and then prefixed with two spaces.
    schreibe(3, "  " + ie.sumBetrag.toString().trim()); 
    peUeBeleg.down(86);
    schreibe(1, ie.kassenzeichen.toString().trim() + "-" + ie.einArt.toString().trim()); 
    // The final step of 283 minus hAdjust, followed by an empty text, extends the slip to its full
    // height.
    peUeBeleg.down(283 - hAdjust);
    peUeBeleg.put(0, 1, 22, "", 0);
  }
  
////////////////////////////////////////////////////////////////////////////////

  // writes each character into its own 40-unit box
  private void schreibe40(int column, String text) {
    // The start x is taken from B2Convert.sum over columnsUeBeleg up to the given column. Each
    // character goes 40 further right, so "1234" lands at x, x+40, x+80 and x+120, each shifted by
    // vAdjust.
    int x = B2Convert.sum(columnsUeBeleg, 0, column);
    for (int i = 0; i < text.length(); i++) {
      peUeBeleg.putText(x + vAdjust, text.substring(i, i+1));
      x += 40;
    }
  }

}
