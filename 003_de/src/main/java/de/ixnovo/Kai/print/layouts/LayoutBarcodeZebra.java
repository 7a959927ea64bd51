/*
 * Prints barcode labels as a Printable, one page per label. The constructors fill the number list,
 * doubling each number when duplicates are wanted, and take the header and footer from the user's
 * parameters. print(String) picks a print service, sets the imageable area and starts the job,
 * which calls print(Graphics, ...) for each page index.
 */
package de.ixnovo.Kai.print.layouts;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaMandant;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.attribute.HashPrintRequestAttributeSet;

public class LayoutBarcodeZebra implements Printable {
  private static final float SCALE = 3.527778F;
  private Font font1 = new Font("Arial", Font.BOLD, 10);
  private Font font2 = new Font("Arial", Font.PLAIN, 8);
  private Font barcodeFont = null;
  private ArrayList<String> nummern = new ArrayList<String>();
  private String head;
  private String foot;
  private boolean mitDuplikate = false;
  private boolean nurZiffern = false;

  private LayoutBarcodeZebra(boolean mitDuplikate, boolean nurZiffern) {
    super();
    this.mitDuplikate = mitDuplikate;
    this.nurZiffern = nurZiffern;

    DialogController dc = DialogController.getInstance();
    DtaMandant dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
    this.head = dtaMandant.data.barcodehead.toString().trim();
    this.foot = dtaMandant.data.barcodefoot.toString().trim();
  }

  public LayoutBarcodeZebra(Collection<String> nummern, boolean mitDuplikate, boolean nurZiffern) {
    this(mitDuplikate, nurZiffern);
    if (mitDuplikate)
      for (String nr : nummern) {
        this.nummern.add(nr);
        this.nummern.add(nr);
      }
    else {
      // An ArrayList argument becomes the list itself, not a copy.
      if (nummern instanceof ArrayList)
        this.nummern = (ArrayList) nummern;
      else
        this.nummern.addAll(nummern);
    }
  }

  @Override
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
    if (pageIndex >= nummern.size())
      return Printable.NO_SUCH_PAGE;

    // The font loads once, on the first page; any failure becomes a PrinterException.
    if (barcodeFont == null) {
      try (InputStream in = this.getClass().getResourceAsStream("/font/FRE3OF9X.TTF")) {
        barcodeFont = Font
            .createFont(Font.TRUETYPE_FONT, in)
            .deriveFont(Font.PLAIN, 24f);
      } catch (Exception e) {
        throw new PrinterException(e.getMessage());
      }
    }

    Graphics2D g2d = (Graphics2D) g;
    drawString(head, g2d, font1, 5f, 0.5f);
    if (nurZiffern == false) {
      drawString("*" + nummern.get(pageIndex).trim() + "*", g2d, barcodeFont, 5f, 1.4f);
      drawString("" + nummern.get(pageIndex).trim(), g2d, font2, 5f, 1.7f);
    } else {
      drawString("" + nummern.get(pageIndex).trim(), g2d, font1, 5f, 1.3f);
    }
    // The second label of each pair, at pageIndex 1, 3, ..., gets "Duplikat" as its footer.
    if (mitDuplikate && (pageIndex+1)%2 == 0)
      drawString("Duplikat", g2d, font1, 5f, 2.2f);
    else
      drawString(foot, g2d, font1, 5f, 2.2f);

    return Printable.PAGE_EXISTS;
  }

  private void drawString(String text, Graphics2D g, Font f, float x, float y) {
    BigDecimal x1 = new BigDecimal(x);
    BigDecimal y1 = new BigDecimal(y);
    // Converts centimetres to points (72 per inch, 2.54 cm per inch), rounding half up. Example: x
    // 5 gives 360/2.54 = 141.73 → 142, and the text starts 142 minus half its width.
    x1 = x1.multiply(BigDecimal.valueOf(72)).divide(BigDecimal.valueOf(2.54), 4);
    y1 = y1.multiply(BigDecimal.valueOf(72)).divide(BigDecimal.valueOf(2.54), 4);
    g.setFont(f);
    float width = (float) f.getStringBounds(text, g.getFontRenderContext()).getWidth();
    g.drawString(text, x1.intValue() - width / 2, y1.intValue());
  }

  public void print(String druckerName) throws Exception {
    String defaultDrucker = B2Parameter.getInstance().get("EtikettenDrucker");
    PrintService ps = getPrintService(druckerName != null ? druckerName : defaultDrucker);
    PrinterJob pjob = PrinterJob.getPrinterJob();
    PrintService[] printServices = PrinterJob.lookupPrintServices();
    // The dialog appears when no name was passed, even if a default printer is configured, or when
    // no service exists. Cancelling prints nothing.
    if (druckerName == null || ps == null) {
      HashPrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
      ps = ServiceUI.printDialog(null, 100, 100, printServices, ps, null, aset);
      if (ps == null) {
        return;
      }
    }
    pjob.setPrintService(ps);
    PageFormat pageFormat = pjob.defaultPage();
    Paper paper = pageFormat.getPaper();
    // The image area is 100 points narrower than the paper.
    paper.setImageableArea(0, 0, paper.getWidth() - 100, paper.getHeight());

    pageFormat.setPaper(paper);
    pjob.setPrintable(this, pageFormat);
    pjob.print();
  }

  private PrintService getPrintService(String name) {
    PrintService[] ps = PrintServiceLookup.lookupPrintServices(null, null);
    for (int i = 0; i < ps.length; i++) {
      // Only an exact name matches; otherwise the default service is returned, which is null when
      // there is none.
      if (ps[i].getName().equals(name))
        return ps[i];
    }
    return PrintServiceLookup.lookupDefaultPrintService();
  }
}
