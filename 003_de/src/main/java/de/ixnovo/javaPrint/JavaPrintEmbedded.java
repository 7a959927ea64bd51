/*
 * Prints a B2LayoutDef from another program and waits for the result. The constructors all chain
 * into the four-argument one. That constructor resolves the printer and the output name once, and
 * run() hands both to a JavaPrintEmbedded2 running on its own thread. Passing "?" as the printer
 * counts as no printer, so the default print service's name is used. If there is no default
 * service, the name is empty.
 */
package de.ixnovo.javaPrint;

import BradeVex.TESTATTRIB.LayoutDef;

import javax.print.PrintServiceLookup;

public class JavaPrintEmbedded implements B2Constants {

    private B2LayoutDef layoutDef;

    private String printerName = "";
    private String outputName = "";

    private Output output;

    public JavaPrintEmbedded(final B2LayoutDef layoutDef) {
        this(layoutDef, "");
    }

    /**
     * Preview or printer output on the default printer.
     */
    public JavaPrintEmbedded(final B2LayoutDef layoutDef, final boolean preview) {
        this(layoutDef, "", preview);
    }

    public JavaPrintEmbedded(final B2LayoutDef layoutDef, final String printerName) {
        this(layoutDef, printerName, "");
    }

    public JavaPrintEmbedded(final B2LayoutDef layoutDef, final String printerName, final boolean preview) {
        this(layoutDef, printerName, "", preview);
    }

    /**
     * Without a flag, the output kind is PRINTER.
     */
    public JavaPrintEmbedded(final B2LayoutDef layoutDef, final String printerName, final String outputName) {
        this(layoutDef, printerName, outputName, Output.PRINTER);
    }

    public JavaPrintEmbedded(final B2LayoutDef layoutDef, final String printerName, final String outputName, final boolean preview) {
        this(layoutDef, printerName, outputName, preview ? Output.PREVIEW : Output.PRINTER);
    }

    public JavaPrintEmbedded(final B2LayoutDef layoutDef, String printerName, final String outputName, final Output output) {
        this.layoutDef = layoutDef;
        this.output = output;

        /*
         * Bestimme den Drucker; "?" wird wie ein leerer Name behandelt, dann gilt der Standarddrucker
         */
        if (printerName != null && printerName.trim().equals("?")) {
            printerName = "";
        }

        if (printerName != null && printerName.trim().length() > 0) {
            this.printerName = printerName;
        } else {
            javax.print.PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
            // Without a default print service, the name stays empty.
            this.printerName = defaultService != null ? defaultService.getName() : "";
        }

        if (outputName != null && outputName.trim().length() > 0) {
            this.outputName = outputName;
        } else {
            // This name is used when none or only blanks is given.
            this.outputName = "seriebtf: javaPrint";
        }
    }

    /**
     * The work runs on a new thread, and this method blocks until it ends. The return value is the
     * last message set by JavaPrintEmbedded2, such as "Liste gedruckt" or an error text, or "" if
     * none was set.
     */
    public String run() {
        JavaPrintEmbedded2 j2 = new JavaPrintEmbedded2(layoutDef, printerName, outputName, output);
        Thread t = new Thread(j2);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // On interrupt, the flag is restored and the method returns without waiting further.
            // It may then return "".
            Thread.currentThread().interrupt();
        }
        if(j2.fehlermeldung!=null) return j2.fehlermeldung;
        else return "";
    }

    public static void main(String[] args) throws Exception {
        // A null printer name selects the default printer, and the output goes to the PDF file
        // test.pdf.
        JavaPrintEmbedded jpe = new JavaPrintEmbedded(new LayoutDef(), null, "test.pdf", Output.PDF);
        jpe.run();
    }

}
