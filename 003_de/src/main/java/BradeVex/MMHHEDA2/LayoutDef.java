/*
 * Lays out a funding-request form over as many pages as it needs. Page content starts with the
 * header, the prior-year block and the heading. Each row block is then added, and a page is
 * emitted through ieSeite whenever checkVorschub reports that the next piece would overflow. The
 * first-page flag adds peVorjahre's height only when measuring page one, and it is passed to
 * ieSeite.
 */
package BradeVex.MMHHEDA2;

import BradeVex.MMHHEDA.IeMittelAnf;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoContainer;

public class LayoutDef extends BradeVex.MMHHEDA1.LayoutDef implements
  B2Constants {

  B2InfoContainer lastPage;

  public LayoutDef() throws Exception {
    super();
  }

  public void ieMittelAnfPreparePrint(IeMittelAnf ie) throws Exception  {
    boolean ersteSeite = true;
    peSeitenInhalt.initialize();
    buildSeitenKopf(ie);
    buildVorjahre(ie);
    buildUeberschrift();
    peSeitenInhalt.put(0,peBlock);
    peSeitenInhalt.down(peBlock.getTomsHeight());
    peSeitenInhalt.newLine(1.75);
    for (ie.setFirstElement();ie.element != null;ie.setNextElement()) {
      // Rows of a budget office whose key starts with "1" leave out the two summary texts.
      if ( ie.hhStelle.toExternalString().substring(0,1).equals("1")  &&
        (ie.element.text.toExternalString().trim().equals("Gesamtbedarf") ||
        ie.element.text.toExternalString().trim().equals("Bisher bereitgestellt") )) continue;
      buildBlock(ie.element);
      // The block is built before the check, so its height is counted. It is placed after the
      // check, so an overflowing block starts the next page instead of being cut.
      if (checkVorschub((ersteSeite?peVorjahre.getTomsHeight():0) +
        peSeitenInhalt.getTomsHeight() + peBlock.getTomsHeight(), 0)) {
        ieSeite(ie.parent,ersteSeite);
        ersteSeite = false;
        peSeitenInhalt.initialize();
      }
      peSeitenInhalt.put(0,peBlock);
      peSeitenInhalt.down(peBlock.getTomsHeight());
      peSeitenInhalt.newLine();
    }
    if (checkVorschub((ersteSeite?peVorjahre.getTomsHeight():0) +
      peSeitenInhalt.getTomsHeight(), 0)) {
      ieSeite(ie.parent,ersteSeite);
      ersteSeite = false;
      peSeitenInhalt.initialize();
    }
    buildErlTexte(ie);
    peSeitenInhalt.put(0,peErlTexte);
    peSeitenInhalt.down(peErlTexte.getTomsHeight());
    if (checkVorschub((ersteSeite?peVorjahre.getTomsHeight():0) +
      peSeitenInhalt.getTomsHeight() + peGrund.getTomsHeight(), 0)) {
      ieSeite(ie.parent,ersteSeite);
      ersteSeite = false;
      peSeitenInhalt.initialize();
    }
    peSeitenInhalt.put(0,peGrund);
    ieSeite(ie.parent,ersteSeite);
  }
}
