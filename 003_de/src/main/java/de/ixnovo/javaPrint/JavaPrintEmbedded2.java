/*
 * Renders a B2LayoutDef as a preview, as a PDF file, or on a Java print service, chosen by output.
 * For printing, run() finds the service by exact name and falls back to the default service. It
 * builds a page format from the layout's orientation, margins and scale, and optionally shows the
 * print dialog. It then registers this object as the Printable, and the printer job calls print()
 * page by page. Each outcome is stored in fehlermeldung through melde, and the caller reads it
 * after the thread has ended.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.javaPrint.output.Pdf;
import de.ixnovo.javaPrint.output.Preview;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Dient für den Aufruf aus anderen Programmen heraus. <br>
 * 
 */
public class JavaPrintEmbedded2 implements Printable, B2Constants,Runnable {

    /**
     * Index of the last page fetched from layoutDef. It is set to -1 just before printing so that
     * page 0 triggers the first fetch.
     */
    private int lastPage;

    private B2LayoutDef layoutDef;

    /**
     * The page most recently fetched. It is drawn again if the same page number is requested, and
     * null means no more pages.
     */
    private B2PaperElement page;

    private String printerName = "";

    private String outputName = "";

    private PrintService printService;

    /**
     * Set when "?" was passed, so run() shows the print dialog before printing.
     */
    private boolean printerAuswahl = false;

    private Output output;
    
    /**
     * Package-visible so JavaPrintEmbedded can read it after join. The last melde call wins.
     */
    String fehlermeldung = null;



    public JavaPrintEmbedded2(B2LayoutDef layoutDef, String printerName, String outputName, boolean preview) {
        this(layoutDef, printerName, outputName, preview ? Output.PREVIEW : Output.PRINTER);
    }

    public JavaPrintEmbedded2(B2LayoutDef layoutDef, String printerName, String outputName, Output output) {
        this.layoutDef = layoutDef;
        this.output = output;

        /*
         * Bestimme den Drucker; falls "?" gesetzt ist, dann bekommt der Benutzer
         * eine Auswahlmöglichkeit
         */
        if (printerName != null && printerName.trim().equals("?")) {
            printerAuswahl = true;
            printerName = "";
        } else
            printerAuswahl = false;

        if (printerName != null && printerName.trim().length() > 0) {
            this.printerName = printerName;
        } else {
            PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
            this.printerName = defaultService != null ? defaultService.getName() : "";
        }

        if (outputName != null && outputName.trim().length() > 0) {
            this.outputName = outputName;
        } else {
            this.outputName = "seriebtf: javaPrint";
        }
    }

    
    @Override
    public void run() {
        try {
            if (output == Output.PREVIEW) {

                HashMap<String, String> printerNames = new HashMap<String, String>();
                printerNames.put("drucker", printerName);
                Preview preview = new Preview();
                preview.execute(printerNames, outputName, 1, 1, 9999, layoutDef);
                melde("Liste gedruckt");
            } else if (output == Output.PDF) {

                Pdf pdf = new Pdf();
                // outputName is passed as both of the first two arguments.
                pdf.execute(outputName, outputName, 1, 1, 9999, layoutDef);
                melde("Liste gedruckt");
            } else {

                PrinterJob printerJob = PrinterJob.getPrinterJob();

                /*
                 * nun wird der Drucker gesucht
                 */
                printService = lookUpPrintService(printerName);

                // if not found, try default
                if (printService == null) {
                    System.out.println("*** Drucker >" + printerName + "< unbekannt.");
                    PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
                    printerName = defaultService != null ? defaultService.getName() : printerName;
                    printService = lookUpPrintService(printerName);
                }

                // if not found, quit
                if (printService == null) {
                    System.out.println("*** Drucker >" + printerName + "< unbekannt.");
                    melde("*** Drucker >" + printerName + "< unbekannt.");
                    return; // ... Abbruch
                }

                // The service is set before the dialog, so the dialog starts with this printer
                // selected.
                printerJob.setPrintService(printService); // Drucker vor der Auswahl einstellen

                /*
                 * get default page format
                 */
                PageFormat defaultFormat = printerJob.defaultPage();
                // Both names refer to the same object, so the changes below affect the job's
                // default page as well.
                PageFormat pageFormat = defaultFormat;

                /*
                 * now setting the page format on the job
                 */
                pageFormat.setOrientation(layoutDef.getOrientation());
                Paper paper = pageFormat.getPaper();

                /*
                 * setting all margins for this job
                 */
                if(layoutDef.getOrientation()==PageFormat.PORTRAIT) {
                    paper.setImageableArea(layoutDef.getRandLinks() / layoutDef.getScale(), layoutDef.getRandOben() / layoutDef.getScale(),
                        paper.getWidth() - (layoutDef.getRandLinks() + layoutDef.getRandRechts()) / layoutDef.getScale() + 10.0,
                        paper.getHeight() - (layoutDef.getRandOben() + layoutDef.getRandUnten()) / layoutDef.getScale() + 10.0);
                } else {
                    // In landscape, top and right give the origin, the width subtracts top and
                    // bottom, and the height subtracts left and right.
                    paper.setImageableArea(layoutDef.getRandOben() / layoutDef.getScale(), layoutDef.getRandRechts() / layoutDef.getScale(),
                        paper.getWidth() - (layoutDef.getRandOben() + layoutDef.getRandUnten()) / layoutDef.getScale() + 10.0,
                        paper.getHeight() - (layoutDef.getRandLinks() + layoutDef.getRandRechts()) / layoutDef.getScale() + 10.0);
                }
                pageFormat.setPaper(paper);

                if (printerAuswahl) {
                    // A cancelled dialog stores a message and returns before print, so nothing is
                    // printed.
                    if (!printerJob.printDialog()) {
                        melde("*** Abbruch durch Benutzer (2)");
                        return; // ... Abbruch durch den Benutzer
                    }
                }
                /*
                 * Aufbereitung abgeschlossen; nun wird ausgedruckt
                 */
                printerJob.setPrintable(this, pageFormat);
                printerJob.setJobName(outputName);
                // The layout gets the final page size and is prepared before print() starts asking
                // for pages.
                layoutDef.setPageDimension(pageFormat.getWidth(), pageFormat.getHeight());
                layoutDef.preparePrint();
                lastPage = -1;
                printerJob.print();
            }

            // The early returns above skip this line, so their own messages stay in fehlermeldung.
            melde("Liste gedruckt");
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
            melde("Fehler: "+e.getMessage());
        }

    }

    private void melde(String s)
    {
        fehlermeldung=s;
    }
    
    /**
     * liefert null, falls Drucker nicht auffindbar
     * 
     * @param printerName
     * @return printService
     */
    private PrintService lookUpPrintService(String printerName) {
        // lookup all printers for this computer
        PrintService[] ps = PrintServiceLookup.lookupPrintServices(null, null);

        // Names are compared exactly, so case matters. The first matching service is returned, and
        // null means no match.
        PrintService printService = null;

        /*
         * search through our list of printers and select our desired printer
         */
        for (int ix1 = 0; ix1 < ps.length; ix1++) {
            if (ps[ix1].getName().equals(printerName)) {
                printService = ps[ix1];
                return printService;
            }
        }
        return printService;
    }

    /**
     * Drawing operation for Printable interface
     * 
     * @param g
     * @param pf
     * @param pageNum
     * @return result
     * @throws PrinterException
     */
    public int print(Graphics g, PageFormat pf, int pageNum) throws PrinterException {

        Graphics2D g2d = (Graphics2D) g;
        // The scale is applied on every call, so drawing happens in layout units. For example, a
        // scale of 2 halves every coordinate.
        g2d.scale(1.0 / layoutDef.getScale(), 1.0 / layoutDef.getScale());
        layoutDef.setGraphics2D(g2d);

        // ermittle nur dann eine nächste Seite, falls die aktuelle Seitennummer
        // dies auch erlaubt; dieselbe Seite kann mehrfach angefordert werden
        if (pageNum != lastPage) {
            // Only the next page in order may be fetched. pageCounter becomes 1-based, so pageNum
            // 0 gives pageCounter 1. Any other jump throws.
            if (pageNum == (lastPage + 1)) {
                // erzeuge nun die neue Seite
                try {
                    page = layoutDef.getPage();

                    lastPage++;
                    layoutDef.pageCounter = 1 + lastPage;
                } catch (Exception e) {
                    // Errors from getPage reach the printer job as a PrinterException.
                    throw new PrinterException(e.toString());
                }
            } else {
                throw new PrinterException("falsche Seitenfolge beim Druck-Aufruf: " + pageNum + ".");
            }
        }

        // keine weitere Seite vorhanden
        if (page == null)
            return Printable.NO_SUCH_PAGE;

        // drucke nun die rekursive Datenstruktur
        page.draw(0, 0, g2d, layoutDef.getInitialContext());

        // Returning NO_SUCH_PAGE once getPage yields null ends the job.
        return Printable.PAGE_EXISTS;
    }

}
