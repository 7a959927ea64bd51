/*
 * Lays out the printed page for a funding request, with one block of year and amount rows per
 * element, then an account table and a justification area. `ieMittelAnfPreparePrint` resets the
 * per-print column lists and stacks the header, the prior years and the heading on the page
 * content. It then adds the element blocks, the account table built from those blocks, and
 * `peGrund`. `buildBlock` fills the two parallel vectors that `buildSako` reads, so every block
 * must be built before the table.
 */
package BradeVex.MMHHEDAD;

import BradeVex.MMHHEDA.IeArt;
import BradeVex.MMHHEDA.IeMittelAnf;
import BradeVex.MMHHEDA.IeZeile;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Arrays;
import java.util.Vector;

public class LayoutDef extends BradeVex.MMHHEDA1.LayoutDef implements
  B2Constants {

  public B2PaperElement peSako;

  private Vector spaltenA = new Vector();
  private Vector spaltenB = new Vector();

  // 1627 blanks, used to pad account titles before cutting them to column width
  static {
    char ca[] = new char[1627];
    Arrays.fill(ca,' ');
    leer1627 = new String(ca);
  }
  private static String leer1627;

  public LayoutDef() throws Exception {
    super();
  }

  public int getOrientation() {
    return 1;
  }


  public void ieMittelAnfPreparePrint(IeMittelAnf ie) throws Exception  {
    boolean ersteSeite = true;
    // Fresh vectors keep columns from an earlier print out of this page's account table.
    spaltenA = new Vector();
    spaltenB = new Vector();
    peSeitenInhalt.initialize();
    buildSeitenKopf(ie);
    buildVorjahre(ie);
    buildUeberschrift();
    peSeitenInhalt.put(0,peBlock);
    peSeitenInhalt.down(peBlock.getTomsHeight());
    peSeitenInhalt.newLine(1.75);
    for (ie.setFirstElement();ie.element != null;ie.setNextElement()) {
      if ( ie.hhStelle.toExternalString().substring(0,1).equals("1")  &&
        (ie.element.text.toExternalString().trim().equals("Gesamtbedarf") ||
        ie.element.text.toExternalString().trim().equals("Bisher bereitgestellt") )) continue;
      buildBlock(ie.element);
      peSeitenInhalt.put(0,peBlock);
      peSeitenInhalt.down(peBlock.getTomsHeight());
      peSeitenInhalt.newLine();
    }
    // buildSako divides by spaltenA.size() only when at least one column was collected.
    buildSako();
    peSeitenInhalt.put(0,peSako);
    peSeitenInhalt.down(peSako.getTomsHeight());
    peSeitenInhalt.put(0,peGrund);
    ieSeite(ie.parent,ersteSeite);
  }

  public void buildBlock(IeArt ie) throws Exception  {
    peBlock.initialize();
    peBlock.put(1,1,13,ie.text.toExternalString(),0);
    int ixx;
    int limit;
    // regionMatches returns false for a text shorter than 9 characters after trimming. "VE
    // voraus" types show at most three rows.
    if (ie.text.toString().trim().regionMatches(true,0,"VE voraus",0,9)) {
      limit = Math.min(3,ie.zeile.size());
    } else {
      limit = ie.zeile.size();
    }
    ixx = 0;
    // Because of the short-circuit, `ixx` only counts rows that exist, and the loop stops after
    // `limit` rows. With `limit` 3 and five rows, exactly three are printed.
    for (ie.setFirstElement();ie.element != null && ++ixx <= limit;ie.setNextElement()) {
      if (!ie.text.toString().trim().startsWith("VE")) {
        // The same `IeArt` is added once per row, so one account spanning several rows shows up as
        // adjacent identical references in `spaltenA`. Index i of `spaltenB` holds that column's
        // row.
        spaltenA.add(ie);
        spaltenB.add(ie.element);
      }
      peBlock.put(3,1,12,ie.element.jahr.toExternalString(),0);
      peBlock.put(5,1,12,ie.element.betrag.toExternalString(),1);
      // Stepping up by the input height, placing `peEingabe` in column 7 and stepping back aligns
      // the input box with the printed row.
      peBlock.down(-peEingabe.getTomsHeight());
      peBlock.put(7,peEingabe);
      peBlock.down(peEingabe.getTomsHeight());
      peBlock.newLine(1.25);
    }

  }

  public void buildSako() throws Exception {
    int ib0,ib1,ib2,ix1,ix2,ix4,ix5,ix6;
    // split the available width into a label column and one pair of columns per account
    ib2 = spaltenA.size() > 0 ? 1247/spaltenA.size() : 0;
    // With two columns: 1247/2=623, `ib1`=62, `ib2`=561, and `ib0`=1627-623*2=381. With none, only
    // the 1627-wide label column remains.
    ib1 = ib2/10;
    ib2 -= ib1;
    ib0 = 1627-(ib1+ib2)*spaltenA.size();
    // Column 0 holds the labels. Column i gets a narrow column at 2i+1 and a wide column at 2i+2,
    // which is where `ix2` points.
    int[] col = new int[1+2*spaltenA.size()];
    ix2=0;
    col[ix2] = ib0;
    for (ix1=0;ix1<spaltenA.size();ix1++) {
      col[++ix2] = ib1;
      col[++ix2] = ib2;
    }
    peSako = new B2PaperElement(this,col);
    peSako.initialize();
    peSako.setVPoint("SAKO",0,1,2,0,0);
    peSako.setVPoint("SAKO",col.length-1,1,2,1,0);
    peSako.newLine();
    peSako.put(0,1,12,"  Sachkonten",0);
    peSako.newLine(0.5);
    peSako.fillBox("SAKO");
    peSako.newLine(1.3);
    peSako.down(-30);
    peSako.setVPoint("SAKOS",0,1,2,0,0);
    peSako.setVPoint("SAKOS",0,1,2,1,0);
    peSako.down(30);
    peSako.put(0,1,10,"Sachkonto",2);
    ix2 = 0;
    for (ix4=0; ix4<spaltenA.size();ix4++) {
      ix2 += 2;
      // Only the first entry of a run of identical references gets a heading. For a run of n
      // entries, `ix6`=2n-1, so the heading spans the wide column of the first entry through the
      // wide column of the last, covering the narrow columns between them.
      if (ix4 <= 0 || spaltenA.get(ix4) != spaltenA.get(ix4-1)) {
        ix6 = -1;
        for (ix5=ix4; ix5<spaltenA.size() && spaltenA.get(ix5) == spaltenA.get(ix4) ; ix5++) ix6 += 2;
        peSako.down(-30);
        peSako.setVPoint("SAKO"+ix4,ix2,1,2,0,0);
        peSako.setVPoint("SAKO"+ix4,ix2+ix6-1,1,2,1,0);
        peSako.down(30);
        // Blank padding keeps `substring` within length. The cut is `ib2*ix6/15` characters, for
        // example 561*1/15=37.
        peSako.put(ix2,ix6,10,
          (((IeArt)spaltenA.get(ix4)).text.toString()+leer1627).
          substring(0,ib2*ix6/15).trim(),2);
      }
    }
    peSako.newLine(0.35);
    peSako.fillBox("SAKOS");
    for (ix4=0; ix4<spaltenA.size();ix4++) {
      peSako.fillBox("SAKO"+ix4);
    }
    peSako.newLine(1.00);
    ix2 = 0;
    for (ix4=0; ix4<spaltenA.size();ix4++) {
      ix2 += 2;
      // Each row's year goes under its own wide column.
      peSako.put(ix2,1,10,((IeZeile)spaltenB.get(ix4)).jahr,2);
    }
    peSako.newLine(1.35);
    // Ten empty ruled rows are drawn under the label column and each wide column for handwritten
    // entries.
    for (ix1=0; ix1<10; ix1++) {
      peSako.putHLine(0,1,2);
      ix2 = 0;
      for (ix4=0; ix4<spaltenA.size();ix4++) {
        ix2 += 2;
        peSako.putHLine(ix2,1,2);
      }
      peSako.newLine(1.2);
    }
  }

  public void buildGrund() throws Exception  {
    peGrund.initialize();
    // The title box spans columns 0 to 5. Two lines in columns 1 and 3 are then labelled with date
    // and signature.
    peGrund.setVPoint("GRUND",0,1,2,0,0);
    peGrund.setVPoint("GRUND",5,1,2,1,0);
    peGrund.newLine();
    peGrund.put(1,1,12,"Begründung der Mittelanforderung / Verteilung der VE auf Sachkonten",0);
    peGrund.newLine(0.5);
    peGrund.fillBox("GRUND");
    peGrund.newLine(1.85);
    peGrund.put(1,1,12,"( )   siehe Rückseite",0);
    peGrund.newLine(2.5);
    peGrund.putHLine(1,1,2);
    peGrund.putHLine(3,1,2);
    peGrund.newLine();
    peGrund.put(1,1,12,"Datum",2);
    peGrund.put(3,1,12,"Unterschrift",0);
  }

}
